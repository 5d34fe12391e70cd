/*
 * Plays items from a list in a MediaPlayer that renders into a TextureView, which sits underneath
 * the launcher's own view. onResume creates the TextureView, and its listener supplies the Surface
 * and calls openVideo. openVideo prepares asynchronously and relies on listener objects for
 * readiness, size, completion and errors. draw fits the video into a frame, posts a matrix that
 * moves the TextureView onto it, paints black around it and draws the controls. Keys drive play,
 * pause, seek, volume, item changes and fullscreen. The playback position of each file is saved in
 * preferences when pausing, switching items and tearing down.
 */
package app.actions;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import core.Names;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.PlaybackManager;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.SceneRenderer;
import com.belnovio.launcher.MainActivity;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;
import app.Strings;
import app.ResultTask;
import kotlin.text.StringsKt;

import java.util.List;

public final class VideoPlayer extends BaseKeyHandler {
    /**
     * Uptime in ms until which controls stay visible while playing; every key, seek and open sets
     * it to now plus 3000.
     */
    public long controlsUntil;
    /**
     * A non-null value hides the video and shows this text; openVideo clears it.
     */
    public String errorMessage;
    public boolean fullscreen;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public TextureView textureView;
    public final List playlist;
    public boolean playing;
    public boolean prepared;
    /**
     * Set by onHide when it paused active playback, so that onResume restarts play.
     */
    public boolean resumePending;
    /**
     * Only playItem changes this after the constructor, and only to an index inside the playlist.
     */
    public int index;
    public int videoWidth;
    public int videoHeight;
    /**
     * Visible part of the video from the last draw, or null when no video is shown; it is returned
     * as the clip bounds.
     */
    public RectF videoRect;
    public AudioFocusRequest focusRequest;
    /**
     * Video bounds for which a transform was last posted; emptying it forces draw to post a new
     * one.
     */
    public final RectF lastRect;
    /**
     * Removed before each post in onResume, and removed again in onHide and onClose.
     */
    public final TickRunnable hideControlsTask;

    public VideoPlayer(int index, MainActivity host, List list) {
        super(host);
        this.playlist = list;
        this.index = RangesKt.coerceIn(index, 0, list.size() - 1);
        this.lastRect = new RectF();
        this.hideControlsTask = new TickRunnable(11, this, host);
    }

    /**
     * Draws the whole track in the inactive colour, then the played part from left to left +
     * (right - left) * ratio in the active colour, with a knob of radius 2.4 * spacing at that
     * point. For example, left 10, right 110 and ratio 0.25 put the knob at x = 35.
     */
    public static void drawSeekBar(Canvas c, TextMetrics m, float left, float right, float y, float ratio, int active, int inactive) {
        Paint paint = new Paint(1);
        float strokeWidth = m.spacing * 1.2f;
        paint.setColor(inactive);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        c.drawLine(left, y, right, y, paint);
        paint.setColor(active);
        float f = (((right - left) * ratio) + left);
        c.drawLine(left, y, f, y, paint);
        float f2 = (m.spacing * 2.4f);
        Paint paint2 = new Paint(1);
        paint2.setColor(active);
        c.drawCircle(f, y, f2, paint2);
    }

    /**
     * Draws a filled circle of radius r with a white right-pointing triangle built from f = 0.55r.
     * For r = 20, f = 11: the back edge is at cx - 5.5, spanning cy ± 7.7, and the tip is at cx +
     * 8.25.
     */
    public static void drawPlayIcon(Canvas c, float cx, float cy, float r) {
        Paint paint = new Paint(1);
        paint.setColor(-1728053248);
        c.drawCircle(cx, cy, r, paint);
        float f = (r * 0.55f);
        Path path = new Path();
        path.moveTo((cx - (f * 0.5f)), (cy - (f * 0.7f)));
        float f2 = (f * 0.75f);
        path.lineTo((cx + f2), cy);
        path.lineTo((cx - (f * 0.5f)), (cy + (f * 0.7f)));
        path.close();
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        c.drawPath(path, paint2);
    }

