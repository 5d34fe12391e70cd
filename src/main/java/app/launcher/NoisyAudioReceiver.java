/*
 * Pauses playback when the AUDIO_BECOMING_NOISY broadcast arrives, which Android sends when audio
 * is about to reroute, such as on headphone unplug. Other actions are ignored.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NoisyAudioReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "i");
        if (kotlin.jvm.internal.Intrinsics.areEqual(intent.getAction(), "android.media.AUDIO_BECOMING_NOISY")) {
            PlaybackManager.pause();
        }
    }
}
