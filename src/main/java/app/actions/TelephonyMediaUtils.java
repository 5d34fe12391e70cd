/*
 * Static helpers for a phone launcher. They match dialled numbers to contacts, route dial codes to
 * an IMEI screen, a USSD request or a plain call, and build SIM choice rows from the active
 * subscriptions. They also open photo, video and music screens after permission checks, read
 * MediaStore rows, and keep a calculator history in shared preferences. Permission helpers share
 * one order: check, let KioskManager try to grant, check again, and only then prompt. Each SIM
 * helper queries SubscriptionManager again and sorts with SortComparator(2), so list positions
 * agree between them while the subscription set stays the same.
 */
package app.actions;

import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.MainMenuActions;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.calls.SortComparator;
import app.launcher.AppPrefs;
import app.launcher.KioskManager;
import app.launcher.OptionItem;
import app.launcher.PlaybackManager;
import app.launcher.ScrollingTextElement;
import app.launcher.Translator;
import app.launcher.UssdCallback;
import app.launcher.ValueMapper;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.Pair;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Abstract and made up only of static members, so callers use it as a namespace rather than an
 * instance.
 */
public abstract class TelephonyMediaUtils {
    /**
     * These static fields are shared process-wide and carry no synchronization; no method in this
     * class reads or writes them.
     */
    public static boolean keypadLocked;
    public static long menuOpenedMillis;
    public static long unlockKeyMillis;
    public static MainMenuActions onUnlocked;
    /**
     * One static recorder and one output file, so at most one recording can be tracked through
     * these fields at a time.
     */
    public static MediaRecorder recorder;
    public static File outputFile;
    public static long lastUpdateMillis;
    // Glyph bitmaps: each string is a row, '#' marks a filled cell.
    public static final String[] glyphMap10Rows = {"#.........", ".#........", "..#.......", "##########", "#........#", "#.###.##.#", "#.###....#", "#.###.##.#", "#........#", "##########"};
    /**
     * Each row string here and in the other seven-column maps has seven cells.
     */
    public static final String[] glyphMap7RowsA = {"......#", ".....#.", "#...#..", "#..#...", "#.#....", "##.....", "#####.."};
    public static final String[] glyphMap7RowsB = {"..#####", ".....##", "....#.#", "...#..#", "..#...#", ".#.....", "#......"};
    public static final String[] glyphMap7RowsC = {"#.....#", ".#...#.", "..#.#..", "...#...", "..#.#..", ".#...#.", "#.....#"};
    public static final String[] glyphMap7RowsD = {"...#...", "...#...", "#######", ".#####.", "..###..", ".##.##.", "##...##"};
    public static final String[] glyphMap7RowsE = {"##.....", "###....", ".##....", ".##....", "..##..#", "...####", "....##."};
    /**
     * This map and the next one have seven rows of nine cells each.
     */
    public static final String[] glyphMap9Rows = {"...#..#..", "..##...#.", "####.#.#.", "####.#.#.", "####.#.#.", "..##...#.", "...#..#.."};
    public static final String[] glyphMap9RowsAlt = {"#..##....", ".#.##....", "..###....", "..####...", "..##.#...", "...##.#..", "....#..#."};
    public static final String[] glyphMap7RowsF = {".##.##.", ".##.##.", ".##.##.", ".##.##.", ".##.##.", ".##.##.", ".##.##."};
    /**
     * Ten rows of ten cells, the same shape as glyphMap10Rows.
     */
    public static final String[] glyphMap10RowsWide = {"....######", "....######", "....#....#", "....#....#", "....#....#", "....#....#", "..###..###", ".####.####", ".####.####", "..##...##."};

    /**
     * Chooses one of two literals by the flag and returns it passed through Translator.translate.
     */
    public static final String blankForFlag(boolean z) {
        return Translator.translate(z ? "" : "");
    }

