/*
 * Opens a SIM chooser for calls (mode 0), SMS (mode 1) or mobile data (any other mode), passing
 * the caller's callback on to the chosen handler. For data, the choice is offered in-app only when
 * NetSwitchService is running or WRITE_SECURE_SETTINGS is granted. Otherwise it opens the system
 * SIM settings with a hint.
 */
package app.actions;

import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.calls.SortComparator;
import app.launcher.AppPrefs;
import app.launcher.KioskManager;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.NetSwitchService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SimPickerAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList<String> simList;
    public final kotlin.jvm.functions.Function0 callback;

    public SimPickerAction(MainActivity mainActivity, ArrayList<String> arrayList, kotlin.jvm.functions.Function0 task, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.simList = arrayList;
        this.callback = task;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                // The stored preference is shifted by one to get the dialog position, so a stored
                // 0 highlights the second entry of simList.
                int selected = AppPrefs.getSimCalls() + 1;
                SimDefaultSetter setter = new SimDefaultSetter(callback, 1);
                TelephonyMediaUtils.showOptionDialog(activity, "С какой SIM звонить", simList, selected, setter);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                int selected = AppPrefs.getSimSms() + 1;
                // The SMS chooser builds its setter with mode 0, while the calls chooser uses mode
                // 1.
                SimDefaultSetter setter = new SimDefaultSetter(callback, 0);
                TelephonyMediaUtils.showOptionDialog(activity, "С какой SIM отправлять SMS", simList, selected, setter);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                MainActivity host = activity;
                ArrayList<String> sims = simList;
                kotlin.jvm.functions.Function0 done = callback;
                if (NetSwitchService.instance != null
                        || host.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == 0) {
                    int defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
                    List subscriptions = kotlin.collections.EmptyList.INSTANCE;
                    try {
                        SubscriptionManager subscriptionManager = host.getSystemService(SubscriptionManager.class);
                        List<SubscriptionInfo> active;
                        if (subscriptionManager != null) {
                            active = subscriptionManager.getActiveSubscriptionInfoList();
                        } else {
                            active = null;
                        }
                        // The list searched below is what CollectionsKt.sortedWith returns for the active
                        // subscriptions and SortComparator(2). Its order must match the order of
                        // the names in sims, or the wrong entry gets highlighted.
                        subscriptions = kotlin.collections.CollectionsKt.sortedWith(active == null ? subscriptions : active, new SortComparator(2));
                    } catch (Exception e) {
                        // без доступа к списку SIM остаётся пустой список
                    }
                    // позиция SIM, через которую сейчас идёт интернет
                    Iterator iterator = subscriptions.iterator();
                    // Finds the position of the current data subscription; for example, with
                    // subscription ids [3, 5] and default data id 5, the index becomes 1.
                    int index = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        if (((SubscriptionInfo) iterator.next()).getSubscriptionId() == defaultDataSubscriptionId) {
                            break;
                        }
                        index++;
                    }
                    // When no subscription matches, the index is -1 and is clamped to 0, so the
                    // first SIM is highlighted.
                    TelephonyMediaUtils.showOptionDialog(host, "SIM для интернета", sims, index < 0 ? 0 : index,
                            new SimSwitchHandler(host, done, 0));
                } else {
                    List intents = kotlin.collections.CollectionsKt.listOf(new Intent[]{new Intent("android.settings.WIRELESS_SETTINGS"),
                            new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS")});
                    // Wireless settings are tried first, then the all-SIM-profiles page. The loop
                    // stops at the first one that starts and shows a five-second navigation hint.
                    for (Object intent : intents) {
                        if (KioskManager.startActivityOrFallback(host, (Intent) intent)) {
                            MainActivity.showToast(host,
                                    "«SIM-карты» → «Мобильный Интернет» → нужная SIM, затем «Назад»",
                                    5000L, 4);
                            return kotlin.Unit.INSTANCE;
                        }
                    }
                    // Shown only when neither settings page could be opened.
                    MainActivity.showToast(host, "Настройки SIM недоступны", 0L, 6);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
