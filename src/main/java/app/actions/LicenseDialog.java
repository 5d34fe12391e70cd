/*
 * Shows the license status in a scrolling text screen and lets the user start a recheck. onResume
 * rebuilds the whole text from the license check, the stored last-check time and the checking
 * flag. onAction sets the flag, redraws, and starts a background task that receives this dialog.
 */
package app.actions;

import android.content.Context;

import app.ResultTask;
import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;
import app.launcher.ScrollingTextElement;
import kotlin.jvm.internal.Intrinsics;
import com.belnovio.launcher.MainActivity;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LicenseDialog extends ScrollingTextElement {
    /**
     * True while a background check is running; it hides the subtitle action and stops a second
     * start.
     */
    public boolean checking;

    public LicenseDialog(MainActivity mainActivity, String title, String text, boolean isSingle) {
        super(mainActivity, title, text, isSingle);
    }

    @Override
    public final String getActionLabel() {
        // Returning null removes the action label while a check is running.
        return this.checking ? null : "Проверить";
    }

    @Override
    public final void onResume() {
        long lastCheckTime = AppPrefs.getPrefs().getLong("lic_last", 0L);
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("ru"));
        String licenseStatus = SceneRenderer.verifyLicense(host) ? "действует" : "не действует";
        // A stored time of 0 means no check has been recorded, so a dash is shown.
        String lastCheckDate = lastCheckTime > 0 ? formatter.format(new Date(lastCheckTime)) : "—";
        String statusText = this.checking ? "Проверяю…" : "Проверить — связаться с сервером сейчас.";
        String res = "Лицензия: " + licenseStatus + "\n" +
                "Последняя проверка: " + lastCheckDate + "\n" +
                "Проверка раз в сутки при наличии интернета.\n\n" + statusText;
        Intrinsics.checkNotNullParameter(res, "<set-?>");
        this.text = res;
        refresh();
    }

    @Override
    public final void onAction() {
        if (checking) {
            return;
        }
        // The flag is set before the thread starts so that a repeated press returns early, and
        // onResume then shows the in-progress text.
        checking = true;
        onResume();
        // The task runs on a new thread and gets the application context plus this dialog.
        Context appCtx = host.getApplicationContext();
        Thread th = new Thread(new ResultTask(appCtx, this, 4));
        th.start();
    }
}
