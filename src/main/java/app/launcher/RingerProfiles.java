/*
 * Defines four fixed sound profiles addressed by index 0–3; the active index is saved under
 * "profile". applyProfile sets the ringer mode, writes the vibrate-when-ringing system setting
 * when allowed, and saves the index. toggleProfile switches between index 1 ("Без звука") and the
 * index remembered in "profile_prev". currentProfile reads the saved index back.
 */
package app.launcher;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Именованные профили звука и их применение. */
public abstract class RingerProfiles {
    public static final List<RingerProfile> PROFILES = CollectionsKt.listOf(new RingerProfile[]{
        new RingerProfile("Обычный", AudioManager.RINGER_MODE_NORMAL, 70, false, true),
        new RingerProfile("Без звука", AudioManager.RINGER_MODE_SILENT, 0, false, false),
        new RingerProfile("Встреча", AudioManager.RINGER_MODE_VIBRATE, 0, true, false),
        new RingerProfile("На улице", AudioManager.RINGER_MODE_NORMAL, 100, true, true)
    });

    /** Текущий профиль (индекс из prefs или первый). */
    public static RingerProfile currentProfile() {
        int idx = AppPrefs.getProfile();
        // A saved index outside 0..3 falls back to the first profile.
        return idx >= 0 && idx < PROFILES.size() ? PROFILES.get(idx) : PROFILES.get(0);
    }

    /**
     * Применить профиль. Возвращает текст о том, что не удалось, или null.
     */
    public static String applyProfile(Context ctx, int index) {
        RingerProfile p = (RingerProfile) CollectionsKt.getOrNull(PROFILES, index);
        // When getOrNull gives null for this index, nothing is changed or saved.
        if (p == null) return null;
        AudioManager am = ctx.getSystemService(AudioManager.class);
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        String note = null;
        try {
            switch (p.ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    // Silent mode needs notification-policy access; without it the phone is set to
                    // vibrate instead and a note is returned.
                    boolean dnd = nm.isNotificationPolicyAccessGranted();
                    if (dnd) am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    else {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        note = "Нет доступа к «Не беспокоить», включена вибрация";
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    AppPrefs.putInt2(index, "profile");
                    // Only NORMAL profiles save the index here and restore volumes, with 70 for
                    // "Обычный" or 100 for "На улице".
                    SceneRenderer.restoreVolumes(ctx, index, p.volume);
                    break;
                default:
                    am.setRingerMode(p.ringerMode);
                    break;
            }
        } catch (SecurityException e) {
            note = "Система запретила менять звук";
        }
        try {
            // Written only when the app may modify system settings; any failure here is ignored
            // and adds no note.
            if (Settings.System.canWrite(ctx))
                Settings.System.putInt(ctx.getContentResolver(), "vibrate_when_ringing",
                        p.vibrate ? 1 : 0);
        } catch (Exception ignored) {}
        // Saved for every found profile, even after the ringer change was refused.
        AppPrefs.putInt2(index, "profile");
        return note;
    }

    /** Переключает «Без звука»: включает его, запоминая прежний профиль, или возвращает прежний. */
    public static String toggleProfile(Context ctx) {
        String msg;
        // Example: with profile 3 active, 3 is stored as profile_prev and profile 1 is applied;
        // the next call sees 1 and reapplies 3. A missing profile_prev falls back to 0.
        if (AppPrefs.getProfile() == 1) {
            msg = applyProfile(ctx, AppPrefs.getInt2(0, "profile_prev"));
        } else {
            AppPrefs.putInt2(AppPrefs.getProfile(), "profile_prev");
            msg = applyProfile(ctx, 1);
        }
        return msg;
    }
}
