/*
 * Builds a multi-line description of one call and opens it in a scrolling "Подробно" screen. The
 * lines are call type, the list item's title, normalized number, relative date and duration.
 * Optional SIM and repeat-count lines come from the CallGroup group. The SIM line reads the
 * active subscriptions from SubscriptionManager.
 */
package app.actions;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.calls.CallRecord;
import app.calls.SortComparator;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.launcher.BaseKeyHandler;
import app.launcher.ScrollingTextElement;
import format.PhoneUtilsKt;

/** Колбэк: собирает полное описание звонка и показывает его на панели. */
public final class DetailsAction implements Function0 {
    public final CallLogPage context;
    public final CallRecord data;
    public final ListItem details;
    public final CallGroup stats;

    public DetailsAction(CallLogPage call, CallRecord entry, ListItem listItem, CallGroup group) {
        this.context = call;
        this.data = entry;
        this.details = listItem;
        this.stats = group;
    }

    @Override
    public final Object invoke() {
        String sim;
        BaseKeyHandler detailsAction = this.context;
        detailsAction.host.popScreen();
        int k = this.context.mapKind(this.data.type);
        // A mapKind result of 0 reads as incoming, 1 as outgoing, and any other value as missed.
        String typeText = k != 0 ? k != 1 ? "Пропущенный" : "Исходящий" : "Входящий";
        String phoneText = PhoneUtilsKt.normalizePhoneNumber(this.data.number);
        String dateText = DateUtils.formatRelativeDate(this.data.startTime);
        String durationText = DateUtils.formatDuration(this.data.endTime);
        Integer position = this.stats.position;
        MainActivity host = detailsAction.host;
        // position is a 1-based SIM slot; null leaves out the SIM line entirely.
        if (position != null) {
            int intValue = position.intValue();
            Iterable info = kotlin.collections.EmptyList.INSTANCE;
            Intrinsics.checkNotNullParameter(host, "ctx");

            // Reading subscriptions can throw, for example a SecurityException when phone-state
            // permission is missing. Any exception is swallowed, and info keeps the kotlin.collections.EmptyList.INSTANCE
            // value.
            try {
                SubscriptionManager sm = (SubscriptionManager) host.getSystemService(SubscriptionManager.class);
                Iterable active = sm == null ? null : sm.getActiveSubscriptionInfoList();
                info = kotlin.collections.CollectionsKt.sortedWith(active == null ? info : active, new SortComparator(2));
            } catch (Exception ignored) {
            }
            SubscriptionInfo sub = null;

            // Android slot indices start at 0, so position 2 matches the subscription whose
            // getSimSlotIndex is 1; the first match wins.
            for (Object s0 : info) {
                if (((SubscriptionInfo) s0).getSimSlotIndex() == intValue - 1) {
                    sub = (SubscriptionInfo) s0;
                    break;
                }
            }
            String slotCarrier = "";
            if (sub != null) {
                CharSequence carrier = sub.getCarrierName();
                // Falls back from carrier name to display name to empty text, so a found
                // subscription always yields a string.
                if (carrier == null) {
                    carrier = sub.getDisplayName();
                    if (carrier == null) {
                        carrier = "";
                    }
                }
                String slotName = " · " + kotlin.text.StringsKt.trim(carrier.toString()).toString();
                // The " · " separator is three characters long, so a length above 3 keeps it only
                // when the carrier text after y0 is non-empty. Slot 2 with carrier "Net" gives
                // "\nSIM 2 · Net".
                slotCarrier = slotName.length() > 3 ? slotName : "";
            }

            sim = "\nSIM " + intValue + slotCarrier;
        } else {
            sim = "";
        }
        int count = this.stats.index;
        // Only runs of two or more get a line; for example, index 3 gives "\nПодряд: 3 раза".
        String countText = count > 1 ? "\nПодряд: " + count + " раза" : "";

        String infoText = typeText + "\n" + this.details.title + "\n" + phoneText + "\n" + dateText + "\nДлительность: " + durationText + sim + countText;
        host.openScreen(new ScrollingTextElement(host, "Подробно", infoText, true));
        return Unit.INSTANCE;
    }
}
