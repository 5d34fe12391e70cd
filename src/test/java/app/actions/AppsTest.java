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

    static List<String> texts(List<Message> items) {
        List<String> out = new ArrayList<>();
        for (Message m : items) out.add(m.text);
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
    public void uninstallListsUserAppsAndAsksBeforeDeleting() throws Exception {
        MainActivity a = MusicTest.start();
        install("com.example.game", "Игра", ApplicationInfo.FLAG_INSTALLED, false);
        install("com.example.sys", "Система", ApplicationInfo.FLAG_INSTALLED | ApplicationInfo.FLAG_SYSTEM, false);
        UninstallAppPage page = new UninstallAppPage(a);
        a.openScreen(page);
        List<Object> tags = new ArrayList<>();
        for (Message m : page.items) tags.add(m.tag);
        assertTrue(tags.contains("com.example.game"));
        assertFalse(tags.contains("com.example.sys"));
        assertFalse(tags.contains(a.getPackageName()));
        assertEquals("1.2 · com.example.game", page.items.get(tags.indexOf("com.example.game")).subtitle);
        for (int i = 0; i < tags.indexOf("com.example.game"); i++) Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        YesNoPrompt prompt = (YesNoPrompt) Host.top(a);
        assertEquals("Удалить «Игра»? Его данные сотрутся", prompt.question);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.game"), delete.getData());
        assertEquals(page, Host.top(a));
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(page, Host.top(a));
        assertNull(shadowOf(a).getNextStartedActivity());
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
