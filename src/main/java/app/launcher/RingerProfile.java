/*
 * Immutable settings for one sound profile: a display label, an AudioManager ringer mode, a volume
 * level and vibrate/sound flags. RingerProfiles keeps the fixed list and applies entries from it.
 */
package app.launcher;

/** Профиль звука телефона. */
public final class RingerProfile {
    public final String label;
    public final int ringerMode;  // AudioManager.RINGER_MODE_*
    public final int volume;      // громкость для restoreVolumes
    public final boolean vibrate;
    public final boolean sound;

    public RingerProfile(String label, int ringerMode, int volume, boolean vibrate, boolean sound) {
        this.label = label;
        this.ringerMode = ringerMode;
        this.volume = volume;
        this.vibrate = vibrate;
        this.sound = sound;
    }
}
