/*
 * The currency converter downloads the Central Bank rates (here from the RatesServer
 * stand-in), caches them for 3 h, falls back to the cache without network, converts between the
 * currencies (per nominal) and hands the amount back to the calculator. Keys as in AlarmTest.keys.
 */
package app.actions;

import static app.actions.AlarmTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    /** Opens Ещё → Курсы валют on the calculator and waits for the download to finish. */
    private static BaseKeyHandler openRates(MainActivity a, CalculatorPage page) throws Exception {
        keys(a, "suo");
        for (int i = 0; i < 200 && Host.top(a) == page && !String.valueOf(a.toastText).startsWith("Не удалось"); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        return Host.top(a);
    }

    private static String name(CurrencyPickerScreen s, int i) {
        return ((NamedAction) s.items.get(i)).name;
    }

    @Test
    public void ratesDownloadConvertAndReturnTheAmount() throws Exception {
        MainActivity a = AlarmTest.start();
        CalculatorPage page = CalculatorTest.open(a);
        CurrencyPickerScreen rates = (CurrencyPickerScreen) openRates(a, page);
        assertEquals("Курсы ЦБ", rates.getHeaderTitle());
        SimpleDateFormat moscow = new SimpleDateFormat("dd.MM");
        moscow.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        assertEquals(moscow.format(new Date()), rates.getStatus());
        assertEquals("RUB Российский рубль", name(rates, 0));
        assertEquals("USD Доллар США", name(rates, 1));
        assertEquals("EUR Евро", name(rates, 2));
        assertTrue(AppPrefs.getPrefs().getString("cbr_json", "").contains("\"Valute\""));
        assertTrue(System.currentTimeMillis() - AppPrefs.getPrefs().getLong("cbr_at", 0L) < 60000L);
        // 100 USD (the first source) = 8125 RUB = 51100.63 KZT at 15.9 per 100.
        AlarmTest.waitToast(a);
        keys(a, "b100");
        assertEquals(0, new BigDecimal("8125").compareTo(rates.convertValue(0)));
        assertEquals(0, new BigDecimal("51100.63").compareTo(rates.convertValue(4).setScale(2, RoundingMode.HALF_UP)));
        // OK makes the focused currency (RUB) the source, carrying the amount; soft-left returns USD.
        keys(a, "o");
        assertEquals(0, rates.selectedIndex);
        assertEquals("8125", rates.input.toString());
        keys(a, "s");
        assertTrue(Host.top(a) == page);
        assertEquals("100", page.input.toString());
    }

    @Test
    public void cacheIsUsedWhileFreshAndAsTheFallbackWithoutNetwork() throws Exception {
        MainActivity a = AlarmTest.start();
        CalculatorPage page = CalculatorTest.open(a);
        try (ServerSocket s = new ServerSocket(0)) {
            AppPrefs.getPrefs().edit().putString("cbr_url", "http://127.0.0.1:" + s.getLocalPort() + "/").commit();
        }
        assertTrue(openRates(a, page) == page);
        assertEquals("Не удалось загрузить курсы: нет сети", a.toastText);
        String cached = "{'Date':'2024-03-05T11:30:00+03:00','Valute':{'XDR':{'Nominal':1,'Name':'СДР','Value':'120'},"
                + "'EUR':{'Nominal':1,'Name':'Евро','Value':'100'},'AUD':{'Nominal':1,'Name':'Австр. доллар','Value':'60'}}}";
        AppPrefs.getPrefs().edit().putString("cbr_json", cached.replace('\'', '"')).putLong("cbr_at", System.currentTimeMillis() - 11000000L).commit();
        AlarmTest.waitToast(a);
        CurrencyPickerScreen rates = (CurrencyPickerScreen) openRates(a, page);
        assertEquals("Нет сети — курсы на дату ЦБ", a.toastText);
        assertEquals("05.03", rates.getStatus());
        // Listed currencies first, the rest by code.
        assertEquals("EUR Евро", name(rates, 1));
        assertEquals("AUD Австр. доллар", name(rates, 2));
        assertEquals("XDR СДР", name(rates, 3));
        // A fresh cache opens at once, without a download.
        a.popScreen();
        AlarmTest.waitToast(a);
        AppPrefs.getPrefs().edit().putLong("cbr_at", System.currentTimeMillis() - 60000L).commit();
        keys(a, "suo");
        assertTrue(Host.top(a) instanceof CurrencyPickerScreen);
        assertNull(a.toastText);
        assertNull(CurrencyRates.parse("{\"Valute\":{\"USD\":{\"Nominal\":1}}}"));
        // A table without currencies lists the rouble alone; the arrows keep to it.
        a.popScreen();
        AppPrefs.getPrefs().edit().putString("cbr_json", "{\"Date\":\"2024-03-05T11:30:00+03:00\",\"Valute\":{}}").commit();
        keys(a, "suo");
        CurrencyPickerScreen rouble = (CurrencyPickerScreen) Host.top(a);
        assertEquals(1, rouble.items.size());
        keys(a, "ud");
        assertEquals(0, rouble.cursorIndex);
    }
}
