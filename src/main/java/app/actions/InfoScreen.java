/*
 * The organizer's "Сведения" page: a scrolling text with the phone's current state — date and
 * time, battery charge, free memory and free storage, time since start-up and the Android version.
 * onResume reads it all again.
 */
package app.actions;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.MainActivity;

/**
 * Rebuilds the whole text on each onResume, one line per reading, then stores it in text and calls
 * refresh. The battery, memory and storage readings each sit in their own try block, so a failure
 * drops only that line.
 */
public final class InfoScreen extends ScrollingTextElement {

    public InfoScreen(MainActivity host) {
        // The text starts empty and is filled only when onResume runs.
        super(host, "Сведения", "", true);
    }

    @Override
    public void onResume() {
        StringBuilder b = new StringBuilder();
        b.append("Сейчас: ").append(TelephonyMediaUtils.formatDateTime(System.currentTimeMillis()));
        try {
            // Registering a null receiver for the sticky battery broadcast returns its last intent
            // without subscribing to anything.
            Intent battery = host.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra("level", -1);
                int scale = battery.getIntExtra("scale", 100);
                // A missing level (default -1) or a zero scale skips the line. Integer math: level
                // 57 of scale 200 gives 5700 / 200 = 28%.
                if (level >= 0 && scale > 0) {
                    b.append("\nБатарея: ").append(level * 100 / scale).append('%');
                }
            }
        } catch (Exception e) {
        }
        try {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            host.getSystemService(ActivityManager.class).getMemoryInfo(memory);
            b.append("\nПамять: свободно ").append(TelephonyMediaUtils.formatFileSize(memory.availMem))
                    .append(" из ").append(TelephonyMediaUtils.formatFileSize(memory.totalMem));
        } catch (Exception e) {
        }
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            b.append("\nХранилище: свободно ").append(TelephonyMediaUtils.formatFileSize(stat.getAvailableBytes()))
                    .append(" из ").append(TelephonyMediaUtils.formatFileSize(stat.getTotalBytes()));
        } catch (Exception e) {
        }
        // 93,780,000 ms gives 1563 minutes: 1563 / 1440 = 1 day, 1563 / 60 % 24 = 2 h, and 1563 %
        // 60 = 3 min.
        long minutes = SystemClock.elapsedRealtime() / 60000L;
        b.append("\nРабота без перезагрузки: ").append(minutes / 1440L).append(" дн. ")
                .append(minutes / 60L % 24L).append(" ч ").append(minutes % 60L).append(" мин");
        b.append("\nAndroid ").append(Build.VERSION.RELEASE);
        this.text = b.toString();
        refresh();
    }
}
