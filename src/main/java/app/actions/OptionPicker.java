/*
 * Turns a list of option labels into menu entries and opens them as an ActionMenu on the host,
 * with the entry at the selected position checked.
 */
package app.actions;

import app.launcher.OptionItem;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionPicker {
    /**
     * Labels are "once", "daily" and "on weekdays".
     */
    public static final List repeatOptions = kotlin.collections.CollectionsKt.listOf(new String[]{"Однократно", "Ежедневно", "По будням"});

    public static final void showOptionDialog(MainActivity host, String title, List options, int selected, kotlin.jvm.functions.Function1 onSelect) {
        ArrayList items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(options, 10));
        int index = 0;
        for (Object option : options) {
            int next = index + 1;
            // The index can only go negative if the counter wraps past Integer.MAX_VALUE.
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            // Only the entry whose position equals selected is checked, so a value of -1 checks
            // none.
            OptionItem message = new OptionItem((String) option, null, index == selected, index, null, 18);
            items.add(message);
            index = next;
        }
        host.openScreen(new ActionMenu(selected, options, host, title, onSelect, items));
    }
}
