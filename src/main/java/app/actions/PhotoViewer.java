/*
 * Shows a full-screen photo viewer over a list of CallRecord entries, with zoom, pan, 90° rotation,
 * an info overlay and a timed slide show. The constructor and showPhoto set index and call
 * loadPhoto, which starts a new thread tagged with a counter token. draw shows placeholder text
 * until loadedIndex equals index, and it clamps the pan each frame. Keys change zoom, pan,
 * rotation or index and then refresh. The slide show is driven by slideRunnable posted on the host
 * handler, with the screen kept on while it runs.
 */
package app.actions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import com.belnovio.launcher.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import app.launcher.ActionRunnable;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredTask2;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Translator;
import format.PhoneUtilsKt;

import java.util.List;

/** Просмотрщик фотографий c масштабом, сдвигом, поворотом и слайд-шоу. */
public final class PhotoViewer extends BaseKeyHandler {
    /**
     * Must not be empty, because the constructor loads photos.get(index) at once.
     */
    public final List photos;
    public int index;
    public Bitmap bitmap;
    /**
     * Starts at -1, so the placeholder text is drawn until some image matches index.
     */
    public int loadedIndex;
    public boolean loadFailed;
    /**
     * Extra scale on top of the fit-to-screen scale. Keys set only 1.0 or 2.5, and panning works
     * only above 1.0.
     */
    public float zoom;
    /**
     * Offset of the image centre from the screen centre, in pixels; draw clamps it to half the
     * overflow.
     */
    public float panX;
    public float panY;
    public int rotation;
    public boolean showingInfo;
    public boolean slideShow;
    /**
     * Cleared in onClose; volatile so the change is visible across threads.
     */
    public volatile boolean running;
    /**
     * Bumped on every loadPhoto call and passed to the load task as its token.
     */
    public int loadCounter;
    /**
     * Uptime until which the top bar and hint bar stay visible; set 1500 ms ahead on resume and on
     * every photo change.
     */
    public long pauseUntil;
    public final Paint paint;
    public final TickRunnable slideRunnable;

