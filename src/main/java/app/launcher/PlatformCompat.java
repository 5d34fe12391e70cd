/*
 * Static wrappers for three platform calls: a context-taking MediaRecorder, a cast of any object
 * to TelephonyCallback, and setting an install session's user-action requirement.
 */
package app.launcher;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.media.MediaRecorder;
import android.telephony.TelephonyCallback;

public abstract class PlatformCompat {
    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static TelephonyCallback asTelephonyCallback(Object obj) {
        return (TelephonyCallback) obj;
    }

    public static void setUserActionNotRequired(PackageInstaller.SessionParams sessionParams) {
        sessionParams.setRequireUserAction(2);
    }
}
