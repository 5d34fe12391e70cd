/*
 * Weather: the settings page (place, city search, update) and the hourly poll, through the weather
 * stand-in that Host starts; the forecast reading as parsed and kept.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.actions.ActionHandler;
import app.actions.MenuScreen;
import app.actions.SettingsMenuTest;
import app.actions.SettingsPage;
import app.actions.TextEntryPanel;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.WeatherReceiver;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Polls up to 300 times, 50 ms apart (about 15 s), and drains the main looper each round so
     * results posted by background threads land. The final assert fails the test on a timeout.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static MainActivity start() throws Exception {
        MainActivity a = Host.start();
        // No system geocoder here (Robolectric's answers only after a long wait): the city search uses the stand-in.
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false);
        // Static state outlives each test in the same JVM, so the last-fetch time is zeroed and
        // state is reloaded from prefs before each test.
        AppController.setLastFetch(0L);
        AppController.restoreState(a);
        return a;
    }

    @Test
    public void weatherSwitchedOnInServiceFindsTheCityOnItsPageAndShowsOnIdle() throws Exception {
        MainActivity a = start();
        // Host.idle then runs whatever the handler posted before the service menu is opened with
        // "0000".
        new ActionHandler(6).invoke(a);
        Host.idle();
        SettingsMenuTest.service(a, "0000");
        MenuScreen service = (MenuScreen) Host.top(a);
        // Row 10 of the service list switches weather on. The toast asks for a place, and the
        // row's subtitle shows "вкл.".
        Host.pick(a, 10);
        assertTrue(AppController.isEnabled());
        assertEquals("Укажите место: Погода → Город", a.toastText);
        assertEquals("вкл.", service.items.get(10).subtitle);
        a.dismissToast(true);
        // Back in Настройки, on Сервис: the row above it opens the weather page.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        SettingsPage page = (SettingsPage) Host.top(a);
        assertEquals("Погода", page.title);
        // No city is set yet, so row 1 reads "не указан".
        assertEquals("не указан", page.items.get(1).subtitle);
        // OK on row 0 opens its choice list, and the second entry stores "Только город".
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Только город", page.items.get(0).subtitle);
        // Row 2 of the page opens text entry for the city search. The typed text is sent with
        // MENU.
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        ((TextEntryPanel) Host.top(a)).textState.typeText("Моск");
        Host.press(a, KeyEvent.KEYCODE_MENU);
        // The search answers off the main thread, so the test waits for the toast and then checks
        // that exactly one result was found.
        await(() -> a.toastText != null && a.toastText.startsWith("Найдено"));
        assertEquals("Найдено: 1", a.toastText);
        // Runs the main-looper tasks due within the next 600 ms before OK picks the found city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Picking the city returns straight to the same page object and stores the city name and
        // latitude.
        assertTrue(Host.top(a) == page);
        assertEquals("Москва, Центральный федеральный округ", AppPrefs.getStringOr("wx_city", null));
        assertEquals("55.76", AppPrefs.getStringOr("wx_lat", null));
        // wx_at alone is not enough: the test also waits until the update flag drops, so all
        // fields are written.
        await(() -> AppPrefs.getPrefs().getLong("wx_at", 0L) > 0 && !AppController.updating);
        // onResume rebuilds the subtitles from what is now stored.
        page.onResume();
        assertEquals("Москва, Центральный федеральный округ", page.items.get(1).subtitle);
        assertTrue(page.items.get(2).subtitle.startsWith("обновлено "));
        assertEquals("Шереметьево", page.items.get(3).subtitle);
        assertEquals(WeatherStatus.OK, AppController.getStatus());
        // The stored reading of -3 also reaches the idle screen, whose weather text starts "-3°,
        // ".
        assertEquals(-3.0d, AppController.getWeatherSample(AppController.INSTANCE).temperature, 0.01d);
        assertTrue(a.getIdleScreen().weatherText().startsWith("-3°, "));
    }

    @Test
    public void hourlyPollKeepsTheReadingAndKeepsOldDataWithoutNetwork() throws Exception {
        MainActivity a = start();
        // Weather is set up straight through prefs, without the pages, with fixed coordinates.
        AppPrefs.getPrefs().edit().putBoolean("wx_on", true).putBoolean("wx_phone", false)
                .putString("wx_city", "Санкт-Петербург").putString("wx_lat", "59.94").putString("wx_lon", "30.31").commit();
        // Delivers the poll the way an alarm would, with an empty intent.
        new WeatherReceiver().onReceive(a, new Intent());
        await(() -> AppPrefs.getPrefs().getLong("wx_at", 0L) > 0 && !AppController.updating);
        List<WeatherSample> kept = AppController.getForecast();
        assertTrue(kept.size() >= 24);
        assertEquals("Пулково", AppPrefs.getStringOr("wx_st_name", null));
        String stored = AppPrefs.getStringOr("wx_fc", null);
        long at = AppPrefs.getPrefs().getLong("wx_at", 0L);
        // Reloading from prefs must give back the same number of entries and the same temperature
        // and symbol at index 5, so the stored form keeps both.
        AppController.restoreState(a);
        assertEquals(kept.size(), AppController.getForecast().size());
        assertEquals(kept.get(5).temperature, AppController.getForecast().get(5).temperature, 0.0d);
        assertEquals(kept.get(5).symbol, AppController.getForecast().get(5).symbol);
        assertNotNull(AppController.getWeatherSample(AppController.INSTANCE));
        // Points the weather URL at a loopback address with a fixed port.
        AppPrefs.getPrefs().edit().putString("weather_url", "http://127.0.0.1:9").commit();
        AppController.setLastFetch(0L);
        // No wait follows the call: the stored forecast and wx_at are read at once and must equal
        // their earlier values.
        AppController.updateWeather(a);
        assertEquals(stored, AppPrefs.getStringOr("wx_fc", null));
        assertEquals(at, AppPrefs.getPrefs().getLong("wx_at", 0L));
    }

    @Test
    public void forecastParsingFallsBackToTheSixHourSummary() throws Exception {
        // Three entries: the first has a one-hour summary, the second only a six-hour one, and the
        // third neither.
        String json = "{\"properties\":{\"timeseries\":["
                + "{\"time\":\"2025-01-10T12:00:00Z\",\"data\":{\"instant\":{\"details\":{\"air_temperature\":-4.5,\"wind_speed\":3.1}},"
                + "\"next_1_hours\":{\"summary\":{\"symbol_code\":\"lightsnow\"},\"details\":{\"precipitation_amount\":0.3}}}},"
                + "{\"time\":\"2025-01-10T18:00:00Z\",\"data\":{\"instant\":{\"details\":{\"air_temperature\":-6}},"
                + "\"next_6_hours\":{\"summary\":{\"symbol_code\":\"cloudy\"}}}},"
                + "{\"time\":\"2025-01-11T00:00:00Z\",\"data\":{\"instant\":{\"details\":{\"air_temperature\":-7}}}}]}}";
        List<WeatherSample> p = AppController.parseForecast(json);
        assertEquals(3, p.size());
        // The timestamp is the entry's UTC time in epoch milliseconds.
        assertEquals(1736510400000L, p.get(0).timestamp);
        assertEquals("lightsnow", p.get(0).symbol);
        assertEquals(0.3d, p.get(0).precipitation, 0.0d);
        // Without a one-hour summary the six-hour symbol is used, and a missing wind speed reads
        // as 0.0.
        assertEquals("cloudy", p.get(1).symbol);
        assertEquals(0.0d, p.get(1).windSpeed, 0.0d);
        // With no summary at all the symbol is empty, but the temperature is still read.
        assertEquals("", p.get(2).symbol);
        assertEquals(-7.0d, p.get(2).temperature, 0.0d);
    }
}
