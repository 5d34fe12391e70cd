/*
 * Carries two untyped values whose meaning depends on kind and casts them when it runs. The kinds
 * cover licence results, toasts, call screens, report sending, update download and install,
 * activity launches, TextureView transforms and search results. Some kinds chain: kind 4 computes
 * a licence extension and posts kind 5 to the dialog host's UI thread, and kind 6 saves and sends
 * a report before posting ActionRunnable 9. A wrong pairing of values and kind fails with a
 * ClassCastException at the cast.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.TextureView;

import app.actions.CallScreen;
import app.actions.FailureAction;
import app.actions.LicenseDialog;
import app.actions.MenuScreen;
import app.actions.ResultHandler;
import app.actions.SettingsPage;
import app.actions.UninstallAppPage;
import app.actions.UpdateScreen;
import app.launcher.ActionRunnable;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredAction;
import app.launcher.Diagnostics;
import app.launcher.KioskManager;
import app.launcher.DeferredTask2;
import app.launcher.ReportManager;
import app.launcher.Result;
import app.launcher.SceneRenderer;
import app.launcher.SourceInfo;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.InstallActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ResultTask implements Runnable {
    public final int kind;
    /**
     * first and second hold whatever the chosen kind expects; kind 0, for example, expects a
     * Result and a MainActivity.
     */
    public final Object first;
    public final Object second;

    public ResultTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Takes the two values in the opposite order
    public ResultTask(Object second, Object first, int kind, boolean swapped) {
        // The boolean is never read; it only selects this overload, which stores its first
        // argument as second.
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void run() {
        // This is the default message for kinds 5 and 8. It is kept when the Result is null or
        // reports a network failure.
        String message = "Нет связи с сервером";
        switch (this.kind) {
            case 0:
                {
                    boolean success = ((Result) first).success;
                    MainActivity mainActivity = (MainActivity) this.second;
                    if (success) {
                        mainActivity.resetToHome();
                    } else {
                        mainActivity.checkLicenseScreen();
                    }
                    return;
                }
            case 1:
                {
                    String text = (String) first;
                    MainActivity.showToast((MainActivity) this.second, text, 2500L, 4);
                    return;
                }
            case 2:
                {
                    String error = (String) first;
                    // finishWithError runs only when areEqual(error, "") is false; otherwise the
                    // task does nothing.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(error, "")) {
                        ((InstallActivity) this.second).finishWithError(error);
                    }
                    return;
                }
            case 3:
                {
                    MainActivity mainActivity = (MainActivity) this.second;
                    CallScreen callScreen = (CallScreen) first;
                    // The ended call screen is removed before it offers to remember the SIM.
                    mainActivity.removeScreen(callScreen);
                    callScreen.askRememberSim();
                    return;
                }
            case 4:
                {
                    Context context = (Context) first;
                    Result result = SceneRenderer.extendLicense(context);
                    BaseKeyHandler dialog = (LicenseDialog) this.second;
                    // The new task receives dialog then result through the swapped constructor, so
                    // kind 5 finds the Result in first and the dialog in second.
                    dialog.host.runOnUiThread(new ResultTask(dialog, result, 5, false));
                    return;
                }
            case 5:
                {
                    LicenseDialog dialog = (LicenseDialog) this.second;
                    // checking is cleared before the toast whatever the outcome. A failure appends
                    // result.reason, so a reason of "expired" gives "Лицензия не принята:
                    // expired".
                    dialog.checking = false;
                    Result result = (Result) first;
                    if (result != null) {
                        if (result.success) {
                            message = "Лицензия продлена";
                        } else {
                            message = "Лицензия не принята: " + result.reason;
                        }
                    }
                    MainActivity.showToast(dialog.host, message, 2200L, 4);
                    // The dialog's onResume runs last, after active is already false.
                    dialog.onResume();
                    return;
                }
            case 6:
                {
                    Context context = (Context) first;
                    // The report holds Diagnostics.buildSummary plus the logcat tail after a
                    // separator line. It is saved before the pending reports and the diagnostics
                    // are sent.
                    ReportManager.saveReport(context, "manual", "Сообщение от пользователя",
                            Diagnostics.buildSummary(context) + "\n--- журнал\n" + ReportManager.readLogcatTail());
                    ReportManager.sendPendingReports(context);
                    Diagnostics.sendDiagnostics(context, true);
                    BaseKeyHandler screen = (MenuScreen) this.second;
                    screen.host.runOnUiThread(new ActionRunnable(9, screen));
                    return;
                }
            case 7:
                KioskManager.startActivityOrFallback(((UninstallAppPage) first).host, (Intent) this.second);
                return;
            case 8:
                {
                    MainActivity host = ((MenuScreen) this.second).host;
                    Result result = (Result) first;
                    if (result.success) {
                        message = "Код принят. Полная версия придёт обновлением";
                    } else {
                        String reason = result.reason;
                        // Each areEqual test of reason against a code picks its own message. The
                        // "net" branch sets nothing, so the default server message stays, and any
                        // other reason goes through Strings.prefix with "Не удалось: ".
                        if (kotlin.jvm.internal.Intrinsics.areEqual(reason, "used")) {
                            message = "Код уже использован на другом телефоне";
                        } else if (kotlin.jvm.internal.Intrinsics.areEqual(reason, "blocked")) {
                            message = "Код заблокирован";
                        } else if (kotlin.jvm.internal.Intrinsics.areEqual(reason, "bad_code")) {
                            message = "Неверный код";
                        } else if (kotlin.jvm.internal.Intrinsics.areEqual(reason, "rate")) {
                            message = "Слишком много попыток. Подождите час";
                        } else if (!kotlin.jvm.internal.Intrinsics.areEqual(reason, "net")) {
                            message = Strings.concat("Не удалось: ", reason);
                        }
                    }
                    MainActivity.showToast(host, message, 3000L, 4);
                    return;
                }
            case 9:
                {
                    UpdateScreen screen = (UpdateScreen) first;
                    SourceInfo source = (SourceInfo) this.second;
                    try {
                        // Download, DeferredAction 13 and install run in that order. An exception
                        // from either download or install skips the remaining steps and posts
                        // FailureAction kind 0 to the screen.
                        File file = SceneRenderer.downloadApk(screen.host, source, new ResultHandler(screen, 0));
                        screen.runOnUi(new DeferredAction(13, screen));
                        SceneRenderer.installApk(screen.host, file, new ResultHandler(screen, 1), new ResultHandler(screen, 2));
                    } catch (Exception e) {
                        screen.runOnUi(new FailureAction(screen, e, 0));
                    }
                    return;
                }
            case 10:
                KioskManager.startActivityOrFallback(((UpdateScreen) first).host, (Intent) this.second);
                return;
            case 11:
                {
                    UpdateScreen screen = (UpdateScreen) first;
                    kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.second;
                    // The action runs and the screen refreshes only while screen.running is true;
                    // otherwise the action is dropped.
                    if (screen.running) {
                        action.invoke();
                        screen.refresh();
                    }
                    return;
                }
            case 12:
                {
                    TextureView textureView = (TextureView) first;
                    textureView.setTransform((Matrix) this.second);
                    // invalidate makes the view redraw with the new matrix.
                    textureView.invalidate();
                    return;
                }
            default:
                {
                    List results = (ArrayList) first;
                    BaseKeyHandler screen = (SettingsPage) this.second;
                    // A null list is shown as no connection and an empty list as not found; only a
                    // non-empty list gets the result toast.
                    if (results == null) {
                        MainActivity.showToast(screen.host, "Нет связи", 1500L, 4);
                    } else if (results.isEmpty()) {
                        MainActivity.showToast(screen.host, "Не найдено", 1500L, 4);
                    } else {
                        MainActivity host = screen.host;
                        String text = Strings.concatInt(results.size(), "Найдено: ");
                        DeferredTask2 action = new DeferredTask2(screen, results, 19);
                        // Any current toast is dismissed before toastText and toastCallback are set,
                        // and toastHider is posted after 500 ms. Three results, for example,
                        // give the text from Strings.concatInt(3, "Найдено: ") with DeferredTask2
                        // kind 19 attached.
                        host.dismissToast(true);
                        host.toastText = text;
                        host.toastCallback = action;
                        host.handler.postDelayed(host.toastHider, 500L);
                        host.refreshView();
                    }
                    return;
                }
        }
    }
}
