/*
 * Turns a JSON rate feed into a RateTable and opens a CurrencyPickerScreen on it. parse reads
 * every entry under "Valute", sorts them, puts a ruble entry with rate 1 at the front and shortens
 * the date. Any failure while parsing makes parse return null, and show then opens nothing.
 */
package app.actions;

import app.launcher.ValueMapper;

import com.belnovio.launcher.MainActivity;

import kotlin.Pair;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;

import kotlin.comparisons.ComparisonsKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class CurrencyRates {

   public static final List CURRENCY_CODES = CollectionsKt.listOf(new String[]{"USD", "EUR", "CNY", "KZT", "BYN", "TRY", "AED", "GBP", "JPY", "UZS", "AMD", "KGS", "TJS", "GEL", "THB", "INR"});

   public static RateTable parse(String data) {
      RateTable table = null;
      try {
         JSONObject root = new JSONObject(data);
         JSONObject valutes = root.getJSONObject("Valute");
         ArrayList pairs = new ArrayList<>();
         Iterator<String> keys = valutes.keys();
         Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");

         while (keys.hasNext()) {
            String code = keys.next();
            JSONObject valute = valutes.getJSONObject(code);
            // Rate per single unit is Value divided by Nominal: a Value of 25.5 for a Nominal of
            // 10 gives 2.55.
            BigDecimal rate = new BigDecimal(valute.getString("Value")).divide(new BigDecimal(valute.getInt("Nominal")), Calculator.MATH_CONTEXT);
            // The label joins the code and the optional name, e.g. "USD " followed by the name.
            String label = code + " " + valute.optString("Name");
            String rateText = rate.toPlainString();
            Intrinsics.checkNotNullExpressionValue(rateText, "toPlainString(...)");
            NamedAction amount = TelephonyMediaUtils.createAmount(label, rateText);
            pairs.add(new Pair(code, amount));
         }

         // Sorts the pairs by two keys in order, the second breaking ties of the first.
         Function1[] sortKeys = {new ValueMapper(24), new ValueMapper(25)};
         Comparator comparator = ComparisonsKt.compareBy(sortKeys);
         if (pairs.size() > 1) {
            Collections.sort(pairs, comparator);
         }
         String rawDate = root.optString("Date");
         Intrinsics.checkNotNullExpressionValue(rawDate, "optString(...)");
         // Keeps the first 10 characters of the date and splits on '-'; anything other than three
         // parts leaves the date empty.
         List parts = StringsKt.split(StringsKt.take(rawDate, 10), new String[]{"-"}, false, 0);
         String date;
         // keep day and month of the yyyy-mm-dd date
         if (parts.size() == 3) {
            date = parts.get(2) + "." + parts.get(1);
         } else {
            date = "";
         }

         // Ruble is always index 0 with rate "1", so the feed currencies start at index 1.
         List base = PhoneUtilsKt.singletonListOf(TelephonyMediaUtils.createAmount("RUB Российский рубль", "1"));
         ArrayList rates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairs, 10));
         for (Pair pair : (ArrayList<Pair>) pairs) {
            rates.add((NamedAction) pair.getSecond());
         }
         ArrayList all = (ArrayList) CollectionsKt.plus(base, rates);
         table = new RateTable(date, all);
      } catch (Exception e) {
      }

      return table;
   }

   public static void show(MainActivity host, CalcResultSetter parent, String data) {
      RateTable table = parse(data);
      if (table == null) {
         return;
      }
      // Starts on index 1, the first currency after rubles, and formats the converted rows with 6
      // decimals; the picked value goes to parent.
      host.openScreen(new CurrencyPickerScreen(host, "Курсы ЦБ", table.rates, table.date, parent, 1, 6));
   }
}
