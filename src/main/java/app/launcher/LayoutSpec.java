/*
 * Holds layout values fixed at construction: position, weights, column and row counts, items and
 * an expanded flag; the array and the list are kept as the caller passed them.
 */
package app.launcher;

import java.util.ArrayList;

public final class LayoutSpec {
    public final ArrayList items;
    public final int rows;
    public final int columns;
    public final int[] weights;
    public final int position;
    public final boolean expanded;

    /**
     * Arguments come in a different order from the fields: columns comes before rows, and items
     * comes last but one.
     */
    public LayoutSpec(int position, int[] weights, int columns, int rows, ArrayList items, boolean expanded) {
        this.position = position;
        this.weights = weights;
        this.columns = columns;
        this.rows = rows;
        this.items = items;
        this.expanded = expanded;
    }
}
