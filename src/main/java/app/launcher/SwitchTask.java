/*
 * One step of switching the default mobile data subscription through the Settings app by
 * accessibility, posted by NetSwitchService. Action 0 reads the pending DATA: command and counts
 * an attempt. It then either stops, clicks the next control it finds, or scrolls, and reposts
 * checkRunnable to look again after a short delay. Any other action only restarts the flow when a
 * command is still pending. All state lives on the service (attempts, lastEventTime, handler and
 * the static pendingCommand), so the steps must run one after another on its handler.
 */
package app.launcher;

import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.belnovio.launcher.core.NetSwitchService;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SwitchTask implements Runnable {
    /**
     * 0 runs the switching step; any other value takes the default branch.
     */
    public final int action;
    public final NetSwitchService service;

    public SwitchTask(NetSwitchService netSwitchService, int i) {
        this.action = i;
        this.service = netSwitchService;
    }

    @Override
    public final void run() {
        int i = this.action;
        NetSwitchService netSwitchService = this.service;
        switch (i) {
            case 0:
                String str = NetSwitchService.pendingCommand;
                // With no pending command the step does nothing and posts nothing.
                if (str == null) {
                    netSwitchService.getClass();
                } else if (++netSwitchService.attempts > 40 || !StringsKt.startsWith(str, "DATA:", false)) {
                    netSwitchService.restartWithDelay(false);
                } else {
                    // Parts after "DATA:": subscription id, fallback list index, entry title.
                    List parts = StringsKt.split(str, new String[]{":"}, false, 4);
                    // Example: DATA:3:1:SIM 2 gives subscription id 3, fallback index 1 and title
                    // SIM 2. A missing or non-numeric id falls through to restartWithDelay(false).
                    String str2 = (String) CollectionsKt.getOrNull(parts, 1);
                    if (str2 != null) {
                        Integer parsedSubId = StringsKt.toIntOrNull(str2);
                        if (parsedSubId != null) {
                            int intValue = parsedSubId.intValue();
                            str2 = (String) CollectionsKt.getOrNull(parts, 2);
                            Integer parsedIndex = str2 != null ? StringsKt.toIntOrNull(str2) : null;
                            // A missing or unparsable index falls back to the first list entry.
                            int intValue2 = parsedIndex != null ? parsedIndex : 0;
                            String label = (String) CollectionsKt.getOrNull(parts, 3);
                            if (label == null) {
                                label = "";
                            }
                            // The step stops with restartWithDelay(true) once the system already
                            // reports the requested subscription as the default for data.
                            if (SubscriptionManager.getDefaultDataSubscriptionId() == intValue) {
                                netSwitchService.restartWithDelay(true);
                                return;
                            }
                            AccessibilityNodeInfo rootInActiveWindow = netSwitchService.getRootInActiveWindow();
                            // Only Settings windows are inspected; any other foreground window
                            // just rechecks in 400 ms.
                            if (rootInActiveWindow != null && Intrinsics.areEqual(rootInActiveWindow.getPackageName(), "com.android.settings")) {
                                // Uptime of this step, saved as lastEventTime after a pick so the
                                // confirm wait below can time out.
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Collection findAccessibilityNodeInfosByViewId = rootInActiveWindow.findAccessibilityNodeInfosByViewId("com.android.settings:id/select_dialog_listview");
                                Intrinsics.checkNotNullExpressionValue(findAccessibilityNodeInfosByViewId, "findAccessibilityNodeInfosByViewId(...)");
                                if (!findAccessibilityNodeInfosByViewId.isEmpty()) {
                                    // The SIM picker dialog is open: pick the entry by title, else by index.
                                    List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId2 = rootInActiveWindow.findAccessibilityNodeInfosByViewId("com.android.settings:id/title");
                                    Intrinsics.checkNotNull(findAccessibilityNodeInfosByViewId2);
                                    Iterator<AccessibilityNodeInfo> it = findAccessibilityNodeInfosByViewId2.iterator();
                                    AccessibilityNodeInfo obj = null;
                                    while (it.hasNext()) {
                                        AccessibilityNodeInfo next = it.next();
                                        // An empty title turns off name matching, so only the
                                        // index is used.
                                        if (label.length() > 0) {
                                            CharSequence text = next.getText();
                                            String obj3 = null;
                                            if (text != null) {
                                                String str3 = text.toString();
                                                if (str3 != null) {
                                                    obj3 = StringsKt.trim(str3).toString();
                                                }
                                            }
                                            if (Intrinsics.areEqual(obj3, label)) {
                                                obj = next;
                                                break;
                                            }
                                        }
                                    }
                                    // No title matched, so the entry at the parsed index is used;
                                    // an index past the list end gives no node, and the flow
                                    // continues below.
                                    if (obj == null) {
                                        obj = (AccessibilityNodeInfo) CollectionsKt.getOrNull(findAccessibilityNodeInfosByViewId2, intValue2);
                                    }
                                    if (obj != null) {
                                        NetSwitchService.clickNode(obj);
                                        // A nonzero lastEventTime marks that an entry was picked;
                                        // from then on, steps look for the confirm button instead
                                        // of the picker.
                                        netSwitchService.lastEventTime = uptimeMillis;
                                        netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 700L);
                                        return;
                                    }
                                }
                                AccessibilityNodeInfo accessibilityNodeInfo2;
                                // After a pick, android:id/button1 is pressed if present; without
                                // it, the step polls every 400 ms and gives up once more than 5 s
                                // have passed since the pick. For example, a pick at 10000 ms
                                // uptime with still no button at 15001 ms leads to
                                // restartWithDelay(false).
                                if (netSwitchService.lastEventTime != 0L) {
                                    List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId3 = rootInActiveWindow.findAccessibilityNodeInfosByViewId("android:id/button1");
                                    Intrinsics.checkNotNullExpressionValue(findAccessibilityNodeInfosByViewId3, "findAccessibilityNodeInfosByViewId(...)");
                                    AccessibilityNodeInfo obj = (AccessibilityNodeInfo) CollectionsKt.firstOrNull(findAccessibilityNodeInfosByViewId3);
                                    if (obj != null) {
                                        NetSwitchService.clickNode(obj);
                                        netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 700L);
                                        return;
                                    } else if (uptimeMillis - netSwitchService.lastEventTime > 5000L) {
                                        netSwitchService.restartWithDelay(false);
                                        return;
                                    } else {
                                        netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 400L);
                                        return;
                                    }
                                } else if (NetSwitchService.findNodeByText(rootInActiveWindow, new NodeMatcher(3)) != null) {
                                    AccessibilityNodeInfo obj = NetSwitchService.findNodeByText(rootInActiveWindow, new NodeMatcher(4));
                                    accessibilityNodeInfo2 = obj;
                                    // Walks up until a clickable ancestor is found or the top is
                                    // passed.
                                    while (accessibilityNodeInfo2 != null && !accessibilityNodeInfo2.isClickable()) {
                                        accessibilityNodeInfo2 = accessibilityNodeInfo2.getParent();
                                    }
                                    if (obj != null && (accessibilityNodeInfo2 == null || NetSwitchService.findCheckable(accessibilityNodeInfo2) == null)) {
                                        NetSwitchService.clickNode(obj);
                                        netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 700L);
                                        return;
                                    }
                                } else {
                                    AccessibilityNodeInfo obj = NetSwitchService.findNodeByText(rootInActiveWindow, new NodeMatcher(5));
                                    if (obj != null) {
                                        NetSwitchService.clickNode(obj);
                                        netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 700L);
                                        return;
                                    }
                                }
                                // Nothing clickable matched, so the step scrolls forward (4096 is
                                // ACTION_SCROLL_FORWARD) and looks again in 500 ms.
                                accessibilityNodeInfo2 = NetSwitchService.findScrollable(rootInActiveWindow);
                                if (accessibilityNodeInfo2 != null) {
                                    accessibilityNodeInfo2.performAction(4096);
                                }
                                netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 500L);
                                return;
                            }
                            // Settings is not in front yet, so the step polls again.
                            netSwitchService.handler.postDelayed(netSwitchService.checkRunnable, 400L);
                            return;
                        }
                    }
                    netSwitchService.restartWithDelay(false);
                }
                return;
            default:
                // Restarts only while a command is still waiting; with none, the task does
                // nothing.
                if (NetSwitchService.pendingCommand != null) {
                    netSwitchService.restartWithDelay(false);
                }
                return;
        }
    }
}
