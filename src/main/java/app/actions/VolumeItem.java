/*
 * Shows one audio stream's volume as a row of rising bars with a number, lets keys step it or jump
 * to a level, and plays a sample sound after each change. The constructor reads the stream's
 * limits and starting level from AudioManager. onKey changes currentVolume, applyVolume writes it
 * through SceneRenderer and reads back the level the system kept, and previewSound then plays the
 * matching tune. Leaving through onAction keeps the new level and reports it, while onBack puts
 * back initialVolume.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

import app.launcher.ActionRunnable;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.VolumeOption;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.RingerProfiles;
import app.launcher.SceneRenderer;
import app.launcher.StringPair;
import app.launcher.ThemePalette;
import app.launcher.TextMetrics;
import app.launcher.TonePlayer;
import format.PhoneUtilsKt;

import com.belnovio.launcher.MainActivity;

import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

/** Экран регулировки громкости одного аудиопотока. */
public final class VolumeItem extends BaseKeyHandler {

    public final int streamType;
    /**
     * Entry of VolumeSettings.options whose streamType matches this screen; it supplies the hint
     * label and the name shown in the closing toast.
     */
    public final VolumeOption streamInfo;

    public final AudioManager audioManager;

    public final int maxVolume;

    /**
     * Lowest level that keys or digits can reach: 0 only for STREAM_MUSIC and 1 for every other
     * stream, so this screen's keys never set those streams below 1.
     */
    public final int minVolume;

    /**
     * Level read when the screen was built; onBack writes it back if it changed.
     */
    public final int initialVolume;

    /**
     * Level shown and stepped; after each write it is replaced by what AudioManager reports, so it
     * can differ from the value requested.
     */
    public int currentVolume;

    /**
     * Last generator made by the default branch of previewSound, kept so that the next preview or
     * onClose can release it.
     */
    public ToneGenerator toneGenerator;

    /** Last system ringtone started by playRingtone, kept so the next preview can stop it. */
    private Ringtone previewRingtone;

