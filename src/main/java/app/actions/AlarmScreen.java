/*
 * Full-screen ringing screen for an alarm, a due reminder or an expired timer, chosen by the
 * constructor's string argument. The constructor starts the melody and posts the tick runnable.
 * draw shows the current time and a caption, and onKey either snoozes or stops. Both paths remove
 * the screen. onHide then cancels the tick, stops playback and sets dismissed, which onResume
 * checks before posting a follow-up runnable. snooze rewrites the saved reminder list only when a
 * reminder is shown.
 */
package app.actions;

import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.ActionRunnable;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.AppController;
import app.launcher.KeyCode;
import app.launcher.ScheduledMessage;
import app.launcher.SceneRenderer;
import app.launcher.StringPair;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.TonePlayer;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class AlarmScreen extends BaseKeyHandler {
    /**
     * True only for the "alarm" kind. Together with reminder it decides whether snooze is offered
     * in onKey and labelled in draw.
     */
    public final boolean isAlarm;
    /**
     * Taken from SceneRenderer.currentReminder only for the "remind" kind, otherwise null. Its id
     * and text drive snooze and draw.
     */
    public final ScheduledMessage reminder;
    public final long startTime = System.currentTimeMillis();
    /**
     * Gates drawing of the alarm icon in draw.
     */
    public boolean blinking = true;
    public final TickRunnable tick = new TickRunnable(0, this, super.host);
    /**
     * Set by onHide; onResume posts its follow-up action only once this is true.
     */
    public boolean dismissed;

    public AlarmScreen(MainActivity host, String str) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
        this.isAlarm = str.equals("alarm");
        boolean isReminder = str.equals("remind");
        StringPair tune = null;
        this.reminder = isReminder ? SceneRenderer.currentReminder : null;
        // Alarms read the stored tune index with 6 as default; reminders and timers always use
        // index 6.
        int tuneIndex = this.isAlarm ? AppPrefs.getInt2(6, "alarm_tune") : 6;
        List tunes = TonePlayer.ringtoneTunes;
        // getOrNull yields null for an index past the list end, for example index 9 with 8 tunes,
        // which then falls back to entry 6, so the list must hold at least seven tunes.
        StringPair stringPair = (StringPair) CollectionsKt.getOrNull(tunes, tuneIndex);
        // fall back to the default tune when the chosen one is missing or empty
        if (stringPair != null) {
            if (stringPair.second.length() > 0) {
                tune = stringPair;
            }
            if (tune == null) {
                tune = (StringPair) tunes.get(6);
            }
        } else {
            tune = (StringPair) tunes.get(6);
        }
        // The melody starts here at volume 0.8 and keeps playing until the track is stopped in
        // onHide or onClose.
        TonePlayer.playMelody(tune.second, true, true, 0.8f, false, false, 48);
        super.host.handler.post(tick);
        // Cancels notification id 2 on the system NotificationManager once the ringing screen is
        // up.
        host.getSystemService(NotificationManager.class).cancel(2);
    }

    @Override
    public void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(textMetrics, "m");
        Intrinsics.checkNotNullParameter(rectF, "area");
        final float width = textMetrics.width;
        final float centerX = width / 2.0f;
        final int height = textMetrics.height;
        if (this.blinking) {
            AppController.draw(canvas, AppController.alarmIcon, centerX, height * 0.28f, textMetrics.spacing * 4);
        }
        final Paint.Align align = Paint.Align.CENTER;
        final Paint paint = ThemePalette.createTextPaintDefaults(textMetrics.largeTextSize, 0, align, 2);
        final Object[] args = new Object[2];
        final Calendar calendar = Calendar.getInstance();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE. For 07:05 this gives 7*60+5 = 425,
        // split back into 425/60 = 7 and 425%60 = 5 and formatted as "07:05".
        final int hourMinutes = calendar.get(11) * 60;
        final int minutes = calendar.get(12) + hourMinutes;
        args[0] = minutes / 60;
        args[1] = minutes % 60;
        final String time = String.format("%02d:%02d", Arrays.copyOf(args, 2));
        // The clock baseline sits at 52% of the height; the caption and reminder lines are placed
        // below it in multiples of the title text size.
        final float baseline = height * 0.52f;
        canvas.drawText(time, centerX, baseline, paint);
        final Paint textPaint = textMetrics.textPaint;
        textPaint.setTextAlign(align);
        final float titleTextAbsSize = textMetrics.titleTextSize;
        if (this.reminder != null) {
            SceneRenderer.drawText(canvas, "\u041d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u0435", centerX, 1.4f * titleTextAbsSize + baseline, textPaint);
            float lineY = 2.6f * titleTextAbsSize + baseline;
            // Reminder text is wrapped to the number of characters fitting between the paddings
            // and cut to at most five lines, each one title size lower.
            for (String line : (List<String>) CollectionsKt.take(SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(width - textMetrics.padding * 2.0f, textPaint), this.reminder.text), 5)) {
                canvas.drawText(line, centerX, lineY, textPaint);
                lineY += titleTextAbsSize;
            }
        }
        else if (this.isAlarm) {
            SceneRenderer.drawText(canvas, "\u0411\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a!", centerX, titleTextAbsSize * 1.6f + baseline, textPaint);
        }
        else {
            SceneRenderer.drawText(canvas, "\u0412\u0440\u0435\u043c\u044f \u0432\u044b\u0448\u043b\u043e!", centerX, titleTextAbsSize * 1.6f + baseline, textPaint);
        }
        // textPaint is shared through TextMetrics, so its alignment goes back to LEFT before the
        // row labels and other screens draw with it.
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The right label appears only in the cases where onKey would snooze, so the labels match
        // the key behaviour.
        SceneRenderer.drawRowLabels(canvas, textMetrics, "\u0421\u0442\u043e\u043f", null, this.isAlarm || this.reminder != null ? "\u041f\u043e\u0432\u0442\u043e\u0440" : null);
    }

    @Override
    public void onHide() {
        final MainActivity host = super.host;
        host.handler.removeCallbacks(tick);
        TonePlayer.INSTANCE.stopTrack();
        if (this.isAlarm) {
            SceneRenderer.grantTrial(host);
        }
        this.dismissed = true;
    }

    @Override
    public boolean onKey(final KeyCode keyCode, final boolean repeat) {
        // Auto-repeat from a held key is consumed, so one long press cannot both stop and snooze.
        if (repeat) {
            return true;
        }
        // When snooze is available, any key except SOFT_L and END snoozes. A timer has neither
        // alarm nor reminder, so it stops on every key.
        if (keyCode != KeyCode.SOFT_L && keyCode != KeyCode.END && (this.isAlarm || this.reminder != null)) {
            this.snooze();
        }
        else {
            final MainActivity host = super.host;
            if (this.isAlarm) {
                Intrinsics.checkNotNullParameter(host, "ctx");
                // Stopping an alarm clears the snooze time before scheduleAlarms, so the next
                // alarm is planned without a pending snooze.
                AppPrefs.setSnoozeAt(0L);
                SceneRenderer.scheduleAlarms(host);
            }
            host.removeScreen(this);
        }
        return true;
    }

    @Override
    public void onResume() {
        if (this.dismissed) {
            // Runs only after onHide; a resume while the screen is still ringing posts nothing.
            super.host.handler.post(new ActionRunnable(4, this));
        }
    }

    @Override
    public void onClose() {
        super.host.handler.removeCallbacks(tick);
        TonePlayer.INSTANCE.stopTrack();
    }

    public final void snooze() {
        final MainActivity host = super.host;
        final ScheduledMessage reminder = this.reminder;
        // For an alarm, grantTrial is called and the screen is removed; the reminder list is not
        // touched.
        if (reminder == null) {
            SceneRenderer.grantTrial(host);
            host.removeScreen(this);
            MainActivity.showToast(host, "\u041f\u043e\u0432\u0442\u043e\u0440 \u0447\u0435\u0440\u0435\u0437 10 \u043c\u0438\u043d", 0L, 6);
        }
        else {
            Intrinsics.checkNotNullParameter(host, "ctx");
            final Iterable reminders = SceneRenderer.loadReminders();
            // Rebuilds the saved list in its original order, replacing only the entry whose id
            // equals the shown reminder's id.
            final ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(reminders, 10));
            for (ScheduledMessage message : (Iterable<ScheduledMessage>) reminders) {
                final long messageId = message.id;
                final long reminderId = reminder.id;
                if (messageId == reminderId) {
                    // The replacement fires 600000 ms (10 minutes) from now, with the same text
                    // and false as its last argument. If no id matches, the list is saved
                    // unchanged.
                    message = new ScheduledMessage(reminderId, 600000L + System.currentTimeMillis(), reminder.text, false);
                }
                list.add(message);
            }
            // Saving must come before scheduleAlarms so the scheduler reads the new time.
            SceneRenderer.saveReminders(list);
            SceneRenderer.scheduleAlarms(host);
            host.removeScreen(this);
            MainActivity.showToast(host, "\u041d\u0430\u043f\u043e\u043c\u043d\u044e \u0447\u0435\u0440\u0435\u0437 10 \u043c\u0438\u043d", 0L, 6);
        }
    }
}
