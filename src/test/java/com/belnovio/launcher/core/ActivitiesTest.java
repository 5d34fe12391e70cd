/*
 * The two helper activities as the system starts them: HostActivity, the trampoline that opens an
 * app in its own task (79), and InstallActivity, the APK install for the companion files app (80).
 */
package com.belnovio.launcher.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.MediaStore;
import app.actions.*;
import app.launcher.AppPrefs;
import com.belnovio.launcher.GateTest;
import com.belnovio.launcher.Host;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * The intent is explicit to HostActivity, and its package: URI carries the package to open as
     * the scheme-specific part.
     */
    static Intent trampoline(String pkg) {
        return new Intent(ReceiversTest.app(), HostActivity.class).setData(Uri.fromParts("package", pkg, null));
    }

    @Test
    public void hostActivityOpensTheAppInItsTaskAndLeavesWhenReturnedTo() throws Exception {
        Host.setUp();
        // A launchable app is installed so the trampoline has a target to open.
        AppsTest.install("com.example.notes", "Заметки", 0, true);
        ActivityController<HostActivity> c = Robolectric.buildActivity(HostActivity.class, trampoline("com.example.notes")).setup();
        HostActivity host = c.get();
        assertTrue(host.started);
        Intent launched = shadowOf(host).getNextStartedActivity();
        assertEquals("com.example.notes", launched.getComponent().getPackageName());
        // Neither NEW_TASK nor RESET_TASK_IF_NEEDED is set, so the app starts inside
        // HostActivity's own task.
        assertEquals(0, launched.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        assertFalse(host.isFinishing());
        // Pausing and then resuming means the user has come back to the trampoline, and on that
        // resume it finishes.
        c.pause().resume();
        assertTrue(host.isFinishing());
        c.pause().stop().destroy();
        // Destroying the trampoline leaves an entry for the package in UsageStatsHelper.ignoredAt.
        assertTrue(UsageStatsHelper.ignoredAt.containsKey("com.example.notes"));

        // The package is not installed: only create runs, and the activity finishes without
        // starting anything.
        HostActivity none = Robolectric.buildActivity(HostActivity.class, trampoline("com.example.absent")).create().get();
        assertTrue(none.isFinishing());
        assertFalse(none.started);
    }

    private static InstallActivity startInstall(Uri data, String caller) {
        ActivityController<InstallActivity> c = Robolectric.buildActivity(InstallActivity.class, new Intent().setData(data));
        // The calling activity is set before create, so onCreate already sees it. A null caller
        // leaves none set.
        if (caller != null) shadowOf(c.get()).setCallingActivity(new ComponentName(caller, caller + ".Main"));
        return c.create().get();
    }

    /**
     * Every refusal finishes with RESULT_CANCELED, and the reason is returned from the result
     * intent's error extra.
     */
    private static String error(InstallActivity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("error");
    }

    @Test
    public void installActivityServesOnlyTheFilesAppAsDeviceOwner() throws Exception {
        Host.setUp();
        ContentResolver cr = ReceiversTest.app().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("_display_name", "app.apk");
        // A Downloads entry gives a content URI to install from. Its bytes only need to be
        // readable for the copy.
        Uri apk = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = cr.openOutputStream(apk)) {
            out.write("PK-not-really-an-apk".getBytes());
        }
        assertEquals("отказано", error(startInstall(apk, null)));
        assertEquals("отказано", error(startInstall(apk, "com.example.other")));

        // The launcher and the files app get the same signature. The refusal then moves from
        // отказано to no_owner, so the caller check passes and the device-owner check fails next.
        Signature[] ours = {new Signature("0102030405")};
        shadowOf(ReceiversTest.app().getPackageManager()).getInternalMutablePackageInfo(ReceiversTest.app().getPackageName()).signatures = ours;
        AppsTest.install("com.belnovio.files", "Файлы", 0, false);
        shadowOf(ReceiversTest.app().getPackageManager()).getInternalMutablePackageInfo("com.belnovio.files").signatures = ours;
        assertEquals("no_owner", error(startInstall(apk, "com.belnovio.files")));

        shadowOf(ReceiversTest.app().getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(ReceiversTest.app(), AdminReceiver.class));
        // With device owner set, kiosk mode turns the refusal into blocked. The finally block
        // turns kiosk off again, since AppPrefs persists within the test.
        AppPrefs.putBoolean2("kiosk", true);
        try {
            assertEquals("blocked", error(startInstall(apk, "com.belnovio.files")));
        } finally {
            AppPrefs.putBoolean2("kiosk", false);
        }

        InstallActivity ok = startInstall(apk, "com.belnovio.files");
        File copy = new File(ReceiversTest.app().getCacheDir(), "install.apk");
        // With owner set and kiosk off, the install goes ahead. Once the activity finishes, the
        // cached install.apk copy is gone.
        GateTest.waitFor(ok::isFinishing);
        assertFalse(copy.exists());
    }
}
