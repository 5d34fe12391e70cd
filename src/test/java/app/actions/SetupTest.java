/*
 * The setup wizard "Настройка": "Далее" asks for the first unmet step (dialer role, SMS role,
 * permissions, unknown sources, overlay, home role) in that order, and ends with setup_done once all
 * are met; "Пропуск" stores setup_done at once. It opens from Сервис → "Настройка". MainActivity.checkSetupComplete closes the wizard by
 * itself for a device owner holding the roles and permissions.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.KioskManager;

import com.belnovio.launcher.GateTest;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * Drives the setup wizard step by step with Robolectric shadows for roles, permissions and
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Opens the wizard directly and idles so it computes its first step.
     */
    static SetupStepScreen open(MainActivity a) {
        SetupStepScreen s = new SetupStepScreen(a);
        a.openScreen(s);
        Host.idle();
        return s;
    }

    /** "Далее", then the screen rereads its state as after the system screen returns. */
    static Intent next(MainActivity a) {
        // MENU is Далее. The started activity is captured before the result call can replace it.
        Host.press(a, KeyEvent.KEYCODE_MENU);
        Intent asked = shadowOf(a).getNextStartedActivity();
        // Request code 0 with RESULT_OK stands for the return from the system screen and makes the
        // wizard reread its state.
        a.onActivityResult(0, Activity.RESULT_OK, null);
        return asked;
    }

    static void holdRole(MainActivity a, String role) {
        // Makes the shadow RoleManager report the role as held.
        shadowOf(a.getSystemService(RoleManager.class)).addHeldRole(role);
    }

    @Test
    public void nextAsksForTheDialerRoleFirstAndSkipStoresSetupDone() throws Exception {
        MainActivity a = GateTest.behindGate();
        // The Сервис menu is built directly, and the row is found by its label, so its position
        // does not matter.
        MenuScreen service = new MenuScreen(a, "Сервис", null, false, 12, MenuScreen.KIND_SERVICE);
        a.openScreen(service);
        service.selectedIndex = GateTest.rows(service.items).indexOf("Настройка");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        SetupStepScreen s = (SetupStepScreen) Host.top(a);
        assertTrue(s.text, s.text.startsWith("Шаг 1 из 6.\n"));
        Host.press(a, KeyEvent.KEYCODE_MENU);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The dialer role is requested with request code 1. The state is not yet done.
        assertEquals(1, asked.requestCode);
        assertEquals(RoleManager.ROLE_DIALER, asked.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertFalse(AppPrefs.getBoolean2("setup_done", false));

        // Back acts as Пропуск: setup_done is stored at once and the service menu is on top again.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(AppPrefs.getBoolean2("setup_done", false));
        assertSame(service, Host.top(a));
    }

    @Test
    public void stepsFollowInOrderUntilEverythingIsMet() throws Exception {
        MainActivity a = GateTest.behindGate();
        SetupStepScreen s = open(a);
        holdRole(a, RoleManager.ROLE_DIALER);
        // With the dialer role held, the next Далее asks for the SMS role and the text moves to
        // step 2.
        assertEquals(RoleManager.ROLE_SMS, next(a).getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertTrue(s.text.startsWith("Шаг 2 из 6.\n"));
        holdRole(a, RoleManager.ROLE_SMS);
        // A result with request code 2 rereads the state by itself, so step 3 shows without
        // pressing Далее.
        a.onActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(s.text.startsWith("Шаг 3 из 6.\n"));
        // Granting every permission the kiosk code requires meets step 3, so the next request is
        // unknown sources (step 4).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                (String[]) KioskManager.getRequiredPermissions().toArray(new String[0]));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next(a).getAction());
        assertTrue(s.text.startsWith("Шаг 4 из 6.\n"));
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        // Allowing package installs meets step 4, and the overlay request follows. Allowing
        // overlays then leads to the home role at step 6.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(a).getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(RoleManager.ROLE_HOME, next(a).getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertTrue(s.text.startsWith("Шаг 6 из 6.\n"));
        holdRole(a, RoleManager.ROLE_HOME);
        // With the home role held, the result for request code 4 shows the finished text.
        a.onActivityResult(4, Activity.RESULT_OK, null);
        assertTrue(s.text.startsWith("Всё готово."));
        // The current toast is cleared, so the toast checked below is the one the final Далее
        // shows.
        a.dismissToast(false);
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertTrue(AppPrefs.getBoolean2("setup_done", false));
        // The final Далее stores setup_done and opens HelpMenu. With no device owner, the toast
        // says kiosk mode is unavailable.
        assertTrue(Host.top(a) instanceof HelpMenu);
        assertEquals("Готово. Без Device Owner режим «кирпича» недоступен", a.toastText);
    }

    @Test
    public void setupClosesByItselfForADeviceOwnerWithRolesAndPermissions() throws Exception {
        MainActivity a = GateTest.behindGate();
        open(a);
        // With nothing met, the check leaves the wizard open.
        a.checkSetupComplete();
        assertTrue(Host.top(a) instanceof SetupStepScreen);
        holdRole(a, RoleManager.ROLE_DIALER);
        holdRole(a, RoleManager.ROLE_SMS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                (String[]) KioskManager.getRequiredPermissions().toArray(new String[0]));
        // Roles, permissions and device owner are enough. The home role, unknown sources and
        // overlay are not set, yet the wizard closes.
        shadowOf(a.getSystemService(DevicePolicyManager.class)).setDeviceOwner(KioskManager.getAdminComponent(a));
        a.checkSetupComplete();
        assertTrue(Host.top(a) instanceof HelpMenu);
        assertTrue(AppPrefs.getBoolean2("setup_done", false));
    }
}
