/*
 * Sets splash screen style 0 on the given ActivityOptions, changing that object in place.
 */
package app.launcher;

import android.app.ActivityOptions;

public abstract class SplashScreen {
    public static void noSplashScreen(ActivityOptions activityOptions) {
        activityOptions.setSplashScreenStyle(0);
    }
}
