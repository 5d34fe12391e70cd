/*
 * One volume setting (VolumeSettings.options): the audio stream type as code, the menu name and
 * the short name that the level toast shows, set once by the constructor.
 */
package app.launcher;

public final class VolumeOption {
    public final int code;
    public final String name;
    public final String message;

    public VolumeOption(int code, String name, String message) {
        this.code = code;
        this.name = name;
        this.message = message;
    }
}
