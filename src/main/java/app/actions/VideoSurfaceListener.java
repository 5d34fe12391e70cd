/*
 * Connects a TextureView's surface lifecycle to a VideoPlayer. When the texture becomes available,
 * it wraps it in a Surface, stores it on the player and opens the current item with autoplay. On
 * destruction it tears down the player first and the Surface second. A size change only
 * invalidates the cached video bounds and redraws.
 */
package app.actions;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final VideoPlayer owner;

    public VideoSurfaceListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        Surface surface = new Surface(st);
        VideoPlayer videoPlayer = this.owner;
        videoPlayer.surface = surface;
        // Emptying lastRect makes the next draw post a fresh transform, because draw skips the
        // post when the bounds equal lastRect.
        videoPlayer.lastRect.setEmpty();
        videoPlayer.openVideo(true);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        VideoPlayer videoPlayer = this.owner;
        // The MediaPlayer is released before the Surface so it no longer renders into a Surface
        // that is about to go away.
        videoPlayer.release();
        try {
            Surface surface = videoPlayer.surface;
            if (surface != null) {
                surface.release();
            }
        } catch (Exception e) {
        }
        videoPlayer.surface = null;
        // Returning true tells TextureView it may release the SurfaceTexture itself, since neither
        // the player nor the Surface uses it any more.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        VideoPlayer videoPlayer = this.owner;
        videoPlayer.lastRect.setEmpty();
        videoPlayer.refresh();
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
