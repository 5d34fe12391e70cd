/*
 * Shows one row per unit section from `UnitCatalog`. Tapping a row opens a `CurrencyPickerScreen`
 * screen with that section's items and the result callback.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.launcher.OptionItem;
import app.launcher.OptionList;

import java.util.ArrayList;
import java.util.List;

public final class ConverterPage extends OptionList {
    /**
     * Passed on unchanged to each opened section screen.
     */
    public final CalcResultSetter callback;

    public ConverterPage(MainActivity host, CalcResultSetter callback) {
        super(host, "Конвертер", ConverterPage.buildUnitItems(), true);
        this.callback = callback;
    }

    private static List buildUnitItems() {
        final Iterable units = UnitCatalog.units;
        final ArrayList messages = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(units, 10));
        for (MenuSection section : (Iterable<MenuSection>) units) {
            final String title = section.title;
            final String subtitle = section.subtitle;
            // Rows carry no action, so taps reach `onItemClicked`.
            final OptionItem message = new OptionItem(title, subtitle, null, null, null, 28);
            messages.add(message);
        }
        return messages;
    }

    @Override
    public final void onItemClicked(final OptionItem item) {
        MenuSection foundSection = null;

        // Matches on title text, so with duplicate titles the first section wins. A row with no
        // matching title does nothing.
        for (MenuSection section : (Iterable<MenuSection>) UnitCatalog.units) {
            if (section.title.equals(item.text)) {
                foundSection = section;
                break;
            }
        }

        final MenuSection section = foundSection;
        if (section == null) return;

        final String title = section.title;
        final List options = section.items;
        final CalcResultSetter setter = this.callback;
        final ConverterPage converterPage = this;

        converterPage.host.openScreen(
                new CurrencyPickerScreen(converterPage.host, title, options, null, setter, 0, 8)
        );
    }
}
