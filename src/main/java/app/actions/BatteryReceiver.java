/*
 * One receiver handles several broadcasts, updates the LockScreen, and always finishes with a
 * redraw. Battery changes set the percentage and a 0–4 bar count, show charger toasts while
 * visible, and raise low-battery alerts. Time ticks and time changes reapply the theme and refresh
 * through StateUpdateAction mode 3. Any other action sets simNumbers from
 * PhoneUtilsKt.getNonEmptySimNames.
 */
package app.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import app.launcher.AppController;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import kotlin.jvm.internal.Intrinsics;

// Handles battery, time and SIM broadcasts for the lock screen.
public final class BatteryReceiver extends BroadcastReceiver {
    public final LockScreen batteryState;
    public final MainActivity activity;

    public BatteryReceiver(LockScreen lockScreen, MainActivity mainActivity) {
        this.batteryState = lockScreen;
        this.activity = mainActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context c, Intent i) {
        int i2 = 3;
        String action = i.getAction();
        MainActivity mainActivity = this.activity;
        LockScreen lockScreen = this.batteryState;
        if (Intrinsics.areEqual(action, "android.intent.action.BATTERY_CHANGED")) {
            int intExtra = i.getIntExtra("level", 0);
            int intExtra2 = i.getIntExtra("scale", 100);
            // A scale below 1 is raised to 1 so the percentage never divides by zero.
            if (intExtra2 < 1) {
                intExtra2 = 1;
            }
            // Example: level 45 on scale 50 gives 90%, so 4 bars. 30% gives 2 bars, 20% gives 1,
            // 8% gives 0, and 51–75% keeps the preset 3.
            int i3 = (intExtra * 100) / intExtra2;
            // Battery indicator bars from 0 to 4
            if (i3 > 75) {
                i2 = 4;
            } else if (i3 <= 50) {
                i2 = i3 > 25 ? 2 : i3 > 8 ? 1 : 0;
            }
            lockScreen.baseWidth = i2;
            lockScreen.batteryLevel = i3;
            int intExtra3 = i.getIntExtra("status", 0);
            boolean z = lockScreen.charging;
            // In BatteryManager, status 2 is charging and 5 is full, so a full battery on the
            // charger still counts as charging.
            lockScreen.charging = intExtra3 == 2 || intExtra3 == 5;
            if (lockScreen.charging && !z) {
                // Plugging in resets maxBattery, so both low warnings can fire again on the next
                // discharge. hideTask is removed before it is posted, so only one copy is queued.
                lockScreen.maxBattery = 100;
                mainActivity.handler.removeCallbacks(lockScreen.hideTask);
                mainActivity.handler.post(lockScreen.hideTask);
                if (lockScreen.visible) {
                    MainActivity.showToast(mainActivity, intExtra3 == 5 ? "Батарея заряжена" : "Зарядка", 1200L, 4);
                }
            } else if (!lockScreen.charging && z && lockScreen.visible) {
                MainActivity.showToast(mainActivity, "Зарядное устройство отключено", 1200L, 4);
            }
            // Warns once when dropping to 15% and once more at 5%
            if (!lockScreen.charging && ((i3 <= 15 && lockScreen.maxBattery > 15) || (i3 <= 5 && lockScreen.maxBattery > 5))) {
                // Example: with maxBattery at 100, 14% warns and stores 14. A later 10% stays
                // silent, and 5% warns again and stores 5. After that no alert comes until
                // charging resets maxBattery.
                lockScreen.maxBattery = i3;
                // The waveform waits 0 ms, vibrates 200 ms, pauses 150 ms, vibrates 200 ms, and
                // does not repeat. A vibration failure is ignored, so the toast still shows.
                long[] jArr = {0, 200, 150, 200};
                try {
                    (Build.VERSION.SDK_INT >= 31 ? mainActivity.getSystemService(VibratorManager.class).getDefaultVibrator() : mainActivity.getSystemService(Vibrator.class)).vibrate(VibrationEffect.createWaveform(jArr, -1));
                } catch (Exception unused) {
                }
                MainActivity.showToast(mainActivity, "Батарея разряжена", 2500L, 4);
            }
            lockScreen.visible = true;
        } else if (Intrinsics.areEqual(action, "android.intent.action.TIME_TICK") || Intrinsics.areEqual(action, "android.intent.action.TIME_SET")) {
            MainActivity.applyTheme(mainActivity);
            AppController.refresh(mainActivity, new StateUpdateAction(lockScreen, 3));
        } else {
            lockScreen.simNumbers = PhoneUtilsKt.getNonEmptySimNames(mainActivity);
        }
        lockScreen.invalidate();
    }
}
