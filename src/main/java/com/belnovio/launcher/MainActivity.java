/*
 * Runs the launcher's entire interface as one activity that keeps a stack of BaseKeyHandler
 * screens, with the LockScreen from getIdleScreen at the bottom and the top screen drawn by a
 * single CallScreenView. Hardware keys pass through onKeyDown, onKeyLongPress and onKeyUp, are
 * mapped through KeyMap, and end in handleKey. handleKey either applies the lock and
 * emergency-number rules or forwards the key to the top screen's onKey. Intents from onCreate and
 * onNewIntent go through handleIntent, which opens alarm, call, media, dialer or SMS screens.
 * Screens are added with openScreen and removed with popScreen, popToScreen or resetToIdle, which
 * call the onHide, onResume and onClose hooks and then refreshView, while timed work is posted on
 * one main-looper handler.
 */
package com.belnovio.launcher;

import app.ActivityTransitions;
import app.CodeInputCallback;
import app.ContextTask;
import app.DisplayStateListener;
import app.FragmentPopTask;
import app.KeyEventListener;
import app.VolumeOverlay;
import app.MainActivityTask;
import app.MainMenuActions;
import app.ResultTask;
import app.Strings;
import app.SystemEventReceiver;
import app.TaskRunnable;
import app.WindowInsetsListener;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import app.launcher.AppController;
import app.launcher.AppStore;
import app.launcher.BaseKeyHandler;
import app.launcher.CallScreenView;
import app.launcher.DeferredAction;
import app.launcher.DelayedRunner;
import app.launcher.Diagnostics;
import app.launcher.KeyCode;
import app.launcher.KeyMap;
import app.launcher.KioskManager;
import app.launcher.LauncherView;
import app.launcher.TextMetrics;
import app.launcher.MediaTrack;
import app.launcher.PlaybackManager;
import app.launcher.AppPrefs;
import app.launcher.RingerProfiles;
import app.launcher.ReportManager;
import app.launcher.SceneRenderer;
import app.launcher.ThemePalette;
import app.launcher.TimedLabel;
import app.launcher.TonePlayer;
import app.launcher.Torch;
import app.launcher.UpdateInfo;

import app.actions.AlarmScreen;
import app.actions.CallScreen;
import app.actions.ConfirmDialog;
import app.actions.DialerSearchPage;
import app.actions.HelpMenu;
import app.actions.InboxMessageDialog;
import app.actions.LicenseScreen;
import app.actions.LockScreen;
import app.actions.MusicPlayerPage;
import app.actions.PinInputPanel;
import app.actions.PinLockScreen;
import app.actions.SetupStepScreen;
import app.actions.SmsComposer;
import app.actions.TelephonyMediaUtils;
import app.actions.UpdateScreen;
import app.actions.UpdateSnoozeDialog;
import app.actions.VideoPlayer;

import app.calls.CallHelper;
import app.calls.CallRecorder;

import com.belnovio.launcher.core.NetSwitchService;
import com.belnovio.launcher.core.UpdatePollReceiver;
import com.belnovio.launcher.demo.R;

import format.PhoneUtilsKt;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

