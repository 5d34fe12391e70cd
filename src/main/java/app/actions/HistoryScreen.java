/*
 * Lists past calculations, newest first after reversing the stored order, each showing "= " and
 * the grouped result with its expression underneath. Items are rebuilt on every onResume, so the
 * list shows history changes made while another screen was open. A clear-history entry is added at
 * the end only when there is history.
 */
package app.actions;

import app.Strings;
import app.launcher.DeferredTask2;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import com.belnovio.launcher.MainActivity;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryScreen extends OptionList {

   public final String emptyMessage;

   public final String actionLabel;

   public final CalcResultSetter parent;

   public HistoryScreen(MainActivity host, CalcResultSetter parent) {
      super(host, "История", EmptyList.INSTANCE, false, 8);
      Intrinsics.checkNotNullParameter(host, "host");
      this.parent = parent;
      this.emptyMessage = "Пока пусто";
      this.actionLabel = "Взять";
   }

   @Override
   public final String getEmptyText() {
      return this.emptyMessage;
   }

   @Override
   public final String getSelectText() {
      return this.actionLabel;
   }

   @Override
   public final void onResume() {
      Iterable history = CollectionsKt.reversed(TelephonyMediaUtils.loadCalcHistory());
      ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(history, 10));

      for (Calculation calculation : (Iterable<Calculation>) history) {
         String label = Strings.concat("= ", Calculator.groupThousands(calculation.result));
         // Each entry gets its own DeferredTask2 holding its calculation, run when the entry is
         // chosen.
         DeferredTask2 task = new DeferredTask2(this, calculation, 5);
         entries.add(new OptionItem(label, calculation.expr, null, null, task, 12));
      }

      List footer;
      // Loads the history again to decide on the footer, so a clear-history item never appears on
      // an empty list.
      if (!TelephonyMediaUtils.loadCalcHistory().isEmpty()) {
         footer = PhoneUtilsKt.singletonListOf(new OptionItem("Очистить историю", null, null, null, new HistoryAction(this, 0), 14));
      } else {
         footer = EmptyList.INSTANCE;
      }
      this.setItems(CollectionsKt.plus(entries, footer));
   }
}
