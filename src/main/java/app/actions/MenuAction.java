/*
 * Carries out one weather setting item of a SettingsPage, chosen by kind. Kinds 0 to 3 only
 * redraw, which lets them serve as follow-ups after a weather fetch. The other kinds open a place
 * choice or a city entry, request permission, turn on location, start a refresh or show the data
 * source text. Each fetch passes a new MenuAction to AppController.fetch as its follow-up.
 */
package app.actions;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.KioskManager;
import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Actions of the weather settings items. */
public final class MenuAction implements Function0 {
    public final int kind;
    public final SettingsPage owner;

    public MenuAction(SettingsPage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        SettingsPage parent = owner;
        switch (kind) {
            // Kind 0, used as the follow-up of a manual refresh, also calls onResume on the page.
            case 0:
                parent.host.refreshView();
                parent.onResume();
                return unit;
            case 1:
                parent.host.refreshView();
                return unit;
            case 2:
                parent.host.refreshView();
                return unit;
            case 3:
                parent.host.refreshView();
                return unit;
            case 4:
                MainActivity mainActivity = parent.host;
                // The preselected option is 0 while wx_phone is true, which is its default, and 1
                // when it is false; the choice goes to SearchAction kind 1.
                int i = !AppPrefs.getPrefs().getBoolean("wx_phone", true) ? 1 : 0;
                SearchAction runnable = new SearchAction(parent, 1);

                TelephonyMediaUtils.showOptionDialog(mainActivity, "Место", parent.items2, i, runnable);
                return unit;
            case 5:
                SearchAction searchAction = new SearchAction(parent, 0);
                MainActivity mainActivity2 = parent.host;
                // The typed city goes to SearchAction kind 0; the field starts empty.
                mainActivity2.openScreen(new TextEntryPanel(mainActivity2, "Город:", "", false, false, null, searchAction, 56));
                return unit;
            case 6:
                TelephonyMediaUtils.requestLocationPermission(parent.host);
                parent.onResume();
                return unit;
            case 7:
                MainActivity host = parent.host;
                boolean success = false;
                // Location can be switched on directly only as device owner, and any failure there
                // counts as not done.
                if (KioskManager.isDeviceOwner(host)) {
                    try {
                        Object systemService = host.getSystemService(DevicePolicyManager.class);
                        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) systemService;
                        devicePolicyManager.setLocationEnabled(KioskManager.getAdminComponent(host), true);
                        success = true;
                    } catch (Exception ignored) {
                        success = false;
                    }
                }
                // After a direct switch-on the weather is fetched with a kind 1 follow-up that
                // redraws. Otherwise the system location settings are opened, and a toast reports
                // when even that can't start.
                if (success) {
                    MainActivity.showToast(parent.host, "Геолокация включена", 1200, 4);
                    AppController.instance.fetch(parent.host, new MenuAction(parent, 1));
                } else if (!KioskManager.startActivityOrFallback(parent.host, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"))) {
                    MainActivity.showToast(parent.host, "Настройки недоступны", 0, 6);
                }
                parent.onResume();
                return unit;
            case 8:
                AppController controller = AppController.instance;
                // Without a saved city there is nothing to fetch, so the user is told to set one
                // first.
                if (AppController.getCity() == null) {
                    MainActivity.showToast(parent.host, "Сначала укажите город", 1500L, 4);
                    return unit;
                }
                MainActivity.showToast(parent.host, "Обновляю…", 1200, 4);
                // The follow-up of kind 0 redraws and resumes the page when the fetch calls it.
                MenuAction followUp = new MenuAction(parent, 0);
                controller.fetch(parent.host, followUp);
                return unit;
            default:
                // Any other kind opens a scrolling text screen naming the weather data sources and
                // how the phone's location is used.
                MainActivity mainActivity4 = parent.host;
                mainActivity4.openScreen(new ScrollingTextElement(mainActivity4, "Источник",
                        "Погода сейчас: сводки METAR ближайшего аэропорта — NOAA Aviation Weather Center, aviationweather.gov.\n\nПрогноз погоды: MET Norway (Норвежский метеорологический институт), api.met.no, лицензия CC BY 4.0.\n\nПоиск города: системный геокодер или © участники OpenStreetMap (nominatim.openstreetmap.org).\n\nМесто по телефону берётся, только пока лаунчер на экране, и округляется примерно до километра.",
                        true));
                return unit;
        }
    }
}
