/*
 * Other apps: the apps list and launching (72), uninstalling a user app (73) and closing running
 * apps through their HostActivity task (74). Apps are installed in Robolectric's package manager.
 */
package app.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import app.launcher.*;
import com.belnovio.launcher.*;
import com.belnovio.launcher.core.HostActivity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /** Installs a package, with a launcher activity when asked. */
    public static void install(String pkg, String label, int flags, boolean launcher) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.2";
        pi.applicationInfo = ai;
        spm.installPackage(pi);
        if (launcher) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            spm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            spm.addIntentFilterForActivity(cn, filter);
        }
    }

    static List<String> texts(List<OptionItem> items) {
        List<String> out = new ArrayList<>();
        for (OptionItem m : items) out.add(m.text);
        return out;
    }

    @Test
    public void appsListLaunchesAnAppInItsOwnTaskAndHonoursKiosk() throws Exception {
        MainActivity a = MusicTest.start();
        install("com.example.notes", "Заметки", ApplicationInfo.FLAG_INSTALLED, true);
        shadowOf(a.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_IGNORED);
        new ValueMapper(28).invoke(a);
        MenuScreen menu = (MenuScreen) Host.top(a);
        assertEquals("Приложения", menu.title);
        assertEquals(List.of("Заметки", "Открыть доступ к статистике"), texts(menu.items));
        Host.press(a, KeyEvent.KEYCODE_1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.notes", started.getData().getSchemeSpecificPart());
        assertTrue(UsageStatsHelper.pendingCloses.containsKey("com.example.notes"));

        AppPrefs.putBoolean2("kiosk", true);
        try {
            menu.onResume();
            assertFalse(texts(menu.items).contains("Заметки"));
        } finally {
            AppPrefs.putBoolean2("kiosk", false);
        }
    }

    @Test
    public void uninstallListsUserAppsAndRemovesOneAfterAnother() throws Exception {
        MainActivity a = MusicTest.start();
        install("com.example.game", "Игра", ApplicationInfo.FLAG_INSTALLED, false);
        install("com.example.maps", "Карты", ApplicationInfo.FLAG_INSTALLED, false);
        install("com.example.sys", "Система", ApplicationInfo.FLAG_INSTALLED | ApplicationInfo.FLAG_SYSTEM, false);
        AppPrefs.getPrefs().edit().putStringSet("allowed_apps", Set.of("com.example.maps")).commit();
        AppPrefs.setHiddenPkgs(Set.of("com.example.maps"));
        UninstallAppPage page = new UninstallAppPage(a);
        a.openScreen(page);
        List<Object> tags = new ArrayList<>();
        for (OptionItem m : page.items) tags.add(m.tag);
        assertEquals(List.of("com.example.game", "com.example.maps"), tags);
        assertEquals("1.2 · com.example.game", page.items.get(0).subtitle);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        YesNoPrompt prompt = (YesNoPrompt) Host.top(a);
        assertEquals("Удалить «Игра»? Его данные сотрутся", prompt.question);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The installer asks the user first, then reports the result, as Android does.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_PERMISSIONS");
        uninstallStatus(a, "com.example.game", PackageInstaller.STATUS_PENDING_USER_ACTION, confirm);
        assertEquals(confirm.getAction(), shadowOf(a).getNextStartedActivity().getAction());
        // While it runs the page takes no other choice.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(page, Host.top(a));
        uninstallStatus(a, "com.example.game", PackageInstaller.STATUS_SUCCESS, null);
        assertEquals("Удалено: Игра", a.toastText);
        // The second app, cancelled in the system dialog: its allowed and hidden states come back.
        a.dismissToast(true);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(AppPrefs.getAllowedApps().contains("com.example.maps"));
        uninstallStatus(a, "com.example.maps", PackageInstaller.STATUS_FAILURE_ABORTED, null);
        assertEquals("Не удалось: Ошибка удаления (3)", a.toastText);
        assertTrue(AppPrefs.getAllowedApps().contains("com.example.maps"));
        assertTrue(AppPrefs.getHiddenPkgs().contains("com.example.maps"));
        assertEquals(page, Host.top(a));
        assertFalse(page.busy);
    }

    /** The package installer's status broadcast for an uninstall, sent through the receiver the app gave it. */
    static void uninstallStatus(MainActivity a, String pkg, int status, Intent confirm) throws Exception {
        IntentSender receiver = shadowOf(a.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(pkg);
        Intent fillIn = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status);
        if (confirm != null) fillIn.putExtra(Intent.EXTRA_INTENT, confirm);
        receiver.sendIntent(a, 0, fillIn, null, null);
        Host.idle();
    }

    @Test
    public void runningAppsAreClosedOneByOneOrAll() throws Exception {
        MainActivity a = MusicTest.start();
        String pkg = "com.example.chat";
        install(pkg, "Чат", ApplicationInfo.FLAG_INSTALLED, true);
        shadowOf(a.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usm = a.getSystemService(UsageStatsManager.class);
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, 1);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseIntent = new Intent(a, HostActivity.class).setData(Uri.fromParts("package", pkg, null));
        shadowOf(task).setTaskInfo(info);
        shadowOf(a.getSystemService(ActivityManager.class)).setAppTasks(List.of(task));

        new ValueMapper(28).invoke(a);
        MenuScreen menu = (MenuScreen) Host.top(a);
        assertEquals("открыто", menu.items.get(0).subtitle);
        assertEquals("Закрыть все", menu.items.get(1).text);
        Host.press(a, KeyEvent.KEYCODE_1);
        OptionList perApp = (OptionList) Host.top(a);
        assertEquals(List.of("Открыть", "Закрыть"), texts(perApp.items));
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(menu, Host.top(a));
        assertEquals("Закрыто: Чат", a.toastText);
        assertTrue(shadowOf(task).isFinishedAndRemoved());
        assertNull(menu.items.get(0).subtitle);
    }
}