    // Finds the first contact with a number matching the given one and the index of that number.
    public static final Pair findContactByNumber(MainActivity activity, String number) {
        // The digits are collected only to decide whether the number is long enough to search;
        // matching below still compares the original string.
        StringBuilder builder = new StringBuilder();
        int length = number.length();
        for (int i = 0; i < length; i++) {
            char ch = number.charAt(i);
            if (Character.isDigit(ch)) {
                builder.append(ch);
            }
        }
        String digits = builder.toString();
        Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
        // Inputs with fewer than five digits skip the contact scan and return null. For example,
        // "*100#" has three digits.
        if (digits.length() >= 5) {
            // Contacts are loaded again on every call and scanned in the order returned, so the
            // first contact holding any matching number wins.
            for (ContactItem contact : (List<ContactItem>) ContactsProvider.loadContacts(activity)) {
                int index = -1;
                int position = 0;
                // Finds the position of the first of this contact's numbers that phoneNumbersMatch
                // accepts against the input.
                Iterator iterator = contact.numbers.iterator();
                while (iterator.hasNext()) {
                    if (PhoneUtilsKt.phoneNumbersMatch((String) iterator.next(), number)) {
                        index = position;
                        break;
                    }
                    position++;
                }
                if (index >= 0) {
                    // The Pair holds the contact and the zero-based position of the matched
                    // number, so a match on its second number gives 1.
                    return new Pair(contact, Integer.valueOf(index));
                }
            }
        }
        // Reached when the input is too short or no contact's number matches.
        return null;
    }

    public static final String formatMinutesSeconds(int timeMinutes) {
        // The format arguments are the quotient and remainder by 60, so 125 gives 2 and 5.
        return String.format("", Arrays.copyOf(new Object[]{Integer.valueOf(timeMinutes / 60), Integer.valueOf(timeMinutes % 60)}, 2));
    }

    public static final NamedAction createAmount(String str, String str2) {
        // BigDecimal parsing throws NumberFormatException on non-numeric text. Both ops share the
        // parsed value and differ only in their mode, 0 or 1.
        BigDecimal decimal = new BigDecimal(str2);
        return new NamedAction(str, new ScaledDecimalOp(decimal, 0), new ScaledDecimalOp(decimal, 1));
    }

    public static final String formatDuration(long millis) {
        // Truncates to whole seconds and clamps negatives to zero, so -1500 ms and 999 ms both
        // give 0 seconds, and 125000 ms gives 2 and 5.
        long seconds = RangesKt.coerceAtLeast(millis / 1000, 0L);
        return String.format("", Arrays.copyOf(new Object[]{Long.valueOf(seconds / 60), Long.valueOf(seconds % 60)}, 2));
    }

    public static final String emptyForFlag(boolean z) {
        return z ? "" : "";
    }