    /**
     * Returns 0 before preparation, with no player, or when the player throws, so draw and
     * savePosition can call it at any time.
     */
    public final long currentPosition() {
        try {
            if (!this.prepared) {
                return 0L;
            }
            MediaPlayer mediaPlayer = this.mediaPlayer;
            return mediaPlayer == null ? 0L : mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Uses the player's duration only once prepared and only when it is positive; otherwise, or on
     * an exception, it falls back to the duration stored on the current item.
     */
    public final long duration() {
        long duration;
        try {
            if (this.prepared) {
                MediaPlayer mediaPlayer = this.mediaPlayer;
                Long valueOf = mediaPlayer == null ? null : Long.valueOf(mediaPlayer.getDuration());
                Long l = (valueOf == null || valueOf.longValue() <= 0) ? null : valueOf;
                if (l != null) {
                    return l.longValue();
                }
            }
            duration = currentItem().duration;
        } catch (Exception e) {
            duration = currentItem().duration;
        }
        return duration;
    }

    /**
     * The playlist must hold CallRecord objects, and index must stay in range, or this throws.
     */
    public final CallRecord currentItem() {
        return (CallRecord) this.playlist.get(this.index);
    }

    @Override
    public final void draw(Canvas canvas, RectF area, TextMetrics m) {
        Paint background = new Paint();
        background.setColor(-16777216);
        long now = SystemClock.uptimeMillis();
        // Controls stay visible while paused and for a while after the last key press.
        boolean showControls = !(this.playing && now >= this.controlsUntil);
        int height = m.height;
        int width = m.width;
        float rowHeight = m.rowHeight;
        RectF frame;
        if (this.fullscreen) {
            frame = new RectF(0.0F, 0.0F, width, height);
        } else {
            // Outside fullscreen, the frame leaves 2.6 rows at the bottom of the area for the seek
            // bar, the times and the key hint.
            frame = new RectF(area.left, area.top, area.right, area.bottom - 2.6F * rowHeight);
        }
        RectF videoBounds;
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            float scale;
            // Fill uses the larger scale and overflows the frame; fit uses the smaller one. For a
            // 240x320 frame and 640x360 video, fit gives scale 0.375 (240x135), while fill gives
            // 0.889 (about 569x320, centred and wider than the frame).
            if (AppPrefs.getPrefs().getBoolean("video_fill", false)) {
                scale = Math.max(frame.width() / this.videoWidth, frame.height() / this.videoHeight);
            } else {
                scale = Math.min(frame.width() / this.videoWidth, frame.height() / this.videoHeight);
            }
            float scaledWidth = this.videoWidth * scale;
            float scaledHeight = this.videoHeight * scale;
            float halfWidth = scaledWidth / 2;
            float halfHeight = scaledHeight / 2;
            videoBounds = new RectF(frame.centerX() - halfWidth, frame.centerY() - halfHeight,
                    frame.centerX() + halfWidth, frame.centerY() + halfHeight);
        } else {
            // Before the size is known, the bounds are simply the frame.
            videoBounds = new RectF(frame);
        }
        // This is the part of the video inside the frame, which is smaller than videoBounds in
        // fill mode; it is empty if they do not overlap.
        RectF visible = new RectF(videoBounds);
        if (!visible.intersect(frame)) {
            visible.setEmpty();
        }
        boolean showVideo = this.prepared && this.errorMessage == null && this.videoWidth > 0;
        this.videoRect = showVideo ? visible : null;
        if (showVideo) {
            View view = this.textureView;
            if (view != null) {
                RectF lastRect = this.lastRect;
                // The view is MATCH_PARENT, so the matrix scales its full size down to videoBounds
                // and shifts it there. A view with zero width or height is skipped to avoid
                // dividing by zero, and lastRect is updated first so repeat draws with unchanged
                // bounds post nothing.
                if (!videoBounds.equals(lastRect) && view.getWidth() != 0 && view.getHeight() != 0) {
                    lastRect.set(videoBounds);
                    Matrix matrix = new Matrix();
                    matrix.setScale(videoBounds.width() / view.getWidth(), videoBounds.height() / view.getHeight());
                    matrix.postTranslate(videoBounds.left, videoBounds.top);
                    this.host.handler.post(new ResultTask(view, matrix, 12));
                }
            }
        }
        canvas.save();
        if (showVideo) {
            // The visible video rectangle is left unpainted so the TextureView underneath shows
            // through, while the rest of the frame is filled black.
            canvas.clipOutRect(visible);
        }
        canvas.drawRect(frame, background);
        canvas.restore();
        float smallText = m.smallTextSize;
        // Shows "Загрузка…" until prepared, or the error with a second hint line one row lower.
        if (!showVideo) {
            Paint.Align align = Paint.Align.CENTER;
            Paint titlePaint = ThemePalette.createTextPaint(m.titleTextSize, -1, align);
            String error = this.errorMessage;
            SceneRenderer.drawText(canvas, error == null ? "Загрузка…" : error, frame.centerX(),
                    frame.centerY(), titlePaint);
            if (this.errorMessage != null) {
                Paint hintPaint = ThemePalette.createTextPaint(smallText, -4473925, align);
                SceneRenderer.drawText(canvas, "Формат не поддерживается телефоном",
                        frame.centerX(), frame.centerY() + rowHeight, hintPaint);
            }
        }
        int accent = ThemePalette.nightMode ? -13668394 : ThemePalette.textColor;
        long total = RangesKt.coerceAtLeast(duration(), 1L);
        float progress = RangesKt.coerceIn((float) currentPosition() / total, 0.0F, 1.0F);
        float padding = m.padding;
        if (this.fullscreen) {
            // In fullscreen, once the controls time out during playback, nothing but the video and
            // black fill is drawn.
            if (!showControls) {
                return;
            }
            Paint bar = new Paint();
            bar.setColor(-1442840576);
            float bottom = height;
            float right = width;
            // Translucent bars are drawn over the video: 2.2 rows at the bottom and 1.2 rows at
            // the top for the title.
            canvas.drawRect(0.0F, bottom - 2.2F * rowHeight, right, bottom, bar);
            float topBar = rowHeight * 1.2F;
            canvas.drawRect(0.0F, 0.0F, right, topBar, bar);
            Paint textPaint = ThemePalette.createTextPaintDefaults(smallText, -1, null, 4);
            String name = currentItem().title;
            float maxWidth = right * 0.75F;
            String title = Names.displayName(name);
            // A title wider than 75% of the screen is cut to the character count that fits with
            // room for "…" left over, then "…" is appended; a negative count from breakText is
            // treated as 0.
            if (!(textPaint.measureText(title) <= maxWidth)) {
                int count = textPaint.breakText(title, true, maxWidth - textPaint.measureText("…"), null);
                title = Strings.substringConcat(title, 0, count < 0 ? 0 : count, "substring(...)", "…");
            }
            canvas.drawText(title, padding, 0.78F * rowHeight, textPaint);
            float margin = padding * 2;
            float barRight = right - margin;
            drawSeekBar(canvas, m, margin, barRight, bottom - 1.5F * rowHeight, progress, -1, 1728053247);
            textPaint.setTextAlign(Paint.Align.LEFT);
            String time = TelephonyMediaUtils.formatHms(currentPosition()) + "/" + TelephonyMediaUtils.formatHms(total);
            float textY = bottom - rowHeight * 0.5F;
            canvas.drawText(time, margin, textY, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            SceneRenderer.drawText(canvas, this.playing ? "5 — обычный" : "ПАУЗА", barRight, textY, textPaint);
            if (!this.playing && this.prepared) {
                // Centred play icon while paused, with a radius equal to the top bar height of 1.2
                // rows.
                drawPlayIcon(canvas, right / 2.0F, bottom / 2.0F, topBar);
            }
            return;
        }
        if (!this.playing && this.prepared && showVideo) {
            drawPlayIcon(canvas, videoBounds.centerX(), videoBounds.centerY(), 1.1F * rowHeight);
        }
        // The seek bar sits 0.75 row below the frame, the times 0.85 row lower and the hint 0.8
        // row further. That totals 2.4 of the 2.6 reserved rows, so outside fullscreen the hint
        // lands 0.2 row above area.bottom.
        float barY = 0.75F * rowHeight + frame.bottom;
        float left = area.left;
        float margin = padding * 2;
        drawSeekBar(canvas, m, margin + left, area.right - margin, barY, progress, accent, ThemePalette.accentColor);
        float textY = 0.85F * rowHeight + barY;
        Paint textPaint = ThemePalette.createTextPaintDefaults(smallText, 0, null, 6);
        canvas.drawText(TelephonyMediaUtils.formatHms(currentPosition()), margin + area.left, textY, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Remaining time is total minus the current position, prefixed with a minus sign.
        canvas.drawText("-".concat(TelephonyMediaUtils.formatHms(total - currentPosition())), area.right - margin, textY, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (AppPrefs.getPrefs().getBoolean("video_repeat", false)) {
            SceneRenderer.drawText(canvas, "ПОВТОР", area.centerX(), textY, textPaint);
        }
        float hintY = rowHeight * 0.8F + textY;
        textPaint.setColor(ThemePalette.accentColor);
        if (hintY < area.bottom) {
            SceneRenderer.drawText(canvas, "5 весь экран · 4 6 другое", area.centerX(), hintY, textPaint);
        }
    }

    @Override
    public final boolean isModal() {
        // Fullscreen makes this screen modal.
        return this.fullscreen;
    }

    @Override
    public final RectF getClipBounds() {
        return videoRect;
    }

    @Override
    public final boolean isClosable() {
        return false;
    }

    @Override
    public final String getOkLabel() {
        // No title before preparation; after it, the label names what the centre key will do,
        // "Пауза" while playing.
        if (!this.prepared) {
            return null;
        }
        return this.playing ? "Пауза" : "Играть";
    }

    @Override
    public final String getActionLabel() {
        return "Опции";
    }

    @Override
    public final String getHeaderTitle() {
        return StringsKt.substringBeforeLast(currentItem().title, '.', currentItem().title);
    }

    @Override
    public final String getStatus() {
        // One-based position, for example index 2 in a list of 5 shows "3/5".
        return (this.index + 1) + "/" + this.playlist.size();
    }

    /**
     * Tears down playback entirely. The position is saved before release because savePosition
     * needs prepared and the player, which release clears. The Surface and TextureView are
     * dropped, audio focus is returned and the screen-on flag is cleared.
     */
    @Override
    public final void onClose() {
        this.host.handler.removeCallbacks(this.hideControlsTask);
        savePosition();
        release();
        try {
            Surface surface = this.surface;
            if (surface != null) {
                surface.release();
            }
        } catch (Exception ignored) {
        }
        this.surface = null;
        TextureView textureView = this.textureView;
        if (textureView != null) {
            ViewParent parent = textureView.getParent();
            ViewGroup parent2 = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (parent2 != null) {
                parent2.removeView(textureView);
            }
        }
        this.textureView = null;
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        if (audioFocusRequest != null) {
            // Focus is abandoned only if it was requested earlier; focusRequest is kept, so a
            // later play reuses the same request.
            this.host.getSystemService(AudioManager.class).abandonAudioFocusRequest(audioFocusRequest);
        }
        this.host.getView().setKeepScreenOn(false);
    }

    @Override
    public final void onHide() {
        // Pausing here sets resumePending so onResume can restart playback; clearing videoRect
        // stops clipping while hidden.
        this.host.handler.removeCallbacks(this.hideControlsTask);
        if (playing) {
            pause();
            this.resumePending = true;
        }
        videoRect = null;
    }

    @Override
    public final boolean onKey(KeyCode keyCode, boolean isLong) {
        // Any key, including ones passed to the base handler, keeps the controls visible for
        // another 3 s.
        this.controlsUntil = SystemClock.uptimeMillis() + 3000;
        RectF clipBounds = lastRect;
        MainActivity mainActivity = this.host;
        // The cases are KeyCode ordinals, so they depend on the enum's declaration order.
        switch (keyCode.ordinal()) {
            case 1:
            case 9:
                if (!isLong) {
                    if (this.fullscreen) {
                        this.fullscreen = false;
                        // Leaving fullscreen changes the frame, so the cached bounds are cleared
                        // to force a new transform.
                        clipBounds.setEmpty();
                    } else {
                        mainActivity.popScreen();
                    }
                }
                break;
            case 2:
                if (!isLong) {
                    if (this.errorMessage != null) {
                        // After an error, the centre key retries opening the same item without
                        // autoplay.
                        openVideo(false);
                    } else if (playing) {
                        pause();
                    } else {
                        play();
                    }
                }
                break;
            case 3:
            case 4: {
                // Adjusts stream 3 (music) up when the key is UP, then shows the resulting level
                // in the volume overlay.
                SceneRenderer.volumeLabel(mainActivity, 3, keyCode == KeyCode.UP);
                AudioManager audioManager = mainActivity.getSystemService(AudioManager.class);
                mainActivity.showVolumeOverlay(audioManager.getStreamVolume(3), audioManager.getStreamMaxVolume(3), "Видео", null);
                break;
            }
            case 5:
                seekBy(-10000L);
                break;
            case 6:
                seekBy(10000L);
                break;
            case 14:
                if (!isLong) {
                    // playItem ignores out-of-range indexes, so the first and last items do not
                    // wrap around.
                    playItem(this.index - 1);
                }
                break;
            case 15:
            case 21:
                if (!isLong) {
                    fullscreen = !fullscreen;
                    clipBounds.setEmpty();
                }
                break;
            case 16:
                if (!isLong) {
                    playItem(this.index + 1);
                }
                break;
            case 20:
                if (!isLong) {
                    onAction();
                }
                break;
            default:
                // Unhandled keys go to the base handler, with no refresh here.
                return super.onKey(keyCode, isLong);
        }
        refresh();
        return true;
    }

    @Override
    public final boolean isKeyConsumed(KeyCode kc) {
        int ordinal = kc.ordinal();
        if (ordinal != 5) {
            if (ordinal != 6) {
                return false;
            }
            seekBy(60000L);
        } else {
            seekBy(-60000L);
        }
        return true;
    }

    @Override
    public final void onResume() {
        // The TextureView is created once and added at index 0 of the host view's parent, filling
        // it (-1 is MATCH_PARENT) beneath the launcher view. If that parent is not a ViewGroup,
        // only an error is set and no video ever opens.
        if (this.textureView == null) {
            ViewParent parent = this.host.getView().getParent();
            ViewGroup rootView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (rootView == null) {
                this.errorMessage = "Нет места для видео";
            } else {
                TextureView textureView = new TextureView(this.host);
                textureView.setOpaque(false);
                textureView.setSurfaceTextureListener(new VideoSurfaceListener(this));
                rootView.addView(textureView, 0, new FrameLayout.LayoutParams(-1, -1));
                this.textureView = textureView;
            }
        }
        if (resumePending) {
            resumePending = false;
            // play does nothing until the player is prepared, so this only resumes an item that
            // was already ready.
            play();
        }
        // Removing before posting keeps at most one hideControlsTask queued.
        this.host.handler.removeCallbacks(this.hideControlsTask);
        this.host.handler.post(this.hideControlsTask);
    }

    @Override
    public final void onAction() {
        // Builds a five-entry options menu, each entry a VideoMenuAction with mode 0 to 4. The
        // subtitles read the preferences now, so the menu is rebuilt on every open to show the
        // current settings.
        String viewTitle = this.fullscreen ? "Обычный вид" : "Во весь экран";
        VideoMenuAction viewAction = new VideoMenuAction(this, 0);
        OptionItem viewItem = new OptionItem(viewTitle, "клавиша 5 или #", null, null, viewAction, 12);
        String scaleText = AppPrefs.getPrefs().getBoolean("video_fill", false)
                ? "заполнить экран"
                : "вписать целиком";
        VideoMenuAction scaleAction = new VideoMenuAction(this, 1);
        OptionItem scaleItem = new OptionItem("Масштаб", scaleText, null, null, scaleAction, 12);
        String repeatText = AppPrefs.getPrefs().getBoolean("video_repeat", false)
                ? "этого видео"
                : "выкл. (дальше — следующее)";
        VideoMenuAction repeatAction = new VideoMenuAction(this, 2);
        OptionItem repeatItem = new OptionItem("Повтор", repeatText, null, null, repeatAction, 12);
        VideoMenuAction restartAction = new VideoMenuAction(this, 3);
        OptionItem restartItem = new OptionItem("С начала", null, null, null, restartAction, 14);
        OptionItem[] items = new OptionItem[5];
        items[0] = viewItem;
        items[1] = scaleItem;
        items[2] = repeatItem;
        items[3] = restartItem;
        VideoMenuAction infoAction = new VideoMenuAction(this, 4);
        items[4] = new OptionItem("Сведения", null, null, null, infoAction, 14);
        List list = CollectionsKt.listOf(items);
        MainActivity host = this.host;
        host.openScreen(new OptionList(host, "Видео", list, false, 8));
    }

    @Override
    public final boolean isKeyHandled(KeyCode kc) {
        return kc == KeyCode.LEFT || kc == KeyCode.RIGHT;
    }

    public final void openVideo(boolean play) {
        Surface surface = this.surface;
        // Without a Surface nothing can render, so this waits until the TextureView listener
        // supplies one and calls again.
        if (surface == null) {
            return;
        }
        release();
        videoWidth = videoHeight = 0;
        errorMessage = null;
        prepared = false;
        // Other audio playback in PlaybackManager is paused before the video starts.
        if (PlaybackManager.playing) {
            PlaybackManager.pause();
        }
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            // Media usage and movie content; play uses the same attributes for its focus request.
            mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            mp.setSurface(surface);
            mp.setDataSource(this.host, currentItem().uri);
            mp.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            mp.setOnPreparedListener(new VideoPreparedListener(this, play));
            mp.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
            mp.setOnErrorListener(new VideoErrorListener(this));
            // prepareAsync returns at once; prepared, the video size, completion and errors arrive
            // later through the listener objects. mediaPlayer is set only if every call above
            // succeeded; otherwise only errorMessage is set.
            mp.prepareAsync();
            this.mediaPlayer = mp;
        } catch (Exception e) {
            if (mp != null) {
                try {
                    mp.release();
                } catch (Exception ignored) {
                }
            }
            errorMessage = "Не удаётся открыть файл";
        }
        controlsUntil = SystemClock.uptimeMillis() + 3000;
        refresh();
    }

    /**
     * Needs a prepared player. The focus request is gain (1) and is built once, and playback
     * starts for any result other than 0 (failed).
     */
    public final void play() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            return;
        }
        MainActivity host = this.host;
        AudioManager manager = host.getSystemService(AudioManager.class);
        AudioFocusRequest request = this.focusRequest;
        if (request == null) {
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                    .setOnAudioFocusChangeListener(new AudioFocusListener(this), host.handler).build();
            this.focusRequest = request;
        }
        if (manager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            try {
                mediaPlayer.start();
                this.playing = true;
            } catch (Exception ignored) {
            }
            host.getView().setKeepScreenOn(true);
            refresh();
        }
    }

    /**
     * Works even with no player: it always clears playing and the keep-screen-on flag, and saves
     * the position.
     */
    public final void pause() {
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.pause();
            }
        } catch (Exception ignored) {
        }
        this.playing = false;
        this.host.getView().setKeepScreenOn(false);
        savePosition();
        refresh();
    }

    /**
     * The key uses only the last path segment of the URI, so two files with the same name share
     * one saved position.
     */
    public final String positionKey() {
        return Strings.concat("vpos_", currentItem().uri.getLastPathSegment());
    }

    public final void savePosition() {
        if (!this.prepared) {
            return;
        }
        long pos = currentPosition();
        long dur = duration();
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        // A position is kept only if it is more than 10 s in and more than 15 s before the end;
        // otherwise the entry is removed. For a 60000 ms video, positions from 10001 to 44999 are
        // stored.
        if (pos > 10000 && pos < dur - 15000) {
            editor.putLong(positionKey(), pos);
        } else {
            editor.remove(positionKey());
        }
        editor.apply();
    }

    public final void seekBy(long deltaMs) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }
        if (!prepared) {
            return;
        }
        // coerceAtMost is given the new position and one second before the end (at least 0); its result
        // is cast to int for seekTo.
        int target = (int) RangesKt.coerceAtMost(currentPosition() + deltaMs, Math.max(0L, duration() - 1000));
        try {
            mediaPlayer.seekTo(target);
        } catch (Exception ignored) {
        }
        controlsUntil = SystemClock.uptimeMillis() + 3000;
    }

    /**
     * Can be called repeatedly; prepared and playing are cleared even when release throws.
     */
    public final void release() {
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception ignored) {
        }
        this.mediaPlayer = null;
        this.prepared = false;
        this.playing = false;
    }

    public final void playItem(int newIndex) {
        if (newIndex < 0 || newIndex >= this.playlist.size()) {
            return;
        }
        // The old item's position is saved before index changes, because positionKey and duration
        // both read the current item.
        savePosition();
        this.index = newIndex;
        openVideo(true);
    }
}