    public PhotoViewer(MainActivity host, List list, int startIndex, boolean slideShow) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(list, "list");
        this.photos = list;
        // Clamps the start index into the list, so 7 in a 5-photo list becomes 4.
        this.index = PhoneUtilsKt.coerceIn(startIndex, 0, list.size() - 1);
        this.loadedIndex = -1;
        this.zoom = 1.0f;
        this.slideShow = slideShow;
        this.running = true;
        this.paint = new Paint(3);
        this.slideRunnable = new TickRunnable(2, this, host);
        loadPhoto();
    }

    @Override
    public final void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(textMetrics, "m");
        Intrinsics.checkNotNullParameter(rectF, "area");
        RectF rect = new RectF(0.0f, 0.0f, textMetrics.width, textMetrics.height);
        canvas.drawColor(-16777216);
        Bitmap bitmap = this.bitmap;
        Paint.Align align = Paint.Align.CENTER;
        Paint playbackLabelPaint = ThemePalette.createTextPaint(textMetrics.smallTextSize, -1, align);
        // While a new index loads, the old bitmap is still drawn over the placeholder text. The
        // text switches to a failure message once loadFailed is set.
        if (bitmap == null || this.loadedIndex != this.index) {
            SceneRenderer.drawText(canvas, this.loadFailed ? "Не удалось открыть" : "Загрузка…", rect.centerX(), rect.centerY(), playbackLabelPaint);
        }
        if (bitmap != null && !bitmap.isRecycled()) {

            int rotation = this.rotation;
            // At 90 or 270 degrees the bitmap's sides swap on screen, so fitHeight holds the
            // on-screen width and fitWidth the on-screen height.
            boolean rotateSwap = (rotation % 180 != 0);
            float fitHeight = (rotateSwap ? bitmap.getHeight() : bitmap.getWidth());
            float fitWidth = (rotateSwap ? bitmap.getWidth() : bitmap.getHeight());
            // Example: a 1000×800 bitmap on a 240×320 screen gives min(0.24, 0.4)=0.24 and is
            // drawn at 240×192. At zoom 2.5 the scale is 0.6 and the image is 600×480.
            float fitScale = Math.min(rect.width() / fitHeight, rect.height() / fitWidth) * this.zoom;
            // Pan may move at most half the overflow. For 600×480 on 240×320, panX stays within
            // ±180 and panY within ±80; a side that fits gets a range of 0.
            float panRangeX = Math.max(0.0f, ((fitHeight * fitScale) - rect.width()) / 2);
            float panRangeY = Math.max(0.0f, ((fitWidth * fitScale) - rect.height()) / 2);
            this.panX = PhoneUtilsKt.coerceIn(this.panX, -panRangeX, panRangeX);
            this.panY = PhoneUtilsKt.coerceIn(this.panY, -panRangeY, panRangeY);

            Matrix matrix = new Matrix();
            // Centring the bitmap on the origin first makes rotation and scaling act about the
            // image centre. The last translate places that centre at the screen centre plus the
            // pan offset, in screen pixels.
            matrix.postTranslate((-bitmap.getWidth()) / 2.0f, (-bitmap.getHeight()) / 2.0f);
            matrix.postRotate(this.rotation);
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate(rect.centerX() + this.panX, rect.centerY() + this.panY);
            canvas.drawBitmap(bitmap, matrix, this.paint);
        }

        long uptimeMillis = SystemClock.uptimeMillis();
        Paint pathPaint = new Paint();
        pathPaint.setColor(-1728053248);
        // The overlay appears during the pause window after a resume or photo change, and stays
        // constantly while info is on.
        if (uptimeMillis < this.pauseUntil || this.showingInfo) {
            final CallRecord photoItem = (CallRecord) this.photos.get(this.index);
            float topHeight = textMetrics.titleTextSize * 1.2f;
            canvas.drawRect(0.0f, 0.0f, rect.right, topHeight, pathPaint);

            Paint textPaint = ThemePalette.createTextPaintDefaults(textMetrics.mediumTextSize, -1, null, 4);
            String label = photoItem.title;
            float width = rect.width() * 0.7f;

            String name = Translator.translate(label);
            Intrinsics.checkNotNullParameter(name, "t");
            // A name wider than 70% of the screen is cut to the characters that fit beside an
            // ellipsis; the breakText count is floored at 0.
            if (!(textPaint.measureText(name) <= width)) {
                float available = width - textPaint.measureText("…");
                int fitChars = textPaint.breakText(name, true, available, null);
                if (fitChars < 0) {
                    fitChars = 0;
                }
                name = name.substring(0, fitChars) + "…";
            }

            canvas.drawText(name, textMetrics.padding, textMetrics.titleTextSize * 0.75f, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText((this.index + 1) + "/" + this.photos.size(), rect.right - textMetrics.padding, textMetrics.titleTextSize * 0.75f, textPaint);
            // The info panel takes the place of the hint bar. Its two lines show date and album,
            // then pixel size and file size, and the method returns before the bar is drawn.
            if (this.showingInfo) {
                float infoTop = rect.bottom - (textMetrics.titleTextSize * 2.2f);
                canvas.drawRect(0.0f, infoTop, rect.right, rect.bottom, pathPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(TelephonyMediaUtils.formatDateTime(photoItem.dateTaken) + " · " + photoItem.folder, textMetrics.padding, rect.bottom - (textMetrics.titleTextSize * 1.3f), textPaint);
                String sizeLabel = TelephonyMediaUtils.formatFileSize(photoItem.size);
                canvas.drawText(photoItem.width + "×" + photoItem.height + " · " + sizeLabel, textMetrics.padding, rect.bottom - (textMetrics.titleTextSize * 0.45f), textPaint);
                return;
            }
            float rowHeight = textMetrics.rowHeight;
            canvas.drawRect(0.0f, rect.bottom - rowHeight, rect.right, rect.bottom, pathPaint);
            Paint hintPaint = ThemePalette.createTextPaintDefaults(textMetrics.mediumTextSize, -1, null, 4);
            float barMiddle = rect.bottom - (rowHeight / 2);
            float halfTextSize = textMetrics.mediumTextSize / 2;

            SceneRenderer.drawText(canvas, "Опции", textMetrics.padding, barMiddle + halfTextSize, hintPaint);
            hintPaint.setTextAlign(align);
            SceneRenderer.drawText(canvas, this.slideShow ? "Слайд-шоу" : "< >", rect.centerX(), (rect.bottom - (rowHeight / 2)) + (textMetrics.mediumTextSize / 2), hintPaint);
            hintPaint.setTextAlign(Paint.Align.RIGHT);
            SceneRenderer.drawText(canvas, "Назад", rect.right - textMetrics.padding, (rect.bottom - (rowHeight / 2)) + (textMetrics.mediumTextSize / 2), hintPaint);
        }
    }

    @Override
    public final boolean isModal() {
        return true;
    }

    @Override
    public final void onClose() {
        // Stops the viewer: clears running, drops the pending slide tick and keep-screen-on
        // through onHide, then recycles and releases the bitmap. draw skips a recycled bitmap.
        this.running = false;
        onHide();
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.bitmap = null;
    }

    @Override
    public final void onHide() {
        MainActivity host = this.host;
        host.handler.removeCallbacks(this.slideRunnable);
        host.getView().setKeepScreenOn(false);
    }

    @Override
    public final boolean onKey(KeyCode key, boolean repeat) {
        // While the slide show runs, every key except END is consumed. The first non-repeat press
        // stops the show, cancels the tick and turns keep-screen-on off. END goes on to the normal
        // handling.
        if (this.slideShow && key != KeyCode.END) {
            if (!repeat && this.slideShow) {
                this.slideShow = false;
                MainActivity host = this.host;
                host.handler.removeCallbacks(this.slideRunnable);
                host.getView().setKeepScreenOn(false);
                MainActivity.showToast(host, "Слайд-шоу остановлено", 900L, 4);
            }
            return true;
        }
        // Dispatches on KeyCode ordinals. Handled cases refresh and return true; anything else
        // goes to the base handler without a refresh.
        switch (key.ordinal()) {
            case 2:
            case 15:
                if (!repeat) {
                    boolean zoomed = this.zoom > 1.0f;
                    // Toggles between fit (1.0) and 2.5× and recentres; auto-repeat is ignored.
                    this.zoom = zoomed ? 1.0f : 2.5f;
                    this.panX = 0.0f;
                    this.panY = 0.0f;
                }
                break;
            case 3:
                // Vertical pan moves 140 px per press and only while zoomed; the clamp in draw
                // stops it at the edge.
                if (this.zoom > 1.0f) {
                    this.panY = this.panY + 140.0f;
                    break;
                }
                break;
            case 4:
            case 18:
                if (this.zoom > 1.0f) {
                    this.panY = this.panY - 140.0f;
                    break;
                }
                break;
            case 5:
            case 14:
                // Horizontal keys pan when zoomed and otherwise step to the neighbouring photo.
                // showPhoto ignores a step past either end, so there is no wrap-around.
                if (this.zoom > 1.0f) {
                    this.panX = this.panX + 140.0f;
                    break;
                } else if (!repeat) {
                    showPhoto(this.index - 1);
                    break;
                }
                break;
            case 6:
            case 16:
                if (this.zoom > 1.0f) {
                    this.panX = this.panX - 140.0f;
                    break;
                } else if (!repeat) {
                    showPhoto(this.index + 1);
                    break;
                }
                break;
            case 12:
                if (this.zoom > 1.0f) {
                    this.panY = this.panY + 140.0f;
                    break;
                }
                break;
            case 20:
                if (!repeat) {
                    // Rotation wraps from 270 back to 0. The pan resets because the clamp range
                    // depends on orientation.
                    this.rotation = (this.rotation + 90) % 360;
                    this.panX = 0.0f;
                    this.panY = 0.0f;
                    break;
                }
                break;
            case 21:
                if (!repeat) {
                    this.showingInfo = !this.showingInfo;
                    break;
                }
                break;
            default:
                return super.onKey(key, repeat);
        }
        refresh();
        return true;
    }

    @Override
    public final void onResume() {
        this.pauseUntil = SystemClock.uptimeMillis() + 1500;
        if (this.slideShow) {
            MainActivity host = this.host;
            // Removing the tick before posting keeps at most one pending. The delay is slide_sec
            // seconds, so the default 3 gives 3000 ms.
            host.handler.removeCallbacks(this.slideRunnable);
            host.handler.postDelayed(this.slideRunnable, AppPrefs.getPrefs().getInt("slide_sec", 3) * 1000L);
        }
        // The screen is kept on only while a slide show is active.
        host.getView().setKeepScreenOn(this.slideShow);
    }

    @Override
    public final void onAction() {
        // Opens the "Фото" options list with rotate, slide show, pause length and details. Each
        // item is backed by a ViewOptionsAction mode or, for details, a DeferredTask2 for the
        // current photo. The pause item shows the stored slide_sec, for example "3 с".
        CallRecord photoItem = (CallRecord) this.photos.get(this.index);
        ViewOptionsAction rotateAction = new ViewOptionsAction(this, 0);
        OptionItem rotateItem = new OptionItem("Повернуть", "клавиша *", null, null, rotateAction, 12);
        ViewOptionsAction slideAction = new ViewOptionsAction(this, 1);
        OptionItem slideItem = new OptionItem("Слайд-шоу", "любая клавиша — стоп", null, null, slideAction, 12);
        String pauseText = AppPrefs.getPrefs().getInt("slide_sec", 3) + " с";
        ViewOptionsAction pauseAction = new ViewOptionsAction(this, 2);
        OptionItem pauseItem = new OptionItem("Пауза слайд-шоу", pauseText, null, null, pauseAction, 12);
        DeferredTask2 infoAction = new DeferredTask2(this, photoItem, 12);
        OptionItem infoItem = new OptionItem("Сведения", "клавиша #", null, null, infoAction, 12);
        List items = kotlin.collections.CollectionsKt.listOf(new OptionItem[]{rotateItem, slideItem, pauseItem, infoItem});
        MainActivity host2 = this.host;
        host2.openScreen(new OptionList(host2, "Фото", items, false, 8));
    }

    public final void showPhoto(int newIndex) {
        // Ignores the current index and anything outside 0..size-1, so callers can pass index±1
        // without bounds checks.
        if (newIndex == this.index || newIndex < 0 || newIndex >= this.photos.size()) {
            return;
        }
        this.index = newIndex;
        // A new photo starts unzoomed, centred and unrotated, and gets a fresh overlay window.
        this.zoom = 1.0f;
        this.panX = 0.0f;
        this.panY = 0.0f;
        this.rotation = 0;
        this.pauseUntil = SystemClock.uptimeMillis() + 1500;
        loadPhoto();
        MainActivity host = this.host;
        // The 1600 ms delay falls just after the 1500 ms overlay window set above.
        host.handler.postDelayed(new ActionRunnable(6, this), 1600L);
        refresh();
    }

    public final void loadPhoto() {
        // The counter is incremented before the thread starts, so each load carries a token newer
        // than every earlier one.
        int token = ++this.loadCounter;
        CallRecord photoItem = (CallRecord) this.photos.get(this.index);
        // Clearing loadFailed first keeps a previous failure message from showing for the new
        // photo.
        this.loadFailed = false;
        Thread workerThread = new Thread(new ImageLoadTask(this, photoItem, token));
        workerThread.start();
    }
}
