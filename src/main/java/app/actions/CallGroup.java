/*
 * Holds a CallRecord together with a list of items and a boxed position. Its only mutable field is
 * index, which starts at 1.
 */
package app.actions;

import app.calls.CallRecord;

import java.util.ArrayList;

public final class CallGroup {
    public final CallRecord source;
    public int index;
    public final ArrayList items;
    public final Integer position;
    public CallGroup(CallRecord source, ArrayList items, Integer position) {
        this.source = source;
        this.index = 1;
        this.items = items;
        this.position = position;
    }
}
