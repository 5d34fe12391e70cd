/*
 * The emergency call from the gates: "Вызов 112" on the licence screen dials 112 (the
 * tamper gate's row: GateTest; the PIN screen: PinTest).
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallTest {

    @Test
    public void call112FromTheLicenceScreen() throws Exception {
        MainActivity a = IdleTest.start();
        a.dismissToast(false);
        // Built directly rather than reached through the menu; its code is set to an empty string
        // before it opens.
        LicenseScreen licence = new LicenseScreen(a, "Лицензия", null, false, 12);
        licence.code = "";
        a.openScreen(licence);
        Host.idle();
        // Steps down until the 112 row is selected; the assert stops the loop after ten presses if
        // the row never appears.
        for (int i = 0; !"Вызов 112".equals(licence.getSelectedItem().text); i++) {
            Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(i < 10);
        }
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The call goes out as a tel: URI to 112.
        assertEquals("tel:112", IdleTest.telecom(a).getOnlyOutgoingCall().address.toString());
    }
}
