/*
 * Turns off the activity transition by overriding both animations with R.anim.none.
 */
package app;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.demo.R;

public abstract class ActivityTransitions {
    public static void disableTransition(MainActivity mainActivity) {
        mainActivity.overrideActivityTransition(0, R.anim.none, R.anim.none);
    }
}
