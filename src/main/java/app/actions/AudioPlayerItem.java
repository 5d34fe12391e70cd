/*
 * Full-screen audio player that plays one file or content URI with the platform MediaPlayer. It
 * draws the title, an animated bar meter, elapsed and total time, a progress bar and key hints.
 * Playback starts in the constructor, and a tick runnable posted on the host handler keeps
 * redrawing the screen. A completion listener sets finished, so the OK action then restarts from
 * the beginning. Every player call is wrapped in try/catch because MediaPlayer throws in states
 * that reject a call, and a failure only skips that step.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;

import app.Strings;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AudioPlayerItem extends BaseKeyHandler {
    public final String title;
    public final TickRunnable tick;
    /**
     * Set when setup fails; while it is non-null only the message is drawn and no OK label is
     * offered.
     */
    public String error;
    public final String subtitle;
    public MediaPlayer player;
    /**
     * Set by the completion listener, and makes OK seek to 0 and start again.
     */
    public boolean finished;
    /**
     * Playback speed multiplier, kept between 0.5 and 2.0 by setSpeed2.
     */
    public float speed;

    public AudioPlayerItem(MainActivity host, String path, String who, Uri uri, String head) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(who, "who");
        Intrinsics.checkNotNullParameter(head, "head");
        this.title = who;
        this.subtitle = head;
        this.speed = 1.0f;
        // The tick is posted whatever the setup outcome, so the screen also redraws when only an
        // error is shown.
        this.tick = new TickRunnable(12, this, host);
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            // A content URI takes priority over the plain path.
            if (uri != null) {
                player.setDataSource(host, uri);
            } else {
                player.setDataSource(path);
            }
            // prepare is synchronous, so the constructor waits until the source is ready, and any
            // failure during setup leaves player null and sets the error text.
            player.prepare();
            player.start();
            // Listener mode 2 is the branch that marks this player finished.
            player.setOnCompletionListener(new PlaybackCompletionListener(this, 2));
            this.player = player;
            SceneRenderer.mediaActive = true;
        } catch (Exception exception) {
            if (player != null) {
                player.release();
            }
            this.error = "Не удалось воспроизвести";
        }
        host.handler.post(this.tick);
    }

    @Override
    public final void draw(Canvas canvas, RectF rect, TextMetrics metrics) {
        boolean playing;
        float progress;
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(metrics, "m");
        Intrinsics.checkNotNullParameter(rect, "area");
        Paint textPaint = metrics.textPaint;
        textPaint.setTextAlign(Paint.Align.CENTER);
        MediaPlayer player = this.player;
        // With an error or no player, draws a single centred message and resets the shared paint
        // to left alignment before returning.
        if (this.error != null || player == null) {
            Paint centerPaint = metrics.textPaint;
            String text = this.error;
            if (text == null) {
                text = "Нет звука";
            }
            SceneRenderer.drawText(canvas, text, rect.centerX(), rect.centerY(), centerPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        int position;
        // Each player query falls back to 0 or false if it throws, so drawing goes on.
        try {
            position = player.getCurrentPosition();
        } catch (Exception exception) {
            position = 0;
        }
        int duration;
        try {
            duration = player.getDuration();
        } catch (Exception exception) {
            duration = 0;
        }
        try {
            playing = player.isPlaying();
        } catch (Exception exception) {
            playing = false;
        }
        float top = rect.top + metrics.titleTextSize * 1.5f;
        float width = rect.width();
        float padding = metrics.padding;
        float available = 2 * padding;
        float textWidth = textPaint.measureText(this.title);
        float spacing = metrics.smallTextSize;
        // A title that fits between the paddings is centred, and a longer one scrolls as a marquee
        // inside a clipped strip.
        if (textWidth <= width - available) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(this.title, rect.centerX(), top, textPaint);
        } else {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.save();
            canvas.clipRect((rect.left + padding), (top - 1.3f * spacing), (rect.right - padding), (top + 0.5f * spacing));
            float gap = 3 * spacing;
            // The offset moves one pixel every 28 ms and wraps at the text width plus a gap of
            // three small-text sizes, and the second copy fills in as the first leaves; with
            // textWidth 200 and gap 30 it cycles through 0 to 229.
            float offset = (rect.left + padding - ((SystemClock.uptimeMillis() / 28) % (long) (textWidth + gap)));
            canvas.drawText(this.title, offset, top, textPaint);
            canvas.drawText(this.title, offset + textWidth + gap, top, textPaint);
            canvas.restore();
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        float noiseStart = rect.left + available;
        // Splits the width minus four paddings into fifteen equal slots, and each bar leaves 15%
        // of its slot empty on each side.
        float noiseWidth = (rect.width() - padding * 4) / 15;
        float height = rect.top + metrics.titleTextSize * 4.6f;
        float maxHeight = metrics.titleTextSize * 2.2f;
        double time = SystemClock.uptimeMillis() / 150.0;
        ThemePalette.fillPaint.setColor((ThemePalette.nightMode ? -13668394 : ThemePalette.textColor));
        for (int index = 0; index < 15; index++) {
            if (playing) {
                // While playing, each bar's height comes from the absolute product of a cosine and
                // a sine of index and time, mapped into 18% to 100% of maxHeight; when not playing
                // the bars are a flat short strip.
                float wave = (float) Math.abs(Math.cos(index * 0.4 + time * 0.6) * Math.sin(index * 0.85 + time));
                progress = (0.18f + wave * 0.82f) * maxHeight;
            } else {
                progress = metrics.spacing * 1.5f;
            }
            float barLeft = noiseStart + index * noiseWidth + 0.15f * noiseWidth;
            float barTop = height - progress;
            float barRight = noiseStart + (index + 1) * noiseWidth - 0.15f * noiseWidth;
            canvas.drawRect(barLeft, barTop, barRight, height, ThemePalette.fillPaint);
        }
        Paint timePaint = ThemePalette.createTextPaintDefaults(1.5f * spacing, 0, Paint.Align.CENTER, 2);
        String position2 = DateUtils.formatDuration(position / 1000);
        String duration2 = DateUtils.formatDuration(duration / 1000);
        canvas.drawText(position2 + " / " + duration2, rect.centerX(), rect.centerY() + metrics.titleTextSize * 1.2f, timePaint);
        float barLeft = rect.left + available;
        float barRight = rect.right - available;
        float barTop = rect.centerY() + metrics.titleTextSize * 2.4f;
        Paint barPaint = ThemePalette.fillPaint;
        barPaint.setColor(ThemePalette.accentColor);
        canvas.drawRect(barLeft, barTop, barRight, (barTop + 3 * metrics.spacing), barPaint);
        float progressEnd = barLeft;
        // The progress end stays at the bar's left edge when the duration is 0 or unknown;
        // otherwise it is linear, so position 30000 of 120000 puts it a quarter of the way along.
        if (duration > 0) {
            int span = duration - 0;
            progressEnd = (barLeft + (barRight - barLeft) * (position - 0) / span);
        }
        barPaint.setColor((ThemePalette.nightMode ? -13668394 : ThemePalette.textColor));
        canvas.drawRect(barLeft, barTop, progressEnd, (barTop + 3 * metrics.spacing), barPaint);
        // Draws a small knob centred on the progress end.
        canvas.drawRect(progressEnd - metrics.spacing, barTop - metrics.spacing * 1.5f, progressEnd + metrics.spacing, barTop + metrics.spacing * 4.5f, barPaint);
        Paint subPaint = metrics.subPaint;
        subPaint.setTextAlign(Paint.Align.CENTER);
        // The speed suffix appears only when the speed differs from 1.0, for example ×1.25.
        String speedLabel = Strings.concat("1/3 — скорость", this.speed == 1.0f ? "" : " ×" + this.speed);
        SceneRenderer.drawText(canvas, speedLabel, rect.centerX(), rect.bottom - metrics.titleTextSize * 1.9f, subPaint);
        SceneRenderer.drawText(canvas, "← → — на 5 секунд", rect.centerX(), rect.bottom - metrics.titleTextSize * 0.9f, subPaint);
        subPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public final String getActionLabel() {
        // Gives no OK label on error; otherwise the label is restart when finished, pause while
        // playing and play in any other state.
        return this.error != null ? null : (finished ? "Заново" : (player != null && player.isPlaying() ? "Пауза" : "Играть"));
    }

    @Override
    public final String getHeaderTitle() {
        return subtitle;
    }

    @Override
    public final void onClose() {
        // Stops the tick, then stops, releases and clears the player, so later drawing and keys
        // see player as null. Stop and release are tried separately, so a failing stop does not
        // skip the release.
        this.host.handler.removeCallbacks(this.tick);
        try {
            MediaPlayer player = this.player;
            if (player != null) {
                player.stop();
            }
        } catch (Exception exception) {
        }
        try {
            MediaPlayer player = this.player;
            if (player != null) {
                player.release();
            }
        } catch (Exception exception) {
        }
        this.player = null;
        SceneRenderer.mediaActive = false;
    }

    @Override
    public final void onHide() {
        // Only pauses and keeps the player, so OK can resume playback.
        try {
            MediaPlayer player = this.player;
            if (player != null && player.isPlaying()) {
                MediaPlayer inner = this.player;
                if (inner != null) {
                    inner.pause();
                }
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public final boolean onKey(KeyCode key, boolean longPress) {
        // keys 1 and 3 change the speed, left and right seek by 5 seconds
        switch (key.ordinal()) {
            case 13:
                // A long press of a speed key is consumed without changing the speed.
                if (!longPress) {
                    setSpeed2(this.speed + 0.25f);
                }
                return true;
            case 11:
                if (!longPress) {
                    setSpeed2(this.speed - 0.25f);
                }
                return true;
            case 6:
                seekBy(5000);
                return true;
            case 5:
                seekBy(-5000);
                return true;
        }
        return super.onKey(key, longPress);
    }

    @Override
    public final void onAction() {
        MediaPlayer player = this.player;
        if (player == null) {
            return;
        }
        try {
            // After completion the player is rewound, restarted and the finished flag cleared;
            // otherwise OK toggles between pause and play.
            if (this.finished) {
                player.seekTo(0);
                player.start();
                this.finished = false;
                SceneRenderer.mediaActive = true;
            } else if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } catch (Exception exception) {
        }
        refresh();
    }

    public final void seekBy(int step) {
        MediaPlayer player = this.player;
        if (player == null) {
            return;
        }
        try {
            // Clamps the target to 0 through duration, so at 3000 ms a step of -5000 lands on 0.
            int target = PhoneUtilsKt.coerceIn(player.getCurrentPosition() + step, 0, player.getDuration());
            player.seekTo(target);
            // Only a backward seek restarts a finished player, while a forward seek after the end
            // leaves it stopped.
            if (this.finished && step < 0) {
                this.finished = false;
                player.start();
            }
        } catch (Exception exception) {
        }
        refresh();
    }

    public final void setSpeed2(float value) {
        // Clamps the value, so 2.0 plus 0.25 stays at 2.0 and 0.5 minus 0.25 stays at 0.5.
        this.speed = PhoneUtilsKt.coerceIn(value, (float) 0.5, (float) 2.0);
        try {
            MediaPlayer player = this.player;
            // The speed is passed to the player only while it is playing; when paused it is stored
            // and shown but not applied.
            if (player != null && player.isPlaying()) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            }
        } catch (Exception exception) {
        }
        refresh();
    }
}
