/*
 * Turns epoch-millisecond timestamps into Russian day labels and relative date-time strings, and
 * turns second counts into clock-style durations. formatRelativeDate relies on formatDay, which
 * compares calendar midnights built by startOfDay in the device's default time zone to choose
 * between today, yesterday or a full date.
 */
package app.actions;

import app.launcher.Translator;

import app.Strings;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm", new Locale("ru"));
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("ru"));

    public static final String formatDay(long ts) {
        long today = startOfDay(System.currentTimeMillis());
        long dayStart = startOfDay(ts);
        // Comparing midnights rather than raw times makes any moment of the current day count as
        // today.
        if (dayStart == today) {
            return "Сегодня";
        }
        if (dayStart == today - 86400000) {
            return "Вчера";
        }
        String format = Translator.getDateFormat("EE, d MMMM").format(new Date(ts));
        return format;
    }

    /**
     * Fields 11 to 14 are Calendar's HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the result is
     * local midnight of the given day.
     */
    public static final long startOfDay(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    public static final String formatDuration(long sec) {
        // Hours appear only from one hour upward; for example, 3725 gives "1:02:05" while 125
        // gives "2:05".
        if (sec >= 3600) {
            return String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(sec / 3600), Long.valueOf((sec / 60) % 60), Long.valueOf(sec % 60)}, 3));
        }
        return String.format("%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(sec / 60), Long.valueOf(sec % 60)}, 2));
    }

    public static final String formatRelativeDate(long ts) {
        String day = formatDay(ts);
        // These checks match the exact literals formatDay returns, so changing those strings would
        // route every date to the full format below.
        if (day.equals("Сегодня")) {
            return Strings.concat("сегодня ", timeFormat.format(new Date(ts)));
        }
        if (day.equals("Вчера")) {
            return Strings.concat("вчера ", timeFormat.format(new Date(ts)));
        }
        // Older dates get the fixed "dd.MM.yy HH:mm" pattern, for example "05.03.24 14:30".
        String format = dateTimeFormat.format(new Date(ts));
        return format;
    }
}
