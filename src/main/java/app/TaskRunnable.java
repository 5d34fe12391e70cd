/*
 * A job for a worker thread or the UI thread, chosen by kind; a, b and c hold its values.
 *  1  (activity, rate setter, cached JSON), worker: downloads the Central Bank's daily rates JSON
 *     (pref "cbr_url", default the public daily_json.js address) and hands it, or null, to
 *     DeferredTask kind 1 on the UI thread.
 *  3  (app context, licence code, activity), worker: redeems a licence code from a link at the
 *     licence server and lets ResultTask kind 0 go home or back to the licence screen.
 *  0  (activity, number, text), UI: shows a message event for a number with the contact's name
 *     and refreshes an open conversation.
 *  2  (InstallActivity, app context, APK uri), worker: copies the APK to the cache and installs
 *     it; an error finishes the activity through ResultTask kind 2.
 *  7  (gallery page, uri, bitmap), UI: stores a loaded thumbnail and redraws the gallery.
 *  8  (uninstall page, error or null, app label), UI: reports an uninstall and reloads the list.
 *  10 (app context, city name, weather settings page), worker: looks the city up and hands the
 *     places found (null: no network) to ResultTask kind 13.
 */
package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.actions.CalcResultSetter;
import app.actions.MediaGalleryPage;
import app.actions.MessagesScreen;
import app.actions.SettingsPage;
import app.actions.UninstallAppPage;
import app.calls.ContactsProvider;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredTask;
import app.launcher.Result;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.InstallActivity;

import format.PhoneUtilsKt;

import java.io.File;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public TaskRunnable(MainActivity host, CalcResultSetter onRate, String cachedJson) {
        this(host, onRate, cachedJson, 1);
    }

    public TaskRunnable(Context appCtx, String licenseCode, MainActivity activity) {
        this(appCtx, licenseCode, activity, 3);
    }

    public TaskRunnable(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.a;
                String number = (String) this.b;
                String name = ContactsProvider.lookupNameByNumber(activity, number);
                MainActivity.showToast(activity, (name == null ? PhoneUtilsKt.normalizePhoneNumber(number) : name) + ": " + this.c, 2500L, 4);
                BaseKeyHandler top = activity.currentScreen();
                if (top instanceof MessagesScreen) {
                    top.onResume();
                }
                return;
            }
            case 1: {
                MainActivity host = (MainActivity) this.a;
                String json = null;
                try {
                    json = AppController.httpGet(AppPrefs.getPrefs().getString("cbr_url", "https://www.cbr-xml-daily.ru/daily_json.js"));
                } catch (Exception e) {
                }
                host.runOnUiThread(new DeferredTask(json, host, this.b, this.c, 1));
                return;
            }
            case 2: {
                InstallActivity activity = (InstallActivity) this.a;
                Context appCtx = (Context) this.b;
                try {
                    File file = InstallActivity.copyUriToCache(appCtx, (Uri) this.c);
                    activity.installApk(appCtx, file);
                } catch (Exception e) {
                    String message = e.getMessage();
                    activity.runOnUiThread(new ResultTask(message == null ? e.getClass().getSimpleName() : message, activity, 2));
                }
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.c;
                Result result = SceneRenderer.activateCode((Context) this.a, (String) this.b);
                activity.runOnUiThread(new ResultTask(result, activity, 0));
                return;
            }
            case 7: {
                MediaGalleryPage page = (MediaGalleryPage) this.a;
                page.bitmapCache.put((Uri) this.b, (Bitmap) this.c);
                page.refresh();
                return;
            }
            case 8: {
                UninstallAppPage page = (UninstallAppPage) this.a;
                String error = (String) this.b;
                page.busy = false;
                MainActivity.showToast(page.host, error == null ? "Удалено: " + this.c : "Не удалось: " + error, 2000L, 4);
                page.onResume();
                return;
            }
            default: {
                SettingsPage page = (SettingsPage) this.c;
                page.host.runOnUiThread(new ResultTask(AppController.searchCity((Context) this.a, (String) this.b), page, 13));
                return;
            }
        }
    }
}
