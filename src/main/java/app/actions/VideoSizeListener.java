/*
 * Copies the new video dimensions from MediaPlayer into VideoPlayer, empties destRect so the
 * rectangle worked out for the old size is not kept, then redraws.
 */
package app.actions;

import android.media.MediaPlayer;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final VideoPlayer player;

    public VideoSizeListener(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i2) {
        VideoPlayer videoPlayer = this.player;
        videoPlayer.videoWidth = i;
        videoPlayer.videoHeight = i2;
        videoPlayer.lastRect.setEmpty();
        videoPlayer.refresh();
    }
}
