/*
 * Function0 behind each alarm-settings row; the selector chooses between toggling the alarm and
 * picking its time, repeat mode or tune. Pickers open on the menu's host and hand their results to
 * AlarmHandler or ValueMapper. The toggle reschedules alarms, shows a toast and refreshes the
 * menu.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;
import app.launcher.TonePlayer;
import app.launcher.ValueMapper;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class AlarmMenuAction implements Function0 {
    public final int selector;
    public final MenuScreen screen;

    public AlarmMenuAction(MenuScreen menuScreen, int i) {
        this.selector = i;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        Object result = Unit.INSTANCE;
        int index = this.selector;
        switch (index) {
            default: {
                MainActivity mainActivity = this.screen.host;
                // The picker lists tunes without the first entry, so stored index i is shown at
                // position i-1; the default 6 selects position 5. Math.max keeps a stored 0 at
                // position 0 instead of -1.
                mainActivity.openScreen(new TunePickerPage(mainActivity, "Мелодия", CollectionsKt.drop(TonePlayer.ringtoneTunes, 1), Math.max(0, AppPrefs.getInt2(6, "alarm_tune") - 1), true, false, new ValueMapper(16), 32));
                return result;
            }
            case 2: {
                MenuScreen menuScreen = this.screen;
                // AlarmHandler with 0 receives the chosen repeat option. The dialog starts at the
                // stored alarm_repeat, default 1.
                OptionPicker.showOptionDialog(menuScreen.host, "Повтор", OptionPicker.repeatOptions, AppPrefs.getInt2(1, "alarm_repeat"), new AlarmHandler(menuScreen, 0));
                return result;
            }
            case 1: {
                MenuScreen menuScreen = this.screen;
                MainActivity mainActivity = menuScreen.host;
                // AlarmHandler with 1 receives the picked time. The picker starts from the stored
                // alarm_time, with 420 as default.
                mainActivity.openScreen(new TimePickerPage(mainActivity, "Время сигнала", AppPrefs.getInt2(420, "alarm_time"), false, new AlarmHandler(menuScreen, 1)));
                return result;
            }
            case 0:
        }
        // Selector 0 ends up here. scheduleAlarms runs after the new value is written, and the
        // value is read again to choose the toast text.
        boolean wasOn = AppPrefs.getBoolean2("alarm_on", false);
        AppPrefs.putBoolean2("alarm_on", !wasOn);
        MenuScreen menuScreen = this.screen;
        SceneRenderer.scheduleAlarms(menuScreen.host);
        boolean isOn = AppPrefs.getBoolean2("alarm_on", false);
        MainActivity.showToast(menuScreen.host, isOn ? MenuScreen.getAlarmStatusText() : "Будильник выкл.", 0L, 6);
        menuScreen.onResume();
        return result;
    }
}
