/*
 * Stores the transitions preference, then writes 1 or 0 to each global animation-scale key listed
 * here. The written value is read back through AppPrefs.isTransitions() rather than taken from z,
 * and a key whose write throws is skipped.
 */
package app.launcher;

import android.content.Context;
import android.provider.Settings;

import java.util.List;

public abstract class AnimationScales {

    public static final List animationScaleKeys = kotlin.collections.CollectionsKt.listOf(new String[]{
            "window_animation_scale", "transition_animation_scale"
    });

    public static void setAnimationScales(Context ctx, boolean z) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx, "ctx");
        AppPrefs.putBoolean2("transitions", z);
        float f = AppPrefs.isTransitions() ? 1.0f : 0.0f;
        for (Object obj : animationScaleKeys) {
            try {
                Settings.Global.putFloat(ctx.getContentResolver(), (String) obj, f);
            } catch (Exception ignored) {
            }
        }
    }
}
