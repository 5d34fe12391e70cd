/*
 * Draws the launcher's whole screen on one View: a status header, the active screen's content with
 * a short slide-in fade, an in-call bar over the header, a centred toast, and a notice panel with
 * a bar gauge. onDraw chooses between drawing straight onto the view canvas and drawing into an
 * offscreen bitmap. In the offscreen case the bitmap is composited with a tinted shadow copy and a
 * dot pattern, using the paints and bitmap that rebuildBuffers prepares and that onSizeChanged
 * rebuilds with fresh TextMetrics. Paints shared through metrics and ThemePalette have their
 * colour and alignment changed during a frame and set back afterwards. Touches are turned into
 * KeyCode values passed to host.handleKey.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.telecom.Call;
import android.view.MotionEvent;
import android.view.View;

import app.actions.MusicPlayerPage;
import app.calls.CallHelper;
import app.calls.CallRecorder;
import app.VolumeOverlay;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

public final class CallScreenView extends View {

    /**
     * Content rectangle for the active screen. It is reset to the full size every frame and
     * narrowed to the area between the header and the soft-key strip for non-modal screens, then
     * used as the clip.
     */
    public final RectF bounds = new RectF();

    public final MainActivity host;

    /**
     * Replaced in onSizeChanged; until the first layout it holds a 640x960 default.
     */
    public TextMetrics metrics = new TextMetrics(640, 960);

    /**
     * gradientPaint, colorFilterPaint and patternPaint get their shader or filter in
     * rebuildBuffers; textPaint is only used as the layer paint whose alpha fades content in.
     */
    public final Paint gradientPaint = new Paint();
    public final Paint colorFilterPaint = new Paint();
    public final Paint patternPaint = new Paint();
    public final Paint textPaint = new Paint();

    /**
     * Allocated by rebuildBuffers at the metrics size; while it is null onDraw always takes the
     * direct drawing path.
     */
    public Bitmap offscreenBitmap;
    public Canvas offscreenCanvas;

    /**
     * Non-zero while a transition runs; its value multiplies the horizontal slide offset, and
     * animationProgress sets it back to 0 after 160 ms. animStartTime is in
     * SystemClock.uptimeMillis units.
     */
    public int animActive;
    public long animStartTime;
    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to tell a swipe from a tap.
     */
    public float touchDownX, touchDownY;

    {
        // Focusable in touch mode so the view can hold focus, and so receive key events, even
        // after touch input.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDefaultFocusHighlightEnabled(false);
        setKeepScreenOn(false);
    }

    public CallScreenView(MainActivity host) {
        super(host);
        this.host = host;
    }

    /** Translates the text and shortens it with an ellipsis so that it fits into maxWidth. */
    private static String fitText(String text, Paint paint, float maxWidth) {
        String fitted = Translator.translate(text);
        // Text that already fits is returned translated but uncut.
        if (!(paint.measureText(fitted) <= maxWidth)) {
            // Room is reserved for the ellipsis before counting characters, so text plus ellipsis
            // stays within maxWidth; a negative count is clamped to 0, leaving just the ellipsis.
            int count = paint.breakText(fitted, true, maxWidth - paint.measureText("\u2026"), null);
            fitted = fitted.substring(0, count < 0 ? 0 : count) + "\u2026";
        }
        return fitted;
    }

    /**
     * Draws one frame's layers in order onto the given canvas: header, clipped screen content,
     * call bar, toast, then notice. Finally it schedules the next frame if an animation or marquee
     * needs one.
     */
    public final void drawFrame(Canvas canvas, BaseKeyHandler activeScreen) {
        // Cleared so that the check at the end of the frame reflects only marquee drawing done
        // during this frame.
        MarqueeText.marqueeActive = false;
        bounds.set(0, 0, metrics.width, metrics.height);

        // Modal screens get no header and keep the full-size bounds.
        if (!activeScreen.isModal()) {
            // Baseline that centres small text in the header. For example, lineHeight 60 and
            // smallTextSize 20 give 30 + 10 = 40.
            float statusY = metrics.lineHeight / 2.0F + metrics.smallTextSize / 2.0F;
            // Footer and status each get 18% of the width, e.g. 115.2 px of 640.
            float statusSide = metrics.width * 0.18F;
            boolean nightMode = ThemePalette.nightMode;
            // Night mode paints a blue gradient band behind the header and switches both text
            // paints to white; they are set back to the theme colour after the header text is
            // drawn.
            if (nightMode) {
                Paint nightPencilBand = new Paint();
                nightPencilBand.setShader(new LinearGradient(
                        0,
                        0,
                        0,
                        metrics.lineHeight,
                        0xFF4A86E8,
                        0xFF1F4FA8,
                        Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, metrics.width, metrics.lineHeight, nightPencilBand);
                metrics.textPaint.setColor(0xFFFFFFFF);
                metrics.subPaint.setColor(0xFFFFFFFF);
            }

            String headerLeft = activeScreen.getHeaderLeft();
            if (headerLeft != null) {
                Paint subPaint = metrics.subPaint;
                subPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(
                        fitText(headerLeft, subPaint, statusSide),
                        metrics.padding,
                        statusY - metrics.spacing,
                        subPaint);
            }
            String status = activeScreen.getStatus();
            if (status != null) {
                Paint subPaint = metrics.subPaint;
                // The status is right-aligned at the right padding. Alignment is reset afterwards
                // because subPaint is shared with later drawing.
                subPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(
                        fitText(status, subPaint, statusSide),
                        metrics.width - metrics.padding,
                        statusY - metrics.spacing,
                        subPaint);
                subPaint.setTextAlign(Paint.Align.LEFT);
            }
            String hint = activeScreen.getHeaderTitle();
            if (hint != null) {
                Paint textPaint = metrics.textPaint;
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The hint gets the middle gap between the two side columns. With width 640, side
                // 115.2 and padding 8, that is 401.6 px starting at x = 119.2.
                float hintWidth = metrics.width - statusSide * 2 - metrics.padding;
                MarqueeText.drawMarquee(canvas, "title",
                        Translator.translate(hint), textPaint,
                        metrics.width / 2.0F - hintWidth / 2.0F,
                        statusY, hintWidth, metrics.spacing * 12);
                textPaint.setTextAlign(Paint.Align.LEFT);
            }

            if (nightMode) {
                metrics.textPaint.setColor(ThemePalette.textColor);
                metrics.subPaint.setColor(ThemePalette.textColor);
            } else {
                // In day mode the header is closed by two rules, one 0.75 spacing thick and one
                // 0.25 spacing thick, instead of the night band.
                ThemePalette.fillPaint.setColor(ThemePalette.textColor);
                canvas.drawRect(metrics.padding, metrics.lineHeight - metrics.spacing * 2, metrics.width - metrics.padding, metrics.lineHeight - metrics.spacing * 1.25F, ThemePalette.fillPaint);
                canvas.drawRect(metrics.padding, metrics.lineHeight - metrics.spacing * 0.75F, metrics.width - metrics.padding, metrics.lineHeight - metrics.spacing * 0.5F, ThemePalette.fillPaint);
            }
            bounds.top = metrics.lineHeight;
            bounds.bottom = metrics.height - metrics.softKeyHeight;
            SceneRenderer.drawRowLabels(
                    canvas,
                    metrics,
                    activeScreen.getActionLabel(),
                    activeScreen.getOkLabel(),
                    activeScreen.getBackLabel());
        }

        canvas.save();
        canvas.clipRect(bounds);
        // MusicPlayerPage never plays the transition.
        float progress = activeScreen instanceof MusicPlayerPage ? 1.0F : animationProgress();
        if (progress < 1.0F) {
            // Cubic ease-out. At progress 0.5, ease = 1 - 0.125 = 0.875.
            float ease = 1.0F - (1.0F - progress) * (1.0F - progress) * (1.0F - progress);
            Paint ghostPaint = textPaint;
            // Layer alpha rises from 90 to 255; at ease 0.875 it is 90 + 144 = 234.
            ghostPaint.setAlpha((int) (90 + ease * 165));
            canvas.saveLayer(bounds, ghostPaint);
            // The content starts shifted by 8% of the width per unit of animActive and slides to
            // 0. With width 640 and animActive 1 the start offset is 51 px.
            canvas.translate(Math.round((1.0F - ease) * animActive * metrics.width * 0.08F), 0);
            activeScreen.draw(canvas, bounds, metrics);
            canvas.restore();
        } else {
            activeScreen.draw(canvas, bounds, metrics);
        }
        canvas.restore();

        // The in-call bar is drawn over the header, after the content, so it covers whatever the
        // header showed.
        if (CallHelper.enabled && !CallHelper.ringingCalls.isEmpty()) {
            float barHeight = metrics.lineHeight;
            ThemePalette.fillPaint.setColor(ThemePalette.textColor);
            canvas.drawRect(0, 0, metrics.width, barHeight,
                    ThemePalette.fillPaint);
            Call activeCall = null;
            // Only the first call in STATE_ACTIVE supplies the timer.
            for (Call c : CallHelper.ringingCalls)
                if (CallHelper.getState(c) == Call.STATE_ACTIVE) { activeCall = c; break; }
            // A missing or non-positive connect time leaves the duration null, which selects the
            // calling label and no timer.
            Long connectedMs = activeCall != null && activeCall.getDetails() != null
                    ? (activeCall.getDetails().getConnectTimeMillis() > 0
                            ? activeCall.getDetails().getConnectTimeMillis() : null)
                    : null;
            // Whole seconds since connection, clamped at 0. For example, 125 s is shown as "2:05".
            Long durSec = connectedMs == null ? null
                    : Math.max(0L, (System.currentTimeMillis() - connectedMs) / 1000L);
            // onHold stays true only when every listed call is in STATE_HOLDING.
            boolean onHold = true;
            if (CallHelper.ringingCalls != null) {
                for (Call c : CallHelper.ringingCalls)
                    if (CallHelper.getState(c) != Call.STATE_HOLDING) { onHold = false; break; }
            }
            String label = Translator.translate(onHold ? "Удержание"
                    : durSec == null ? "Вызов"
                    : "Разговор");
            String timer = durSec != null
                    ? "  " + String.format("%d:%02d", durSec / 60, durSec % 60) : "";
            // A translated tag is appended while CallRecorder reports a recording call.
            String recTag = CallRecorder.hasRecordingCall()
                    ? "  " + Translator.translate("зап.") : "";
            String text = label + timer + recTag;
            float textY = barHeight / 2.0F + metrics.smallTextSize / 2.0F;

            Paint painter = metrics.textPaint;
            // The colour is saved because metrics.textPaint is shared with the rest of the frame.
            int savedColor = painter.getColor();
            painter.setColor(ThemePalette.backgroundColor);
            painter.setTextAlign(Paint.Align.LEFT);
            // blinking call indicator
            if ((SystemClock.uptimeMillis() / 500) % 2 == 0) {
                ThemePalette.fillPaint.setColor(ThemePalette.backgroundColor);
                canvas.drawCircle(metrics.padding + metrics.spacing * 2,
                        barHeight / 2.0F, metrics.spacing * 1.5F, ThemePalette.fillPaint);
            }
            float textLeft = metrics.padding + metrics.spacing * 6;
            // Width left for the soft-key hint after the call text and two 6-spacing gaps.
            float availWidth = metrics.width - metrics.padding - textLeft - painter.measureText(text) - metrics.spacing * 6;
            String softHint = null;
            // The hint texts are tried from longest to shortest. If none fits, softHint stays
            // null, no hint is drawn and the call text gets the full width.
            for (String opt : Arrays.asList(
                    Translator.translate("зел. — вернуться"),
                    Translator.translate("зел. — назад"),
                    Translator.translate("зел."))) {
                if (metrics.subPaint.measureText(opt) <= availWidth) { softHint = opt; break; }
            }
            float softWidth = softHint != null ? metrics.subPaint.measureText(softHint) : 0;
            boolean drawSoft = softHint != null && !softHint.isEmpty();
            float textMax = metrics.width - metrics.padding - textLeft
                    - (drawSoft ? softWidth + metrics.spacing * 6 : 0);
            canvas.drawText(fitText(text, painter, textMax), textLeft, textY, painter);
            metrics.subPaint.setColor(ThemePalette.backgroundColor);
            metrics.subPaint.setTextAlign(Paint.Align.RIGHT);
            if (drawSoft)
                canvas.drawText(softHint, metrics.width - metrics.padding,
                        textY - metrics.spacing, metrics.subPaint);
            // Shared paint alignment and colours are set back so later layers and frames start
            // from theme defaults.
            metrics.subPaint.setTextAlign(Paint.Align.LEFT);
            metrics.subPaint.setColor(ThemePalette.textColor);
            painter.setColor(savedColor);
            ThemePalette.fillPaint.setColor(ThemePalette.textColor);
        }

        String toast = host.toastText;
        if (toast != null) {
            float toastWidth = metrics.width * 0.86F;
            // The toast is wrapped by character count for its inner width. The box height is lines
            // × rowHeight plus 3 paddings, e.g. 2 × 40 + 24 = 104, centred on screen.
            int chars = TextMetrics.getCharsPerWidth(toastWidth - metrics.padding * 3, metrics.textPaint);
            ArrayList<String> lines = SceneRenderer.wrapText(chars, toast);
            float toastHeight = lines.size() * metrics.rowHeight + metrics.padding * 3;
            RectF toastBox = new RectF(
                    (metrics.width - toastWidth) / 2.0F,
                    (metrics.height - toastHeight) / 2.0F,
                    (metrics.width + toastWidth) / 2.0F,
                    (metrics.height + toastHeight) / 2.0F);
            ThemePalette.fillPaint.setColor(ThemePalette.backgroundColor);
            ThemePalette.fillPaint.setAntiAlias(true);
            canvas.drawRoundRect(toastBox, metrics.spacing * 3, metrics.spacing * 3, ThemePalette.fillPaint);
            ThemePalette.fillPaint.setAntiAlias(false);
            SceneRenderer.drawRoundedOutline(canvas, toastBox, metrics);
            metrics.textPaint.setTextAlign(Paint.Align.CENTER);
            // The first baseline sits 1.5 paddings below the box top, centred within a rowHeight
            // band.
            float lineY = toastBox.top + metrics.padding * 1.5F + (metrics.rowHeight + metrics.smallTextSize) / 2.0F;
            for (String string : lines) {
                canvas.drawText(string, toastBox.centerX(), lineY, metrics.textPaint);
                lineY += metrics.rowHeight;
            }
            metrics.textPaint.setTextAlign(Paint.Align.LEFT);
        }

        // The overlay shows level out of max as a meter; a non-null text replaces the "level/max"
        // meter text.
        VolumeOverlay volumeOverlay = host.volumeOverlay;
        if (volumeOverlay != null) {
            float noticeWidth = metrics.width * 0.9F;
            float noticeHeight = metrics.rowHeight * 3.2F;
            float noticeTop = metrics.lineHeight + metrics.padding;
            RectF noticeBox = new RectF((metrics.width - noticeWidth) / 2.0F, noticeTop, (metrics.width + noticeWidth) / 2.0F, noticeTop + noticeHeight);
            ThemePalette.fillPaint.setColor(ThemePalette.backgroundColor);
            ThemePalette.fillPaint.setAntiAlias(true);
            canvas.drawRoundRect(noticeBox, metrics.spacing * 3, metrics.spacing * 3, ThemePalette.fillPaint);
            ThemePalette.fillPaint.setAntiAlias(false);
            SceneRenderer.drawRoundedOutline(canvas, noticeBox, metrics);

            float cell = metrics.spacing * 1.6F;
            String[] glyph = new String[] {"...#..#..", "..##...#.", "####.#.#.", "####.#.#.", "####.#.#.", "..##...#.", "...#..#.."};
            float glyphLeft = noticeBox.left + metrics.padding * 1.5F;
            float glyphTop = noticeBox.top + metrics.padding * 1.3F;
            int level = volumeOverlay.level;
            // At level zero the glyph uses the accent colour and is crossed by a diagonal
            // strike.
            AppController.drawLines(canvas, glyph, glyphLeft, glyphTop, cell, level == 0 ? ThemePalette.accentColor : ThemePalette.textColor);
            if (level == 0) {
                // diagonal strike-through over the glyph
                ThemePalette.fillPaint.setColor(ThemePalette.textColor);
                // Nine cell-sized squares step right one cell and down 0.78 cell each, forming the
                // diagonal.
                for (int row = 0; row < 9; row++)
                    canvas.drawRect(glyphLeft + row * cell, glyphTop + row * cell * 0.78F,
                            glyphLeft + (row + 1) * cell, glyphTop + (row + 1) * cell * 0.78F, ThemePalette.fillPaint);
            }
            SceneRenderer.drawText(canvas, volumeOverlay.label, glyphLeft + 9 * cell + metrics.padding, glyphTop + metrics.smallTextSize, metrics.textPaint);

            metrics.subPaint.setTextAlign(Paint.Align.RIGHT);
            int maxLevel = volumeOverlay.max;
            String meter = volumeOverlay.text != null ? volumeOverlay.text : level + "/" + maxLevel;
            SceneRenderer.drawText(canvas, meter, noticeBox.right - metrics.padding * 1.5F, glyphTop + metrics.smallTextSize, metrics.subPaint);
            metrics.subPaint.setTextAlign(Paint.Align.LEFT);

            // At least one gauge bar, so the width division never divides by zero. With gaugeTotal
            // 500, gap 6 and 5 bars, each bar is (500 - 24) / 5 = 95.2 px wide.
            int gaugeCount = Math.max(1, maxLevel);
            float gaugeGap = Math.max(1.0F, metrics.spacing * 0.75F);
            float gaugeLeft = noticeBox.left + metrics.padding * 1.5F;
            float gaugeTotal = noticeBox.right - metrics.padding * 1.5F - gaugeLeft;
            float gaugeWidth = (gaugeTotal - gaugeGap * (gaugeCount - 1)) / gaugeCount;
            float gaugeBaseline = noticeBox.bottom - metrics.padding * 1.2F;
            float maxHeight = noticeHeight * 0.38F;
            for (int i = 1; i <= gaugeCount; i++) {
                float left = gaugeLeft + (i - 1) * (gaugeWidth + gaugeGap);
                // Heights rise linearly from 0.3 + 0.7/n of maxHeight up to the full maxHeight;
                // bar 1 of 5 is 0.44 of it.
                float height = maxHeight * (0.3F + 0.7F * i / gaugeCount);
                // Bars up to the attempt count use the text colour; the rest use the accent.
                ThemePalette.fillPaint.setColor(i <= level ? ThemePalette.textColor : ThemePalette.accentColor);
                canvas.drawRect(left, gaugeBaseline - height, left + gaugeWidth, gaugeBaseline, ThemePalette.fillPaint);
            }
        }
        // Frames are redrawn every vsync while the transition runs, otherwise every 60 ms while a
        // marquee scrolls, otherwise at the next blink step while the in-call bar is shown.
        if (animationProgress() < 1)
            postInvalidateOnAnimation();
        else if (MarqueeText.marqueeActive)
            postInvalidateDelayed(60);
        else if (CallHelper.enabled && !CallHelper.ringingCalls.isEmpty())
            postInvalidateDelayed(500 - SystemClock.uptimeMillis() % 500);
    }

    /**
     * Rebuilds the theme-dependent paints and, when the size changed, the offscreen bitmap; must
     * be called after metrics or the palette change.
     */
    public final void rebuildBuffers() {
        // A zero-sized bitmap cannot be created, so nothing is built until the view has a real
        // size.
        if (metrics.width <= 0 || metrics.height <= 0)
            return;
        // On dark backgrounds both gradient stops equal the background, so the radial gradient is
        // flat.
        boolean darkTheme = Color.luminance(ThemePalette.backgroundColor) < 0.2F;
        int centerColor = darkTheme ? ThemePalette.backgroundColor
                : ThemePalette.blendColor(ThemePalette.backgroundColor, 0xFFFFFFFF, 0.10F);
        int edgeColor = darkTheme ? ThemePalette.backgroundColor
                : ThemePalette.blendColor(ThemePalette.backgroundColor, ThemePalette.textColor, 0.16F);
        // The gradient is centred at 42% of the height, with a radius of 78% of the height.
        gradientPaint.setShader(new RadialGradient(
                metrics.width / 2.0F, metrics.height * 0.42F,
                metrics.height * 0.78F,
                new int[]{centerColor, ThemePalette.backgroundColor, edgeColor},
                new float[]{0F, 0.55F, 1F},
                Shader.TileMode.CLAMP));
        // SRC_IN recolours every non-transparent pixel of the offscreen bitmap to one blended
        // tint, turning the second draw of it into a solid shadow.
        colorFilterPaint.setColorFilter(new PorterDuffColorFilter(
                ThemePalette.blendColor(ThemePalette.backgroundColor, ThemePalette.textColor, 0.22F),
                PorterDuff.Mode.SRC_IN));
        // The tile is smallTextSize / 8 px square but at least 2; for example, 20 gives 2 and 32
        // gives 4.
        int tile = Math.max(2, (int)(metrics.smallTextSize / 8F));
        Bitmap screenTile = Bitmap.createBitmap(tile, tile, Bitmap.Config.ARGB_8888);
        // Only the last row and column are tinted (alpha 0x10), so repeating the tile draws a
        // faint grid.
        int dotColor = 0x10000000 | (ThemePalette.textColor & 0x00FFFFFF);
        for (int i = 0; i < tile; i++) {
            screenTile.setPixel(i, tile - 1, dotColor);
            screenTile.setPixel(tile - 1, i, dotColor);
        }
        patternPaint.setShader(new BitmapShader(screenTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // The bitmap is reallocated only on a size change, and the old one is recycled first.
        if (offscreenBitmap == null
                || offscreenBitmap.getWidth() != metrics.width
                || offscreenBitmap.getHeight() != metrics.height) {
            if (offscreenBitmap != null)
                offscreenBitmap.recycle();
            offscreenBitmap = Bitmap.createBitmap(metrics.width, metrics.height, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        }
    }

    public final TextMetrics getM() {
        return metrics;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The offscreen path needs a closable screen, the "lcd_effect" preference on (default
        // true), no night mode and an allocated bitmap.
        BaseKeyHandler activeScreen = host.currentScreen();
        if (activeScreen.isClosable() && AppPrefs.getBoolean2("lcd_effect", true)
                && !ThemePalette.nightMode && offscreenBitmap != null) {
            canvas.drawRect(0, 0, metrics.width, metrics.height, gradientPaint);
            // The bitmap is cleared to transparent so the SRC_IN shadow only covers pixels drawn
            // in this frame.
            offscreenBitmap.eraseColor(0);
            drawFrame(offscreenCanvas, activeScreen);
            if (!(activeScreen instanceof MusicPlayerPage))
                canvas.drawBitmap(offscreenBitmap, Math.max(1, metrics.spacing * 0.5F), Math.max(1, metrics.spacing * 0.5F), colorFilterPaint);
            canvas.drawBitmap(offscreenBitmap, 0, 0, null);
            canvas.drawRect(0, 0, metrics.width, metrics.height, patternPaint);
        } else {
            // With a clip rectangle the background is painted everywhere except inside it, leaving
            // that area untouched.
            RectF clip = activeScreen.getClipBounds();
            if (clip != null) {
                canvas.save();
                canvas.clipOutRect(clip);
                canvas.drawColor(ThemePalette.backgroundColor);
                canvas.restore();
            } else {
                canvas.drawColor(ThemePalette.backgroundColor);
            }
            drawFrame(canvas, activeScreen);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Metrics must be replaced before rebuildBuffers, which sizes everything from them.
        metrics = new TextMetrics(width, height);
        rebuildBuffers();
    }

    public final float animationProgress() {
        if (animActive == 0)
            return 1.0F;
        // The transition lasts 160 ms; a start time in the future gives a negative value, which is
        // clamped to 0.
        float progress = (SystemClock.uptimeMillis() - animStartTime) / 160.0F;
        if (progress >= 1) {
            // Reading the progress also ends the animation once it completes.
            animActive = 0;
            return 1.0F;
        }
        return Math.max(0.0F, progress);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // In kiosk mode touches are consumed and no key is sent.
        if (AppPrefs.isKiosk())
            return true;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                touchDownX = e.getX();
                touchDownY = e.getY();
            }
            case MotionEvent.ACTION_UP -> {
                float deltaY = e.getY() - touchDownY;
                KeyCode keyCode;
                // A swipe needs vertical travel greater than rowHeight and greater than the
                // horizontal travel. A finger moving up (deltaY < 0) sends DOWN.
                if (Math.abs(deltaY) > metrics.rowHeight
                        && Math.abs(deltaY) > Math.abs(e.getX() - touchDownX)) {
                    keyCode = deltaY < 0 ? KeyCode.DOWN : KeyCode.UP;
                } else if (e.getY() > metrics.height - metrics.softKeyHeight) {
                    keyCode = e.getX() < metrics.width / 3.0F ? KeyCode.SOFT_L
                            : e.getX() > metrics.width * 2 / 3.0F ? KeyCode.SOFT_R : KeyCode.OK;
                } else {
                    keyCode = KeyCode.OK;
                }
                host.handleKey(keyCode, false);
            }
        }
        // Every event is consumed, including ACTION_DOWN, which the view must accept to receive
        // the matching ACTION_UP.
        return true;
    }

}
