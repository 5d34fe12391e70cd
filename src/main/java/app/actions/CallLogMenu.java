/*
 * Builds the call-history option list each time the screen resumes, so the missed-call count in
 * one label is read again on every return to the menu. Each of the six entries carries a
 * CallLogAction whose kind, 0 to 5, matches its position in the list.
 */
package app.actions;

import app.Strings;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import com.belnovio.launcher.MainActivity;

import format.PhoneUtilsKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CallLogMenu extends OptionList {
    @Override // app.launcher.OptionList, app.launcher.BaseKeyHandler
    public final void onResume() {
        int missedCallCount = PhoneUtilsKt.getMissedCallCount(this.host);
        OptionItem message = new OptionItem("Все вызовы", null, null, null, new CallLogAction(this, 0), 14);
        // A positive count is appended in parentheses, so 3 missed calls add "(3)"; zero shows the
        // bare label.
        OptionItem message2 = new OptionItem(missedCallCount > 0 ? Strings.wrapInt(missedCallCount, "Пропущенные (", ")") : "Пропущенные", null, null, null, new CallLogAction(this, 1), 14);
        // Every OptionItem gets the same trailing 14, and the last entry only opens a confirmation
        // prompt rather than deleting straight away.
        setItems(CollectionsKt.listOf(new OptionItem[]{message, message2, new OptionItem("Принятые", null, null, null, new CallLogAction(this, 2), 14), new OptionItem("Набранные", null, null, null, new CallLogAction(this, 3), 14), new OptionItem("Записи разговоров", null, null, null, new CallLogAction(this, 4), 14), new OptionItem("Удалить журнал", null, null, null, new CallLogAction(this, 5), 14)}));
    }

    public CallLogMenu(MainActivity mainActivity, String str, List list, boolean z) {
        super(mainActivity, str, list, z);
    }
}
