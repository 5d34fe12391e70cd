/*
 * The organizer menu and the tools it opens (reminders, notes, stopwatch,
 * countdown timer, voice recorder, torch, FM radio). Keys as in AlarmTest.keys.
 */
package app.actions;

import static app.actions.AlarmTest.armed;
import static app.actions.AlarmTest.keys;
import static app.actions.AlarmTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import app.launcher.AppPrefs;
import app.launcher.OptionList;
import app.launcher.ScheduledMessage;
import app.launcher.SceneRenderer;
import app.launcher.ScrollingTextElement;
import app.launcher.TimedText;
import app.launcher.Torch;
import app.launcher.ValueMapper;
import app.launcher.YesNoPrompt;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Each test starts with AlarmTest.start and presses keys through AlarmTest.keys. The toast text
 * and the alarms armed in AlarmManager are how the tests see the results.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizerTest {

    private static MenuScreen organizer(MainActivity a) {
        // ActionHandler(8) opens the organizer. Idling lets the opened screen reach the top of the
        // stack before it is cast.
        new ActionHandler(8).invoke(a);
        Host.idle();
        return (MenuScreen) Host.top(a);
    }

    @Test
    public void organizerMenuOpensItsTools() throws Exception {
        MainActivity a = AlarmTest.start();
        MenuScreen menu = organizer(a);
        assertEquals("Органайзер", menu.title);
        // The menu has eleven rows, and the loop below covers the six that digit keys 4 to 9 open.
        assertEquals(11, menu.items.size());
        String[] opened = {"Будильник", "Калькулятор", "Диктофон", "Секундомер", "Таймер", "Напоминания"};
        for (int i = 0; i < opened.length; i++) {
            // The digit pressed is 4 plus the index, so "Будильник" is on key 4 and "Напоминания"
            // is on key 9.
            keys(a, String.valueOf(4 + i));
            assertEquals(opened[i], Host.top(a).getHeaderTitle());
            a.popScreen();
            // Identity, not equality, is checked: popping must return to the same menu object.
            assertTrue(Host.top(a) == menu);
        }
    }

    @Test
    public void torchTogglesTheFlashOrSaysItIsMissing() throws Exception {
        MainActivity a = AlarmTest.start();
        // The torch state is static, so it is cleared here. This stops an earlier test's camera id
        // or on-state from changing the first press.
        Torch.torchOn = false;
        Torch.torchCameraId = null;
        // Robolectric's CameraManager runs torch callbacks inside setTorchMode (Android posts them
        // to the handler given), so the callback is kept out of this toggle.
        Torch.callbackRegistered = true;
        MenuScreen menu = organizer(a);
        // Key 3 is the torch. With no camera registered yet, pressing it only shows the
        // missing-torch toast.
        keys(a, "3");
        assertEquals("Фонарик недоступен", a.toastText);
        waitToast(a);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The torch is found only on a back-facing camera that reports a flash, so both
        // characteristics are set.
        Shadows.shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        Shadows.shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cm = a.getSystemService(CameraManager.class);
        // The camera is registered under id "0", and that id is the one whose torch mode is
        // checked below.
        Shadows.shadowOf(cm).addCamera("0", back);
        keys(a, "3");
        assertEquals("Фонарик вкл.", a.toastText);
        assertTrue(Shadows.shadowOf(cm).getTorchMode("0"));
        // The torch row is the third item, and its subtitle follows the torch state.
        assertEquals("вкл.", menu.items.get(2).subtitle);
        waitToast(a);
        keys(a, "3");
        assertEquals("Фонарик выкл.", a.toastText);
        assertFalse(Shadows.shadowOf(cm).getTorchMode("0"));
    }

    @Test
    public void fmRadioIsAllowedAndLaunchedOrReportedMissing() throws Exception {
        MainActivity a = AlarmTest.start();
        organizer(a);
        keys(a, "1");
        // Key 1 is FM radio. With no radio package installed, pressing it just reports that none
        // was found.
        assertEquals("FM-радио на телефоне не найдено", a.toastText);
        waitToast(a);
        String pkg = "com.mediatek.fmradio";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = Shadows.shadowOf(a.getPackageManager());
        pm.installPackage(info);
        ComponentName radio = new ComponentName(pkg, pkg + ".FmMainActivity");
        // The activity gets a MAIN/LAUNCHER filter so the package manager resolves it as the
        // package's launchable activity.
        pm.addActivityIfNotPresent(radio);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(radio, launcher);
        // Clears intents started earlier, so the next started activity is the one for the radio.
        Shadows.shadowOf(a).clearNextStartedActivities();
        keys(a, "1");
        assertNull(a.toastText);
        // Launching the radio also adds its package to the allowed apps.
        assertTrue(AppPrefs.getAllowedApps().contains(pkg));
        Intent started = Shadows.shadowOf(a).getNextStartedActivity();
        // Either form of launch passes: an intent aimed straight at a component in the package, or
        // one whose data has the package as its scheme-specific part, as
        // "package:com.mediatek.fmradio" does.
        boolean direct = started.getComponent() != null && pkg.equals(started.getComponent().getPackageName());
        boolean hosted = started.getData() != null && pkg.equals(started.getData().getSchemeSpecificPart());
        assertTrue(started.toString(), direct || hosted);
    }

    @Test
    public void stopwatchRunsRecordsLapsAndResets() throws Exception {
        MainActivity a = AlarmTest.start();
        // StopWatch holds its state in static fields, so all three are reset before the screen is
        // opened.
        StopWatch.startTime = 0L;
        StopWatch.accumulated = 0L;
        StopWatch.records.clear();
        // Mode 0 is the stopwatch. The timer test below uses mode 1 on the same screen class.
        StopwatchTimerScreen sw = new StopwatchTimerScreen(a, 0);
        a.openScreen(sw);
        keys(a, "s");
        assertTrue(StopWatch.isRunning());
        // While the stopwatch runs, the action key reads "Стоп" and OK reads "Круг".
        assertEquals("Стоп", sw.getActionLabel());
        assertEquals("Круг", sw.getOkLabel());
        // The 30 ms sleep makes the third record at least 30 ms.
        Thread.sleep(30);
        keys(a, "oc5");
        assertEquals(3, StopWatch.records.size());
        // The records list holds Objects, so the element is cast to Long before it is compared.
        assertTrue((Long) StopWatch.records.get(2) >= 30L);
        keys(a, "s");
        assertFalse(StopWatch.isRunning());
        long stopped = StopWatch.elapsed();
        assertTrue(stopped >= 30L);
        Thread.sleep(20);
        // Once stopped, elapsed is frozen: it stays the same after another 20 ms.
        assertEquals(stopped, StopWatch.elapsed());
        assertEquals("Сброс", sw.getOkLabel());
        // The state is static: it survives leaving and reopening the screen; OK then resets it.
        a.popScreen();
        a.openScreen(new StopwatchTimerScreen(a, 0));
        assertEquals(stopped, StopWatch.elapsed());
        keys(a, "o");
        assertEquals(0L, StopWatch.elapsed());
        assertTrue(StopWatch.records.isEmpty());
    }

    @Test
    public void timerSetsItsLengthStartsAndStops() throws Exception {
        MainActivity a = AlarmTest.start();
        StopwatchTimerScreen timer = new StopwatchTimerScreen(a, 1);
        a.openScreen(timer);
        // OK opens the length picker, showing the default 300 s as mm:ss digits "0500".
        keys(a, "o");
        assertEquals("0500", ((TimePickerPage) Host.top(a)).digits.toString());
        // "0130" is 1 min 30 s, which is 90 s, saved under timer_len. Here 300 is only the default
        // used when nothing has been stored.
        keys(a, "0130o");
        assertTrue(Host.top(a) == timer);
        assertEquals(90, AppPrefs.getInt2(300, "timer_len"));
        long before = System.currentTimeMillis();
        keys(a, "s");
        assertEquals("Таймер запущен", a.toastText);
        long at = AppPrefs.getPrefs().getLong("timer_at", 0L);
        // The end time is bounded from both sides, because it was computed at some moment between
        // "before" and now, plus 90 000 ms.
        assertTrue(at >= before + 90000L && at <= System.currentTimeMillis() + 90000L);
        // The alarm armed for the timer fires exactly at the stored end time.
        assertEquals(at, armed(a, "timer"));
        // While it runs, OK stops it instead of opening the picker.
        waitToast(a);
        keys(a, "o");
        assertTrue(Host.top(a) == timer);
        assertEquals("Таймер остановлен", a.toastText);
        // Stopping writes 0 to timer_at instead of removing it; the -1 default proves the key is
        // still present.
        assertEquals(0L, AppPrefs.getPrefs().getLong("timer_at", -1L));
        // AlarmTest.armed returns 0 once no timer alarm is left.
        assertEquals(0L, armed(a, "timer"));
    }

    @Test
    public void remindersAreEnteredScheduledAndDeleted() throws Exception {
        MainActivity a = AlarmTest.start();
        long now = System.currentTimeMillis();
        // A day-old reminder makes the "Прошедшие" section appear before any new one is added.
        SceneRenderer.saveReminders(Arrays.asList(new ScheduledMessage(7L, now - 86400000L, "Вчера", true)));
        SpeedDialScreen page = new SpeedDialScreen(a, "Напоминания", SpeedDialScreen.MODE_REMINDERS);
        a.openScreen(page);
        assertEquals("Прошедшие", page.items.get(0).title);
        assertEquals("Вчера", page.items.get(1).title);
        // New: text, then date, then time (both default to an hour from now).
        keys(a, "so");
        ((TextEntryPanel) Host.top(a)).textState.insertText("Позвонить маме");
        keys(a, "o");
        assertTrue(Host.top(a) instanceof DatePickerScreen);
        keys(a, "o");
        assertTrue(Host.top(a) instanceof TimePickerPage);
        keys(a, "o");
        assertTrue(Host.top(a) == page);
        assertTrue(a.toastText.startsWith("Напомню "));
        List<ScheduledMessage> stored = SceneRenderer.loadReminders();
        // The new reminder is stored second, after the old one from yesterday.
        ScheduledMessage added = stored.get(1);
        assertEquals("Позвонить маме", added.text);
        assertFalse(added.read);
        // The picker works in whole minutes, so the default of an hour ahead can lose up to a
        // minute. That is why the range is more than 59 min (3 540 000 ms) and at most 60 min
        // after "now".
        assertTrue(added.timestamp > now + 3540000L && added.timestamp <= now + 3600000L);
        assertEquals(added.timestamp, armed(a, "remind"));
        // Once there is an upcoming reminder, its section is listed first.
        assertEquals("Предстоящие", page.items.get(0).title);
        assertEquals("Позвонить маме", page.items.get(1).title);
        // Удалить прошедшие keeps the upcoming one; Удалить removes it and disarms it.
        waitToast(a);
        keys(a, "s");
        // The fourth option is "Удалить прошедшие". It removes the old reminder and leaves one.
        assertEquals("Удалить прошедшие", ((OptionList) Host.top(a)).items.get(3).text);
        keys(a, "uo");
        assertEquals(1, SceneRenderer.loadReminders().size());
        keys(a, "sddo");
        assertTrue(SceneRenderer.loadReminders().isEmpty());
        // Deleting the last reminder also cancels its alarm, so armed reports 0.
        assertEquals(0L, armed(a, "remind"));
    }

    @Test
    public void notesAreWrittenReadAndDeleted() throws Exception {
        MainActivity a = AlarmTest.start();
        SpeedDialScreen page = new SpeedDialScreen(a, "Заметки", SpeedDialScreen.MODE_NOTES);
        a.openScreen(page);
        keys(a, "so");
        TextEntryPanel text = (TextEntryPanel) Host.top(a);
        assertEquals("Новая заметка", text.getHeaderTitle());
        // A multi-line note is stored in full, and only its first line is shown as the list title.
        text.textState.insertText("Хлеб\nмолоко");
        keys(a, "o");
        assertTrue(Host.top(a) == page);
        assertEquals("Сохранено", a.toastText);
        // Notes are stored in the list named "notes" and read back through ValueMapper(10).
        List<TimedText> notes = SceneRenderer.loadStoredList("notes", new ValueMapper(10));
        assertEquals("Хлеб\nмолоко", notes.get(0).text);
        assertEquals("Хлеб", page.items.get(0).title);
        waitToast(a);
        keys(a, "o");
        // OK on a note opens its full text, newline included.
        assertEquals("Хлеб\nмолоко", ((ScrollingTextElement) Host.top(a)).text);
        a.popScreen();
        keys(a, "s");
        // "Удалить" is the fifth option. Choosing it asks for confirmation before the note is
        // removed.
        assertEquals("Удалить", ((OptionList) Host.top(a)).items.get(4).text);
        keys(a, "uo");
        assertTrue(Host.top(a) instanceof YesNoPrompt);
        keys(a, "o");
        assertTrue(Host.top(a) == page);
        assertTrue(SceneRenderer.loadStoredList("notes", new ValueMapper(10)).isEmpty());
        // The page's items are updated together with storage, without reopening the page.
        assertTrue(page.items.isEmpty());
    }

    @Test
    public void voiceRecorderRecordsListsAndDeletes() throws Exception {
        MainActivity a = AlarmTest.start();
        // The recorder is a static field, so it is cleared in case an earlier test left one.
        TelephonyMediaUtils.recorder = null;
        VoiceRecorderPanel rec = new VoiceRecorderPanel(a);
        a.openScreen(rec);
        keys(a, "s");
        assertNotNull(TelephonyMediaUtils.recorder);
        assertEquals("Запись…", rec.getHeaderTitle());
        File dir = new File(a.getFilesDir(), "rec");
        // Recordings go to the "rec" folder under the app's files directory, as .m4a files.
        assertEquals(dir, TelephonyMediaUtils.outputFile.getParentFile());
        assertTrue(TelephonyMediaUtils.outputFile.getName().endsWith(".m4a"));
        keys(a, "s");
        assertNull(TelephonyMediaUtils.recorder);
        assertEquals("Запись сохранена", a.toastText);
        waitToast(a);
        File kept = new File(dir, "rec_1.m4a");
        // A file written by hand stands in the folder. onResume rescans the folder and lists it
        // first, with the File itself as the item's payload.
        java.nio.file.Files.write(kept.toPath(), new byte[2048]);
        rec.onResume();
        assertEquals(kept, rec.items.get(0).payload);
        keys(a, "*");
        // The star key opens the options for the selected recording, with "Слушать" first.
        assertEquals("Слушать", ((OptionList) Host.top(a)).items.get(0).text);
        keys(a, "do");
        assertTrue(Host.top(a) instanceof YesNoPrompt);
        keys(a, "o");
        // Confirming the prompt deletes the file from disk as well as the item from the list.
        assertFalse(kept.exists());
        assertTrue(Host.top(a) == rec);
        assertTrue(rec.items.isEmpty());
    }
}
