/*
 * Stand-in support (not a system provider itself): the in-memory table behind the stand-ins for
 * the Android system providers in this package (no SQLite). Rows are ContentValues with an _id
 * assigned on add. It evaluates the WHERE forms the project's code passes (col=?, col = 0,
 * col>?, col >= 20000, col LIKE ?, col IN (?,?), col IN (1,2,4), joined by AND), the ORDER BY
 * forms it asks (one column: "date DESC", "title COLLATE NOCASE", "display_name COLLATE LOCALIZED
 * ASC") and
 * builds a MatrixCursor over a projection. Any other form or an unknown column throws
 * IllegalArgumentException, as the system providers do.
 */
package providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MemoryTable {
    private static final Pattern TERM = Pattern.compile("(?i)^\\s*(\\w+)\\s*(>=|=|>|LIKE\\b|IN\\b)\\s*(.*?)\\s*$");
    private static final Pattern ORDER = Pattern.compile("(?i)^\\s*(\\w+)(?:\\s+COLLATE\\s+(\\w+))?(?:\\s+(ASC|DESC))?\\s*$");

    final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    /** Adds a copy of values under the next _id and returns the stored row. */
    ContentValues add(ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put("_id", nextId++);
        rows.add(row);
        return row;
    }

    ContentValues byId(long id) {
        for (ContentValues row : rows) {
            if (row.getAsLong("_id") == id) return row;
        }
        return null;
    }

    /** Rows of the given list that satisfy selection with its arguments. */
    static List<ContentValues> select(List<ContentValues> from, String selection, String[] args) {
        List<ContentValues> out = new ArrayList<>();
        for (ContentValues row : from) {
            if (matches(row, selection, args)) out.add(row);
        }
        return out;
    }

    /** Removes the matching rows and returns them. */
    List<ContentValues> remove(String selection, String[] args) {
        List<ContentValues> gone = new ArrayList<>();
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            ContentValues row = it.next();
            if (matches(row, selection, args)) {
                gone.add(row);
                it.remove();
            }
        }
        return gone;
    }

    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        int arg = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) throw new IllegalArgumentException("Unsupported selection: " + term);
            Object have = row.get(m.group(1));
            String op = m.group(2).toUpperCase(Locale.ROOT);
            String rhs = m.group(3);
            if (op.equals("IN")) {
                if (!rhs.startsWith("(") || !rhs.endsWith(")")) throw new IllegalArgumentException("Unsupported selection: " + term);
                boolean any = false;
                for (String item : rhs.substring(1, rhs.length() - 1).split(",")) {
                    String v = item.trim();
                    if (v.equals("?")) v = args[arg++];
                    any |= have != null && compare(have, v) == 0;
                }
                if (!any) return false;
                continue;
            }
            String v = rhs.equals("?") ? args[arg++] : rhs;
            if (have == null) return false;
            boolean ok;
            switch (op) {
                case "LIKE": ok = like(have.toString(), v); break;
                case "=": ok = compare(have, v) == 0; break;
                case ">": ok = compare(have, v) > 0; break;
                default: ok = compare(have, v) >= 0; break;
            }
            if (!ok) return false;
        }
        return true;
    }

    private static Double number(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.valueOf(o.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Numbers compare as numbers (the argument converted), text as text, as SQLite's affinity does. */
    private static int compare(Object have, String v) {
        Double a = have instanceof String ? null : number(have);
        Double b = number(v);
        if (a != null && b != null) return Double.compare(a, b);
        return have.toString().compareTo(v);
    }

    /** SQLite LIKE: % any run, _ one character, ASCII case ignored. */
    private static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') re.append(".*");
            else if (c == '_') re.append('.');
            else re.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Sorts rows in place by a one-column ORDER BY clause; null sorts first, ties keep insertion order. */
    static void sort(List<ContentValues> list, String order) {
        if (order == null) return;
        Matcher m = ORDER.matcher(order);
        if (!m.matches()) throw new IllegalArgumentException("Unsupported sort order: " + order);
        String col = m.group(1);
        String collate = m.group(2);
        Comparator<String> text = collate == null ? Comparator.<String>naturalOrder()
                : collate.equalsIgnoreCase("LOCALIZED") ? Collator.getInstance()::compare : String.CASE_INSENSITIVE_ORDER;
        Comparator<ContentValues> one = (x, y) -> {
            Object a = x.get(col), b = y.get(col);
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            if (!(a instanceof String) && !(b instanceof String)) return Double.compare(number(a), number(b));
            return text.compare(a.toString(), b.toString());
        };
        list.sort(m.group(3) != null && m.group(3).equalsIgnoreCase("DESC") ? one.reversed() : one);
    }

    /** A cursor over rows with the projection's columns (all known columns when null). */
    static Cursor cursor(String[] projection, String[] known, List<ContentValues> rows) {
        String[] cols = projection == null ? known : projection;
        List<String> knownList = Arrays.asList(known);
        for (String c : cols) {
            if (!knownList.contains(c)) throw new IllegalArgumentException("Invalid column " + c);
        }
        MatrixCursor cursor = new MatrixCursor(cols, rows.size());
        for (ContentValues row : rows) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
            cursor.addRow(values);
        }
        return cursor;
    }
}
