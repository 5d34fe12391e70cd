/*
 * Runs one settings-menu entry, chosen by kind, against the SettingsPage that owns it. The entries
 * open the tune pickers, the volume and talking-clock menus, a reminder option picker or the
 * key-tone dialog, or flip the system vibrate-on-ring flag. Kinds 7 and above only call onResume
 * on the page. Kinds 0 and 3 create such an instance and hand it to their picker's callback, so
 * the page refreshes after a choice is made. invoke always returns Unit.INSTANCE.
 */
package app.actions;

import android.content.Context;
import android.provider.Settings;

import app.launcher.ActionCallback;
import app.launcher.AppPrefs;
import app.launcher.LauncherAction;
import app.launcher.MissedRemindScheduler;
import app.launcher.TonePlayer;

import com.belnovio.launcher.MainActivity;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsAction implements Function0 {
    /**
     * Selects the branch in invoke; any value outside 0 to 7 falls to the refresh-only default.
     */
    public final int kind;
    public final SettingsPage host;

    public SettingsAction(SettingsPage settingsPage, int i) {
        this.kind = i;
        this.host = settingsPage;
    }

    @Override
    public final Object invoke() {
        SettingsPage page = this.host;
        switch (this.kind) {
            case 0:
                MainActivity ringHost = page.host;
                // Kind 7 only refreshes the page; it is wrapped in the callback below so the page
                // redraws after a ring tune is chosen.
                SettingsAction onRingPicked = new SettingsAction(page, 7);
                // reads the catalog so that its class is initialised
                List catalogEntries = TonePlayer.ringtoneTunes;
                Intrinsics.checkNotNullParameter(ringHost, "<this>");
                List ringTunes = TonePlayer.ringtoneTunes;
                int ringTune = AppPrefs.getInt2(0, "ring_tune");
                ActionCallback ringCallback = new ActionCallback(ringHost, onRingPicked, 12);
                ringHost.openScreen(new TunePickerPage(ringHost, "Мелодия звонка", ringTunes, ringTune, false, true, ringCallback, 16));
                break;
            case 1:
                MainActivity mainActivity = page.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                mainActivity.openScreen(new MenuScreen(mainActivity, "Громкость", null, false, 12, 25));
                break;
            case 2:
                Context context = page.host;
                Intrinsics.checkNotNullParameter(context, "host");
                boolean vibrating = false;
                try {
                    // A failed read counts as not vibrating, so the toggle below then tries to
                    // switch vibration on.
                    vibrating = Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 1;
                } catch (Exception ignored) {
                }
                int newValue = vibrating ? 0 : 1;
                boolean saved = false;
                try {
                    // putInt throws when the app lacks permission to write system settings. The
                    // catch leaves saved false, which shows the no-access toast instead of ending
                    // the call with an exception.
                    saved = Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", newValue);
                } catch (Exception ignored) {
                }
                if (!saved) {
                    MainActivity.showToast(page.host, "Нет доступа к системным настройкам", 0L, 6);
                }
                // Refreshes the page on every path so its displayed state is re-read, whether or
                // not the write went through.
                page.onResume();
                break;
            case 3:
                MainActivity remindHost = page.host;
                SettingsAction onRemindPicked = new SettingsAction(page, 8);
                Intrinsics.checkNotNullParameter(remindHost, "<this>");
                // indexOf returns -1 when the stored minutes are not among remindOptions; Math.max
                // turns that into 0, so the picker then starts on the first label.
                OptionPicker.showOptionDialog(remindHost, "Напоминание", MissedRemindScheduler.remindLabels, Math.max(MissedRemindScheduler.remindOptions.indexOf(MissedRemindScheduler.getMissedRemindMinutes()), 0), new ActionCallback(remindHost, onRemindPicked, 4));
                break;
            case 4:
                MainActivity mainActivity2 = page.host;
                Intrinsics.checkNotNullParameter(mainActivity2, "host");
                mainActivity2.openScreen(new MenuScreen(mainActivity2, "Говорящие часы", null, false, 12, 23));
                break;
            case 5:
                MainActivity mainActivity3 = page.host;
                List smsTunes = TonePlayer.smsTunes;
                int smsTune = AppPrefs.getInt2(5, "sms_tune");
                LauncherAction smsCallback = new LauncherAction(14, page);
                mainActivity3.openScreen(new TunePickerPage(mainActivity3, "Сигнал SMS", smsTunes, smsTune, false, false, smsCallback, 48));
                break;
            case 6:
                MainActivity mainActivity4 = page.host;
                TelephonyMediaUtils.showOptionDialog(mainActivity4, "Тоны клавиш", page.items2, AppPrefs.getInt2(1, "key_tones"), new ActionHandler(16));
                break;
            case 7:
                page.onResume();
                break;
            default:
                page.onResume();
                break;
        }
        return Unit.INSTANCE;
    }
}
