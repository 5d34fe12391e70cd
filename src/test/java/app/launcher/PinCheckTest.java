/*
 * SceneRenderer's PIN rules: the salted SHA-256 form PinCallback stores, the failure count, the
 * wait every fifth failure starts (30 s longer each time) and the reset on the right PIN.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinCheckTest {

    private static void fail(int times) {
        for (int i = 0; i < times; i++) {
            assertFalse(SceneRenderer.tryUnlock("0000"));
        }
    }

    @Test
    public void failuresStartGrowingWaitsAndTheRightPinResets() {
        assertFalse(SceneRenderer.checkPin("1234"));
        // sha256("ab:1234"): the "salt:pin" form PinCallback writes.
        AppPrefs.getPrefs().edit().putString("pin_salt", "ab").putBoolean("pin_on", true)
                .putString("pin_hash", "2473db2b97be4fb03987ab32385e5e4a3912080034230db65f13bdd66d3cd903").commit();
        assertTrue(SceneRenderer.checkPin("1234"));
        assertFalse(SceneRenderer.checkPin("12345"));

        fail(4);
        assertEquals(0L, SceneRenderer.pinWaitRemaining());
        fail(1);
        assertEquals(30000L, SceneRenderer.pinWaitRemaining(), 1000L);
        AppPrefs.getPrefs().edit().putLong("pin_wait", System.currentTimeMillis() - 1).commit();
        assertEquals(0L, SceneRenderer.pinWaitRemaining());
        fail(5);
        assertEquals(60000L, SceneRenderer.pinWaitRemaining(), 1000L);
        assertEquals(10, AppPrefs.getPrefs().getInt("pin_fails", 0));

        assertTrue(SceneRenderer.tryUnlock("1234"));
        assertEquals(0, AppPrefs.getPrefs().getInt("pin_fails", -1));
        fail(4);
        assertEquals(0L, SceneRenderer.pinWaitRemaining());
    }
}