    public VolumeItem(MainActivity host, int streamType) {
        super(host);
        this.streamType = streamType;
        // Looks up the option for this stream; if none matches, the loop ends and the constructor
        // throws, so every stream passed in must be listed in VolumeSettings.options.
        for (VolumeOption w : VolumeSettings.options) {
            if (w.code == this.streamType) {
                this.streamInfo = w;
                this.audioManager = (AudioManager) host.getSystemService(AudioManager.class);
                this.maxVolume = audioManager.getStreamMaxVolume(this.streamType);
                this.minVolume = this.streamType == AudioManager.STREAM_MUSIC ? 0 : 1;
                this.initialVolume = audioManager.getStreamVolume(this.streamType);
                this.currentVolume = this.initialVolume;
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public String getHeaderTitle() { return streamInfo.name; }

    @Override
    public String getBackLabel() { return "Назад"; }

    @Override
    public String getActionLabel() { return "ОК"; }

    @Override
    public void draw(Canvas c, RectF area, TextMetrics m) {
        Paint tp = m.textPaint;
        tp.setTextAlign(Paint.Align.CENTER);
        // One bar per volume step, and at least one, so a stream whose maxVolume is 0 still
        // divides by a non-zero count.
        int steps = Math.max(1, maxVolume);
        // Width left after padding on both sides and a gap of two spacings between bars, split
        // evenly: a width of 300, padding 10, spacing 2 and 7 steps give (300 - 20 - 24) / 7 ≈
        // 36.6.
        float barW = (area.width() - 2 * m.padding - (steps - 1) * (2 * m.spacing)) / steps;
        float baseY = area.top + area.height() * 0.62f;
        float maxH = area.height() * 0.42f;
        for (int i = 1; i <= steps; i++) {
            float left = area.left + m.padding + (i - 1) * (barW + 2 * m.spacing);
            // Heights rise linearly from a quarter of maxH to the whole of it: with 7 steps bar 1
            // is about 0.36 of maxH and bar 7 is all of it, and every bar stands on baseY.
            float h = maxH * (0.25f + 0.75f * i / steps);
            // Bars up to the current level take the text colour and the rest the accent colour, so
            // level 0 leaves every bar in the accent colour.
            boolean active = i <= currentVolume;
            ThemePalette.fillPaint.setColor(active ? ThemePalette.textColor : ThemePalette.accentColor);
            c.drawRect(left, baseY - h, left + barW, baseY, ThemePalette.fillPaint);
        }
        // The glyph takes the accent colour at level 0, matching the word shown in place of a
        // number.
        AppController.drawLines(c, TelephonyMediaUtils.glyphMap9Rows, area.centerX() - m.titleTextSize * 1.5f, area.top + m.titleTextSize * 1.3f, 2.2f * m.spacing, currentVolume == 0 ? ThemePalette.accentColor : ThemePalette.textColor);
        Paint numPaint = ThemePalette.createTextPaintDefaults(2 * m.smallTextSize, 0, Paint.Align.LEFT, 2);
        SceneRenderer.drawText(c, currentVolume == 0 ? "выкл" : String.valueOf(currentVolume), area.centerX() - m.titleTextSize * 0.3f, area.top + m.titleTextSize * 1.3f + m.smallTextSize, numPaint);

        m.subPaint.setTextAlign(Paint.Align.CENTER);
        SceneRenderer.drawText(c, "из " + maxVolume, area.centerX(), baseY + m.titleTextSize * 0.9f, m.subPaint);
        SceneRenderer.drawText(c, "4/6 или ←/→ — тише/громче", area.centerX(), area.bottom - m.titleTextSize * 1.4f, m.subPaint);
        SceneRenderer.drawText(c, "0…9 — сразу уровень", area.centerX(), area.bottom - m.titleTextSize * 0.7f, m.subPaint);
        if (streamType == AudioManager.STREAM_RING) {
            SceneRenderer.drawText(c, "Профиль: " + RingerProfiles.currentProfile().label, area.centerX(),
                    baseY + m.titleTextSize * 1.6f, m.subPaint);
        }
        // Both paints belong to the passed TextMetrics and were set to centre above, so they are
        // put back to left alignment for whatever draws with them next.
        m.subPaint.setTextAlign(Paint.Align.LEFT);
        tp.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void onClose() {
        // When the screen closes, any preview melody is stopped and a generator left from an
        // earlier preview is released; failures while releasing are ignored.
        TonePlayer.INSTANCE.stopTrack();
        try {
            ToneGenerator generator = this.toneGenerator;
            if (generator != null) {
                generator.release();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onKey(KeyCode kc, boolean hold) {
        // клавиши «громче» / «тише» по их позиции в KeyCode
        int step;
        // Maps four key positions in KeyCode to one step up and four to one step down; any other
        // key gives 0 and falls through to the digit check.
        switch (kc.ordinal()) {
            case 3:
            case 6:
            case 12:
            case 16:
                step = 1;
                break;
            case 4:
            case 5:
            case 14:
            case 18:
                step = -1;
                break;
            default:
                step = 0;
                break;
        }
        if (step != 0) {
            // The new level is clamped to [minVolume, maxVolume]. At a limit it stays equal, so
            // nothing is written or played, but the key is still consumed and the screen redrawn.
            int newVol = PhoneUtilsKt.coerceIn(currentVolume + step, this.minVolume, this.maxVolume);
            if (newVol != currentVolume) {
                currentVolume = newVol;
                applyVolume(newVol);
                previewSound();
            }
            refresh();
            return true;
        }
        // Digit keys pick a level directly, and held repeats are ignored.
        if (kc.isDigit() && kc.digit() >= 0 && kc.digit() < 10 && !hold) {
            // Scales digits 0 to 9 onto the range and rounds by adding 0.5 before truncating; only
            // the digit term is divided by 9. With minVolume 1 and maxVolume 7, digit 5 gives 1 +
            // 30/9 + 0.5 ≈ 4.83, so level 4; digit 9 gives 7.5, so 7; digit 0 gives 1.
            currentVolume = PhoneUtilsKt.coerceIn((int) ((this.minVolume + (kc.digit() * (this.maxVolume - this.minVolume)) / 9.0f) + 0.5f), this.minVolume, this.maxVolume);
            applyVolume(currentVolume);
            previewSound();
            refresh();
            return true;
        }
        return super.onKey(kc, hold);
    }

    @Override
    public void onResume() {
        // Replays the sample each time the screen becomes active again.
        previewSound();
    }

    @Override
    public void onAction() {
        // Confirms the change: the current level is kept, the screen closes and a toast shows the
        // final level out of maxVolume.
        TonePlayer.INSTANCE.stopTrack();
        host.popScreen();
        MainActivity.showToast(host, streamInfo.message + ": " + currentVolume + " из " + maxVolume, 900L, 4);
    }

    @Override
    public void onBack() {
        // Backing out undoes any change by writing initialVolume back before closing.
        if (initialVolume != currentVolume) {
            applyVolume(initialVolume);
        }
        TonePlayer.INSTANCE.stopTrack();
        host.popScreen();
    }

    /**
     * Writes a level through SceneRenderer.applyVolumes and shows the message it returns, if any.
     * It then re-reads the stream so that currentVolume holds the level the system actually set.
     */
    public final void applyVolume(int v) {
        String hint = SceneRenderer.applyVolumes(host, streamType, v);
        if (hint != null) {
            MainActivity.showToast(host, hint, 1200L, 4);
        }
        this.currentVolume = audioManager.getStreamVolume(this.streamType);
    }

    /**
     * Plays the stored melody when the tune has non-empty melody text. Otherwise it falls back to
     * the system default sound: the ringtone for calls and the notification sound for everything
     * else.
     */
    public final void playRingtone(StringPair notificationTune, boolean isCall) {
        if (notificationTune != null && notificationTune.second.length() > 0) {
            TonePlayer.playMelody(notificationTune.second, false, false, 0.0f, isCall, false, 46);
            return;
        }
        int ringtoneType = isCall ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION;
        try {
            // A null ringtone means no default exists, so nothing plays; a playing ringtone is
            // handed to an ActionRunnable posted 1.5 s later, and any exception here is ignored.
            Ringtone rt = RingtoneManager.getRingtone(host, RingtoneManager.getDefaultUri(ringtoneType));
            if (rt == null) {
                return;
            }
            rt.play();
            this.previewRingtone = rt;
            host.handler.postDelayed(new ActionRunnable(13, rt), 1500);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the previous sample first so previews never overlap, and plays nothing at level 0.
     */
    public final void previewSound() {
        TonePlayer.INSTANCE.stopTrack();
        Ringtone prev = this.previewRingtone;
        this.previewRingtone = null;
        if (prev != null) {
            prev.stop();
        }
        if (this.currentVolume == 0) {
            return;
        }
        switch (streamType) {
            case AudioManager.STREAM_RING:
                // getOrNull yields null for a stored index outside ringtoneTunes, which makes
                // playRingtone use the system ringtone.
                playRingtone((StringPair) CollectionsKt.getOrNull(TonePlayer.ringtoneTunes, AppPrefs.getInt2(0, "ring_tune")), true);
                break;
            case AudioManager.STREAM_ALARM:
                StringPair pair = (StringPair) CollectionsKt.getOrNull(TonePlayer.ringtoneTunes, AppPrefs.getInt2(6, "alarm_tune"));
                {
                    // Uses the chosen alarm tune only if it exists and has melody text; otherwise
                    // entry 6 of ringtoneTunes is played.
                    TonePlayer.playMelody((pair == null || pair.second.length() <= 0 ? null : pair) == null ? ((StringPair) TonePlayer.ringtoneTunes.get(6)).second : pair.second, false, true, 0.0f, false, false, 58);
                }
                break;
            case AudioManager.STREAM_NOTIFICATION:
                // The notification preview picks from smsTunes by the index stored under sms_tune,
                // with the same null fallback as the ringer.
                playRingtone((StringPair) CollectionsKt.getOrNull(TonePlayer.smsTunes, AppPrefs.getInt2(5, "sms_tune")), false);
                break;
            case AudioManager.STREAM_MUSIC:
                TonePlayer.playMelody("game:d=16,o=6,b=180:c,e,g,c7", false, false, 0.0f, false, true, 30);
                break;
            default:
                // Other streams get a 300 ms tone from a fresh ToneGenerator at volume 100 on this
                // stream. The previous generator is released first and the new one kept for later
                // release. Failures are swallowed, leaving no preview.
                try {
                    ToneGenerator tg = this.toneGenerator;
                    if (tg != null) {
                        tg.release();
                    }
                    ToneGenerator generator = new ToneGenerator(this.streamType, 100);
                    generator.startTone(28, 300);
                    this.toneGenerator = generator;
                    break;
                } catch (Exception ignored) {
                    break;
                }
        }
    }
}