public final class MainActivity extends Activity {
    public static final int DEFAULT_MODE;
    /**
     * Package name to launch when the user backs out past backStackBase; set only from the
     * OPEN_MEDIA intent's back_to extra and cleared by launchBackTarget, resetToIdle and
     * minimizeCall.
     */
    public String backTarget;
    /**
     * Stack size recorded right after the OPEN_MEDIA reset; screens at or above this index belong
     * to that media flow, so popScreen hands control back to backTarget and isLockedScreen leaves
     * them unlocked.
     */
    public int backStackBase;
    /**
     * Content of the volume or profile overlay; replaced by each showVolumeOverlay call, which
     * also restarts hintRunnable 1600 ms later.
     */
    public VolumeOverlay volumeOverlay;
    public CallScreenView view;
    /**
     * Single LockScreen created in onCreate; it is pushed as the bottom of screenStack and pushed
     * again by resetToHome, so the same object survives full stack resets.
     */
    public LockScreen idle;
    /**
     * Non-null while a toast is visible, which makes onKeyDown spend the first key press on
     * closing it. toastCallback runs only when dismissToast gets runCallback true, and showToast
     * always clears it.
     */
    public String toastText;
    public Function0 toastCallback;
    /**
     * Mapped key whose down event was tracked for a long press; onKeyUp delivers its short press
     * only while this still matches and keyLongPressed is false.
     */
    public KeyCode lastKey;
    public boolean keyLongPressed;
    /**
     * Set in onPause to whether the screen was on at that moment and reset to false in onResume;
     * onScreenOff treats true as a reason to wake the screen back, while checkCallStatus and
     * showCoverOverlay act only when it is false.
     */
    public boolean screenInteractive;
    public boolean setupPending;
    /**
     * Elapsed-realtime stamp of the last handled screen-off, giving onScreenOff its 2-second
     * debounce.
     */
    public long lastScreenOffMillis;
    /**
     * lastPollMillis and lastSyncMillis throttle background ContextTask threads started from
     * onResume to once per 30 minutes and once per 15 minutes, both measured on the
     * elapsed-realtime clock.
     */
    public long lastPollMillis;
    public long lastSyncMillis;
    /**
     * Lets the background task started by checkLicenseScreen run at most once per activity
     * instance.
     */
    public boolean licenseCheckStarted;
    /**
     * True only while handleIntent processes OPEN_MEDIA; setViewLevel skips its transition
     * animation during that time.
     */
    public boolean handlingIntent;
    /**
     * Every delayed task in this class is posted on this main-looper handler, so it runs on the UI
     * thread, in order with key and lifecycle callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Screen stack whose last element is the visible, key-receiving screen. The pop methods never
     * remove the last element, and currentScreen assumes the stack is not empty.
     */
    public final ArrayList<BaseKeyHandler> screenStack = new ArrayList<>();
    /**
     * Posted by showToast with the toast's duration and cancelled by dismissToast, so at most one
     * hide is pending at a time.
     */
    public final MainActivityTask toastHider = new MainActivityTask(this, 1);
    /**
     * Key codes whose down event only closed a toast; their repeats are swallowed in onKeyDown,
     * and the matching up is swallowed once in onKeyUp, which removes the code.
     */
    public final HashSet<Integer> heldKeys = new HashSet<>();
    /**
     * Restamped by dispatchKeyEvent for every key event and by onResume; onScreenOff compares it
     * with the screen-off timeout to tell whether the screen went off right after use.
     */
    public long lastKeyMillis = SystemClock.elapsedRealtime();
    public final SystemEventReceiver screenOffReceiver = new SystemEventReceiver(this, 0);
    public final DisplayStateListener displayListener = new DisplayStateListener(this);
    public final SystemEventReceiver userUnlockedReceiver = new SystemEventReceiver(this, 2);
    public final SystemEventReceiver usbReceiver = new SystemEventReceiver(this, 3);
    public final SystemEventReceiver shutdownReceiver = new SystemEventReceiver(this, 1);
    /**
     * Restarted by scheduleIdleTimeout after each key or screen change, and posted only when the
     * autolock preference is positive.
     */
    public final MainActivityTask idleTimeoutRunnable = new MainActivityTask(this, 2);
    /**
     * Day numbers (currentTimeMillis / 86400000) on which the trial and full-license countdown
     * toasts were last shown; -1 means never, and comparing with today limits each toast to once
     * per UTC day.
     */
    public long lastDemoDay = -1L;
    public long lastFullDay = -1L;
    /**
     * stateListener and callStateListener are added to the DelayedRunner and CallHelper listener
     * lists in onCreate and removed in onDestroy, so they live exactly as long as the activity.
     */
    public final MainMenuActions stateListener = new MainMenuActions(this, 0);
    public final MainMenuActions callStateListener = new MainMenuActions(this, 1);
    public final MainActivityTask retryRunnable = new MainActivityTask(this, 3);
    public final MainActivityTask hintRunnable = new MainActivityTask(this, 4);
    public final MainActivityTask startupRunnable = new MainActivityTask(this, 5);

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Handles a screen-off event. A call within 2000 ms of the previous handled one is ignored, so
     * events at 10 000 and 11 500 ms run only once. Open inbox dialogs are closed and inbox
     * display snoozed. The screen is then either woken back, or, when lock_screen_off (default
     * true) or a configured PIN applies and no call exists, TelephonyMediaUtils.keypadLocked is set
     * and the stack reset so the next key goes through the lock rules.
     */
    public static final void onScreenOff(MainActivity activity) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - activity.lastScreenOffMillis >= 2000L) {
            activity.lastScreenOffMillis = elapsedRealtime;
            ArrayList<BaseKeyHandler> stack = activity.screenStack;
            boolean hasInbox = false;
            for (BaseKeyHandler screen : stack) {
                if (screen instanceof InboxMessageDialog) {
                    hasInbox = true;
                    break;
                }
            }
            if (hasInbox) {
                // Stores a wall-clock deadline one hour ahead under inbox_snooze before the
                // dialogs are closed.
                long snoozeUntil = System.currentTimeMillis() + 3600000L;
                AppPrefs.getPrefs().edit().putLong("inbox_snooze", snoozeUntil).apply();
                // The dialogs are collected first and removed afterwards because removeScreen
                // changes screenStack, which would break iteration over it.
                ArrayList<InboxMessageDialog> dialogs = new ArrayList<>();
                for (BaseKeyHandler screen : stack) {
                    if (screen instanceof InboxMessageDialog) {
                        dialogs.add((InboxMessageDialog) screen);
                    }
                }
                for (InboxMessageDialog dialog : dialogs) {
                    activity.removeScreen(dialog);
                }
            }
            activity.currentScreen();
            boolean noCalls = CallHelper.ringingCalls.isEmpty();
            // Falls back to 30 000 ms when the system setting is missing or cannot be read.
            int timeout = 30000;
            try {
                timeout = Settings.System.getInt(activity.getContentResolver(), "screen_off_timeout", 30000);
            } catch (Exception e) {
                // ignored
            }
            // Time since the last key. With a 30 000 ms timeout the threshold is 30000 * 3 / 4 =
            // 22 500 ms: a key pressed 10 s before screen-off wakes it back, one pressed 25 s
            // before does not, unless screenInteractive was set. A call or a set keypad-lock flag
            // always prevents the wake.
            long idleMillis = SystemClock.elapsedRealtime() - activity.lastKeyMillis;
            // The screen went off on its own shortly after use: turn it back on.
            boolean wakeBack = noCalls && !TelephonyMediaUtils.keypadLocked
                    && (idleMillis < timeout * 3 / 4 || activity.screenInteractive);
            if (wakeBack) {
                try {
                    // A timed wake lock of 1500 ms is taken with the flags shown. Any failure is
                    // ignored, and the stack is reset and lastKeyMillis restamped either way.
                    activity.getSystemService(PowerManager.class).newWakeLock(805306378, "belnovio:wake").acquire(1500L);
                } catch (Exception e) {
                    // ignored
                }
                activity.resetToIdle();
                activity.scheduleWindowRefresh();
                activity.lastKeyMillis = SystemClock.elapsedRealtime();
            } else {
                if (wakeBack) {
                    activity.resetToIdle();
                    activity.scheduleWindowRefresh();
                    activity.setupPending = !AppPrefs.isKioskInstall();
                }
                // Locks on screen-off unless a call exists: lock_screen_off defaults to true, and
                // a configured PIN (pin_on plus a stored pin_hash) forces the lock whatever that
                // preference says.
                if ((AppPrefs.getBoolean2("lock_screen_off", true)
                        || AppPrefs.getPrefs().getBoolean("pin_on", false) && AppPrefs.getPrefs().contains("pin_hash"))
                        && noCalls) {
                    TelephonyMediaUtils.keypadLocked = true;
                    // unlockKeyMillis is zeroed so an earlier soft-key press cannot pair with a
                    // later * to unlock; handleKey needs both presses within 2500 ms.
                    TelephonyMediaUtils.unlockKeyMillis = 0L;
                    activity.resetToIdle();
                }
            }
        }
    }

    /**
     * True for a plain app-drawer launch: MAIN action with the LAUNCHER category, but without HOME
     * and without the game extra. A null intent gives false. Used to finish kiosk setup when the
     * launcher icon itself is opened.
     */
    public static boolean isLauncherIntent(Intent intent) {
        return intent != null && "android.intent.action.MAIN".equals(intent.getAction())
                && intent.hasCategory("android.intent.category.LAUNCHER")
                && !intent.hasCategory("android.intent.category.HOME") && !intent.hasExtra("game");
    }

    // Bit 2 of the mask selects the default duration instead of durationMillis.
    public static void showToast(MainActivity activity, String text, long durationMillis, int mask) {
        // Mask 4 keeps durationMillis because 4 & 2 == 0; mask 6 uses 1600 ms, as in the
        // alarm-snooze toast that passes 0. Any earlier toast is dismissed with its callback run,
        // the new toast never carries a callback, and the hide task is posted before the redraw.
        long delay = (mask & 2) != 0 ? 1600L : durationMillis;
        activity.dismissToast(true);
        activity.toastText = text;
        activity.toastCallback = null;
        activity.handler.postDelayed(activity.toastHider, delay);
        activity.refreshView();
    }

    public static void applyTheme(MainActivity activity) {
        // Does nothing unless the resolved palette index differs from the applied one. On a change
        // it applies the palette, gives the view a new TextMetrics holding the same two values and
        // relays it out, then reapplies fullscreen because the system bar colours come from
        // ThemePalette.backgroundColor.
        int index = ThemePalette.resolveThemeMode();
        if (index != ThemePalette.selectedIndex) {
            ThemePalette.selectTheme(index);
            CallScreenView view = activity.getView();
            TextMetrics state = view.metrics;
            int first = state.width;
            int second = state.height;
            view.metrics = new TextMetrics(first, second);
            view.rebuildBuffers();
            view.invalidate();
            activity.applyFullscreen();
            activity.refreshView();
        }
    }

    public final void removeScreen(BaseKeyHandler s) {
        // Removing the top screen goes through popScreen so resume, animation and back-target
        // handling run. A lower screen is taken out without that, only while more than one screen
        // exists, and gets onClose only if it really was in the stack; an unknown screen is
        // ignored.
        if (s == currentScreen()) {
            popScreen();
        } else {
            ArrayList<BaseKeyHandler> stack = this.screenStack;
            if (stack.size() > 1 && stack.remove(s)) {
                s.onClose();
            }
        }
    }

    public final void replaceTopScreen(BaseKeyHandler s) {
        // Swaps the top screen with a forward animation: the old top is removed, never the last
        // remaining screen, and gets onClose, then the new screen is pushed and resumed. The screen
        // left beneath gets no onHide call here.
        ArrayList<BaseKeyHandler> stack = this.screenStack;
        if (stack.size() > 1) {
            stack.remove(stack.size() - 1).onClose();
        }
        stack.add(s);
        s.onResume();
        setViewLevel(1);
        refreshView();
    }

    public final void scheduleIdleTimeout() {
        // Restarts the autolock countdown. The preference is in seconds, so 30 gives a 30 000 ms
        // delay, while 0 or less only cancels any pending timeout.
        Handler handler = this.handler;
        MainActivityTask timeout = this.idleTimeoutRunnable;
        handler.removeCallbacks(timeout);
        int autolock = AppPrefs.getAutolock();
        if (autolock > 0) {
            handler.postDelayed(timeout, autolock * 1000L);
        }
    }

    public final void showCallScreen() {
        // CallHelper.enabled is cleared because the call is no longer minimized, which stops
        // checkCallStatus polling; its pending retry is removed too. An existing CallScreen
        // anywhere in the stack is reused by popping down to it, so this path never stacks two
        // call screens.
        CallHelper.enabled = false;
        handler.removeCallbacks(retryRunnable);
        BaseKeyHandler existing = null;
        for (BaseKeyHandler screen : screenStack) {
            if (screen instanceof CallScreen) {
                existing = screen;
                break;
            }
        }
        if (existing == null) {
            openScreen(new CallScreen(this));
        } else {
            popToScreen(existing);
        }
    }

    public final void showVolumeOverlay(int level, int max, String label, String message) {
        // The overlay content changes at once, and the 1600 ms hintRunnable countdown restarts on
        // every call, so repeated presses keep pushing it back.
        volumeOverlay = new VolumeOverlay(level, max, label, message);
        Handler handler = this.handler;
        MainActivityTask hint = hintRunnable;
        handler.removeCallbacks(hint);
        handler.postDelayed(hint, 1600L);
        refreshView();
    }

    public final BaseKeyHandler currentScreen() {
        // Last element of screenStack; callers rely on the stack being non-empty, which the pop
        // methods keep by never removing the bottom screen.
        return (BaseKeyHandler) CollectionsKt.last(screenStack);
    }

    public final void resetToHome() {
        // Unlike resetToIdle, this removes every screen including the idle one, calling onClose on
        // each, then pushes the same idle instance back. Setup completion is checked before
        // deciding whether a SetupStepScreen is still needed, so a setup that has just completed
        // does not reopen it.
        ArrayList<BaseKeyHandler> stack;
        while (true) {
            stack = this.screenStack;
            if (stack.isEmpty()) {
                break;
            }
            stack.remove(stack.size() - 1).onClose();
        }
        stack.add(getIdleScreen());
        checkSetupComplete();
        if (!AppPrefs.getBoolean2("setup_done", false)) {
            openScreen(new SetupStepScreen(this));
        }
        currentScreen().onResume();
        refreshView();
    }

    public final void setViewLevel(int mode) {
        // mode is 1 for forward transitions from openScreen and replaceTopScreen and -1 for
        // backward ones. Skipped while handlingIntent is set, before the view exists, or with
        // animations off; otherwise it records the direction and start time and invalidates so the
        // view animates.
        if (!handlingIntent && view != null) {
            CallScreenView v = getView();
            if (AppPrefs.isAnimationsOn()) {
                v.animActive = mode;
                v.animStartTime = SystemClock.uptimeMillis();
                v.invalidate();
            }
        }
    }

    public final void checkSetupComplete() {
        // Kiosk installs run finishSetup first. Setup counts as complete only with device owner,
        // both the dialer and SMS roles and no missing permissions; then permissions are granted,
        // kiosk enabled if off, setup_done stored, and every SetupStepScreen removed, collected
        // first because removeScreen edits the stack.
        if (AppPrefs.isKioskInstall()) {
            KioskManager.finishSetup(this);
        }
        if (KioskManager.isDeviceOwner(this) && KioskManager.isDialerRoleHeld(this) && KioskManager.isSmsRoleHeld(this)
                && KioskManager.getMissingPermissions(this).isEmpty()) {
            KioskManager.grantRequiredPermissions(this);
            if (!AppPrefs.isKiosk()) {
                KioskManager.enableKiosk(this);
            }
            AppPrefs.putBoolean("setup_done", true);
            ArrayList<SetupStepScreen> setupScreens = new ArrayList<>();
            for (BaseKeyHandler screen : screenStack) {
                if (screen instanceof SetupStepScreen) {
                    setupScreens.add((SetupStepScreen) screen);
                }
            }
            for (SetupStepScreen screen : setupScreens) {
                removeScreen(screen);
            }
            refreshView();
        }
    }

    public final void checkCallStatus() {
        // Polls a minimized call and runs only while CallHelper.enabled is set by minimizeCall.
        // The retry is removed first, so at most one is pending. When no call remains, the flag is
        // cleared, the cover overlay shown and, if recording was on, a 2500 ms toast appears.
        // While a call lasts and screenInteractive is false, it checks again every 1000 ms.
        Handler handler = this.handler;
        MainActivityTask retry = retryRunnable;
        handler.removeCallbacks(retry);
        if (!CallHelper.enabled) {
            return;
        }
        if (!CallHelper.hasActiveCalls(this)) {
            CallHelper.enabled = false;
            showCoverOverlay();
            if (CallRecorder.recordingEnabled) {
                showToast(this, "Разговор окончен\nЗапись сохранена", 2500L, 4);
            }
            refreshView();
            return;
        }
        refreshView();
        if (!screenInteractive) {
            handler.postDelayed(retry, 1000L);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Stamped before normal dispatch for every key event, including ups, repeats and keys that
        // a screen later ignores.
        lastKeyMillis = SystemClock.elapsedRealtime();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // In kiosk mode all touch input is consumed here, so the interface responds to keys only.
        if (AppPrefs.isKiosk()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void scheduleWindowRefresh() {
        // Posts a new task instance on each call, so several calls within 400 ms each run it once.
        handler.postDelayed(new MainActivityTask(this, 0), 400L);
    }

    public final void showCoverOverlay() {
        // Acts only when screenInteractive is false and overlay permission is granted. The overlay
        // view is created once and kept in SceneRenderer.storage, and each call cancels and
        // reposts the 5000 ms remover, so the cover stays 5 s after the last call. If addView
        // fails, storage stays null and no remover is posted, so the next call tries again.
        if (!screenInteractive && Settings.canDrawOverlays(this)) {
            Handler handler = this.handler;
            app.launcher.TaskRunnable remover = SceneRenderer.lruPool;
            handler.removeCallbacks(remover);
            if (SceneRenderer.storage == null) {
                LauncherView overlay = new LauncherView(this);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, 2038, 792, -1);
                params.layoutInDisplayCutoutMode = 3;
                params.windowAnimations = 0;
                params.setTitle("BelnovioCover");
                try {
                    getSystemService(WindowManager.class).addView(overlay, params);
                    SceneRenderer.storage = overlay;
                } catch (Exception e) {
                    return;
                }
            }
            handler.postDelayed(remover, 5000L);
        }
    }

    public final void checkPollUpdate() {
        try {
            // Reads an update notice stored under poll_code, poll_name and poll_notes; a code of 0
            // or less means there is none.
            int pollCode = AppPrefs.getPrefs().getInt("poll_code", 0);
            UpdateInfo pending = null;
            UpdateInfo stored;
            if (pollCode > 0) {
                String name = AppPrefs.getPrefs().getString("poll_name", "");
                String notes = AppPrefs.getPrefs().getString("poll_notes", "");
                stored = new UpdateInfo(pollCode, name == null ? "" : name, notes != null ? notes : "");
            } else {
                stored = null;
            }
            if (stored != null) {
                long code = stored.versionCode;
                Context context = App.instance;
                // A stale notice is dropped: a stored 42 with installed version 42 or higher
                // clears all three keys. With 41 installed it becomes pending unless the
                // wall-clock time is still before poll_snooze.
                if (code <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode()) {
                    SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                    editor.remove("poll_code").remove("poll_name").remove("poll_notes");
                    editor.apply();
                } else if (System.currentTimeMillis() >= AppPrefs.getPrefs().getLong("poll_snooze", 0L)) {
                    pending = stored;
                }
            }
            if (pending == null) {
                return;
            }
            BaseKeyHandler top = currentScreen();
            // The dialog is not opened over update, license or confirm dialogs or during a call,
            // so it never stacks on another prompt.
            if (!(top instanceof UpdateSnoozeDialog) && !(top instanceof UpdateScreen) && !(top instanceof LicenseScreen)
                    && !(top instanceof ConfirmDialog) && !CallHelper.hasActiveCalls(this)) {
                String versionName = pending.versionName;
                String title = "Версия ".concat(versionName);
                String current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                String notes = pending.notes;
                // Blank notes fall back to a generic text, and an unknown installed version name
                // shows as ?.
                openScreen(new UpdateSnoozeDialog(this, title,
                        "Доступно обновление " + versionName + "\nСейчас: " + (current == null ? "?" : current) + "\n\n"
                        + String.valueOf(StringsKt.isBlank(notes) ? "Исправления и улучшения." : notes), true));
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void handleKey(KeyCode key, boolean isLongPress) {
        // Central key dispatcher for short presses (isLongPress false) and for repeats or long
        // presses. A short CALL while a call is minimized returns to the CallScreen, except on the
        // dialer page where CALL belongs to the dialer. Keys on a locked screen never reach that
        // screen: they go through the media, PIN, two-step unlock and emergency-number rules
        // below. Every other key goes to the top screen's onKey.
        BaseKeyHandler screen = currentScreen();
        if (key == KeyCode.CALL && !isLongPress && CallHelper.enabled && !(screen instanceof DialerSearchPage)
                && CallHelper.hasActiveCalls(this)) {
            showCallScreen();
            return;
        }
        if (isLockedScreen(screen)) {
            // A key on a locked screen first drops back to the idle screen, unless it is already
            // there or on setup, so the lock screen is what responds.
            if (screen != getIdleScreen() && !(screen instanceof SetupStepScreen)) {
                resetToIdle();
            }
            if (!isLongPress) {
                if (ReportManager.isReportingEnabled()) {
                    // Counts short presses in 30-second windows that start at lastSentMillis. For
                    // example, if the 8th press comes within one window, one lock report is saved,
                    // and firstSeenMillis limits that report to once per 86 400 000 ms. A press
                    // more than 30 s after the window start resets the count to 1.
                    long pressTime = System.currentTimeMillis();
                    if (pressTime - Diagnostics.lastSentMillis > 30000L) {
                        Diagnostics.lastSentMillis = pressTime;
                        Diagnostics.sentCount = 0;
                    }
                    Diagnostics.sentCount++;
                    Diagnostics.incrementStat("locked_presses");
                    if (Diagnostics.sentCount == 8 && pressTime - Diagnostics.firstSeenMillis > 86400000L) {
                        Diagnostics.firstSeenMillis = pressTime;
                        ReportManager.saveReport(this, "lock",
                                "8 нажатий за 30 с при заблокированной клавиатуре без разблокировки",
                                Diagnostics.buildSummary(this));
                    }
                }
            }
            LockScreen idleScreen = getIdleScreen();
            long now = System.currentTimeMillis();
            MediaTrack track = PlaybackManager.currentTrack();
            boolean pinOn = AppPrefs.getPrefs().getBoolean("pin_on", false);
            // With a PIN only LEFT/RIGHT while playing control media; without one also D5.
            boolean mediaKey = pinOn && AppPrefs.getPrefs().contains("pin_hash")
                    ? (key == KeyCode.LEFT || key == KeyCode.RIGHT) && PlaybackManager.playing
                    : key == KeyCode.LEFT || key == KeyCode.RIGHT || key == KeyCode.D5;
            MainActivity host = idleScreen.host;
            if (track != null && mediaKey) {
                // Ordinal 5 goes to previous and ordinal 6 to next, and any other allowed media
                // key toggles playback. The toast then shows the track that is now current, or the
                // one seen before the action if there is none.
                int ordinal = key.ordinal();
                if (ordinal != 5) {
                    if (ordinal != 6) {
                        PlaybackManager.togglePlayback(host);
                    } else {
                        PlaybackManager.playNext(true);
                    }
                } else {
                    PlaybackManager.playPrevious();
                }
                MediaTrack current = PlaybackManager.currentTrack();
                MediaTrack shown = current != null ? current : track;
                showToast(host, (PlaybackManager.playing ? "Играет: " : "Пауза: ").concat(shown.title), 1400L, 4);
                idleScreen.refresh();
            } else {
                boolean pinSet = AppPrefs.getPrefs().getBoolean("pin_on", false);
                if (pinSet && AppPrefs.getPrefs().contains("pin_hash")) {
                    // PIN mode: soft-left or OK opens an empty PIN entry, and a digit opens it
                    // with that digit already typed so the first key is not lost; any other key
                    // shows a hint.
                    if (key != KeyCode.SOFT_L && key != KeyCode.OK) {
                        if (key.isDigit()) {
                            host.openScreen(new PinLockScreen(host, String.valueOf(key.toChar())));
                        } else {
                            showToast(host, "Нажмите «Разблок.» и введите PIN", 1500L, 4);
                        }
                    } else {
                        host.openScreen(new PinLockScreen(host, ""));
                    }
                    idleScreen.refresh();
                } else {
                    // Without a PIN, unlocking needs two keys within 2500 ms in either order. OK
                    // at t stores unlockKeyMillis = t, and * at t+1000 then unlocks. * at t
                    // stores idleScreen.lastUpdate = t, and OK at t+2000 then unlocks, while OK at
                    // t+3000 starts a new attempt instead.
                    if (key != KeyCode.SOFT_L && key != KeyCode.SOFT_R && key != KeyCode.OK) {
                        if (key == KeyCode.STAR && now - TelephonyMediaUtils.unlockKeyMillis < 2500L) {
                            LockScreen.unlock(idleScreen);
                        } else if (key == KeyCode.STAR) {
                            idleScreen.lastUpdate = now;
                            showToast(host, "Теперь нажмите «Разблок.»", 1500L, 4);
                        } else {
                            boolean digit = key.isDigit();
                            Set<?> emergencyNumbers = LockScreen.emergencyNumbers;
                            StringBuilder typed = idleScreen.textBuilder;
                            // Digits go into a rolling buffer of the last three typed, so typing
                            // 9, 1, 1, 2 leaves 112. When the buffer matches an entry in
                            // emergencyNumbers, the toast invites a call; otherwise it repeats the
                            // unlock instructions.
                            if (digit) {
                                typed.append(key.toChar());
                                if (typed.length() > 3) {
                                    typed.deleteCharAt(0);
                                }
                                if (emergencyNumbers.contains(typed.toString())) {
                                    showToast(host, typed + "\nНажмите вызов", 2500L, 4);
                                } else {
                                    showToast(host, "Нажмите «Разблок.», затем *", 1500L, 4);
                                }
                            } else if (key == KeyCode.CALL && emergencyNumbers.contains(typed.toString())) {
                                String number = typed.toString();
                                TelephonyMediaUtils.checkCallPermission(host, number);
                                typed.setLength(0);
                            } else {
                                showToast(host, "Нажмите «Разблок.», затем *", 1500L, 4);
                            }
                        }
                    } else if (now - idleScreen.lastUpdate < 2500L) {
                        LockScreen.unlock(idleScreen);
                    } else {
                        TelephonyMediaUtils.unlockKeyMillis = now;
                        showToast(host, "Теперь нажмите *", 1500L, 4);
                    }
                    idleScreen.refresh();
                }
            }
            return;
        }
        // Keys on unlocked screens go straight to the top screen, with the long-press flag as
        // passed.
        screen.onKey(key, isLongPress);
    }

    public final void checkLicenseScreen() {
        // Tampering replaces the whole stack, idle screen included, with a single HelpMenu; a
        // failed license check does the same with a LicenseScreen unless a call is active. Neither
        // is rebuilt if that screen is already on top, and because pops never remove the last
        // screen, the user cannot back out of it.
        boolean tampered = SceneRenderer.isTampered(this);
        ArrayList<BaseKeyHandler> stack = this.screenStack;
        if (tampered) {
            if (currentScreen() instanceof HelpMenu) {
                return;
            }
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).onClose();
            }
            stack.add(new HelpMenu(this, "Не оригинал", null, false, 12));
            currentScreen().onResume();
            refreshView();
            return;
        }
        if (!SceneRenderer.verifyLicense(this) && !CallHelper.hasActiveCalls(this)) {
            if (currentScreen() instanceof LicenseScreen) {
                return;
            }
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).onClose();
            }
            LicenseScreen license = new LicenseScreen(this, "Лицензия", null, false, 12);
            license.code = "";
            stack.add(license);
            currentScreen().onResume();
            refreshView();
            // Starts one background ContextTask per activity instance, and only when a license
            // check is due, no license is active and no license code is stored.
            if (!licenseCheckStarted && SceneRenderer.needsLicenseCheck() && !SceneRenderer.isLicenseActive()
                    && SceneRenderer.getLicenseCode().length() == 0) {
                licenseCheckStarted = true;
                Context applicationContext = getApplicationContext();
                new Thread(new ContextTask(applicationContext, this, 3)).start();
            }
        }
    }

    public final LockScreen getIdleScreen() {
        return this.idle;
    }

    public final CallScreenView getView() {
        return this.view;
    }

    public final void handleIntent(Intent intent, boolean isCreate) {
        // Handles intents from onCreate (isCreate true) and from onNewIntent. One-shot extras such
        // as license_code, autosetup and kind are removed after use, so a redelivered intent, for
        // example one read again through getIntent, does not repeat their effect.
        if (intent == null) {
            return;
        }
        String licenseCode = intent.getStringExtra("license_code");
        if (licenseCode != null) {
            intent.removeExtra("license_code");
            Context applicationContext = getApplicationContext();
            // The license code is processed on a new thread that gets the application context.
            new Thread(new TaskRunnable(applicationContext, licenseCode, this)).start();
        }
        if (intent.getBooleanExtra("autosetup", false)) {
            intent.removeExtra("autosetup");
            // autosetup tries to complete setup only when the license verifies.
            if (SceneRenderer.verifyLicense(this)) {
                checkSetupComplete();
            }
        }
        // A new launcher-icon intent in a kiosk install finishes setup and opens a setup screen,
        // and the action switch is skipped.
        if (!isCreate && AppPrefs.isKioskInstall() && isLauncherIntent(intent)) {
            KioskManager.finishSetup(this);
            openScreen(new SetupStepScreen(this));
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        ArrayList<BaseKeyHandler> stack = this.screenStack;
        String text = "";
        String number = null;
        dialer: {
            // Switches on the action's hash, and each case re-checks with equals because distinct
            // strings can share a hash; anything unmatched returns. DIAL and VIEW leave through
            // break dialer to the dialer code at the end, and SEND and SENDTO through a plain
            // break to the SMS composer code.
            switch (action.hashCode()) {
                case 1680355986: {
                    if (!action.equals("com.belnovio.launcher.ALARM")) {
                        return;
                    }
                    setTurnScreenOn(true);
                    String kind = intent.getStringExtra("kind");
                    if (kind == null) {
                        kind = "alarm";
                    }
                    // The handled extra is written into the intent itself, so handling the same
                    // alarm intent again does not open a second alarm.
                    if (intent.getBooleanExtra("handled", false)) {
                        return;
                    }
                    intent.putExtra("handled", true);
                    // An alarm clears the keypad-lock flag so its screen can be used, except when a
                    // PIN is configured; onUnlocked is notified only if the flag was actually
                    // set.
                    if (TelephonyMediaUtils.keypadLocked
                            && (!AppPrefs.getPrefs().getBoolean("pin_on", false) || !AppPrefs.getPrefs().contains("pin_hash"))) {
                        boolean wasLocked = TelephonyMediaUtils.keypadLocked;
                        TelephonyMediaUtils.keypadLocked = false;
                        TelephonyMediaUtils.unlockKeyMillis = 0L;
                        if (wasLocked) {
                            MainMenuActions onChanged = TelephonyMediaUtils.onUnlocked;
                            if (onChanged != null) {
                                onChanged.invoke();
                            }
                        }
                    }
                    BaseKeyHandler existing = null;
                    for (BaseKeyHandler screen : stack) {
                        if (screen instanceof AlarmScreen) {
                            existing = screen;
                            break;
                        }
                    }
                    // Any older AlarmScreen is removed, so only the newest alarm is shown.
                    if (existing != null) {
                        removeScreen(existing);
                    }
                    // During a call only the alarm kind is snoozed, with a toast whose mask 6
                    // fixes it at 1600 ms; other kinds still open their screen.
                    if (!CallHelper.ringingCalls.isEmpty() && kind.equals("alarm")) {
                        SceneRenderer.snoozeAlarm(this);
                        showToast(this, "Будильник отложен на 10 мин", 0L, 6);
                        return;
                    }
                    openScreen(new AlarmScreen(this, kind));
                    return;
                }
                case 1691723366:
                    if (!action.equals("com.belnovio.launcher.MUSIC") || currentScreen() instanceof MusicPlayerPage
                            || CallHelper.hasActiveCalls(this)) {
                        return;
                    }
                    openScreen(new MusicPlayerPage(this));
                    return;
                case -597623346: {
                    if (!action.equals("com.belnovio.launcher.OPEN_MEDIA") || CallHelper.hasActiveCalls(this)) {
                        return;
                    }
                    String kind = intent.getStringExtra("kind");
                    if (kind == null) {
                        return;
                    }
                    intent.removeExtra("kind");
                    // On API 34 and later the activity transition is turned off before the reset.
                    if (Build.VERSION.SDK_INT >= 34) {
                        ActivityTransitions.disableTransition(this);
                    }
                    // handlingIntent suppresses animations during the reset and the open, and the
                    // finally block clears it even if openMedia throws. backStackBase is read
                    // after resetToIdle, so it is normally 1 (idle only), or 2 if a live call's
                    // CallScreen was reopened.
                    this.handlingIntent = true;
                    try {
                        resetToIdle();
                        backTarget = intent.getStringExtra("back_to");
                        backStackBase = stack.size();
                        TelephonyMediaUtils.openMedia(this, kind, intent.getStringExtra("path"));
                    } finally {
                        this.handlingIntent = false;
                    }
                    return;
                }
                case -1806678463:
                    if (!action.equals("com.belnovio.launcher.SHOW_CALL")) {
                        return;
                    }
                    setTurnScreenOn(true);
                    // A 6000 ms wake lock is taken before the call screen is shown; failure is
                    // ignored.
                    try {
                        getSystemService(PowerManager.class).newWakeLock(805306378, "belnovio:wake").acquire(6000L);
                    } catch (Exception e) {
                        // ignored
                    }
                    showCallScreen();
                    return;
                case -1173708363:
                    if (!action.equals("android.intent.action.DIAL")) {
                        return;
                    }
                    break dialer;
                case -1173447682:
                    if (!action.equals("android.intent.action.MAIN")) {
                        return;
                    }
                    // With the game extra, the keypad-lock flag is cleared unless a PIN is
                    // configured, and the stack is reset.
                    if (intent.hasExtra("game")) {
                        if (TelephonyMediaUtils.keypadLocked
                                && (!AppPrefs.getPrefs().getBoolean("pin_on", false) || !AppPrefs.getPrefs().contains("pin_hash"))) {
                            boolean wasLocked = TelephonyMediaUtils.keypadLocked;
                            TelephonyMediaUtils.keypadLocked = false;
                            TelephonyMediaUtils.unlockKeyMillis = 0L;
                            if (wasLocked) {
                                MainMenuActions onChanged = TelephonyMediaUtils.onUnlocked;
                                if (onChanged != null) {
                                    onChanged.invoke();
                                }
                            }
                        }
                        resetToIdle();
                        intent.getStringExtra("game");
                        return;
                    }
                    // A HOME intent to a running activity returns to the call screen if a call is
                    // active and not minimized, and otherwise to the idle screen; the first intent
                    // from onCreate skips this.
                    if (!isCreate && intent.hasCategory("android.intent.category.HOME")) {
                        if (CallHelper.hasActiveCalls(this) && !CallHelper.enabled) {
                            showCallScreen();
                        } else {
                            resetToIdle();
                        }
                        scheduleWindowRefresh();
                    }
                    return;
                case -1173264947:
                    if (!action.equals("android.intent.action.SEND")) {
                        return;
                    }
                    break;
                case -1173171990:
                    if (!action.equals("android.intent.action.VIEW")) {
                        return;
                    }
                    break dialer;
                case -1012176807:
                    action.equals("android.intent.action.VOICE_COMMAND");
                    return;
                case 348691022:
                    if (!action.equals("android.intent.action.CALL_BUTTON")) {
                        return;
                    }
                    setTurnScreenOn(true);
                    // Keeps the dialer if it is already on top instead of stacking a second one.
                    if (!(currentScreen() instanceof DialerSearchPage)) {
                        openScreen(new DialerSearchPage(this, ""));
                    }
                    return;
                case 1566545774:
                    action.equals("android.intent.action.ASSIST");
                    return;
                case 1919814034:
                    if (!action.equals("com.belnovio.launcher.RED_KEY")) {
                        return;
                    }
                    resetToIdle();
                    scheduleWindowRefresh();
                    return;
                case 2068787464:
                    if (!action.equals("android.intent.action.SENDTO")) {
                        return;
                    }
                    break;
                case 2130489083:
                    action.equals("android.telecom.action.POST_CALL");
                    return;
                default:
                    return;
            }
            // SEND / SENDTO: open the SMS composer.
            Uri data = intent.getData();
            // SMS path: the number is the scheme-specific part up to '?', so smsto:555?body=x
            // gives 555, and no data gives an empty number. The text is sms_body if present, else
            // EXTRA_TEXT, else empty.
            if (data != null) {
                String schemeSpecificPart = data.getSchemeSpecificPart();
                if (schemeSpecificPart != null) {
                    number = StringsKt.substringBefore(schemeSpecificPart, '?', schemeSpecificPart);
                }
            }
            if (number == null) {
                number = "";
            }
            String smsBody = intent.getStringExtra("sms_body");
            if (smsBody == null) {
                String extraText = intent.getStringExtra("android.intent.extra.TEXT");
                if (extraText != null) {
                    text = extraText;
                }
            } else {
                text = smsBody;
            }
            openScreen(new SmsComposer(this, text, number));
            return;
        }
        // DIAL / VIEW: open the dialer with the given number.
        Uri data = intent.getData();
        // Dialer path: tel:555 gives 555 as the starting text, and with no data or an empty number
        // nothing is opened.
        if (data != null) {
            number = data.getSchemeSpecificPart();
        }
        if (number != null) {
            text = number;
        }
        if (text.length() > 0) {
            openScreen(new DialerSearchPage(this, text));
        }
    }

    public final void applyFullscreen() {
        // Reapplied on resume, on focus gain, on theme change and on each first key press. Both
        // bars take the theme background colour with contrast enforcement off, and both are
        // hidden, with the bar behaviour value chosen by kiosk mode.
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(ThemePalette.backgroundColor);
        getWindow().setNavigationBarColor(ThemePalette.backgroundColor);
        getWindow().setStatusBarContrastEnforced(false);
        getWindow().setNavigationBarContrastEnforced(false);
        WindowInsetsController insetsController = getWindow().getInsetsController();
        if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.systemBars());
            insetsController.setSystemBarsBehavior(AppPrefs.isKiosk() ? 1 : 2);
        }
    }

    public final void dismissToast(boolean runCallback) {
        // The hide task is cancelled even when no toast is showing. The fields are cleared and the
        // view redrawn before the callback runs, so a callback that shows a new toast is not wiped
        // out by this call.
        handler.removeCallbacks(toastHider);
        if (toastText == null) {
            return;
        }
        toastText = null;
        Function0 callback = toastCallback;
        toastCallback = null;
        refreshView();
        if (runCallback && callback != null) {
            callback.invoke();
        }
    }

    public final void showInboxIfNeeded() {
        // Shows the next inbox message only when licensed, with no call and the keypad-lock flag
        // clear, and never over another inbox message, license, help, confirm or update screen.
        if (SceneRenderer.verifyLicense(this) && !CallHelper.hasActiveCalls(this)) {
            if (TelephonyMediaUtils.keypadLocked) {
                return;
            }
            TimedLabel msg = AppController.inbox.nextMessage();
            if (msg == null) {
                return;
            }
            BaseKeyHandler top = currentScreen();
            if (!(top instanceof InboxMessageDialog) && !(top instanceof LicenseScreen) && !(top instanceof HelpMenu)
                    && !(top instanceof ConfirmDialog) && !(top instanceof UpdateSnoozeDialog)
                    && !(top instanceof UpdateScreen)) {
                openScreen(new InboxMessageDialog(this, msg));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from another activity resumes the top screen so it can reread its state, then
        // redraws.
        super.onActivityResult(requestCode, resultCode, data);
        currentScreen().onResume();
        refreshView();
    }

    @Override
    public final void onBackPressed() {
        // Back arrives as a short SOFT_R press, so every screen, lock rules included, handles it
        // like its right soft key.
        handleKey(KeyCode.SOFT_R, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try so that checked exceptions, such as those from
        // getPackageInfo, are rethrown unchanged.
        try {
            super.onCreate(savedInstanceState);
            // The window is shown over the keyguard, drawn edge to edge, and uses cutout mode 3 in
            // its attributes.
            setShowWhenLocked(true);
            getWindow().setDecorFitsSystemWindows(false);
            Window window = getWindow();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = 3;
            window.setAttributes(attributes);
            // The view is created before any screen is pushed, because setViewLevel and
            // refreshView check for it.
            this.view = new CallScreenView(this);
            setContentView(getView());
            getView().setOnApplyWindowInsetsListener(new WindowInsetsListener(this));
            if (AppPrefs.isKioskInstall() && isLauncherIntent(getIntent())) {
                KioskManager.finishSetup(this);
            }
            boolean kiosk = AppPrefs.isKioskInstall();
            idle = new LockScreen(this);
            // The idle screen becomes index 0. With a PIN configured the activity starts with the
            // keypad-lock flag set, so keys follow the lock rules from the first press.
            screenStack.add(getIdleScreen());
            if (AppPrefs.getPrefs().getBoolean("pin_on", false) && AppPrefs.getPrefs().contains("pin_hash")) {
                TelephonyMediaUtils.keypadLocked = true;
                TelephonyMediaUtils.unlockKeyMillis = 0L;
            }
            if (!AppPrefs.getBoolean2("setup_done", false)) {
                openScreen(new SetupStepScreen(this));
            }
            SceneRenderer.scheduleDailyLicenseCheck(this);
            try {
                // Inexact repeating alarm to UpdatePollReceiver: the first fires after 600 000 ms
                // (10 min), then every 10 800 000 ms (3 h), under request code 78; errors are
                // ignored.
                getSystemService(AlarmManager.class)
                        .setInexactRepeating(1, System.currentTimeMillis() + 600000, 10800000L,
                        PendingIntent.getBroadcast(this, 78, new Intent(this, UpdatePollReceiver.class), 201326592));
            } catch (Exception e) {
                // ignored
            }
            AppController.initialize(this);
            int flags = AppStore.INITIAL_VALUE;
            AppController.restoreState(this);
            checkLicenseScreen();
            SceneRenderer.restoreVolumes(this);
            if (!kiosk) {
                NetSwitchService service = NetSwitchService.instance;
                AppController.startServices(this);
            }
            Handler handler = this.handler;
            if (!kiosk) {
                // This task is posted 6 s after start, outside kiosk mode only.
                handler.postDelayed(new MainActivityTask(this, 12), 6000L);
            }
            if (!kiosk) {
                try {
                    Settings.Global.putInt(getContentResolver(), "heads_up_notifications_enabled", 0);
                } catch (Exception e) {
                    // ignored
                }
            }
            // Version tracking: last_version_code is rewritten whenever it differs, but the update
            // toast appears only on a real upgrade. Stored 41 with 42 installed shows it 800 ms
            // later, while stored 0 on a first run or a downgrade only stores the new code.
            long versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
            long prevCode = AppPrefs.getPrefs().getLong("last_version_code", 0L);
            String updatedTo = null;
            if (prevCode != versionCode) {
                AppPrefs.getPrefs().edit().putLong("last_version_code", versionCode).apply();
                if (1L <= prevCode && prevCode < versionCode) {
                    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    updatedTo = "Обновлено до ".concat(versionName == null ? "?" : versionName);
                }
            }
            if (updatedTo != null) {
                handler.postDelayed(new ResultTask(this, updatedTo, 1, false), 800L);
            }
            // Four receivers and a display listener are registered here, and each is unregistered
            // in onDestroy.
            IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            registerReceiver(screenOffReceiver, screenFilter);
            getSystemService(DisplayManager.class).registerDisplayListener(displayListener, handler);
            IntentFilter shutdownFilter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
            registerReceiver(shutdownReceiver, shutdownFilter);
            IntentFilter usbFilter = new IntentFilter("android.hardware.usb.action.USB_STATE");
            registerReceiver(usbReceiver, usbFilter);
            IntentFilter unlockFilter = new IntentFilter("android.intent.action.USER_UNLOCKED");
            registerReceiver(userUnlockedReceiver, unlockFilter);
            // A splash thread runs only outside kiosk and while holding the home role, when the
            // saved splash_theme differs from the active palette index.
            if (!kiosk && !AppPrefs.isKioskInstall() && KioskManager.isHomeRoleHeld(this)
                    && AppPrefs.getPrefs().getInt("splash_theme", -1) != ThemePalette.selectedIndex) {
                Context applicationContext = getApplicationContext();
                PhoneUtilsKt.startNamedThread(false, "splash", new DeferredAction(0, applicationContext), 23);
            }
            try {
                // The secure setting is written only when WRITE_SECURE_SETTINGS is granted (0 is
                // the granted result), and end_button_behavior is rewritten only when it is not
                // already 1.
                if (checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == 0) {
                    Settings.Secure.putInt(getContentResolver(), "incall_power_button_behavior", 2);
                }
            } catch (Exception e) {
                // ignored
            }
            try {
                if (Settings.System.getInt(getContentResolver(), "end_button_behavior", 2) != 1) {
                    Settings.System.putInt(getContentResolver(), "end_button_behavior", 1);
                }
            } catch (Exception e) {
                // ignored
            }
            new Thread(new MainActivityTask(this, 13)).start();
            KioskManager.grantRequiredPermissions(this);
            if (!kiosk) {
                KioskManager.setupCallButton(this);
            }
            // Device-owner block: it first unhides protected packages, then grants
            // WRITE_SECURE_SETTINGS to this app, then applies or undoes the kiosk policies
            // according to AppPrefs.isKiosk.
            if (KioskManager.isDeviceOwner(this)) {
                if (KioskManager.isDeviceOwner(this)) {
                    // Unhide packages that must never stay hidden and drop them from the stored set.
                    Set hiddenPkgs = AppPrefs.getHiddenPkgs();
                    ArrayList<String> protectedPkgs = new ArrayList<>();
                    Iterator iterator = hiddenPkgs.iterator();
                    while (iterator.hasNext()) {
                        Object pkg = iterator.next();
                        if (KioskManager.isProtectedPackage((String) pkg)) {
                            protectedPkgs.add((String) pkg);
                        }
                    }
                    if (!protectedPkgs.isEmpty()) {
                        for (String pkg : protectedPkgs) {
                            try {
                                getSystemService(DevicePolicyManager.class)
                                        .setApplicationHidden(KioskManager.getAdminComponent(this), pkg, false);
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        // For example, a stored hidden set {a, b, c} with b protected unhides b
                        // and saves {a, c} in the original order. The set is rewritten only when
                        // some package was protected.
                        Collection toRemove = CollectionsKt.toSet(protectedPkgs);
                        Set remaining;
                        if (toRemove.isEmpty()) {
                            remaining = CollectionsKt.toSet(hiddenPkgs);
                        } else {
                            LinkedHashSet<Object> kept = new LinkedHashSet<>();
                            for (Object pkg : hiddenPkgs) {
                                if (!toRemove.contains(pkg)) {
                                    kept.add(pkg);
                                }
                            }
                            remaining = kept;
                        }
                        AppPrefs.setHiddenPkgs(remaining);
                    }
                }
                try {
                    getSystemService(DevicePolicyManager.class)
                            .setPermissionGrantState(KioskManager.getAdminComponent(this), getPackageName(),
                            "android.permission.WRITE_SECURE_SETTINGS", 1);
                } catch (Exception e) {
                    // ignored
                }
                DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
                ComponentName admin = KioskManager.getAdminComponent(this);
                // Kiosk: the status bar and keyguard are disabled, lock-task features set to 20,
                // lock-task packages updated, restrictions applied and the launcher made default.
                // Each policy call has its own try, so one failure does not skip the rest.
                if (AppPrefs.isKiosk()) {
                    try {
                        dpm.setStatusBarDisabled(admin, true);
                    } catch (Exception e) {
                        // ignored
                    }
                    try {
                        dpm.setKeyguardDisabled(admin, true);
                    } catch (Exception e) {
                        // ignored
                    }
                    try {
                        dpm.setLockTaskFeatures(admin, 20);
                    } catch (Exception e) {
                        // ignored
                    }
                    try {
                        KioskManager.updateLockTaskPackages(this);
                    } catch (Exception e) {
                        // ignored
                    }
                    KioskManager.applyRestrictions(this, true);
                    KioskManager.isDeviceOwner(this);
                    KioskManager.setDefaultLauncher(this);
                } else {
                    // Outside kiosk each policy is undone, and the launcher is made default only
                    // when this is not a kiosk install.
                    KioskManager.applyRestrictions(this, false);
                    try {
                        dpm.setStatusBarDisabled(admin, false);
                    } catch (Exception e) {
                        // ignored
                    }
                    try {
                        dpm.setKeyguardDisabled(admin, false);
                    } catch (Exception e) {
                        // ignored
                    }
                    try {
                        dpm.setLockTaskFeatures(admin, 0);
                    } catch (Exception e) {
                        // ignored
                    }
                    if (!AppPrefs.isKioskInstall()) {
                        KioskManager.setDefaultLauncher(this);
                    }
                }
            }
            SceneRenderer.scheduleNightMode(this);
            SceneRenderer.scheduleHourlyTalk(this);
            // Static hooks are pointed at this activity; the two list listeners are removed in
            // onDestroy, and these single slots are replaced on each onCreate.
            Torch.onStateChanged = new MainMenuActions(this, 2);
            DelayedRunner.listeners.add(stateListener);
            CallHelper.listeners.add(callStateListener);
            TelephonyMediaUtils.onUnlocked = new MainMenuActions(this, 3);
            PhoneUtilsKt.primaryLogger = new CodeInputCallback(this, 1);
            PhoneUtilsKt.secondaryLogger = new CodeInputCallback(this, 0);
            SceneRenderer.scheduleAlarms(this);
            // The launch intent is handled last, with isCreate true, once all state and listeners
            // exist.
            handleIntent(getIntent(), true);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void onDestroy() {
        // Listeners are removed first. Each unregister has its own try so one failure does not
        // skip the others, and every screen still in the stack gets onClose.
        DelayedRunner.listeners.remove(stateListener);
        CallHelper.listeners.remove(callStateListener);
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            // ignored
        }
        try {
            getSystemService(DisplayManager.class).unregisterDisplayListener(displayListener);
        } catch (Exception e) {
            // ignored
        }
        try {
            unregisterReceiver(shutdownReceiver);
        } catch (Exception e) {
            // ignored
        }
        try {
            unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            // ignored
        }
        try {
            unregisterReceiver(userUnlockedReceiver);
        } catch (Exception e) {
            // ignored
        }
        for (BaseKeyHandler screen : screenStack) {
            screen.onClose();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down pipeline: optional diagnostics, the volume group, raw-key screens, toast
        // dismissal, then tone and short or long press dispatch. Every path returns true except
        // keys KeyMap cannot map, which go to the system.
        KeyCode key = KeyMap.keyFor(keyCode);
        // Diagnostics run on the first down only. A JSON entry per key code keeps the name, scan
        // code, press count n and mapped key name. An unmapped key other than codes 24, 25, 164,
        // 26 and 3 is reported once, on its first recorded press, and only if pendingKeys did not
        // already hold it.
        if (ReportManager.isReportingEnabled() && event.getRepeatCount() == 0) {
            try {
                JSONObject keys = Diagnostics.loadPrefJson("diag_keys");
                String code = String.valueOf(event.getKeyCode());
                JSONObject existing = keys.optJSONObject(code);
                JSONObject entry = existing == null
                        ? new JSONObject().put("name", KeyEvent.keyCodeToString(event.getKeyCode()))
                        .put("scan", event.getScanCode()) : existing;
                JSONObject counted = entry.put("n", entry.optInt("n") + 1);
                counted.put("key", key == null ? "" : key.name());
                keys.put(code, entry);
                Diagnostics.savePrefJson("diag_keys", keys);
                String label = KeyEvent.keyCodeToString(event.getKeyCode());
                int scanCode = event.getScanCode();
                String mapped = key == null ? "—" : key.name();
                Diagnostics.appendLog("key " + label + " scan " + scanCode + " → " + mapped);
                if (key == null) {
                    int pressedCode = event.getKeyCode();
                    if (pressedCode != 24 && pressedCode != 25 && pressedCode != 164 && pressedCode != 26 && pressedCode != 3
                            && entry.optInt("n") == 1 && Diagnostics.pendingKeys.add(event.getKeyCode())) {
                        ReportManager.saveReport(this, "key",
                                "Кнопка без назначения: "
                                + KeyEvent.keyCodeToString(event.getKeyCode()) + " (scan " + event.getScanCode() + ")",
                                Diagnostics.buildSummary(this));
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
        // Codes 24, 25 and 164 are handled here unless the top screen takes raw keys. Only the
        // first event and every third repeat (0, 3, 6, …) act, which slows the response while a
        // key is held, and all of them are consumed.
        if ((keyCode == 24 || keyCode == 25 || keyCode == 164) && !(currentScreen() instanceof KeyEventListener)) {
            if (event.getRepeatCount() == 0 || event.getRepeatCount() % 3 == 0) {
                AudioManager audioManager = getSystemService(AudioManager.class);
                boolean ringing = false;
                // Any call in state 2 turns the key into silencing the ringer, with its own
                // overlay.
                for (Object call : CallHelper.ringingCalls) {
                    if (CallHelper.getState((Call) call) == 2) {
                        ringing = true;
                        break;
                    }
                }
                if (ringing) {
                    try {
                        getSystemService(TelecomManager.class).silenceRinger();
                    } catch (Exception e) {
                        // ignored
                    }
                    showVolumeOverlay(0, 1, "Звонок", "Без звука");
                    scheduleIdleTimeout();
                    return true;
                }
                // Code 164 toggles the ringer profile, and the overlay shows the returned name or,
                // if that is null, the current profile's name.
                if (keyCode == 164) {
                    String profile = RingerProfiles.toggleProfile(this);
                    showVolumeOverlay(0, 1, "Профиль", profile == null ? RingerProfiles.currentProfile().label : profile);
                } else {
                    BaseKeyHandler current = currentScreen();
                    Pair target;
                    // Stream priority: an ongoing call, then an alarm screen, then video, then
                    // active media, otherwise the ringer stream, each with its own label.
                    if (!CallHelper.ringingCalls.isEmpty()) {
                        target = new Pair(0, "Разговор");
                    } else if (current instanceof AlarmScreen) {
                        target = new Pair(4, "Будильник");
                    } else if (current instanceof VideoPlayer) {
                        target = new Pair(3, "Видео");
                    } else if (SceneRenderer.mediaActive) {
                        target = new Pair(3, PlaybackManager.playing ? "Музыка" : "Запись");
                    } else {
                        target = new Pair(2, "Звонок");
                    }
                    int stream = ((Number) target.getFirst()).intValue();
                    String label = (String) target.getSecond();
                    String hint = SceneRenderer.volumeLimitHint(this, stream, keyCode == 24);
                    String message = hint;
                    // A hint starting with Нужен is shown as a toast instead of the overlay; any
                    // other hint becomes the overlay message.
                    if (message != null && StringsKt.startsWith(hint, "Нужен", false)) {
                        showToast(this, hint, 1200L, 4);
                    } else {
                        int streamVolume = audioManager.getStreamVolume(stream);
                        int streamMaxVolume = audioManager.getStreamMaxVolume(stream);
                        // For stream 2 a hint wins; otherwise ringer mode 0 or 1 picks a label,
                        // and any other mode leaves the message null. A confirmation tone plays in
                        // every case.
                        if (stream == 2) {
                            String ringerLabel = null;
                            if (message == null) {
                                int ringerMode = audioManager.getRingerMode();
                                if (ringerMode != 0) {
                                    if (ringerMode == 1) {
                                        ringerLabel = "Вибрация";
                                    }
                                } else {
                                    ringerLabel = "Без звука";
                                }
                            } else {
                                ringerLabel = hint;
                            }
                            TonePlayer.playKeyTone(this, KeyCode.OK);
                            message = ringerLabel;
                        }
                        showVolumeOverlay(streamVolume, streamMaxVolume, label, message);
                    }
                }
            }
            scheduleIdleTimeout();
            return true;
        }
        BaseKeyHandler top = currentScreen();
        KeyEventListener listener = null;
        if (top instanceof KeyEventListener) {
            listener = (KeyEventListener) top;
        }
        // Raw-key screens get every key except codes 26, 3 and the volume group, and only on the
        // first down; repeats are consumed without use.
        if (listener != null && keyCode != 26 && keyCode != 3 && keyCode != 24 && keyCode != 25 && keyCode != 164) {
            if (event.getRepeatCount() == 0) {
                listener.onKey(keyCode, event);
            }
            return true;
        }
        KeyCode mappedKey = KeyMap.keyFor(keyCode);
        if (mappedKey == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (mappedKey == KeyCode.DOWN && event.getRepeatCount() == 0) {
            SystemClock.uptimeMillis();
        }
        scheduleIdleTimeout();
        if (event.getRepeatCount() == 0) {
            applyFullscreen();
        }
        // With the keypad-lock flag set on a locked screen, a toast is closed without its callback,
        // and the key still goes on to the lock rules.
        if (toastText != null && TelephonyMediaUtils.keypadLocked && isLockedScreen(currentScreen())) {
            if (event.getRepeatCount() == 0) {
                dismissToast(false);
            }
        } else if (toastText != null) {
            // The first key press only closes the toast; its release is swallowed too.
            if (event.getRepeatCount() == 0) {
                dismissToast(true);
                heldKeys.add(keyCode);
            }
            return true;
        }
        // Repeats of a key that closed a toast stay swallowed until its up event.
        if (heldKeys.contains(keyCode)) {
            return true;
        }
        BaseKeyHandler screen = currentScreen();
        // Key tones are skipped on call and alarm screens and for repeats.
        if (event.getRepeatCount() == 0 && !(screen instanceof CallScreen) && !(screen instanceof AlarmScreen)
                && (!(screen instanceof MusicPlayerPage) || screen instanceof MusicPlayerPage)) {
            TonePlayer.playKeyTone(this, mappedKey);
        }
        if (event.getRepeatCount() == 0) {
            // Keys the screen lists in isKeyHandled are tracked so onKeyLongPress can fire, and
            // their short press is sent from onKeyUp. Other keys, and all keys on locked screens,
            // act at once on down. A repeat of an untracked key is sent as a long press, so
            // holding DOWN there gives one short press, then one long press per repeat.
            if (screen.isKeyHandled(mappedKey) && !isLockedScreen(screen)) {
                event.startTracking();
                lastKey = mappedKey;
                this.keyLongPressed = false;
            } else {
                handleKey(mappedKey, false);
            }
        } else if (lastKey != mappedKey) {
            handleKey(mappedKey, true);
        }
        return true;
    }

    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Acts for tracked keys only; keyLongPressed makes it act once per press and stops onKeyUp
        // from sending the short press. When the screen does not report the key through
        // isKeyConsumed, the key is delivered through handleKey with isLongPress false.
        KeyCode key = KeyMap.keyFor(keyCode);
        if (key == null) {
            return super.onKeyLongPress(keyCode, event);
        }
        if (lastKey == key && !this.keyLongPressed) {
            this.keyLongPressed = true;
            if (!currentScreen().isKeyConsumed(key)) {
                handleKey(key, false);
            }
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Ups of the volume group outside raw-key screens, and ups on raw-key screens, are
        // consumed without action.
        if ((keyCode == 24 || keyCode == 25 || keyCode == 164) && !(currentScreen() instanceof KeyEventListener)) {
            return true;
        }
        if (currentScreen() instanceof KeyEventListener && keyCode != 26 && keyCode != 3 && keyCode != 24
                && keyCode != 25 && keyCode != 164) {
            return true;
        }
        KeyCode key = KeyMap.keyFor(keyCode);
        if (key == null) {
            return super.onKeyUp(keyCode, event);
        }
        BaseKeyHandler current = currentScreen();
        MusicPlayerPage player;
        if (current instanceof MusicPlayerPage) {
            player = (MusicPlayerPage) current;
        } else {
            player = null;
        }
        // Releasing the key that drives the music player's seek in its direction (LEFT for
        // negative, RIGHT for positive) stops seeking: the direction is reset, the seek task
        // removed and the player redrawn.
        if (player != null && (key == KeyCode.LEFT && player.direction < 0 || key == KeyCode.RIGHT && player.direction > 0)) {
            player.direction = 0;
            player.host.handler.removeCallbacks(player.seekTask);
            player.refresh();
        }
        // The up of a key that only closed a toast is consumed once.
        if (heldKeys.remove(keyCode)) {
            return true;
        }
        // A tracked press ends here, and its short press is delivered unless a long press already
        // fired or the system cancelled the event.
        if (lastKey == key) {
            lastKey = null;
            if (!this.keyLongPressed && !event.isCanceled()) {
                handleKey(key, false);
            }
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, minus the extras that
        // handleIntent removes.
        setIntent(intent);
        handleIntent(intent, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        int flags = AppStore.INITIAL_VALUE;
        // Records whether the screen was on at pause for onScreenOff, checkCallStatus and
        // showCoverOverlay, and drops the turn-screen-on request that the ALARM, SHOW_CALL and
        // CALL_BUTTON intents set.
        screenInteractive = getSystemService(PowerManager.class).isInteractive();
        setTurnScreenOn(false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        currentScreen().onResume();
        getIdleScreen().register();
        refreshView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resume reapplies fullscreen and the theme, clears screenInteractive and restamps
        // lastKeyMillis before the kiosk, license, call and notice checks below.
        applyFullscreen();
        Integer zero = 0;
        applyTheme(this);
        screenInteractive = false;
        int flags = AppStore.INITIAL_VALUE;
        lastKeyMillis = SystemClock.elapsedRealtime();
        KioskManager.reapplyLockTaskIfPending(this);
        // A kiosk install not yet in kiosk mode and without the home role starts the resolved home
        // activity, at most once every 3000 ms through KioskManager.lastEventTime, and never
        // during a call.
        if (AppPrefs.isKioskInstall() && !CallHelper.hasActiveCalls(this) && AppPrefs.isKioskInstall() && !AppPrefs.isKiosk()) {
            RoleManager roleManager = getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleAvailable("android.app.role.HOME")
                    && !roleManager.isRoleHeld("android.app.role.HOME")) {
                long now = SystemClock.elapsedRealtime();
                if (now - KioskManager.lastEventTime >= 3000L) {
                    KioskManager.lastEventTime = now;
                    ComponentName localLauncher = KioskManager.resolveLauncher(this, KioskManager.createHomeIntent());
                    if (localLauncher != null) {
                        try {
                            startActivity(KioskManager.createHomeIntent().setComponent(localLauncher).addFlags(268435456));
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
            }
        }
        // Lock task is entered only in kiosk mode as device owner, and left whenever device
        // ownership is gone.
        if (AppPrefs.isKiosk() && KioskManager.isDeviceOwner(this) && !KioskManager.isInLockTask(this)) {
            try {
                startLockTask();
            } catch (Exception e) {
                // ignored
            }
        }
        if (!KioskManager.isDeviceOwner(this) && KioskManager.isInLockTask(this)) {
            try {
                stopLockTask();
            } catch (Exception e) {
                // ignored
            }
        }
        currentScreen().onResume();
        // When a license check is due or tampering is detected, the license screen logic runs and
        // a background ContextTask starts.
        if (SceneRenderer.needsLicenseCheck() || SceneRenderer.isTampered(this)) {
            checkLicenseScreen();
            Context applicationContext = getApplicationContext();
            new Thread(new ContextTask(applicationContext, this, 0)).start();
        }
        // An active call that is not minimized brings its call screen back, and checkCallStatus
        // then resumes polling a minimized one.
        if (CallHelper.hasActiveCalls(this) && !CallHelper.enabled) {
            showCallScreen();
        }
        checkCallStatus();
        boolean licensed = SceneRenderer.verifyLicense(this);
        Integer fullDaysLeft = null;
        if (licensed && !CallHelper.hasActiveCalls(this)) {
            BaseKeyHandler top = currentScreen();
            if (!(top instanceof LicenseScreen)) {
                // Without a stored report consent answer, a ConfirmDialog asks for it, and the
                // poll, update and trial steps wait until it has been answered.
                if (ReportManager.getReportConsent() == null) {
                    if (!(top instanceof ConfirmDialog)) {
                        openScreen(new ConfirmDialog(this, "Отчёты",
                                "Помогите улучшить лаунчер: при сбоях он отправит разработчику тип ошибки, версию, модель и прошивку телефона, какие коды дают кнопки и как проходят вызовы.\n\nСообщения, контакты и номера не отправляются.\n\nМожно изменить в Сервисе.",
                                true));
                    }
                } else {
                    long sinceBoot = SystemClock.elapsedRealtime();
                    if (sinceBoot - lastPollMillis > 1800000L) {
                        lastPollMillis = sinceBoot;
                        Context applicationContext = getApplicationContext();
                        new Thread(new ContextTask(applicationContext, this, 2)).start();
                    }
                    checkPollUpdate();
                    JSONObject reminders = SceneRenderer.loadReminders(SceneRenderer.getLicenseToken());
                    Integer trialDays;
                    if (reminders == null || !"demo".equals(reminders.optString("tier"))) {
                        trialDays = null;
                    } else {
                        // Trial days left are rounded up: left = trial - now in seconds, days =
                        // (left + 86399) / 86400. So 90 000 s gives 2, 86 400 s gives 1, and 0 or
                        // less gives 0.
                        long left = reminders.optLong("trial", 0L) - System.currentTimeMillis() / 1000;
                        if (left <= 0L) {
                            trialDays = zero;
                        } else {
                            trialDays = (int) ((left + 86399) / 86400);
                        }
                    }
                    long today = System.currentTimeMillis() / 86400000;
                    if (trialDays != null) {
                        IntProgression range = new IntRange(1, 2);
                        int days = trialDays;
                        // The demo toast shows for 1 to range.last days left, at most once per UTC
                        // day.
                        if (1 <= days && days <= range.getLast() && lastDemoDay != today) {
                            lastDemoDay = today;
                            showToast(this, "Демо: осталось дней — " + trialDays, 3000L, 4);
                        }
                    }
                }
            }
        }
        long nowMs = SystemClock.elapsedRealtime();
        long lastSync = this.lastSyncMillis;
        // The sync task starts on the first resume and then at most once every 900 000 ms (15
        // min).
        if (lastSync == 0L || nowMs - lastSync > 900000L) {
            this.lastSyncMillis = nowMs;
            Context applicationContext = getApplicationContext();
            new Thread(new ContextTask(applicationContext, this, 1)).start();
        }
        showInboxIfNeeded();
        // Full-license days use the same rounding up as the trial, and the toast appears with 1 to
        // 3 days left, once per UTC day and never during a call.
        long licenseUntil = SceneRenderer.getLicenseUntil();
        if (licenseUntil > 0L) {
            long left = licenseUntil - System.currentTimeMillis() / 1000;
            fullDaysLeft = left <= 0L ? zero : Integer.valueOf((int) ((left + 86399) / 86400));
        }
        if (fullDaysLeft != null) {
            int days = fullDaysLeft;
            long today = System.currentTimeMillis() / 86400000;
            if (1 <= days && days < 4 && lastFullDay != today && !CallHelper.hasActiveCalls(this)) {
                lastFullDay = today;
                showToast(this, Strings.concatInt(days, "Полная версия: осталось дней — "), 3000L, 4);
            }
        }
        scheduleIdleTimeout();
        refreshView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The idle screen's register and unregister follow onStart and onStop, so it is registered
        // only while the activity is visible.
        getIdleScreen().register();
    }

    @Override
    public final void onStop() {
        super.onStop();
        getIdleScreen().unregister();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus reapplies fullscreen, hiding the bars again with the current colours.
        if (hasFocus) {
            applyFullscreen();
        }
    }

    public final void launchBackTarget() {
        // One-shot: backTarget is cleared before launching, so later pops do not launch it again.
        // A package without a launch intent, or a start that throws, is skipped silently; the
        // launch uses R.anim.none for both enter and exit.
        String pkg = backTarget;
        if (pkg == null) {
            return;
        }
        backTarget = null;
        try {
            Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                startActivity(launch.addFlags(268435456),
                        ActivityOptions.makeCustomAnimation(this, R.anim.none, R.anim.none).toBundle());
            }
        } catch (Exception e) {
            // ignored
        }
    }

    // Whether keys on this screen go to the lock screen instead of the screen itself.
    public final boolean isLockedScreen(BaseKeyHandler screen) {
        // Rules in order: a clear flag means unlocked; call, PIN and alarm screens stay usable;
        // screens of the OPEN_MEDIA flow (index at least backStackBase while backTarget is set)
        // are unlocked. Any screen above the first CallScreen is unlocked, so the stack [idle,
        // CallScreen, dialer] gives callIndex 1 and frees the dialer at 2. A PinInputPanel is free
        // only while a PinLockScreen is in the stack.
        if (!TelephonyMediaUtils.keypadLocked) {
            return false;
        }
        if (screen instanceof CallScreen || screen instanceof PinLockScreen || screen instanceof AlarmScreen) {
            return false;
        }
        ArrayList<BaseKeyHandler> stack = this.screenStack;
        if (backTarget != null && stack.indexOf(screen) >= backStackBase) {
            return false;
        }
        // callIndex ends as the position of the first CallScreen, or -1 if there is none. indexOf
        // gives -1 for a screen outside the stack, so such a screen never passes these index
        // tests.
        Iterator<BaseKeyHandler> iterator = stack.iterator();
        int callIndex = 0;
        while (true) {
            if (!iterator.hasNext()) {
                callIndex = -1;
                break;
            }
            if (iterator.next() instanceof CallScreen) {
                break;
            }
            callIndex++;
        }
        if (callIndex >= 0 && stack.indexOf(screen) > callIndex) {
            return false;
        }
        if (screen instanceof PinInputPanel && !stack.isEmpty()) {
            for (BaseKeyHandler s : stack) {
                if (s instanceof PinLockScreen) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public final void minimizeCall() {
        // Minimizes only with an active call: it sets CallHelper.enabled so checkCallStatus polls
        // and a short CALL returns, clears the keypad-lock flag and notifies onUnlocked if it was
        // set, drops back to the idle screen with a backward animation, and shows a 1800 ms toast.
        if (!CallHelper.hasActiveCalls(this)) {
            return;
        }
        CallHelper.enabled = true;
        boolean wasLocked = TelephonyMediaUtils.keypadLocked;
        if (wasLocked) {
            TelephonyMediaUtils.keypadLocked = false;
            TelephonyMediaUtils.unlockKeyMillis = 0L;
            if (wasLocked) {
                MainMenuActions onChanged = TelephonyMediaUtils.onUnlocked;
                if (onChanged != null) {
                    onChanged.invoke();
                }
            }
        }
        backTarget = null;
        while (true) {
            ArrayList<BaseKeyHandler> stack = this.screenStack;
            if (stack.size() <= 1) {
                break;
            }
            stack.remove(stack.size() - 1).onClose();
        }
        dismissToast(false);
        currentScreen().onResume();
        setViewLevel(-1);
        refreshView();
        showToast(this, "Звонок свёрнут\nЗелёная — вернуться", 1800L, 4);
        checkCallStatus();
    }

    public final void popScreen() {
        // The bottom screen is never popped. With a backTarget, popping to depth backStackBase or
        // below instead launches that app and posts FragmentPopTask 0 with the closing screen
        // after 800 ms, leaving the stack unchanged for now. For example, with base 1 and stack
        // [idle, media], size - 1 = 1 ≤ 1, so the other app opens.
        ArrayList<BaseKeyHandler> stack = this.screenStack;
        if (stack.size() <= 1) {
            return;
        }
        String target = backTarget;
        Handler handler = this.handler;
        if (target != null && stack.size() - 1 <= backStackBase) {
            BaseKeyHandler closing = (BaseKeyHandler) CollectionsKt.last(stack);
            launchBackTarget();
            handler.postDelayed(new FragmentPopTask(0, closing, this), 800L);
            return;
        }
        // Normal pop: the old top gets onClose, and the new top resumes with a backward animation
        // and a fresh idle timer. FragmentPopTask 1 is posted for every new top except a setup
        // screen.
        stack.remove(stack.size() - 1).onClose();
        BaseKeyHandler top = currentScreen();
        top.onResume();
        setViewLevel(-1);
        refreshView();
        scheduleIdleTimeout();
        if (backTarget != null && stack.size() <= backStackBase) {
            launchBackTarget();
        }
        if (!(top instanceof SetupStepScreen)) {
            handler.post(new FragmentPopTask(1, top, this));
        }
    }

    public final void popToScreen(BaseKeyHandler s) {
        // Pops until s is on top; if s is not in the stack, it stops at the bottom screen, which
        // then resumes.
        while (true) {
            ArrayList<BaseKeyHandler> stack = this.screenStack;
            if (stack.size() <= 1 || currentScreen() == s) {
                break;
            }
            stack.remove(stack.size() - 1).onClose();
        }
        currentScreen().onResume();
        setViewLevel(-1);
        refreshView();
    }

    public final void resetToIdle() {
        // Returns to the idle screen: the back target is forgotten, all screens above index 0 are
        // closed and the toast is closed without its callback. If a call is active and not
        // minimized, a new CallScreen is opened on top, so a reset never hides a live call.
        backTarget = null;
        while (true) {
            ArrayList<BaseKeyHandler> stack = this.screenStack;
            if (stack.size() <= 1) {
                break;
            }
            stack.remove(stack.size() - 1).onClose();
        }
        dismissToast(false);
        if (CallHelper.hasActiveCalls(this) && !CallHelper.enabled) {
            openScreen(new CallScreen(this));
        } else {
            currentScreen().onResume();
            setViewLevel(-1);
            refreshView();
        }
        scheduleIdleTimeout();
    }

    public final void openScreen(BaseKeyHandler s) {
        // The old top gets onHide before the push; then the new screen resumes, animates forward
        // and is redrawn, and the autolock timer restarts.
        currentScreen().onHide();
        screenStack.add(s);
        s.onResume();
        setViewLevel(1);
        refreshView();
        scheduleIdleTimeout();
    }

    public final void refreshView() {
        // No-op until onCreate has created the view; otherwise it only schedules a redraw.
        if (view != null) {
            getView().invalidate();
        }
    }

    // Rethrows checked exceptions (e.g. from getPackageInfo) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