    public static void addToCalcHistory(String expr, String result) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        // Appends the new entry and keeps only the last 50, so adding a 51st entry drops the
        // oldest.
        List items = CollectionsKt.takeLast(CollectionsKt.plus(loadCalcHistory(), new Calculation(expr, result)), 50);
        // Entries are joined with newlines through ValueMapper(18), with no limit. apply() writes
        // asynchronously. loadCalcHistory keeps only lines that split into exactly two
        // tab-separated parts, so text that breaks that shape is lost on the next load.
        AppPrefs.getPrefs().edit().putString("calc_hist", CollectionsKt.joinToString(items, "\n", "", "", -1, "...", new ValueMapper(18))).apply();
    }

    public static final void requestLocationPermission(MainActivity host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // A result of 0 is PERMISSION_GRANTED. The method returns quietly if coarse location is
        // already held or KioskManager can grant location.
        if (host.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0 || KioskManager.grantLocationPermissions(host)) {
            return;
        }
        // Asks for coarse and fine location together with request code 47; the answer arrives
        // later in the activity's permission-result callback.
        host.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 47);
    }

    public static final void showOptionDialog(MainActivity mainActivity, String title, List<String> options, int currentValue, Function1 onSelected) {
        Intrinsics.checkNotNullParameter(mainActivity, "<this>");
        Intrinsics.checkNotNullParameter(options, "options");
        // Builds one OptionItem per option, carrying its index. The checked flag is true only
        // where the index equals currentValue, so an out-of-range currentValue marks no entry.
        ArrayList choices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(options, 10));
        Iterator<String> iterator = options.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            String item = iterator.next();
            int next = index + 1;
            // Index overflow guard; it could trip only on a list longer than Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            OptionItem labels = new OptionItem(item, null, index == currentValue, index, null, 18);
            choices.add(labels);
            index = next;
        }
        // The prepared items, the raw options, the current value and onSelected all go to a
        // NumberMenu screen.
        mainActivity.openScreen(new NumberMenu(currentValue, options, mainActivity, title, onSelected, choices));
    }

    public static String formatDateTime(long timeMillis) {
        // A new formatter is made per call, so a SimpleDateFormat, which is not thread-safe, is
        // never shared between calls. It uses the device's default time zone, with day.month.year
        // and a 24-hour time.
        String format = new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("")).format(new Date(timeMillis));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    public static final void checkCallPermission(MainActivity mainActivity, String number) {
        Intrinsics.checkNotNullParameter(mainActivity, "<this>");
        Intrinsics.checkNotNullParameter(number, "number");
        // placeCall2 returning false is reported to the user as missing call permission, through a
        // toast.
        if (!PhoneUtilsKt.placeCall2(mainActivity, number)) {
            MainActivity.showToast(mainActivity, "Нет разрешения на вызовы", 0L, 6);
        }
    }

    public static final void handleDialCode(MainActivity activity, String code) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        Intrinsics.checkNotNullParameter(code, "");
        // The IMEI code is answered locally by reading every modem slot's IMEI instead of
        // dialling.
        if (code.equals("*#06#")) {
            TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
            // At least slot 0 is queried even when getActiveModemCount reports 0.
            IntRange indices = RangesKt.until(0, Math.max(1, tm.getActiveModemCount()));
            ArrayList infoList = new ArrayList<>();
            Iterator iterator = indices.iterator();
            while (((IntProgressionIterator) iterator).hasNext()) {
                int i = ((IntProgressionIterator) iterator).nextInt();
                String str = null;
                // getImei can throw, for example a SecurityException without the privileged
                // phone-state permission. Such slots, and slots returning null, are left out.
                try {
                    String imeiNumber = tm.getImei(i);
                    if (imeiNumber != null) {
                        // Labels count from 1, so slot 0 is shown as IMEI1.
                        str = "IMEI" + (i + 1) + ":\n" + imeiNumber;
                    }
                } catch (Exception e) {
                }
                if (str != null) {
                    infoList.add(str);
                }
            }
            String imeiResult = CollectionsKt.joinToString(infoList, "\n\n", "", "", -1, "...", null);
            // When no slot produced an IMEI, the joined text is empty and a not-available message
            // is shown instead.
            String str3 = imeiResult.length() == 0 ? "IMEI недоступен" : imeiResult;
            activity.openScreen(new ScrollingTextElement(activity, "IMEI", str3, true));
            return;
        }
        // Otherwise a code of three or more characters that starts with '*' or '#' and ends with
        // '#' is a USSD candidate. "*100#" qualifies; "*12" does not and is dialled as a call.
        if (code.length() >= 3) {
            char cFirst = code.charAt(0);
            if ((cFirst == '*' || cFirst == '#') && StringsKt.last(code) == '#') {
                // USSD codes may only contain digits, '*' and '#'
                boolean allOk = true;
                for (int i = 0; i < code.length(); i++) {
                    char ch = code.charAt(i);
                    if (!Character.isDigit(ch) && ch != '*' && ch != '#') {
                        allOk = false;
                        break;
                    }
                }
                if (allOk) {
                    // The toast lasts 30000 ms to cover the wait; the network's answer arrives
                    // later through the callback.
                    MainActivity.showToast(activity, "Запрос\n".concat(code), 30000L, 4);
                    // This callback takes a success flag and a message; the error paths below
                    // report through it as well.
                    ContactInputCallback contactInputCallback = new ContactInputCallback(activity, code, 0);
                    try {
                        TelephonyManager ussdTm = activity.getSystemService(TelephonyManager.class);
                        // A stored SIM-for-calls value of 0 or more picks that subscription. A
                        // negative value, which buildSimMenu shows as asking every time, or an
                        // unresolved id keeps the default TelephonyManager.
                        if (AppPrefs.getSimCalls() >= 0) {
                            Number subscriptionId = PhoneUtilsKt.getSubscriptionIdAt(activity, AppPrefs.getSimCalls());
                            if (subscriptionId != null) {
                                ussdTm = ussdTm.createForSubscriptionId(subscriptionId.intValue());
                            }
                        }
                        UssdCallback ussdCallback = new UssdCallback(contactInputCallback);
                        // Passing a main-looper Handler delivers the USSD response on the UI
                        // thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        ussdTm.sendUssdRequest(code, ussdCallback, mainHandler);
                        return;
                    } catch (SecurityException e2) {
                        contactInputCallback.invoke(Boolean.FALSE, "Нет разрешения на вызовы");
                        return;
                    } catch (Exception e3) {
                        String message = e3.getMessage();
                        contactInputCallback.invoke(Boolean.FALSE, "Ошибка: ".concat(message == null ? e3.getClass().getSimpleName() : message));
                        return;
                    }
                }
            }
        }
        // Everything not handled above is placed as a normal call. That includes USSD-shaped codes
        // holding other characters, such as "*1a#".
        checkCallPermission(activity, code);
    }

    public static String formatHms(long millis) {
        long seconds = millis / 1000;
        // From one hour up it passes hours, minutes within the hour and seconds, so 3725000 ms
        // gives 1, 2 and 5. Below an hour only minutes and seconds are passed, so 125000 ms gives
        // 2 and 5.
        if (seconds >= 3600L) {
            return String.format("", Arrays.copyOf(new Object[]{Long.valueOf(seconds / 3600), Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60)}, 3));
        }
        return String.format("", Arrays.copyOf(new Object[]{Long.valueOf(seconds / 60), Long.valueOf(seconds % 60)}, 2));
    }

    public static final boolean hasAudioPermission(MainActivity mainActivity) {
        Intrinsics.checkNotNullParameter(mainActivity, "<this>");
        // API 33 and later use READ_MEDIA_AUDIO; older versions use READ_EXTERNAL_STORAGE.
        String perm = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
        if (mainActivity.checkSelfPermission(perm) == 0) {
            return true;
        }
        // Lets KioskManager try to grant first, so the user is prompted only if that fails.
        KioskManager.grantRequiredPermissions(mainActivity);
        if (mainActivity.checkSelfPermission(perm) == 0) {
            return true;
        }
        // Prompts with request code 7 and returns false while the prompt is pending, so the caller
        // has to retry after the result arrives.
        mainActivity.requestPermissions(new String[]{perm}, 7);
        return false;
    }

    public static String escapeVCardText(String str) {
        // Backslashes are escaped first, so the backslashes added before commas and semicolons are
        // not doubled. For example, "a,b\c" becomes "a\,b\\c". Newlines are replaced in a final
        // pass.
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(str, "\\", "\\\\", false), ",", "\\,", false), ";", "\\;", false), "\n", "", false);
    }

    public static ArrayList loadCalcHistory() {
        String string = AppPrefs.getPrefs().getString("calc_hist", "");
        // A missing preference is treated like a stored blank string instead of null.
        List lines = StringsKt.split(string != null ? string : "", new char[]{'\n'}, false, 0);
        ArrayList history = new ArrayList<>();
        for (String line : (Iterable<String>) lines) {
            List parts = StringsKt.split(line, new char[]{'\t'}, false, 0);
            // Lines must split into exactly two tab-separated parts, the expression and the
            // result; lines with no tab or extra tabs are skipped.
            Calculation entry = parts.size() == 2 ? new Calculation((String) parts.get(0), (String) parts.get(1)) : null;
            if (entry != null) {
                history.add(entry);
            }
        }
        return history;
    }

    public static Long findMediaId(MainActivity activity, Uri collection, String data) {
        try {
            // Queries for rows whose _data path equals the given path.
            Cursor cursor = activity.getContentResolver().query(collection, new String[]{""}, "_data = ?", new String[]{data}, null);
            if (cursor == null) {
                return null;
            }
            Long id;
            try {
                // Only the first matching row is read, taking column 0 as the id; an empty result
                // gives null.
                id = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
            } catch (Throwable th) {
                // closeFinally closes the cursor on both paths and receives the failure so it can
                // be rethrown.
                PhoneUtilsKt.closeFinally(cursor, th);
                throw th;
            }
            PhoneUtilsKt.closeFinally(cursor, null);
            return id;
        } catch (Exception e) {
            // Any failure, including the cursor being null or the query throwing, is reported as
            // null, the same as "not found".
            return null;
        }
    }

    public static List buildSimMenu(MainActivity host, Function0 returnFn) {
        Intrinsics.checkNotNullParameter(host, "host");
        ArrayList names = getSimNames(host);
        // The call and SMS lists put a default entry first, so a stored value p shows at index
        // p+1. A value of -1 selects the default entry, and 0 selects the first SIM.
        ArrayList callChoices = (ArrayList) CollectionsKt.plus(PhoneUtilsKt.singletonListOf("Спрашивать каждый раз"), names);
        ArrayList smsChoices = (ArrayList) CollectionsKt.plus(PhoneUtilsKt.singletonListOf("Как в системе"), names);
        int callIndex = AppPrefs.getSimCalls() + 1;
        // A stored value with no matching entry shows the default entry, for example 5 with two
        // SIMs.
        String callValue = (String) (callIndex >= 0 && callIndex < callChoices.size() ? callChoices.get(callIndex) : callChoices.get(0));
        // The last SimPickerAction argument, 0 for calls, 1 for SMS and 2 for data, tells the
        // picker which setting it edits.
        OptionItem callItem = new OptionItem("SIM для звонков", callValue, null, null, new SimPickerAction(host, callChoices, returnFn, 0), 12);
        int smsIndex = AppPrefs.getSimSms() + 1;
        String smsValue = (String) (smsIndex >= 0 && smsIndex < smsChoices.size() ? smsChoices.get(smsIndex) : smsChoices.get(0));
        OptionItem smsItem = new OptionItem("", smsValue, null, null, new SimPickerAction(host, smsChoices, returnFn, 1), 12);
        int defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
        List subs = EmptyList.INSTANCE;
        try {
            SubscriptionManager sm = host.getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> activeSubscriptionInfoList = sm != null ? sm.getActiveSubscriptionInfoList() : null;
            // Sorted with the same comparator as getSimNames, so a position here names the same
            // SIM there.
            subs = CollectionsKt.sortedWith(activeSubscriptionInfoList == null ? subs : activeSubscriptionInfoList, new SortComparator(2));
        } catch (Exception e) {
        }
        // Searches for the position of the default data subscription. If it is not found,
        // dataIndex becomes -1, getOrNull returns null and the not-selected text is shown.
        int dataIndex = 0;
        Iterator iterator = subs.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                dataIndex = -1;
                break;
            }
            if (((SubscriptionInfo) iterator.next()).getSubscriptionId() == defaultDataSubscriptionId) {
                break;
            }
            dataIndex++;
        }
        String current = (String) CollectionsKt.getOrNull(getSimNames(host), dataIndex);
        String dataValue = "сейчас: ".concat(current == null ? "не выбрана" : current);
        // The data picker gets names without a default entry, so its indices start at the first
        // SIM.
        return CollectionsKt.listOf(new OptionItem[]{callItem, smsItem, new OptionItem("SIM для интернета", dataValue, null, null, new SimPickerAction(host, names, returnFn, 2), 12)});
    }

    public static final void showRemainingTime(MainActivity mainActivity) {
        Intrinsics.checkNotNullParameter(mainActivity, "<this>");
        long uptimeMillis = PlaybackManager.sleepDeadline;
        // sleepDeadline is on the uptimeMillis clock. Remaining minutes are whole minutes plus
        // one, so 90 s and 60 s left both show 2. A deadline of 0 or less means no timer.
        String body = uptimeMillis > 0L ? (((uptimeMillis - SystemClock.uptimeMillis()) / 60000) + 1L) + "" : "";
        mainActivity.openScreen(new ActionMenu(mainActivity, body));
    }

    public static ArrayList getSimNames(MainActivity mainActivity) {
        Iterable subs = EmptyList.INSTANCE;
        Intrinsics.checkNotNullParameter(mainActivity, "ctx");
        try {
            SubscriptionManager sm = mainActivity.getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> activeSubscriptionInfoList = sm != null ? sm.getActiveSubscriptionInfoList() : null;
            subs = CollectionsKt.sortedWith(activeSubscriptionInfoList == null ? subs : activeSubscriptionInfoList, new SortComparator(2));
        } catch (Exception e) {
        }
        ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(subs, 10));
        for (SubscriptionInfo sub : (Iterable<SubscriptionInfo>) subs) {
            // The label number comes from the physical slot index plus one, not the list position,
            // so a single SIM in slot 1 is named SIM 2.
            int nSlot = sub.getSimSlotIndex() + 1;
            CharSequence carrierName = sub.getCarrierName();
            // The carrier name is preferred, and the display name is used when the carrier name is
            // null.
            if (carrierName == null) {
                carrierName = sub.getDisplayName();
            }
            String suffix = null;
            if (carrierName != null) {
                String carrier = StringsKt.trim(carrierName.toString()).toString();
                // A name suffix is built only when the trimmed name is non-blank.
                if (carrier.length() > 0) {
                    suffix = "".concat(carrier);
                }
            }
            if (suffix == null) {
                suffix = "";
            }
            names.add("SIM " + nSlot + suffix);
        }
        return names;
    }

    public static boolean needsSimSetup(MainActivity host) {
        Intrinsics.checkNotNullParameter(host, "host");
        SharedPreferences prefs = AppPrefs.getPrefs();
        // Once the sim_setup flag is stored as true, the method returns false without querying
        // subscriptions.
        if (prefs.getBoolean("sim_setup", false)) {
            return false;
        }
        List subs = EmptyList.INSTANCE;
        try {
            SubscriptionManager sm = host.getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> activeSubscriptionInfoList = sm != null ? sm.getActiveSubscriptionInfoList() : null;
            subs = CollectionsKt.sortedWith(activeSubscriptionInfoList == null ? subs : activeSubscriptionInfoList, new SortComparator(2));
        } catch (Exception e) {
        }
        // Setup is needed only with two or more active subscriptions; a missing service or a
        // failed query counts as none.
        return subs.size() >= 2;
    }

    public static void openMedia(MainActivity mainActivity, String type, String pathFilter) {
        Intrinsics.checkNotNullParameter(mainActivity, "host");
        // Switches on hashCode and then confirms with equals, so a different string with a
        // colliding hash returns without action.
        switch (type.hashCode()) {
            case 104263205:
                if (type.equals("music")) {
                    // Without a path, the music player page opens.
                    if (pathFilter == null) {
                        mainActivity.openScreen(new MusicPlayerPage(mainActivity));
                        return;
                    }
                    Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Intrinsics.checkNotNullExpressionValue(externalContentUri, "EXTERNAL_CONTENT_URI");
                    // Resolves the path to a MediaStore id so the player gets a content URI; a
                    // file not in the index gets a null URI.
                    Long id = findMediaId(mainActivity, externalContentUri, pathFilter);
                    Uri uriWithAppendedId = id != null ? ContentUris.withAppendedId(externalContentUri, id.longValue()) : null;
                    String name = new File(pathFilter).getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    mainActivity.openScreen(new AudioPlayerItem(mainActivity, pathFilter, name, uriWithAppendedId, ""));
                    return;
                }
                // Any other type name does nothing.
                return;
            case 106642994:
                if (type.equals("photo")) {
                    break;
                } else {
                    return;
                }
            case 112202875:
                if (type.equals("video")) {
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        boolean vid = type.equals("video");
        if (pathFilter != null) {
            // Below API 33 the permission is READ_EXTERNAL_STORAGE; from API 33 it is
            // READ_MEDIA_VIDEO or READ_MEDIA_IMAGES, matching the type.
            String perm = Build.VERSION.SDK_INT < 33 ? "android.permission.READ_EXTERNAL_STORAGE" : vid ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.READ_MEDIA_IMAGES";
            if (mainActivity.checkSelfPermission(perm) != 0) {
                KioskManager.grantRequiredPermissions(mainActivity);
                if (mainActivity.checkSelfPermission(perm) != 0) {
                    // Prompts with request code 8 and opens the plain gallery meanwhile. In
                    // MediaGalleryPage, 1 selects video and 0 selects photos.
                    mainActivity.requestPermissions(new String[]{perm}, 8);
                    mainActivity.openScreen(vid ? new MediaGalleryPage(mainActivity, 1) : new MediaGalleryPage(mainActivity, 0));
                    return;
                }
            }
            Uri externalContentUri2 = vid ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The collection, path and video flag go to ResultRunnable on a new thread, so that
            // work runs off the UI thread.
            new Thread(new ResultRunnable(mainActivity, externalContentUri2, pathFilter, vid)).start();
            return;
        }
        mainActivity.openScreen(vid ? new MediaGalleryPage(mainActivity, 1) : new MediaGalleryPage(mainActivity, 0));
    }

    public static final String pluralForm(int n, String form1, String form2, String form5) {
        int mod10 = n % 10;
        int mod100 = n % 100;
        // Slavic-style plural choice. form1 is used when the last digit is 1 but not for 11 (1,
        // 21, 101). form2 is used for last digits 2 to 4 outside 12 to 14 (3, 22). form5 covers
        // the rest (0, 5, 11, 13). A negative n gives negative remainders and falls to form5.
        return (mod10 != 1 || mod100 == 11) ? (2 <= mod10 && mod10 < 5 && (12 > mod100 || mod100 >= 15)) ? form2 : form5 : form1;
    }

    public static ArrayList queryMediaList(MainActivity host, boolean isVideo) {
        Intrinsics.checkNotNullParameter(host, "host");
        Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Later reads rely on these column positions: 0 is the id, 1 the name, 2 date_added, 3 the
        // size, 4 the album, 5 and 6 the dimensions, and 7 datetaken.
        String[] projection = {"", "_display_name", "date_added", "_size", "bucket_display_name", "width", "height", "datetaken"};
        ArrayList columns = CollectionsKt.arrayListOf(projection);
        if (isVideo) {
            // duration is added only for video, so it becomes column 8, which is read only when
            // isVideo is true.
            columns.add("duration");
        }
        ArrayList out = new ArrayList<>();
        try {
            Cursor c = host.getContentResolver().query(collection, (String[]) columns.toArray(new String[0]), null, null, "date_added DESC");
            if (c == null) {
                return out;
            }
            try {
                // The sort is newest first, and the loop stops at 3000 items.
                while (c.moveToNext() && out.size() < 3000) {
                    long dateTaken = c.getLong(7);
                    Uri uri = ContentUris.withAppendedId(collection, c.getLong(0));
                    Intrinsics.checkNotNullExpressionValue(uri, "withAppendedId(...)");
                    String name = c.getString(1);
                    if (name == null) {
                        name = "";
                    }
                    // A datetaken of 0 or less falls back to date_added, which is in seconds and
                    // so is multiplied by 1000. For example, 100 becomes 100000 ms.
                    if (dateTaken <= 0L) {
                        dateTaken = c.getLong(2) * 1000;
                    }
                    long size = c.getLong(3);
                    String album = c.getString(4);
                    if (album == null || album.length() == 0) {
                        album = "";
                    }
                    CallRecord item = new CallRecord(uri, name, dateTaken, size, album, c.getInt(5), c.getInt(6), isVideo ? c.getLong(8) : 0L);
                    out.add(item);
                }
            } catch (Throwable th) {
                // A failure inside the loop closes the cursor and is rethrown. The outer catch
                // then returns the items collected so far.
                PhoneUtilsKt.closeFinally(c, th);
                throw th;
            }
            PhoneUtilsKt.closeFinally(c, null);
        } catch (Exception e) {
        }
        return out;
    }

    public static final void runCodeRequest(MainActivity mainActivity, String code) {
        Intrinsics.checkNotNullParameter(mainActivity, "host");
        Intrinsics.checkNotNullParameter(code, "code");
        // The lock-task change is made before the call attempt and is not undone here.
        KioskManager.widenLockTask(mainActivity);
        // Success shows the code briefly for 1500 ms; failure is reported as missing call
        // permission.
        if (!PhoneUtilsKt.placeCall2(mainActivity, code)) {
            MainActivity.showToast(mainActivity, "Нет разрешения на вызовы", 0L, 6);
        } else {
            MainActivity.showToast(mainActivity, "Запрос: ".concat(code), 1500L, 4);
        }
    }

    public static final ArrayList getSimLabels(MainActivity mainActivity) {
        Intrinsics.checkNotNullParameter(mainActivity, "host");
        Iterable subs = EmptyList.INSTANCE;
        try {
            SubscriptionManager sm = mainActivity.getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> activeSubscriptionInfoList = sm != null ? sm.getActiveSubscriptionInfoList() : null;
            subs = CollectionsKt.sortedWith(activeSubscriptionInfoList == null ? subs : activeSubscriptionInfoList, new SortComparator(2));
        } catch (Exception e) {
        }
        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(subs, 10));
        for (SubscriptionInfo sub : (Iterable<SubscriptionInfo>) subs) {
            CharSequence label = "";
            // Prefers the display name and falls back to the carrier name; if both are null, the
            // label stays blank.
            CharSequence displayName = sub.getDisplayName();
            if (displayName == null) {
                CharSequence carrierName = sub.getCarrierName();
                if (carrierName != null) {
                    label = carrierName;
                }
            } else {
                label = displayName;
            }
            labels.add(label.toString());
        }
        List simItems = PhoneUtilsKt.singletonListOf("");
        // Always builds two slot entries, whatever the number of subscriptions, so the result has
        // exactly three items: the leading entry, SIM 1 and SIM 2.
        IntRange slots = new IntRange(0, 1);
        ArrayList slotNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(slots, 10));
        Iterator iterator = slots.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            int slot = ((IntProgressionIterator) iterator).nextInt();
            // Unlike getSimNames, the number here comes from the sorted position. The name is
            // appended only when a subscription exists at that position.
            String str = (String) CollectionsKt.getOrNull(labels, slot);
            String suffix = str != null ? " ".concat(str) : "";
            slotNames.add("SIM " + (slot + 1) + suffix);
        }
        return (ArrayList) CollectionsKt.plus(simItems, slotNames);
    }

    public static String formatFileSize(long bytes) {
        // The thresholds are binary: 1073741824 is 1024³ and 1048576 is 1024². Below one MiB the
        // integer division truncates, so 1536 bytes gives 1 and 500 bytes gives 0.
        return bytes >= 1073741824L
                ? String.format("", Arrays.copyOf(new Object[]{Float.valueOf(bytes / 1.0737418E09F)}, 1)) + Translator.translate("")
                : bytes >= 1048576L
                ? String.format("", Arrays.copyOf(new Object[]{Float.valueOf(bytes / 1.048576E06F)}, 1)) + Translator.translate("")
                : bytes / 1024 + " " + Translator.translate("");
    }
}
