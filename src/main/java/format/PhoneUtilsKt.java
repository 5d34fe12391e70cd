/*
 * Utility functions cover three areas: UTF-8 file and stream text I/O, numeric rounding, clamping
 * and range helpers, and telephony helpers for SIM selection, number formatting and call
 * placement. The file helpers share one pattern: open a stream, delegate the work, then call
 * closeFinally with the caught throwable (or null on success), so a failure while closing never
 * hides the first failure. The telephony helpers share one index space: getActiveSubscriptions
 * returns the active subscriptions in a fixed sorted order. findSubscriptionIndex,
 * getSubscriptionIdAt, getPhoneAccountHandleAt, getSimLabel and placeCall2 (through
 * AppPrefs.getSimCalls) all read positions in that same order, so the sort must stay identical for
 * a stored SIM index to keep meaning the same SIM. Checked exceptions that the callers do not
 * declare are rethrown unchanged through sneakyThrow.
 */
package format;

import app.Strings;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.CodeInputCallback;
import app.calls.SortComparator;
import app.launcher.AppPrefs;
import app.launcher.DeferredTask3;
import app.launcher.Diagnostics;
import app.launcher.ReportManager;
import app.launcher.ValueMapper;

import com.belnovio.launcher.MainActivity;

import kotlin.collections.EmptyList;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public abstract class PhoneUtilsKt {

    public static CodeInputCallback primaryLogger;

    public static CodeInputCallback secondaryLogger;

    /**
     * Collects every line of the file, decoded as UTF-8, into a new mutable list; an empty file
     * yields an empty list, and a missing file throws FileNotFoundException before any reader
     * exists.
     */
    public static ArrayList readLines(File file) throws FileNotFoundException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        ArrayList linesList = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            for (Iterator iterator = PhoneUtilsKt.readerLines(reader).iterator(); iterator.hasNext();) {
                String line = (String) iterator.next();
                Intrinsics.checkNotNullParameter(line, "it");
                linesList.add(line);
            }
        } catch (Throwable e) {
            // The exception is rethrown as is, and the finally block closes the reader first,
            // passing the exception so that any close failure is attached to it rather than
            // replacing it.
            try {
                throw e;
            } finally {
                PhoneUtilsKt.closeFinally(reader, e);
            }
        }
        // Reached only when iteration succeeded, so the reader is closed with no pending
        // exception, and a close failure propagates itself.
        PhoneUtilsKt.closeFinally(reader, null);
        return linesList;
    }

    /**
     * Copies the reader into a string in 8192-char blocks until read returns -1. The reader is not
     * closed here, so the caller owns it; an IOException escapes unchecked via sneakyThrow even
     * though the method declares no exception.
     */
    public static final String readText(Reader reader) {
        try {
            StringWriter sb = new StringWriter();
            char[] buffer = new char[8192];
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                sb.write(buffer, 0, read);
            }
            String string2 = sb.toString();
            Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
            return string2;
        } catch (Throwable t) {
            throw PhoneUtilsKt.sneakyThrow(t);
        }
    }

    /**
     * Same open, delegate and close pattern as readLines, but returns the whole UTF-8 content as
     * one string via readText.
     */
    public static String readFileText(File file) throws FileNotFoundException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            text = PhoneUtilsKt.readText(inputStreamReader);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                PhoneUtilsKt.closeFinally(inputStreamReader, e);
            }
        }
        PhoneUtilsKt.closeFinally(inputStreamReader, null);
        return text;
    }

    /**
     * Saturates instead of wrapping: for example, 3.0e9 returns Integer.MAX_VALUE and -3.0e9
     * returns Integer.MIN_VALUE. In-range values use Math.round, so 2.5 gives 3 and -2.5 gives -2
     * (halves round toward positive infinity).
     */
    public static int roundToInt(double d) {
        if (Double.isNaN(d)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return d > 2147483647d ? Integer.MAX_VALUE : d < -2147483648d ? Integer.MIN_VALUE : (int) Math.round(d);
    }

    /**
     * Math.round(float) already returns an int and saturates at the int limits, so only NaN needs
     * an explicit check.
     */
    public static int roundToInt(float f) {
        if (Float.isNaN(f)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(f);
    }

    /**
     * Compares two numbers by their digits only, so formatting characters and a leading '+' are
     * ignored.
     */
    public static boolean phoneNumbersMatch(String a, String b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        String digitsOnly = PhoneUtilsKt.digitsOnly(a);
        String digitsOnly2 = PhoneUtilsKt.digitsOnly(b);
        // With no digits in one side (for example a text-only code), there is nothing to compare
        // numerically, so the raw strings must match exactly.
        if (digitsOnly.length() == 0 || digitsOnly2.length() == 0) {
            return a.equals(b);
        }
        // Both digit strings go through the same helper with the same length, capped at 10. For
        // example, 11 and 10 digits give minLen 10, while 7 and 12 digits give minLen 7, so the
        // shorter number decides how much is compared.
        int minLen = Math.min(10, Math.min(digitsOnly.length(), digitsOnly2.length()));
        String shortA = StringsKt.takeLast(digitsOnly, minLen);
        String shortB = StringsKt.takeLast(digitsOnly2, minLen);
        return shortA.equals(shortB);
    }

    /**
     * Returns the position of the handle's subscription in the sorted active list, or -1 when it
     * is absent or any telephony call throws (for example, when permission is missing).
     */
    public static int findSubscriptionIndex(Context ctx, PhoneAccountHandle h) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(h, "h");
        try {
            int subId = ((TelephonyManager) ctx.getSystemService(TelephonyManager.class)).getSubscriptionId(h);
            Iterator it = PhoneUtilsKt.getActiveSubscriptions(ctx).iterator();
            int i2 = 0;
            while (it.hasNext()) {
                if (((SubscriptionInfo) it.next()).getSubscriptionId() == subId) {
                    return i2;
                }
                i2++;
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Rejects a step of zero or less with IllegalArgumentException. The new progression keeps the
     * range's bounds and takes its direction from the sign of the range's step, so a descending
     * range gets -step.
     */
    public static kotlin.ranges.IntProgression withStep(kotlin.ranges.IntRange range, int step) {
        Intrinsics.checkNotNullParameter(range, "<this>");
        boolean z = false;
        if (step > 0) {
            z = true;
        }
        Integer valueOf = Integer.valueOf(step);
        if (!z) {
            throw new IllegalArgumentException("Step must be positive, was: " + valueOf + '.');
        }
        int i2 = range.getStep();
        return kotlin.ranges.IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), i2 > 0 ? step : -step);
    }

    /**
     * Maps a stored SIM position to a subscription id in the sorted order, or null when the lookup
     * at that position yields no SubscriptionInfo.
     */
    public static Integer getSubscriptionIdAt(Context ctx, int i2) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        SubscriptionInfo subscriptionInfo = (SubscriptionInfo) CollectionsKt.getOrNull(PhoneUtilsKt.getActiveSubscriptions(ctx), i2);
        if (subscriptionInfo != null) {
            return Integer.valueOf(subscriptionInfo.getSubscriptionId());
        }
        return null;
    }

    /**
     * Never returns null: a missing SubscriptionManager, a null list or any exception all produce
     * the empty list.
     */
    public static List getActiveSubscriptions(Context ctx) {
        List subscriptionInfoList;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) ctx.getSystemService(SubscriptionManager.class);
            if (subscriptionManager != null) {
                subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            } else {
                subscriptionInfoList = null;
            }
            if (subscriptionInfoList == null) {
                subscriptionInfoList = EmptyList.INSTANCE;
            }
            // The sort with SortComparator(2) fixes the position order that every index-based
            // helper in this class relies on.
            return CollectionsKt.sortedWith(subscriptionInfoList, new SortComparator(2));
        } catch (Exception ex) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Builds and starts a named thread that runs job. The thread becomes a daemon only when z is
     * passed and bit 2 of mask i2 is clear.
     */
    public static void startNamedThread(boolean z, String name, kotlin.jvm.functions.Function0 job, int i2) {
        // When mask bit 2 is set, the caller asked for the default, so z is ignored and the thread
        // is not a daemon.
        boolean z2 = (i2 & 2) != 0 ? false : z;
        kotlin.concurrent.ThreadsKt.thread(true, z2, null, name, -1, job);
    }

    /**
     * Exclusive upper bound: for example, (0, 5) becomes the range 0..4 with step 1. When i3 is
     * Integer.MIN_VALUE, i3 - 1 would wrap to MAX_VALUE, so the shared constant IntRange.EMPTY is
     * returned instead.
     */
    public static kotlin.ranges.IntRange intRangeUntil(int i2, int i3) {
        return i3 <= Integer.MIN_VALUE ? kotlin.ranges.IntRange.Companion.getEMPTY() : new kotlin.ranges.IntRange(i2, i3 - 1);
    }

    /**
     * Overwrites the file with text encoded as UTF-8, closing the stream through closeFinally on
     * both success and failure.
     */
    public static void writeText(File file, String text) throws IOException {
        Charset charset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(charset, "charset");
        FileOutputStream stream = new FileOutputStream(file);
        try {
            PhoneUtilsKt.writeStringTo(stream, text, charset);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                PhoneUtilsKt.closeFinally(stream, e);
            }
        }
        PhoneUtilsKt.closeFinally(stream, null);
    }

    /**
     * Does not close fos; writeText owns the stream.
     */
    public static final void writeStringTo(FileOutputStream fos, String str, Charset charset) throws IOException {
        // Short strings are encoded in one allocation. Longer ones are streamed in 8192-char
        // chunks, so no full-size byte array is ever created.
        if (str.length() < 16384) {
            byte[] stringBytes = str.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(stringBytes, "getBytes(...)");
            fos.write(stringBytes);
            return;
        }
        CharsetEncoder newEncoder = charset.newEncoder();
        CodingErrorAction codingErrorAction = CodingErrorAction.REPLACE;
        CharsetEncoder encoder = newEncoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction);
        CharBuffer cb = CharBuffer.allocate(8192);
        Intrinsics.checkNotNull(encoder);
        // The byte buffer holds a full char chunk in the worst case. UTF-8 reports 3 max bytes per
        // char, giving 24576 bytes, so a single encode call never overflows it.
        ByteBuffer bb = ByteBuffer.allocate(8192 * ((int) (float) Math.ceil(encoder.maxBytesPerChar())));
        Intrinsics.checkNotNullExpressionValue(bb, "allocate(...)");
        // true when one char was left over from the previous chunk and sits at index 0
        boolean z = false;
        int charIndex = 0;
        while (charIndex < str.length()) {
            boolean z2 = true;
            // A carried-over char occupies index 0, so one fewer new char is copied, and each
            // chunk never exceeds the 8192-char buffer.
            int nStr = Math.min(8192 - (z ? 1 : 0), str.length() - charIndex);
            int nextIndex = charIndex + nStr;
            char[] cArrArray = cb.array();
            Intrinsics.checkNotNullExpressionValue(cArrArray, "array(...)");
            // New chars are copied after any carried char, and the limit covers both, so the
            // encoder sees them as one run.
            str.getChars(charIndex, nextIndex, cArrArray, z ? 1 : 0);
            ((Buffer) cb).limit((z ? 1 : 0) + nStr);
            // endOfInput is passed as true only for the chunk that reaches the end of str, so a
            // dangling high surrogate in an earlier chunk is held back rather than replaced.
            if (nextIndex != str.length()) {
                z2 = false;
            }
            // With the buffers sized above, the encoder should always stop on underflow; any other
            // result (overflow or an error) aborts with IllegalStateException.
            if (!encoder.encode(cb, bb, z2).isUnderflow()) {
                throw new IllegalStateException("Check failed.");
            }
            fos.write(bb.array(), 0, bb.position());
            // A char the encoder did not consume, such as a high surrogate whose low half is in
            // the next chunk, is moved to index 0 and prepended to the next chunk.
            if (cb.position() != cb.limit()) {
                cb.put(0, cb.get());
                z = true;
            } else {
                z = false;
            }
            ((Buffer) cb).clear();
            ((Buffer) bb).clear();
            charIndex = nextIndex;
        }
    }

    /**
     * Searches input for the matcher's pattern from index from; null when nothing matches.
     */
    public static final MatchResult findMatchResult(Matcher matcher, int from, CharSequence input) {
        return new kotlin.text.Regex(matcher.pattern()).find(input, from);
    }

    /**
     * Compares i3 elements of objArr starting at i2 with the whole list, element by element using
     * the equality helper. A size mismatch returns false at once, and the caller must ensure i2 +
     * i3 fits inside objArr.
     */
    public static final boolean regionMatches(Object[] objArr, int i2, int i3, List list) {
        if (i3 != list.size()) {
            return false;
        }
        for (int offset = 0; offset < i3; offset++) {
            if (!Intrinsics.areEqual(objArr[i2 + offset], list.get(offset))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Renders length elements from offset as "[a, b, c]". The capacity guess of 3 chars per
     * element plus the brackets only pre-sizes the builder.
     */
    public static final String arrayToString(Object[] array, int offset, int length, java.util.Collection collection) {
        StringBuilder sbAppend = new StringBuilder((length * 3) + 2).append("[");
        for (int i2 = 0; i2 < length; i2++) {
            if (i2 > 0) {
                sbAppend.append(", ");
            }
            Object e = array[offset + i2];
            // An element that is the collection itself is printed as a marker, so its toString is
            // not called on itself endlessly.
            if (e == collection) {
                sbAppend.append("(this Collection)");
            } else {
                sbAppend.append(e);
            }
        }
        String string2 = sbAppend.append("]").toString();
        Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
        return string2;
    }

    /**
     * Returns true when TelecomManager accepted the call request and false when the number is
     * empty or placeCall throws. Diagnostics are recorded only while ReportManager is enabled.
     */
    public static boolean placeCall2(MainActivity ctx, String rawNumber) {
        boolean placed = true;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(rawNumber, "number");
        String numDial = StringsKt.trim((CharSequence) rawNumber).toString();
        // A number that y0 reduces to an empty string is rejected without dialing or logging.
        if (numDial.length() == 0) {
            return false;
        }
        if (AppPrefs.getPrefs().getBoolean("hide_id", false)) {
            char first = StringsKt.first(numDial);
            // Under the hide_id preference, only numbers starting with a digit or '+' get the #31#
            // prefix; strings starting with * or # are left unchanged.
            if (Character.isDigit(first) || first == '+') {
                numDial = "#31#" + numDial;
            }
        }
        Bundle extras = new Bundle();
        PhoneAccountHandle h2;
        boolean accountFound;
        // A negative stored SIM index, or one with no matching account, leaves extras without a
        // PHONE_ACCOUNT_HANDLE, so TelecomManager gets no account choice from this code.
        if (AppPrefs.getSimCalls() >= 0 && (h2 = PhoneUtilsKt.getPhoneAccountHandleAt(ctx, AppPrefs.getSimCalls())) != null) {
            extras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", h2);
            accountFound = true;
        } else {
            accountFound = false;
        }
        int simIdx = AppPrefs.getSimCalls();
        if (ReportManager.isReportingEnabled()) {
            Diagnostics.incrementStat("calls_tried");
            Diagnostics.lastCheckMillis = System.currentTimeMillis();
            // Only the kind of number and its digit count are logged, not the number itself
            String numberKind = "+";
            // Classification checks the prefixes in order: '+', then '8', then '*' or '#' for the
            // code label, and anything else gets the remaining label. For example, "*100#" gets
            // the code label and "+79..." gets "+".
            if (!StringsKt.startsWith(numDial, "+", false)) {
                numberKind = "8";
                if (!StringsKt.startsWith(numDial, "8", false)) {
                    numberKind = !StringsKt.startsWith(numDial, "*", false) && !StringsKt.startsWith(numDial, "#", false) ? "\u0434\u0440\u0443\u0433\u043e\u0439"
                            : "\u043a\u043e\u0434";
                }
            }
            // Counts digits only, so the log records the number's length but never its digits.
            int digitCount = 0;
            for (int i2 = 0; i2 < numDial.length(); i2++) {
                if (Character.isDigit(numDial.charAt(i2))) {
                    digitCount++;
                }
            }
            // The slot is logged 1-based (stored index 0 appears as slot 1); a negative index gets
            // a separate label instead of a slot number.
            Diagnostics.lastMessage = "\u043d\u043e\u043c\u0435\u0440: " + numberKind + ", \u0446\u0438\u0444\u0440 " + digitCount
                    + "; SIM \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445: "
                    + (simIdx < 0 ? "\u0430\u0432\u0442\u043e" : Strings.concatInt(simIdx + 1, "\u0441\u043b\u043e\u0442 "))
                    + ", \u0443\u0447\u0451\u0442\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c SIM " + (accountFound
                    ? "\u043d\u0430\u0439\u0434\u0435\u043d\u0430"
                    : "\u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430");
            Diagnostics.appendLog("dial " + Diagnostics.lastMessage);
            Context applicationContext = ctx.getApplicationContext();
            long callTime = Diagnostics.lastCheckMillis;
            // A deferred check runs on the main looper 12 seconds later and receives the
            // application context (not the activity) together with the call time recorded above.
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask3(applicationContext, callTime, 0), 12000L);
        }
        // TelecomManager.placeCall can throw, for example a SecurityException without the call
        // permission; any exception turns into a false return value.
        try {
            ((TelecomManager) ctx.getSystemService(TelecomManager.class)).placeCall(Uri.fromParts("tel", numDial, null), extras);
        } catch (Exception ex) {
            if (ReportManager.isReportingEnabled()) {
                // lastCheckMillis is reset to 0 on failure, before the report is sent with the call
                // info, the device state and the journal.
                Diagnostics.lastCheckMillis = 0L;
                Diagnostics.incrementStat("calls_error");
                String simpleName = ex.getClass().getSimpleName();
                String message = ex.getMessage();
                ReportManager.saveReport(ctx, "call", "placeCall: " + simpleName + ": " + (message == null ? "" : message),
                        Diagnostics.lastMessage + "\n" + Diagnostics.buildSummary(ctx)
                                + "\n--- \u0436\u0443\u0440\u043d\u0430\u043b\n" + ReportManager.readLogcatTail());
            }
            placed = false;
        }
        return placed;
    }

    /**
     * Accepts radixes 2 through 36; anything else throws, and the message shows the valid range.
     */
    public static void checkRadix(int i2) {
        if (2 > i2 || i2 >= 37) {
            throw new IllegalArgumentException("radix " + i2 + " was not in valid range " + new kotlin.ranges.IntRange(2, 36));
        }
    }

    /**
     * Range violations are checked first: (-1, 3, 10) and (0, 11, 10) throw
     * IndexOutOfBoundsException, while an in-range but inverted pair such as (5, 3, 10) throws
     * IllegalArgumentException.
     */
    public static void checkBounds(int i2, int i3, int i4) {
        if (i2 < 0 || i3 > i4) {
            throw new IndexOutOfBoundsException("fromIndex: " + i2 + ", toIndex: " + i3 + ", size: " + i4);
        }
        if (i2 > i3) {
            throw new IllegalArgumentException(Strings.concatTwoInts(i2, i3, "fromIndex: ", " > toIndex: "));
        }
    }

    /**
     * Only the upper bound is checked; toIndex equal to size is allowed.
     */
    public static final void checkToIndex(int i2, int i3) {
        if (i2 > i3) {
            throw new IndexOutOfBoundsException("toIndex (" + i2 + ") is greater than size (" + i3 + ").");
        }
    }

    /**
     * A null closeable is ignored. With th null, a close failure propagates by itself; with th
     * set, a close failure is attached to th and swallowed, so the caller's rethrow of th stays
     * the visible error.
     */
    public static final void closeFinally(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                if (th == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable exception) {
                    // A throwable cannot be suppressed into itself, so a close that rethrows the
                    // same object is skipped.
                    if (th != exception) {
                        th.addSuppressed(exception);
                    }
                }
            }
        } catch (Throwable t) {
            throw PhoneUtilsKt.sneakyThrow(t);
        }
    }

    /**
     * On a tie, j is returned.
     */
    public static long maxLong(long j, long j2) {
        return j >= j2 ? j : j2;
    }

    /**
     * Clamps f into [minimumValue, f2]; an inverted range throws before any comparison. For
     * example, (5, 0, 3) gives 3 and (-1, 0, 3) gives 0.
     */
    public static float coerceIn(float f, float minimumValue, float f2) {
        if (minimumValue > f2) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + f2 + " is less than minimum " + minimumValue + '.');
        }
        if (f < minimumValue) {
            return minimumValue;
        }
        if (f > f2) {
            return f2;
        }
        return f;
    }

    /**
     * Same clamp for ints: (15, 0, 10) gives 10, and (7, 0, 10) gives 7 unchanged.
     */
    public static int coerceIn(int i2, int minimumValue, int i3) {
        if (minimumValue > i3) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + i3 + " is less than minimum " + minimumValue + '.');
        }
        if (i2 < minimumValue) {
            return minimumValue;
        }
        if (i2 <= i3) {
            return i2;
        }
        return i3;
    }

    /**
     * Clamps j into [0, j2]; a negative j2 throws IllegalArgumentException.
     */
    public static long coerceIn(long j, long j2) {
        if (0 > j2) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + j2 + " is less than minimum 0.");
        }
        if (j < 0) {
            return 0L;
        }
        if (j <= j2) {
            return j;
        }
        return j2;
    }

    /**
     * Orders null before any value. The same reference, including two nulls, compares as 0 without
     * calling compareTo.
     */
    public static int compareNullable(Comparable comparable, Comparable comparable2) {
        if (comparable == comparable2) {
            return 0;
        }
        if (comparable == null) {
            return -1;
        }
        if (comparable2 == null) {
            return 1;
        }
        return comparable.compareTo(comparable2);
    }

    /**
     * Copies until end of stream in 8192-byte blocks; neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] bArr = new byte[8192];
        for (int n2 = input.read(bArr); n2 >= 0; n2 = input.read(bArr)) {
            output.write(bArr, 0, n2);
        }
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits, so those pass through along with
     * 0-9; all other characters, including '+', are dropped.
     */
    public static String digitsOnly(String str) {
        Intrinsics.checkNotNullParameter(str, "n");
        StringBuilder digits = new StringBuilder();
        int length = str.length();
        for (int i2 = 0; i2 < length; i2++) {
            char ch = str.charAt(i2);
            if (Character.isDigit(ch)) {
                digits.append(ch);
            }
        }
        String string2 = digits.toString();
        Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
        return string2;
    }

    /**
     * Produces one entry per enabled input method: its id followed by the strings mapped by
     * ValueMapper(13) from its enabled subtypes. The entry list and preferredIme are then passed
     * to helper calls, with ":" as an argument for the final string.
     */
    public static String getInputMethodIds(Context ctx, String preferredIme) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(InputMethodManager.class);
        List enabled = imm.getEnabledInputMethodList();
        Intrinsics.checkNotNullExpressionValue(enabled, "getEnabledInputMethodList(...)");
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(enabled, 10));
        Iterator it = enabled.iterator();
        while (it.hasNext()) {
            InputMethodInfo info = (InputMethodInfo) it.next();
            // Passing false lists only explicitly enabled subtypes, not the implicitly enabled
            // ones.
            List subtypes = imm.getEnabledInputMethodSubtypeList(info, false);
            Intrinsics.checkNotNullExpressionValue(subtypes, "getEnabledInputMethodSubtypeList(...)");
            String subtypeIds = CollectionsKt.joinToString(subtypes, "", "", "", -1, "...", new ValueMapper(13));
            ids.add(info.getId() + subtypeIds);
        }
        List withPreferred = CollectionsKt.plus(ids, preferredIme);
        return CollectionsKt.joinToString(withPreferred, ":", "", "", -1, "...", null);
    }

    /**
     * Exact equality short-circuits; with z false, no case folding is tried.
     */
    public static final boolean charsEqualIgnoreCase(char c, char c2, boolean z) {
        if (c == c2) {
            return true;
        }
        if (!z) {
            return false;
        }
        char cUpperCase = Character.toUpperCase(c);
        char cUpperCase2 = Character.toUpperCase(c2);
        // Comparing both the uppercase and the lowercase forms catches letters whose case mappings
        // do not round-trip, where one form alone would report a false mismatch.
        return cUpperCase == cUpperCase2 || Character.toLowerCase(cUpperCase) == Character.toLowerCase(cUpperCase2);
    }

    /**
     * Primitive classes are mapped to their wrapper classes (for example int to Integer, void to
     * Void); every non-primitive class is returned unchanged.
     */
    public static final Class toBoxedClass(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class clsJClass = JvmClassMappingKt.getJavaClass(kClass);
        if (!clsJClass.isPrimitive()) {
            return clsJClass;
        }
        String name = clsJClass.getName();
        // Switching on the hash narrows the candidates, and the equals check inside each case
        // guards against a different name with the same hash.
        switch (name.hashCode()) {
            case -1325958191:
                if (name.equals("double")) {
                    return Double.class;
                }
                return clsJClass;
            case 104431:
                if (name.equals("int")) {
                    return Integer.class;
                }
                return clsJClass;
            case 3039496:
                if (name.equals("byte")) {
                    return Byte.class;
                }
                return clsJClass;
            case 3052374:
                if (name.equals("char")) {
                    return Character.class;
                }
                return clsJClass;
            case 3327612:
                if (name.equals("long")) {
                    return Long.class;
                }
                return clsJClass;
            case 3625364:
                if (name.equals("void")) {
                    return Void.class;
                }
                return clsJClass;
            case 64711720:
                if (name.equals("boolean")) {
                    return Boolean.class;
                }
                return clsJClass;
            case 97526364:
                if (name.equals("float")) {
                    return Float.class;
                }
                return clsJClass;
            case 109413500:
                if (name.equals("short")) {
                    return Short.class;
                }
                return clsJClass;
            default:
                return clsJClass;
        }
    }

    /**
     * Returns the last value a progression from i2 toward end with step i3 actually reaches. For
     * example, (0, 10, 3) gives 9 (0, 3, 6, 9) and (1, 10, 3) gives 10.
     */
    public static final int getProgressionLastElement(int i2, int end, int i3) {
        if (i3 > 0) {
            if (i2 < end) {
                int iMod = end % i3;
                if (iMod < 0) {
                    iMod += i3;
                }
                int iMod2 = i2 % i3;
                if (iMod2 < 0) {
                    iMod2 += i3;
                }
                // diff is how far end overshoots the step grid starting at i2. Each remainder is
                // first made non-negative, so negative inputs are handled.
                int diff = (iMod - iMod2) % i3;
                return end - (diff < 0 ? diff + i3 : diff);
            }
        } else {
            // Only a zero step gets here without being negative, and a zero step cannot progress.
            if (i3 >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // Mirror case for a negative step: (10, 0, -3) uses 10 % 3 = 1 and 0 % 3 = 0, so diff
            // is 1 and the result is 1 (10, 7, 4, 1).
            if (i2 > end) {
                int i4 = -i3;
                int iMod3 = i2 % i4;
                if (iMod3 < 0) {
                    iMod3 += i4;
                }
                int iMod4 = end % i4;
                if (iMod4 < 0) {
                    iMod4 += i4;
                }
                int diff = (iMod3 - iMod4) % i4;
                return end + (diff < 0 ? diff + i4 : diff);
            }
        }
        // A progression that is empty in its direction, for example a positive step with i2 >=
        // end, returns end unchanged.
        return end;
    }

    /**
     * Builds a label such as "SIM 2 · name" from the handle's subscription. Any exception yields
     * plain "SIM".
     */
    public static String getSimLabel(Context ctx, PhoneAccountHandle h2) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(TelephonyManager.class);
            int subId = tm.getSubscriptionId(h2);
            Iterator it = PhoneUtilsKt.getActiveSubscriptions(ctx).iterator();
            int index = 0;
            while (true) {
                if (!it.hasNext()) {
                    index = -1;
                    break;
                }
                if (((SubscriptionInfo) it.next()).getSubscriptionId() == subId) {
                    break;
                }
                index++;
            }
            // The active list is fetched again here, and index -1 from the search above is passed
            // as is; sub is null when that lookup yields nothing.
            SubscriptionInfo sub = (SubscriptionInfo) CollectionsKt.getOrNull(PhoneUtilsKt.getActiveSubscriptions(ctx), index);
            CharSequence charSequence = sub != null ? sub.getCarrierName() : null;
            // The name falls back from carrier name to display name to the phone account label,
            // and finally to an empty string.
            if (charSequence == null && (charSequence = sub != null ? sub.getDisplayName() : null) == null) {
                TelecomManager tm2 = (TelecomManager) ctx.getSystemService(TelecomManager.class);
                PhoneAccount phoneAccount = tm2.getPhoneAccount(h2);
                charSequence = phoneAccount != null ? phoneAccount.getLabel() : null;
                if (charSequence == null) {
                    charSequence = "";
                }
            }
            String label = StringsKt.trim((CharSequence) charSequence.toString()).toString();
            String simName;
            // The slot number comes from the subscription's own slot index plus 1, not from its
            // position in the sorted list, so "SIM 2" means physical slot index 1.
            if (index >= 0) {
                Intrinsics.checkNotNull(sub);
                simName = "SIM " + (sub.getSimSlotIndex() + 1);
            } else {
                simName = "SIM";
            }
            // An empty label drops the separator, leaving just "SIM n".
            return simName + (label.length() > 0 ? " · " + label : "");
        } catch (Exception ex) {
            return "SIM";
        }
    }

    /**
     * Wraps the reader's lines in a sequence used by readLines; it reads lazily from the reader,
     * which readLines closes after iteration.
     */
    public static final Sequence readerLines(BufferedReader reader) {
        return TextStreamsKt.lineSequence(reader);
    }

    /**
     * Collections.singletonList is immutable, so add or set on the result throws
     * UnsupportedOperationException.
     */
    public static List singletonListOf(Object obj) {
        List singletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    /**
     * Counts call-log entries of type 3 (CallLog.Calls.MISSED_TYPE) that are still flagged new, so
     * already-seen missed calls are excluded.
     */
    public static int getMissedCallCount(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            // Only _id is projected because getCount alone is needed.
            Cursor c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, "type=? AND new=1", new String[]{"3"}, null);
            // A null cursor from the resolver counts as no missed calls.
            if (c == null) {
                return 0;
            }
            Cursor cursor = c;
            int count;
            try {
                count = c.getCount();
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    PhoneUtilsKt.closeFinally(cursor, th);
                }
            }
            PhoneUtilsKt.closeFinally(cursor, null);
            return count;
        } catch (Exception ex) {
            // Any failure, such as missing call-log permission, is reported as 0 rather than
            // thrown.
            return 0;
        }
    }

    /**
     * Returns one name per active subscription in the sorted order, carrier name first and display
     * name second. Empty names are dropped, so positions in this list may not match SIM positions.
     */
    public static ArrayList getNonEmptySimNames(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Iterable<SubscriptionInfo> iterable = PhoneUtilsKt.getActiveSubscriptions(ctx);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (SubscriptionInfo subscriptionInfo : iterable) {
            CharSequence carrierName = subscriptionInfo.getCarrierName();
            if (carrierName == null && (carrierName = subscriptionInfo.getDisplayName()) == null) {
                carrierName = "";
            }
            arrayList.add(StringsKt.trim((CharSequence) carrierName.toString()).toString());
        }
        ArrayList result = new ArrayList();
        for (Object element : arrayList) {
            if (((String) element).length() > 0) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Resolves a stored SIM position to a call-capable account by matching subscription ids. Null
     * means no subscription at that position or a telephony failure.
     */
    public static PhoneAccountHandle getPhoneAccountHandleAt(ContextWrapper ctx, int i2) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Integer subId = getSubscriptionIdAt(ctx, i2);
        if (subId == null) {
            return null;
        }
        int wantedSub = subId.intValue();
        try {
            TelecomManager telecomManager = (TelecomManager) ctx.getSystemService(TelecomManager.class);
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(TelephonyManager.class);
            List handles = telecomManager.getCallCapablePhoneAccounts();
            Intrinsics.checkNotNull(handles);
            Iterator it = handles.iterator();
            Object obj;
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                // The first account whose subscription id equals the wanted one wins; accounts
                // with no subscription do not match a valid id.
                if (tm.getSubscriptionId((PhoneAccountHandle) obj) == wantedSub) {
                    break;
                }
            }
            PhoneAccountHandle h2 = (PhoneAccountHandle) obj;
            if (h2 != null) {
                return h2;
            }
            // When no account matches, the result comes from handles at the same position i2,
            // which assumes the two lists share an order.
            return (PhoneAccountHandle) CollectionsKt.getOrNull(handles, i2);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Formats a number as spaced groups with hyphens. Empty input, and input containing any
     * dial-control character from "*#pw,;", is returned unchanged.
     */
    public static String normalizePhoneNumber(String n2) {
        Intrinsics.checkNotNullParameter(n2, "n");
        if (n2.length() == 0) {
            return n2;
        }
        for (int idx = 0; idx < n2.length(); idx++) {
            if (StringsKt.contains("*#pw,;", n2.charAt(idx), false)) {
                return n2;
            }
        }
        String cleanInput = n2;
        boolean isInternational = StringsKt.startsWith(cleanInput, "+", false);
        String digits = PhoneUtilsKt.digitsOnly(cleanInput);
        // Treated as domestic-format when it is '+' followed by 7, or when it starts with 8 and
        // has more than one digit without '+'. For example, "+7..." and "8 916..." qualify,
        // "+1..." does not.
        boolean isRussian = (isInternational && StringsKt.startsWith(digits, "7", false)) || (!isInternational && StringsKt.startsWith(digits, "8", false) && digits.length() > 1);
        // Inputs with more than 11 digits are left as typed rather than trimmed.
        if (isRussian && digits.length() <= 11) {
            String last10 = StringsKt.drop(digits, 1);
            StringBuilder formatted = new StringBuilder(isInternational ? "+7" : "8");
            for (int i2 = 0; i2 < last10.length(); i2++) {
                char c = last10.charAt(i2);
                // A space goes before positions 0 and 3 and a hyphen before positions 6 and 8. For
                // example, "9161234567" after the "+7" prefix gives "+7 916 123-45-67".
                if (i2 == 0 || i2 == 3) {
                    formatted.append(' ');
                } else if (i2 == 6 || i2 == 8) {
                    formatted.append('-');
                }
                formatted.append(c);
            }
            String string2 = formatted.toString();
            Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
            return string2;
        }
        return cleanInput;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java erases the cast to T, so any Throwable, checked ones included, is thrown unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(t)"; nothing
        // is ever returned.
        throw (T) thrown;
    }
}
