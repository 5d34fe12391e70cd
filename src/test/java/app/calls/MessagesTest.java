/*
 * The new-message alert (SmsRepository.notifyNewMessage, run by ReceiverTask(0) for
 * core.InboxReceiver): wakes the screen for 4 s and vibrates only when the current profile says so.
 */
package app.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.os.Vibrator;
import android.os.VibratorManager;

import app.launcher.AppPrefs;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void alertWakesAndVibratesByProfile() throws Exception {
        MainActivity a = Host.start();
        Vibrator v = a.getSystemService(VibratorManager.class).getDefaultVibrator();
        AppPrefs.putInt2(1, "profile"); // Без звука
        SmsRepository.notifyNewMessage(a);
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wake.isHeld());
        assertFalse(shadowOf(v).isVibrating());
        AppPrefs.putInt2(2, "profile"); // Встреча: vibration only
        SmsRepository.notifyNewMessage(a);
        assertTrue(shadowOf(v).isVibrating());
    }
}
