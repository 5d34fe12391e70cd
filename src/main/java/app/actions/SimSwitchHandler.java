/*
 * Kind 0 is the entry point. It looks up the active SIM subscriptions, checks that the chosen one
 * can be switched to, and hands it to SceneRenderer.requestNetSwitch. Every early exit goes
 * through a second instance of kind 1, which toasts the reason and runs the shared callback. The
 * same instance is also passed on, so later failures are reported the same way.
 */
package app.actions;

import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.calls.SortComparator;
import app.launcher.AppController;
import app.launcher.SceneRenderer;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.NetSwitchService;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

// Kind 0 switches mobile data to the SIM at the given index; kind 1 shows a
// message and runs the callback.
public final class SimSwitchHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final Function0 callback;

    public SimSwitchHandler(MainActivity activity, Function0 callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object it) {
        switch (kind) {
            case 0:
                final int slot = (int) it;
                MainActivity host = activity;
                MainActivity.showToast(host, "Переключение SIM…", 15000L, 4);
                SimSwitchHandler fail = new SimSwitchHandler(host, callback, 1);
                List subs = CollectionsKt.emptyList();
                // Any exception from the subscription lookup, such as a missing permission, leaves
                // the list empty, so the slot lookup below finds nothing.
                try {
                    SubscriptionManager manager = host.getSystemService(SubscriptionManager.class);
                    List<SubscriptionInfo> active = manager != null ? manager.getActiveSubscriptionInfoList() : null;
                    // The list is sorted with SortComparator kind 2, so slot indexes refer to that
                    // order and not to the order the system returns.
                    subs = CollectionsKt.sortedWith(active == null ? subs : active, new SortComparator(2));
                } catch (Exception e) {
                    // without access the list stays empty
                }
                // getOrNull gives null for an index outside the list, including a negative one,
                // and that case is reported as a missing SIM.
                SubscriptionInfo target = (SubscriptionInfo) CollectionsKt.getOrNull(subs, slot);
                if (target == null) {
                    fail.invoke("Нет такой SIM");
                } else if (SubscriptionManager.getDefaultDataSubscriptionId() == target.getSubscriptionId()) {
                    fail.invoke("Уже выбрана");
                } else {
                    NetSwitchService service = NetSwitchService.instance;
                    if (!AppController.hasAccess(host)) {
                        fail.invoke("Нет доступа к специальным возможностям");
                    } else {
                        // The label falls back from the carrier name to the display name and then
                        // to an empty string, and it is trimmed.
                        CharSequence carrierName = target.getCarrierName();
                        if (carrierName == null) {
                            carrierName = target.getDisplayName();
                            if (carrierName == null) carrierName = "";
                        }
                        String carrier = StringsKt.trim(carrierName.toString()).toString();
                        SceneRenderer.requestNetSwitch(SystemClock.uptimeMillis(), host, fail, target, slot, carrier);
                    }
                }
                return Unit.INSTANCE;
            default:
                String msg = (String) it;
                MainActivity.showToast(activity, msg, 2500L, 4);
                callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
