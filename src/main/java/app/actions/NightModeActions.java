/*
 * Night-mode menu actions for a MenuScreen, chosen by step. Steps 0, 3 and 4 flip a preference,
 * then call SceneRenderer.scheduleNightMode with the host and refresh the menu through onResume,
 * so the schedule follows the new setting. Steps 1 and 2 open time pickers whose result goes to
 * NightHourSetter, and the last step shows the help text.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;
import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NightModeActions implements Function0 {
    public final int step;
    public final MenuScreen owner;

    public NightModeActions(MenuScreen owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.step) {
            case 0:
                boolean z = !SceneRenderer.isNightOn();
                AppPrefs.getPrefs().edit().putBoolean("night_on", z).apply();
                MenuScreen owner = this.owner;
                SceneRenderer.scheduleNightMode(owner.host);
                owner.onResume();
                // The night state is read again after the write to pick the toast: a from–to range
                // when on, or the off message, shown for 1200 ms.
                String str = SceneRenderer.isNightOn()
                        ? "Ночь: " + TelephonyMediaUtils.formatMinutesSeconds(SceneRenderer.getNightFrom())
                                + "–" + TelephonyMediaUtils.formatMinutesSeconds(SceneRenderer.getNightTo())
                        : "Ночной режим выкл.";
                MainActivity.showToast(owner.host, str, 1200L, 4);
                return Unit.INSTANCE;
            case 1:
                MenuScreen m2 = this.owner;
                MainActivity mainActivity = m2.host;
                // Start and end are stored as minutes after midnight: the defaults 23 * 60 = 1380
                // and 7 * 60 = 420 are 23:00 and 07:00. NightHourSetter gets 0 for the start and 1
                // for the end.
                mainActivity.openScreen(new TimePickerPage(mainActivity, "Начало ночи",
                        AppPrefs.getPrefs().getInt("night_from", 23 * 60), false, new NightHourSetter(m2, 0)));
                return Unit.INSTANCE;
            case 2:
                MenuScreen m3 = this.owner;
                MainActivity mainActivity2 = m3.host;
                mainActivity2.openScreen(new TimePickerPage(mainActivity2, "Конец ночи",
                        AppPrefs.getPrefs().getInt("night_to", 7 * 60), false, new NightHourSetter(m3, 1)));
                return Unit.INSTANCE;
            case 3:
                // night_starred and night_repeat default to true, so the first toggle of an unset
                // value stores false.
                AppPrefs.getPrefs().edit().putBoolean("night_starred", !AppPrefs.getPrefs().getBoolean("night_starred", true)).apply();
                MenuScreen m4 = this.owner;
                SceneRenderer.scheduleNightMode(m4.host);
                m4.onResume();
                return Unit.INSTANCE;
            case 4:
                AppPrefs.getPrefs().edit().putBoolean("night_repeat", !AppPrefs.getPrefs().getBoolean("night_repeat", true)).apply();
                MenuScreen m5 = this.owner;
                SceneRenderer.scheduleNightMode(m5.host);
                m5.onResume();
                return Unit.INSTANCE;
            default:
                MenuScreen m6 = this.owner;
                MainActivity mainActivity3 = m6.host;
                // Step 5 and any higher step show this text.
                mainActivity3.openScreen(new ScrollingTextElement(mainActivity3, "Ночной режим",
                        "Ночью телефон молчит: звонки, SMS и сигналы без звука.\n\n"
                        + "Будильник звенит всегда.\n\n"
                        + "Звонки от контактов из «Избранных» (* в контактах) проходят со звуком.\n\n"
                        + "Если кто-то звонит второй раз за 15 минут — тоже со звуком: вдруг что-то срочное.",
                        true));
                return Unit.INSTANCE;
        }
    }
}
