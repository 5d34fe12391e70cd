/*
 * Accessibility service that switches the mobile-data SIM by driving the Settings app, for phones
 * where the app may not write the setting itself. SceneRenderer.requestNetSwitch puts the command
 * ("DATA:<subId>:<index>:<title>") in pendingCommand together with matchCallback, targetName and
 * targetText; showSwitchOverlay covers the screen with showOverlay(), opens the network settings
 * and posts checkRunnable. The steps (SwitchTask with NodeMatcher) find and click the SIM page, the
 * data row and the SIM entry through the static node helpers here, reposting themselves on
 * handler, and end in restartWithDelay, which returns to the launcher and reports the outcome
 * through DeliveryNotifyTask (overlay removed, matchCallback told). instance is set while the
 * system has the service connected.
 */
package com.belnovio.launcher.core;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import app.DeliveryNotifyTask;
import app.launcher.SimSwitchCallback;
import app.launcher.SwitchTask;

import com.belnovio.launcher.MainActivity;

import kotlin.jvm.functions.Function1;

public final class NetSwitchService extends AccessibilityService {
    /** The connected service, or null while the system has it off. */
    public static NetSwitchService instance;
    /** "DATA:<subId>:<index>:<title>" while a switch runs, else null. */
    public static String pendingCommand;
    /** Told the outcome (ok, name) once the switch ends. */
    public static SimSwitchCallback matchCallback;
    /** The carrier name and "SIM n" of the SIM being switched to, shown on the overlay. */
    public static String targetName;
    public static String targetText;

    /** Steps run so far in this switch; SwitchTask gives up past 40. */
    public int attempts;
    /** Uptime of the pick in the SIM list, 0 before it. */
    public long lastEventTime;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SwitchTask checkRunnable = new SwitchTask(this, 0);
    private View overlay;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (instance == this) {
            instance = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeOverlay();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // A new Settings window is looked at shortly; the step polls by itself in between.
        if (pendingCommand != null && event != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 500L);
        }
    }

    @Override
    public void onInterrupt() {
    }

    /** Ends the switch: clears the state, returns to the launcher and reports ok. */
    public final void restartWithDelay(boolean ok) {
        String name = targetName != null ? targetName : "";
        pendingCommand = null;
        targetName = null;
        targetText = null;
        attempts = 0;
        lastEventTime = 0L;
        handler.removeCallbacksAndMessages(null);
        try {
            // No action: MainActivity comes to the front with its screens as they were.
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } catch (Exception e) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
        handler.postDelayed(new DeliveryNotifyTask(this, ok, name), 300L);
    }

    /** Covers the screen with the "switching" notice while Settings is driven underneath. */
    public final void showOverlay() {
        if (overlay != null) {
            return;
        }
        TextView view = new TextView(this);
        String target = targetText != null ? targetText : "";
        if (targetName != null && targetName.length() > 0) {
            target = target.length() > 0 ? target + " (" + targetName + ")" : targetName;
        }
        view.setText(target.length() > 0 ? "Переключение интернета…\n" + target : "Переключение интернета…");
        view.setTextColor(Color.WHITE);
        view.setTextSize(22f);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE);
        try {
            getSystemService(WindowManager.class).addView(view, lp);
            overlay = view;
        } catch (Exception ignored) {
        }
    }

    public final void removeOverlay() {
        View view = overlay;
        overlay = null;
        if (view != null) {
            try {
                getSystemService(WindowManager.class).removeView(view);
            } catch (Exception ignored) {
            }
        }
    }

    /** Clicks the node, or its nearest clickable ancestor. */
    public static void clickNode(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo target = node;
        while (target != null && !target.isClickable()) {
            target = target.getParent();
        }
        (target != null ? target : node).performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /** The first node, depth first, that matcher accepts (it returns a Boolean). */
    public static AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo root, Function1 matcher) {
        if (root == null) {
            return null;
        }
        if (Boolean.TRUE.equals(matcher.invoke(root))) {
            return root;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNodeByText(root.getChild(i), matcher);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node itself or its first descendant that is checkable (a switch or check box). */
    public static AccessibilityNodeInfo findCheckable(AccessibilityNodeInfo node) {
        return findNodeByText(node, (Function1<AccessibilityNodeInfo, Boolean>) AccessibilityNodeInfo::isCheckable);
    }

    /** The first scrollable node, depth first. */
    public static AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        return findNodeByText(node, (Function1<AccessibilityNodeInfo, Boolean>) AccessibilityNodeInfo::isScrollable);
    }
}
