/*
 * Maps Android key codes to launcher keys. The static block builds default codes for every KeyCode
 * and display names for the ten non-digit, non-star, non-pound keys. loadKeyMappings fills
 * keyLookup from these defaults and from per-key overrides in preferences, and keyFor reads it.
 * keyLookup is empty until loadKeyMappings has run, so keyFor returns null before then, and the
 * method must run again after stored mappings change.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public abstract class KeyMap {
    /**
     * Built from the ten name pairs only; digits, STAR and POUND have no name pair.
     */
    public static final List defaultKeys;
    public static final LinkedHashMap defaultKeyCodes;
    public static final HashMap keyLookup;

    static {
        Pair[] keyCodePairs = new Pair[12];
        Pair[] namePairs = new Pair[10];
        namePairs[0] = new Pair(KeyCode.SOFT_L, "\u041b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430");
        namePairs[1] = new Pair(KeyCode.SOFT_R, "\u041f\u0440\u0430\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430");
        namePairs[2] = new Pair(KeyCode.OK, "\u0426\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u0430\u044f (\u041e\u041a)");
        namePairs[3] = new Pair(KeyCode.UP, "\u0412\u0432\u0435\u0440\u0445");
        namePairs[4] = new Pair(KeyCode.DOWN, "\u0412\u043d\u0438\u0437");
        namePairs[5] = new Pair(KeyCode.LEFT, "\u0412\u043b\u0435\u0432\u043e");
        namePairs[6] = new Pair(KeyCode.RIGHT, "\u0412\u043f\u0440\u0430\u0432\u043e");
        namePairs[7] = new Pair(KeyCode.CALL, "\u0412\u044b\u0437\u043e\u0432 (\u0437\u0435\u043b\u0451\u043d\u0430\u044f)");
        namePairs[8] = new Pair(KeyCode.END, "\u0421\u0431\u0440\u043e\u0441 / \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435");
        namePairs[9] = new Pair(KeyCode.CLEAR, "\u0421\u0442\u0435\u0440\u0435\u0442\u044c (C / \u2190)");
        defaultKeys = CollectionsKt.listOf(namePairs);
        // Default Android key codes for each key
        keyCodePairs[0] = new Pair(KeyCode.SOFT_L, new int[]{1, 82});
        keyCodePairs[1] = new Pair(KeyCode.SOFT_R, new int[]{2, 4});
        keyCodePairs[2] = new Pair(KeyCode.OK, new int[]{23, 66, 160});
        keyCodePairs[3] = new Pair(KeyCode.UP, new int[]{19});
        keyCodePairs[4] = new Pair(KeyCode.DOWN, new int[]{20});
        keyCodePairs[5] = new Pair(KeyCode.LEFT, new int[]{21});
        keyCodePairs[6] = new Pair(KeyCode.RIGHT, new int[]{22});
        keyCodePairs[7] = new Pair(KeyCode.CALL, new int[]{5});
        keyCodePairs[8] = new Pair(KeyCode.END, new int[]{6});
        keyCodePairs[9] = new Pair(KeyCode.CLEAR, new int[]{67, 28});
        keyCodePairs[10] = new Pair(KeyCode.STAR, new int[]{17, 155});
        keyCodePairs[11] = new Pair(KeyCode.POUND, new int[]{18});
        Map fixedKeys = MapsKt.mapOf(keyCodePairs);
        IntProgression digitRange = new IntRange(0, 9);
        // Whatever the computed capacity, it is never below 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(digitRange, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        Map digitKeys = new LinkedHashMap<>(capacity);
        Iterator it = digitRange.iterator();
        // D0..D9 map to KEYCODE_0.. and KEYCODE_NUMPAD_0..
        while (it.hasNext()) {
            int[] codes = new int[2];
            int digit = ((IntProgressionIterator) it).nextInt();
            KeyCode.Companion.getClass();
            // Relies on D0 to D9 sitting at ordinals 10 to 19, so digit 3 selects D3.
            KeyCode digitKey = KeyCode.values()[10 + digit];
            // For digit 3 the codes are 3 + 7 = 10 and 3 + 144 = 147.
            codes[0] = digit + 7;
            codes[1] = digit + 144;
            digitKeys.put(digitKey, codes);
        }
        // Fixed keys come first and digits after, and the LinkedHashMap keeps that order when
        // defaults are applied.
        LinkedHashMap allKeys = new LinkedHashMap<>(fixedKeys);
        allKeys.putAll(digitKeys);
        defaultKeyCodes = allKeys;
        keyLookup = new HashMap<>();
    }

    public static KeyCode keyFor(int code) {
        return (KeyCode) keyLookup.get(Integer.valueOf(code));
    }

    public static void loadKeyMappings() {
        HashMap lookup = keyLookup;
        // Clearing first stops codes from an earlier load from lingering after a key's mapping
        // changes.
        lookup.clear();
        HashMap customCodes = new HashMap<>();
        for (KeyCode keyCode : KeyCode.values()) {
            // Overrides are stored per key under key_ plus the enum name, such as key_OK, as text
            // with ',' as the delimiter.
            String string = AppPrefs.preferences().getString("key_" + keyCode.name(), null);
            if (string != null) {
                Iterable parts = StringsKt.split(string, new char[]{','}, false, 0);
                ArrayList codes = new ArrayList<>();
                Iterator it = parts.iterator();
                while (it.hasNext()) {
                    Integer code = StringsKt.toIntOrNull(StringsKt.trim((String) it.next()).toString());
                    // Parts that give no Integer are dropped; a key whose stored text yields no
                    // code at all keeps its defaults.
                    if (code != null) {
                        codes.add(code);
                    }
                }
                if (!codes.isEmpty()) {
                    customCodes.put(keyCode, codes);
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) defaultKeyCodes.entrySet()) {
            KeyCode defaultKey = (KeyCode) entry.getKey();
            int[] defaultCodes = (int[]) entry.getValue();
            // A key with overrides loses all its default codes: with key_OK set to 66, codes 23
            // and 160 no longer map to OK.
            if (!customCodes.containsKey(defaultKey)) {
                for (int code : defaultCodes) {
                    lookup.put(Integer.valueOf(code), defaultKey);
                }
            }
        }
        // Overrides are written after defaults, so an override code wins over another key's
        // default. When two keys' overrides share a code, HashMap iteration order decides which
        // key wins.
        for (Map.Entry entry : (Set<Map.Entry>) customCodes.entrySet()) {
            KeyCode customKey = (KeyCode) entry.getKey();
            Iterator it = ((List) entry.getValue()).iterator();
            while (it.hasNext()) {
                lookup.put(Integer.valueOf(((Number) it.next()).intValue()), customKey);
            }
        }
    }
}
