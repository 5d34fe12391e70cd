/*
 * The daily licence check: the start arms a daily alarm to LicenseReceiver, and when it
 * fires the check runs against the licence server; a refusal is stored, so the gate stays.
 */
package com.belnovio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlarmManager;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.GateTest;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LicenseReceiverTest {

    @Test
    public void dailyAlarmRunsTheLicenceCheckAndStoresTheRefusal() throws Exception {
        MainActivity a = GateTest.behindGate();
        ShadowAlarmManager.ScheduledAlarm daily = GateTest.alarmTo(a, LicenseReceiver.class);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

        AppPrefs.getPrefs().edit().remove("lic_reason").commit();
        daily.operation.send();
        GateTest.waitFor(() -> !SceneRenderer.getLicenseReason().isEmpty());
        assertEquals("trial_end", SceneRenderer.getLicenseReason());
        assertFalse(SceneRenderer.verifyLicense(a));
    }
}
