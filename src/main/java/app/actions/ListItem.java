/*
 * Immutable description of one menu row. It holds the title, optional texts, an option list with a
 * selected index, switch and check state, a payload, whether tapping closes the menu, and the
 * Function0 run on selection. Only the title is required; the constructor fills the other defaults
 * from a bit mask.
 */
package app.actions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ListItem {
    public final boolean checked;
    public final boolean closeOnTap;
    public final Object payload;
    public final Function0 onSelect;
    public final int selectedIndex;
    public final String[] items;
    public final String summary;
    public final String subtitle;
    public final String value;
    public final boolean withSwitch;
    public final String title;

    public ListItem(String title, String subtitle, String summary, String[] items, String value, boolean withSwitch, boolean checked, Object payload, boolean closeOnTap, int selectedIndex, Function0 onSelect, int mask) {
        // bits of mask select the default value for the matching argument
        if ((mask & 2) != 0) {
            subtitle = null;
        }
        if ((mask & 4) != 0) {
            summary = null;
        }
        if ((mask & 8) != 0) {
            items = null;
        }
        if ((mask & 0x10) != 0) {
            value = null;
        }
        if ((mask & 32) != 0) {
            withSwitch = false;
        }
        if ((mask & 64) != 0) {
            checked = false;
        }
        if ((mask & 128) != 0) {
            payload = null;
        }
        if ((mask & 256) != 0) {
            closeOnTap = false;
        }
        if ((mask & 512) != 0) {
            selectedIndex = 0;
        }
        if ((mask & 1024) != 0) {
            onSelect = null;
        }
        // title is the only argument checked for null; all other fields may stay null.
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.items = items;
        this.value = value;
        this.withSwitch = withSwitch;
        this.checked = checked;
        this.payload = payload;
        this.closeOnTap = closeOnTap;
        this.selectedIndex = selectedIndex;
        this.onSelect = onSelect;
    }
}
