/*
 * Parsed rate data: a day.month date string and the list of currency entries with rubles first.
 */
package app.actions;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class RateTable {

   public final String date;

   public final ArrayList rates;

   public RateTable(String date, ArrayList rates) {
      Intrinsics.checkNotNullParameter(date, "date");
      this.date = date;
      this.rates = rates;
   }
}
