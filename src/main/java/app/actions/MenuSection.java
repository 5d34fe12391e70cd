/*
 * Immutable holder for a menu section's title, subtitle and untyped list of items.
 */
package app.actions;

import java.util.List;

public final class MenuSection {
    public final String title;
    public final String subtitle;
    public final List items;

    public MenuSection(String title, String subtitle, List items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
    }
}
