/*
 * Holds one track's id, title, artist and duration, each assigned once in the constructor.
 */
package app.launcher;

public final class MediaTrack {
    public final long id;
    public final String title;
    public final String artist;
    public final long duration;

    public MediaTrack(long id, String title, String artist, String album, long duration, String uri) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
    }
}
