/*
 * Installs an APK for one caller only: an activity started for result by com.belnovio.files that
 * shares this app's signature. This app must be device owner, and kiosk mode must also allow
 * installs. Work past the checks runs on a background thread through TaskRunnable. copyUriToCache
 * copies the content into the cache and installApk streams it into a PackageInstaller session. The
 * outcome arrives later as a status broadcast to InstallStatusReceiver, registered just before
 * commit. Errors reach the caller as a cancelled result with an "error" extra.
 */
package com.belnovio.launcher.core;

import app.TaskRunnable;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Bundle;

import app.launcher.AppPrefs;
import app.launcher.InstallStatusReceiver;
import app.launcher.KioskManager;
import app.launcher.PlatformCompat;

import format.PhoneUtilsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

// Файл: InstallActivity — установка APK по запросу com.belnovio.files
// (проверяются вызывающий пакет и совпадение подписей). Требует прав
// Device Owner; в режиме киоска — отдельного разрешения на установку.
// Копирует content:// ресурс в кэш, создаёт сессию PackageInstaller и
// ждёт статус коммита через InstallStatusReceiver.
// Результат: RESULT_OK или отмена с extra "error".
public final class InstallActivity extends Activity {

    /**
     * Always writes to the same cache file name, so each call overwrites the last copy. Both
     * streams are closed on success and on failure, and any exception is rethrown to the caller.
     */
    public static File copyUriToCache(Context ctx, Uri uri) throws IOException {
        File file = new File(ctx.getCacheDir(), "install.apk");
        InputStream openInputStream = ctx.getContentResolver().openInputStream(uri);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                PhoneUtilsKt.copyStream(openInputStream, fileOutputStream);
            } catch (Throwable th) {
                PhoneUtilsKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            PhoneUtilsKt.closeFinally(fileOutputStream, null);
        } catch (Throwable th2) {
            PhoneUtilsKt.closeFinally(openInputStream, th2);
            throw th2;
        }
        PhoneUtilsKt.closeFinally(openInputStream, null);
        return file;
    }

    /**
     * A null message means success: RESULT_OK with no extra. Any text gives RESULT_CANCELED with
     * that text under "error". Either way the activity finishes.
     */
    public final void finishWithError(String str) {
        int resultCode = 0;
        if (str == null) {
            resultCode = -1;
        }
        Intent intent = new Intent();
        if (str != null) {
            intent.putExtra("error", str);
        }
        setResult(resultCode, intent);
        finish();
    }

    public final void installApk(Context context, File file) throws IOException {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // The full-install session gets the user-action setting from PlatformCompat. Unknown
        // sources are switched on before the session is created.
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(1);
        PlatformCompat.setUserActionNotRequired(sessionParams);
        KioskManager.setUnknownSourcesAllowed(context, true);
        int iCreateSession = packageInstaller.createSession(sessionParams);
        PackageInstaller.Session sessionOpenSession = packageInstaller.openSession(iCreateSession);
        try {
            // The whole file goes in as one "base.apk" entry whose declared length is the cached
            // file's size. fsync flushes it before the streams close and the session commits.
            OutputStream outputStreamOpenWrite = sessionOpenSession.openWrite("base.apk", 0L, file.length());
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    PhoneUtilsKt.copyStream(fileInputStream, outputStreamOpenWrite);
                } catch (Throwable th) {
                    PhoneUtilsKt.closeFinally(fileInputStream, th);
                    throw th;
                }
                PhoneUtilsKt.closeFinally(fileInputStream, null);
                sessionOpenSession.fsync(outputStreamOpenWrite);
            } catch (Throwable th2) {
                PhoneUtilsKt.closeFinally(outputStreamOpenWrite, th2);
                throw th2;
            }
            PhoneUtilsKt.closeFinally(outputStreamOpenWrite, null);
            // The receiver is registered before commit, so a quick status broadcast cannot be
            // missed. The receiver gets the file and this activity, so it can finish the request.
            context.registerReceiver(new InstallStatusReceiver(context, file, this), new IntentFilter("com.belnovio.launcher.INSTALL_APK_STATUS"), 4);
            // The request code is the session id, so concurrent installs get separate
            // PendingIntents. setPackage limits the status broadcast to this app.
            sessionOpenSession.commit(PendingIntent.getBroadcast(context, iCreateSession, new Intent("com.belnovio.launcher.INSTALL_APK_STATUS").setPackage(context.getPackageName()), 167772160).getIntentSender());
        } catch (Throwable th3) {
            PhoneUtilsKt.closeFinally(sessionOpenSession, th3);
            throw th3;
        }
        PhoneUtilsKt.closeFinally(sessionOpenSession, null);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Uri data;
        super.onCreate(bundle);
        ComponentName callingActivity = getCallingActivity();
        // getCallingActivity is only set when this was started for a result. A plain start leaves
        // it null and is refused.
        String packageName = callingActivity == null ? null : callingActivity.getPackageName();
        Intent intent = getIntent();
        if (intent == null) {
            data = null;
        } else {
            data = intent.getData();
        }
        // All three must pass: the right caller package, data present, and matching signatures
        // (checkSignatures returns 0). Any failure returns "отказано".
        if (!Objects.equals(packageName, "com.belnovio.files") || data == null || getPackageManager().checkSignatures(getPackageName(), "com.belnovio.files") != 0) {
            finishWithError("отказано");
            return;
        }
        if (!KioskManager.isDeviceOwner(this)) {
            finishWithError("no_owner");
            return;
        }
        // Kiosk mode refuses installs unless the separate kiosk-install setting is on.
        if (AppPrefs.isKiosk() && !AppPrefs.isKioskInstall()) {
            finishWithError("blocked");
            return;
        }
        Context applicationContext = getApplicationContext();
        // The copy and install run off the main thread. The application context is passed so the
        // work does not depend on this activity's context.
        new Thread(new TaskRunnable(this, applicationContext, data, 2)).start();
    }
}
