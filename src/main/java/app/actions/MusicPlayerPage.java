/*
 * Draws a full-screen music player page and maps keypad keys to playback control, all against the
 * static state held by PlaybackManager. draw reads the current track, position and play flags on
 * every call and picks one of four layouts (compact, cassette, turntable or plain cover), then
 * adds the shared title, artist, progress, buttons and option chips. The page itself keeps only a
 * cached artwork bitmap keyed on track and art style, the animation values frame, rotation and
 * scrollPhase, and seek bookkeeping for LEFT/RIGHT. onResume registers trackListener and posts
 * refreshTask on the host handler; onHide (and onClose, which calls it) removes the listener and
 * cancels both periodic tasks. onKey handles short presses such as skip, shuffle, repeat, volume
 * and options, while isKeyConsumed starts the seek task for LEFT/RIGHT.
 */
package app.actions;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.util.Size;

import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.AudioEffects;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredAction;
import app.launcher.DisplayText;
import app.launcher.KeyCode;
import app.launcher.MediaTrack;
import app.launcher.PlaybackManager;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The page stores no playback state of its own; every label, flag and position comes from
 * PlaybackManager at draw or key time, so a change there shows on the next redraw without any sync
 * step here.
 */
public final class MusicPlayerPage extends BaseKeyHandler {

    /**
     * Posted by onResume and cancelled by onHide; onResume calls removeCallbacks before post, so
     * at most one copy of this task is pending on the host handler.
     */
    public final PeriodicUpdater refreshTask;

    /**
     * Key of the last artwork load, computed in draw as 4 * trackId + artStyle; while it matches,
     * draw reuses artwork and does not query the content resolver again.
     */
    public long lastArtKey = -1L;

    /**
     * Added to PlaybackManager.scannedTracks in onResume and removed in onHide, so it stays
     * registered only between those two calls.
     */
    public final DeferredAction trackListener;

    /**
     * Posted from isKeyConsumed whenever LEFT or RIGHT starts a seek, after removing any pending
     * copy, and cancelled in onHide.
     */
    public final PeriodicUpdater seekTask;
    /**
     * +1 for RIGHT and -1 for LEFT, set by isKeyConsumed; onHide resets it to 0.
     */
    public int direction;
    /**
     * Uptime in milliseconds at which the current LEFT/RIGHT seek was started by isKeyConsumed.
     */
    public long seekStartTime;
    /**
     * Reset to the current uptime at construction and on every onResume.
     */
    public long lastRefreshTime;
    /**
     * drawMarquee turns this into a pixel offset by multiplying by 1.5 × spacing, then wraps it
     * with the loop width.
     */
    public float scrollPhase;
    /**
     * Thumbnail of the current track, or null; null makes drawArtwork and the turntable label draw
     * placeholder art instead.
     */
    public Bitmap artwork;
    /**
     * Integer animation counter read by the radio waves, speaker dots, tuning needle and equalizer
     * bars in drawArtwork.
     */
    public int frame;
    /**
     * Angle in degrees used to turn the turntable label and shine arcs, the cassette reel spokes
     * and the radio knob pointers.
     */
    public float rotation;

    /**
     * Both tasks are built over the same page and activity and differ only in the mode argument, 1
     * for refreshTask and 0 for seekTask.
     */
    public MusicPlayerPage(MainActivity mainActivity) {
        super(mainActivity);
        this.trackListener = new DeferredAction(10, this);
        this.lastRefreshTime = SystemClock.uptimeMillis();
        this.refreshTask = new PeriodicUpdater(this, mainActivity, 1);
        this.seekTask = new PeriodicUpdater(this, mainActivity, 0);
    }

    /**
     * In night mode the accent is a fixed color; otherwise it equals the theme text color, so
     * accents then match the text.
     */
    public static int getAccentColor() {
        return ThemePalette.nightMode ? -13668394 : ThemePalette.textColor;
    }

    /** Double triangle with a bar at its tip, pointing forward or backward. */
    public static void drawSkipButton(Canvas canvas, float x, float y, float size, boolean forward, Paint paint) {
        // The sign flips every horizontal offset, so one code path draws both directions; with
        // size 10 going back, the triangles sit at x+3.5 and x-2.5 and the bar at x-7.5.
        float signed = size * (forward ? 1 : -1);
        float triangleSize = size * 0.8f;
        // The two triangles are 0.6 × size apart with a triangle size of 0.8 × size, so they
        // overlap into one double arrow.
        drawTriangle(canvas, x - 0.35f * signed, y, triangleSize, forward, paint);
        drawTriangle(canvas, x + 0.25f * signed, y, triangleSize, forward, paint);
        float barX = x + (0.75f * signed);
        float barHalfWidth = size * 0.08f;
        float barHalfHeight = size * 0.48f;
        canvas.drawRect(barX - barHalfWidth, y - barHalfHeight, barX + barHalfWidth, y + barHalfHeight, paint);
    }

    /**
     * The flat back edge sits 0.5 × size behind x and the tip 0.6 × size ahead of it, and the
     * triangle's height is 1.2 × size centered on y.
     */
    public static void drawTriangle(Canvas canvas, float x, float y, float size, boolean pointRight, Paint paint) {
        Path path = new Path();
        float reach = 0.6f * size;
        if (pointRight) {
            path.moveTo(x - (size * 0.5f), y - reach);
            path.lineTo(x + reach, y);
            path.lineTo(x - (size * 0.5f), y + reach);
        } else {
            path.moveTo((size * 0.5f) + x, y - reach);
            path.lineTo(x - reach, y);
            path.lineTo((size * 0.5f) + x, y + reach);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, so every paint made here draws smooth edges.
     */
    public static Paint makePaint(int color, Paint.Style style, float strokeWidth) {
        Paint paint = new Paint(1);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    /**
     * Always gives a filled paint of the given color with zero stroke width; the page argument
     * plays no part.
     */
    public static Paint makePaint$default(MusicPlayerPage page, int color) {
        return makePaint(color, Paint.Style.FILL, 0.0f);
    }

    /** Option chips: label and whether the option is currently on. */
    public static ArrayList<Pair<String, Boolean>> buildMenuItems() {
        // Shuffle and repeat entries are always present in that order; EQ and sleep entries are
        // appended only when they apply, so the list has two to four items.
        Pair<String, Boolean> shuffle = new Pair<>("1 Перемешать", PlaybackManager.isShuffle());
        // Repeat mode 2 gets its own label; any nonzero mode marks the repeat chip as on.
        String repeatLabel = "3 ".concat(PlaybackManager.repeatMode() == 2 ? "Повтор 1" : "Повтор");
        boolean repeatOn = PlaybackManager.repeatMode() != 0;
        List<Pair<String, Boolean>> items = Arrays.asList(shuffle, new Pair<>(repeatLabel, repeatOn));
        List<Pair<String, Boolean>> none = Collections.emptyList();
        List<Pair<String, Boolean>> eqItems = none;
        if (AudioEffects.isEqEnabled()) {
            eqItems = Collections.singletonList(new Pair<>("EQ", Boolean.TRUE));
        }
        ArrayList<Pair<String, Boolean>> withEq = new ArrayList<>(items);
        withEq.addAll(eqItems);
        long sleepDeadline = PlaybackManager.sleepDeadline;
        List<Pair<String, Boolean>> sleepItems = none;
        if (sleepDeadline > 0L) {
            // Whole minutes left, rounded down plus one: a deadline 150000 ms away gives 150000 /
            // 60000 = 2, plus 1, so the label shows 3 minutes, and any time under a minute shows
            // 1.
            String label = "Сон " + ((sleepDeadline - SystemClock.uptimeMillis()) / 60000 + 1L) + "м";
            sleepItems = Collections.singletonList(new Pair<>(label, Boolean.TRUE));
        }
        ArrayList<Pair<String, Boolean>> result = new ArrayList<>(withEq);
        result.addAll(sleepItems);
        return result;
    }

    /** Draws the text centered, or scrolling in a loop when it is wider than the area. */
    public final void drawMarquee(Canvas canvas, TextMetrics m, RectF rectF, String str, float y) {
        // The fit test compares text width with the area width minus padding on both sides; only
        // text that does not fit scrolls.
        Paint paint = ThemePalette.createTextPaintDefaults(m.smallTextSize, 0, Paint.Align.LEFT, 2);
        float width = rectF.width();
        float two = 2;
        float padding = m.padding;
        float measureText = paint.measureText(str);
        canvas.save();
        // The clip spans the padded width and from one small text size above the baseline to two
        // spacings below it, so scrolling text never draws over neighbouring elements.
        canvas.clipRect(rectF.left + padding, y - m.smallTextSize, rectF.right - padding, two * m.spacing + y);
        if (measureText <= width - (padding * two)) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(str, rectF.centerX(), y, paint);
        } else {
            // One loop is the text width plus six paddings of blank space. With text 300 and
            // padding 10 the loop is 360; at offset 350 the first copy starts at left+10-350 and
            // the second at left+10+10, so a new copy enters as the old one leaves.
            float loopWidth = 6 * padding + measureText;
            float offset = this.scrollPhase * m.spacing * 1.5f % loopWidth;
            canvas.drawText(str, (rectF.left + padding) - offset, y, paint);
            canvas.drawText(str, ((rectF.left + padding) - offset) + loopWidth, y, paint);
        }
        canvas.restore();
    }

    @Override
    public final void draw(Canvas canvas, RectF area, TextMetrics m) {
        // With no current track, only a placeholder icon and two hint lines are drawn, and the
        // method returns before any artwork loading.
        MediaTrack track = PlaybackManager.currentTrack();
        float centerX = area.centerX();
        String[] noteGlyph = TelephonyMediaUtils.glyphMap10RowsWide;
        float lineHeight = m.lineHeight;
        float spacing = m.spacing;
        if (track == null) {
            AppController.drawIconCentered(canvas, noteGlyph, centerX, area.height() * 0.32f + area.top, spacing * 3.0f,
                    ThemePalette.textColor);
            Paint.Align align = Paint.Align.CENTER;
            Paint paint = ThemePalette.createTextPaintDefaults(m.smallTextSize, 0, align, 2);
            // An empty track library and a library with nothing selected get different message and
            // hint texts.
            String message = ((List) PlaybackManager.tracks).isEmpty() ? "Нет музыки" : "Выберите трек";
            SceneRenderer.drawText(canvas, message, centerX, area.height() * 0.55f + area.top, paint);
            Paint subPaint = m.subPaint;
            subPaint.setTextAlign(align);
            String hint = ((List) PlaybackManager.tracks).isEmpty() ? "Опции → Обновить список" : "ОК или # — список треков";
            SceneRenderer.drawText(canvas, hint, centerX, area.height() * 0.55f + area.top + lineHeight, subPaint);
            SceneRenderer.drawText(canvas, "Песни — в папку Music", centerX,
                    lineHeight * 1.8f + (area.height() * 0.55f + area.top), subPaint);
            // subPaint is shared through TextMetrics, so its alignment is set back to LEFT after
            // being borrowed as CENTER.
            subPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        long trackId = track.id;
        // Reload the artwork when the track or the art style changes.
        long artKey = 4 * trackId + MusicPrefs.getArtIndex();
        if (this.lastArtKey != artKey) {
            this.lastArtKey = artKey;
            Bitmap bitmap;
            // Only art style 0 loads the real thumbnail; any other style clears artwork so that
            // the drawn placeholder is shown.
            if (MusicPrefs.getArtIndex() == 0) {
                Context context = this.host;
                // loadThumbnail throws when the track has no embedded art or the URI cannot be
                // read; the catch turns any failure into null, so draw falls back to the
                // placeholder instead of failing.
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
                    bitmap = contentResolver.loadThumbnail(uri, new Size(320, 320), null);
                } catch (Exception e) {
                    bitmap = null;
                }
            } else {
                bitmap = null;
            }
            this.artwork = bitmap;
        }
        int layout = MusicPrefs.getSkinIndex();
        float mediumText = m.mediumTextSize;
        String artist = track.artist;
        String title = track.title;
        float padding = m.padding;
        long duration = track.duration;
        // Layout 3 returns early and never reaches the shared title, progress, buttons and chips
        // section at the end.
        if (layout == 3) {
            // Compact layout: header, small cover, segmented progress bar and option summary.
            float top = area.top;
            float gap = lineHeight * 0.9f;
            float headerY = gap + top;
            Paint headerPaint = ThemePalette.createTextPaintDefaults(mediumText, 0, null, 6);
            AppController.drawIcon(canvas, noteGlyph, area.left + padding, headerY - mediumText, m.spacing,
                    ThemePalette.textColor);
            SceneRenderer.drawText(canvas,
                    "Трек " + (PlaybackManager.queueIndex + 1) + " из " + ((List) PlaybackManager.queue).size(),
                    spacing * 13 + (area.left + padding), headerY, headerPaint);
            headerPaint.setTextAlign(Paint.Align.RIGHT);
            SceneRenderer.drawText(canvas, PlaybackManager.playing ? "ИГРАЕТ" : "ПАУЗА", area.right - padding, headerY,
                    headerPaint);
            // The cover is capped both by 42% of the width and by 24% of the height, so it stays
            // square on both wide and tall screens.
            float coverSize = Math.min(area.width() * 0.42f, area.height() * 0.24f);
            float two = 2;
            float halfCover = coverSize / two;
            float coverTop = padding * 0.5f + (lineHeight * 0.5f + headerY);
            RectF cover = new RectF(centerX - halfCover, coverTop, halfCover + centerX, coverSize + coverTop);
            drawArtwork(canvas, m, cover, false);
            canvas.drawRect(cover, makePaint(ThemePalette.textColor, Paint.Style.STROKE, spacing));
            float largeText = m.largeTextSize;
            // The elapsed time is placed one large-text line plus 1.5 paddings below the cover's
            // bottom edge.
            float timeY = 1.5f * padding + (cover.bottom + largeText);
            Paint.Align align = Paint.Align.CENTER;
            Paint timePaint = ThemePalette.createTextPaintDefaults(largeText, 0, align, 2);
            canvas.drawText(TelephonyMediaUtils.formatDuration(PlaybackManager.currentPosition()), centerX, timeY,
                    timePaint);
            float titleY = gap + timeY;
            drawMarquee(canvas, m, area, title, titleY);
            float artistY = lineHeight * 0.8f + titleY;
            Paint artistPaint = ThemePalette.createTextPaintDefaults(mediumText, 0, align, 2);
            float width = area.width();
            float doublePadding = padding * two;
            float maxWidth = width - doublePadding;
            String text = DisplayText.format(artist);
            // Text that overflows keeps as many leading characters as fit in the width left after
            // an ellipsis, and breakText results below zero are clamped to 0 before the cut.
            if (!(artistPaint.measureText(text) <= maxWidth)) {
                int breakText = artistPaint.breakText(text, true, maxWidth - artistPaint.measureText("…"), null);
                text = text.substring(0, breakText < 0 ? 0 : breakText) + "…";
            }
            canvas.drawText(text, centerX, artistY, artistPaint);
            float barTop = 0.7f * lineHeight + artistY;
            float barLeft = doublePadding + area.left;
            float barRight = area.right - doublePadding;
            float cellGap = spacing * 0.8f;
            float cellCount = 20;
            // Twenty cells share the bar with 19 gaps between them. With a 400 px bar and 4 px
            // gaps, each cell is (400 - 76) / 20 = 16.2 px wide.
            float cellWidth = (barRight - barLeft - 19 * cellGap) / cellCount;
            float progress;
            // A track with no known duration shows zero progress, which also avoids dividing by
            // zero; otherwise the ratio is clamped to 0..1 in case the position runs past the
            // duration.
            if (duration > 0L) {
                progress = Math.max(0.0f, Math.min((float) PlaybackManager.currentPosition() / duration, 1.0f));
            } else {
                progress = 0.0f;
            }
            // Truncation fills only whole cells: progress 0.37 gives 7.4, so 7 cells are filled
            // and the 8th is drawn as an outline.
            int filled = (int) (progress * cellCount);
            for (int cell = 0; cell < 20; cell++) {
                float cellLeft = (cellWidth + cellGap) * cell + barLeft;
                if (cell < filled) {
                    canvas.drawRect(cellLeft, barTop, cellLeft + cellWidth, 4 * spacing + barTop,
                            makePaint$default(this, ThemePalette.textColor));
                } else {
                    canvas.drawRect(cellLeft, barTop, cellLeft + cellWidth, spacing * 4 + barTop,
                            makePaint(ThemePalette.textColor, Paint.Style.STROKE, spacing * 0.5f));
                }
            }
            float labelY = lineHeight * 0.75f + spacing * 4 + barTop;
            headerPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("0:00", barLeft, labelY, headerPaint);
            headerPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(TelephonyMediaUtils.formatDuration(duration), barRight, labelY, headerPaint);
            float statusY = gap + labelY;
            // Only options that are on appear in the summary line, joined by two spaces; when none
            // are on, a key hint is drawn instead.
            ArrayList<Pair<String, Boolean>> items = buildMenuItems();
            ArrayList<Pair<String, Boolean>> active = new ArrayList<>();
            for (Pair<String, Boolean> item : items) {
                if (item.second) {
                    active.add(item);
                }
            }
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            for (Pair<String, Boolean> item : active) {
                if (!first) {
                    builder.append("  ");
                }
                builder.append(item.first);
                first = false;
            }
            String status = builder.toString();
            headerPaint.setTextAlign(Paint.Align.CENTER);
            // The summary is skipped when its baseline would fall at or below the bottom of the
            // area.
            if (statusY < area.bottom) {
                SceneRenderer.drawText(canvas, status.length() == 0 ? "◀ ▶ трек · ОК пауза" : status, centerX, statusY,
                        headerPaint);
            }
            return;
        }
        // The art square is the smaller of the width minus eight paddings and 40% of the height;
        // the cassette and turntable layouts reuse its top and bottom as their vertical band.
        float artSize = Math.min(area.width() - 8 * padding, area.height() * 0.4f);
        float two = 2;
        float halfArt = artSize / two;
        float artTop = area.top + padding;
        RectF artRect = new RectF(centerX - halfArt, artTop, halfArt + centerX, artSize + artTop);
        // Style 1 draws a cassette, style 2 a turntable, and every other value except the compact
        // style 3 draws plain artwork.
        int style = MusicPrefs.getSkinIndex();
        if (style != 1) {
            if (style != 2) {
                drawArtwork(canvas, m, artRect, true);
            } else {
                // Turntable: spinning record with the artwork as its label and a tone arm following progress.
                float sidePadding = padding * two;
                RectF deck = new RectF(sidePadding + area.left, artRect.top, area.right - sidePadding, artRect.bottom);
                // The disc fits the deck's shorter side, and its center is shifted left by 0.15 ×
                // radius to leave room for the tone arm pivot on the right.
                float radius = Math.min(deck.height(), deck.width()) / 2.0f;
                float discX = deck.centerX() - radius * 0.15f;
                float discY = deck.centerY();
                int discColor = ThemePalette.nightMode ? -15658476 : ThemePalette.textColor;
                int grooveColor = ThemePalette.nightMode ? -14013392 : ThemePalette.accentColor;
                canvas.drawCircle(discX, discY, radius, makePaint$default(this, discColor));
                Paint groovePaint = makePaint(grooveColor, Paint.Style.STROKE, spacing * 0.5f);
                // Grooves go inward from 0.95 × radius in steps of 0.06 × radius while they stay
                // above 0.42 × radius: 0.95, 0.89 and so on down to 0.47, about nine rings outside
                // the label.
                for (float grooveRadius = radius * 0.95f; grooveRadius > radius * 0.42f; grooveRadius -= radius * 0.06f) {
                    canvas.drawCircle(discX, discY, grooveRadius, groovePaint);
                }
                Paint.Style stroke = Paint.Style.STROKE;
                Paint shinePaint = makePaint(-1, stroke, radius * 0.08f);
                shinePaint.setAlpha(40);
                float shineRadius = radius * 0.75f;
                RectF shineRect = new RectF(discX - shineRadius, discY - shineRadius, discX + shineRadius, discY + shineRadius);
                // Two 40-degree arcs opposite each other follow rotation, so the shine appears to
                // turn with the disc.
                canvas.drawArc(shineRect, this.rotation, 40.0f, false, shinePaint);
                canvas.drawArc(shineRect, this.rotation + 180.0f, 40.0f, false, shinePaint);
                float labelRadius = radius * 0.38f;
                RectF labelRect = new RectF(discX - labelRadius, discY - labelRadius, discX + labelRadius, discY + labelRadius);
                Bitmap art = this.artwork;
                canvas.save();
                // Rotation is applied around the disc center before the label is drawn and undone
                // by restore, so only the label turns.
                canvas.rotate(this.rotation, discX, discY);
                if (art != null) {
                    Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                    Shader shader = new BitmapShader(art, tileMode, tileMode);
                    Matrix matrix = new Matrix();
                    float artWidth = art.getWidth();
                    float artHeight = art.getHeight();
                    // ScaleToFit.CENTER keeps the bitmap's aspect ratio and centers it in the
                    // label square; the circle draw then cuts it to a round label.
                    matrix.setRectToRect(new RectF(0.0f, 0.0f, artWidth, artHeight), labelRect, Matrix.ScaleToFit.CENTER);
                    shader.setLocalMatrix(matrix);
                    Paint artPaint = new Paint(1);
                    artPaint.setShader(shader);
                    if (!ThemePalette.nightMode) {
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.0f);
                        artPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    }
                    canvas.drawCircle(discX, discY, labelRadius, artPaint);
                } else {
                    canvas.drawCircle(discX, discY, labelRadius,
                            makePaint$default(this, ThemePalette.nightMode ? -13668394 : ThemePalette.backgroundColor));
                    int iconColor;
                    if (ThemePalette.nightMode) {
                        iconColor = -1;
                    } else {
                        iconColor = ThemePalette.textColor;
                    }
                    // The placeholder glyph depends on the art style; style 1 uses a different
                    // glyph at a larger scale (labelRadius / 9) than the note (labelRadius / 12).
                    if (MusicPrefs.getArtIndex() == 1) {
                        AppController.drawIconCentered(canvas, TelephonyMediaUtils.glyphMap10Rows, discX,
                                discY - 0.15f * labelRadius, labelRadius / 9.0f, iconColor);
                    } else {
                        AppController.drawIconCentered(canvas, noteGlyph, discX, discY - labelRadius * 0.15f,
                                labelRadius / 12.0f, iconColor);
                    }
                    float halfLabel = labelRadius * 0.5f;
                    canvas.drawRect(discX - halfLabel, labelRadius * 0.45f + discY, discX + halfLabel, discY + halfLabel,
                            makePaint$default(this, iconColor));
                }
                canvas.restore();
                // The spindle is drawn after restore, so it is unrotated and sits on top of the
                // label.
                canvas.drawCircle(discX, discY, spacing * 1.2f, makePaint$default(this, ThemePalette.backgroundColor));
                float pivotX = 1.05f * radius + discX;
                float pivotY = discY - radius * 0.8f;
                float progress;
                if (duration > 0L) {
                    progress = Math.max(0.0f, Math.min((float) PlaybackManager.currentPosition() / duration, 1.0f));
                } else {
                    progress = 0.0f;
                }
                // When playback is stopped at position 0 the arm rests past the rim at 1.1 ×
                // radius; otherwise its head moves inward from 0.9 × radius at the start to 0.45 ×
                // radius at the end.
                float armLength = !PlaybackManager.playing && PlaybackManager.currentPosition() <= 0L
                        ? radius * 1.1f : radius * (0.9f - 0.45f * progress);
                // The head angle sweeps from -20° at the start to -45° at the end, measured from
                // the disc center, not from the pivot; the arm is the straight line from pivot to
                // head.
                double angle = Math.toRadians(-20.0 - progress * 25.0);
                double length = armLength;
                float headX = discX + (float) (Math.cos(angle) * length);
                float headY = discY + (float) (Math.sin(angle) * length);
                Paint armPaint = makePaint(ThemePalette.nightMode ? -4669754 : ThemePalette.textColor, stroke,
                        spacing * 1.4f);
                armPaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(pivotX, pivotY, headX, headY, armPaint);
                canvas.drawCircle(pivotX, pivotY, spacing * 3.2f,
                        makePaint$default(this, ThemePalette.nightMode ? -7696231 : ThemePalette.textColor));
                float unit = m.spacing;
                float headHalfWidth = unit * two;
                // The head is a rounded rectangle four spacings wide, reaching 1.2 spacings above
                // and 2.4 spacings below the head point.
                canvas.drawRoundRect(headX - headHalfWidth, headY - unit * 1.2f, headHalfWidth + headX, unit * 2.4f + headY,
                        unit, unit, makePaint$default(this, getAccentColor()));
            }
        } else {
            // Cassette: label with the title and two reels whose tape moves with progress.
            float sidePadding = padding * two;
            RectF bounds = new RectF(area.left + sidePadding, artRect.top, area.right - sidePadding, artRect.bottom);
            // The body keeps a 0.64 height-to-width ratio and is as wide as fits: in a 300 × 160
            // band the width is min(300, 250) = 250 and the height 160.
            float caseWidth = Math.min(bounds.width(), bounds.height() / 0.64f);
            float caseHeight = 0.64f * caseWidth;
            float caseCenterX = bounds.centerX();
            float halfWidth = caseWidth / two;
            float caseCenterY = bounds.centerY();
            float halfHeight = caseHeight / two;
            RectF body = new RectF(caseCenterX - halfWidth, caseCenterY - halfHeight, bounds.centerX() + halfWidth,
                    bounds.centerY() + halfHeight);
            float line = spacing * 1.2f;
            int ink = ThemePalette.textColor;
            float corner = caseWidth * 0.04f;
            Paint bodyPaint = makePaint$default(this, ThemePalette.nightMode ? -13947597 : ThemePalette.accentColor);
            if (!ThemePalette.nightMode) {
                bodyPaint.setAlpha(90);
            }
            canvas.drawRoundRect(body, corner, corner, bodyPaint);
            canvas.drawRoundRect(body, corner, corner, makePaint(ink, Paint.Style.STROKE, line));
            // Screw positions are fractions of the body's width and height, so the screws follow
            // the case at any size.
            List<Pair<Float, Float>> screws = Arrays.asList(new Pair<>(0.04f, 0.06f), new Pair<>(0.96f, 0.06f),
                    new Pair<>(0.04f, 0.94f), new Pair<>(0.96f, 0.94f));
            for (Pair<Float, Float> screw : screws) {
                float screwX = screw.first;
                float screwY = screw.second;
                canvas.drawCircle(screwX * caseWidth + body.left, screwY * caseHeight + body.top, line * 0.9f,
                        makePaint$default(this, ink));
            }
            float inset = 0.07f * caseWidth;
            RectF labelRect = new RectF(body.left + inset, 0.08f * caseHeight + body.top, body.right - inset,
                    0.62f * caseHeight + body.top);
            float labelCorner = 0.02f * caseWidth;
            canvas.drawRoundRect(labelRect, labelCorner, labelCorner,
                    makePaint$default(this, ThemePalette.nightMode ? -792892 : ThemePalette.backgroundColor));
            if (ThemePalette.nightMode) {
                canvas.drawRect(labelRect.left, labelRect.top + labelRect.height() * 0.22f, labelRect.right,
                        labelRect.top + labelRect.height() * 0.3f, makePaint$default(this, -13668394));
            }
            Paint labelPaint = ThemePalette.createTextPaint(mediumText, ThemePalette.nightMode ? -14671840 : ink,
                    Paint.Align.LEFT);
            float maxWidth = labelRect.width() - sidePadding;
            // The title is shortened with an ellipsis to the label width minus two paddings, in
            // the same way as the artist line.
            String text = DisplayText.format(title);
            if (!(labelPaint.measureText(text) <= maxWidth)) {
                int breakText = labelPaint.breakText(text, true, maxWidth - labelPaint.measureText("…"), null);
                text = text.substring(0, breakText < 0 ? 0 : breakText) + "…";
            }
            canvas.drawText(text, labelRect.left + padding, labelRect.height() * 0.19f + labelRect.top, labelPaint);
            // The tape window covers the middle 64% of the label's width and the lower part of its
            // height, from 38% to 90%.
            RectF tapeWindow = new RectF(labelRect.width() * 0.18f + labelRect.left,
                    labelRect.height() * 0.38f + labelRect.top, labelRect.right - labelRect.width() * 0.18f,
                    labelRect.bottom - labelRect.height() * 0.1f);
            canvas.drawRoundRect(tapeWindow, tapeWindow.height() / two, tapeWindow.height() / two,
                    makePaint$default(this, -15724528));
            float progress;
            if (duration > 0L) {
                progress = Math.max(0.0f, Math.min((float) PlaybackManager.currentPosition() / duration, 1.0f));
            } else {
                progress = 0.0f;
            }
            float hubRadius = tapeWindow.height() * 0.2f;
            float maxReelRadius = tapeWindow.height() * 0.48f;
            float leftReelX = tapeWindow.height() * 0.55f + tapeWindow.left;
            float rightReelX = tapeWindow.right - tapeWindow.height() * 0.55f;
            float reelY = tapeWindow.centerY();
            Paint tapePaint = makePaint$default(this, -10864094);
            float reelRange = maxReelRadius - hubRadius;
            // Tape moves from the left reel to the right one as progress rises: at progress 0.25
            // the left reel has radius hub + 0.75 × range and the right one hub + 0.25 × range.
            canvas.drawCircle(leftReelX, reelY, (1.0f - progress) * reelRange + hubRadius, tapePaint);
            canvas.drawCircle(rightReelX, reelY, reelRange * progress + hubRadius, tapePaint);
            List<Pair<Float, Float>> reels = Arrays.asList(new Pair<>(leftReelX, 1.0f), new Pair<>(rightReelX, 1.0f));
            for (Pair<Float, Float> reel : reels) {
                float reelX = reel.first;
                float speed = reel.second;
                canvas.drawCircle(reelX, reelY, hubRadius, makePaint$default(this, -1184275));
                Paint spokePaint = makePaint(-15724528, Paint.Style.STROKE, line * 0.8f);
                for (int spoke = 0; spoke < 6; spoke++) {
                    // Six spokes 60 degrees apart turn with rotation times each reel's speed
                    // factor; both reels use factor 1.0, so they turn together.
                    double angle = Math.toRadians(this.rotation * speed + spoke * 60);
                    double inner = 0.35f * hubRadius;
                    float startX = (float) (Math.cos(angle) * inner) + reelX;
                    float startY = (float) (Math.sin(angle) * inner) + reelY;
                    double outer = 0.85f * hubRadius;
                    canvas.drawLine(startX, startY, (float) (Math.cos(angle) * outer) + reelX,
                            reelY + (float) (Math.sin(angle) * outer), spokePaint);
                }
            }
            // The open path traces the tapered slot at the bottom of the cassette, from 72% of the
            // case height down to the bottom edge.
            float baseY = caseHeight * 0.72f + body.top;
            Path path = new Path();
            float outerInset = caseWidth * 0.2f;
            path.moveTo(body.left + outerInset, body.bottom);
            float innerInset = 0.25f * caseWidth;
            path.lineTo(body.left + innerInset, baseY);
            path.lineTo(body.right - innerInset, baseY);
            path.lineTo(body.right - outerInset, body.bottom);
            canvas.drawPath(path, makePaint(ink, Paint.Style.STROKE, line));
            // Four holes at fixed fractions of the case width sit halfway between the slot's top
            // and the body's bottom.
            for (Float hole : Arrays.asList(0.33f, 0.45f, 0.55f, 0.67f)) {
                canvas.drawCircle(hole * caseWidth + body.left, (body.bottom + baseY) / two, 1.3f * line,
                        makePaint$default(this, ink));
            }
        }
        // Everything from here on is shared by the cassette, turntable and plain layouts and hangs
        // below artRect.bottom.
        float titleY = lineHeight * 1.1f + artRect.bottom;
        drawMarquee(canvas, m, area, title, titleY);
        float artistY = lineHeight * 0.8f + titleY;
        Paint artistPaint = ThemePalette.createTextPaint(mediumText, ThemePalette.textColor, Paint.Align.CENTER);
        float width = area.width();
        float doublePadding = padding * two;
        float maxWidth = width - doublePadding;
        String text = DisplayText.format(artist);
        if (!(artistPaint.measureText(text) <= maxWidth)) {
            int breakText = artistPaint.breakText(text, true, maxWidth - artistPaint.measureText("…"), null);
            text = text.substring(0, breakText < 0 ? 0 : breakText) + "…";
        }
        canvas.drawText(text, centerX, artistY, artistPaint);
        float gap = lineHeight * 0.9f;
        float barY = gap + artistY;
        float barLeft = doublePadding + area.left;
        float barRight = area.right - doublePadding;
        float progress;
        if (duration > 0L) {
            progress = Math.max(0.0f, Math.min((float) PlaybackManager.currentPosition() / duration, 1.0f));
        } else {
            progress = 0.0f;
        }
        Paint trackPaint = makePaint(ThemePalette.accentColor, Paint.Style.STROKE, spacing * 1.2f);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        // The full track is drawn first in the theme accent, then the played part is drawn over it
        // in the page accent up to the knob.
        canvas.drawLine(barLeft, barY, barRight, barY, trackPaint);
        trackPaint.setColor(getAccentColor());
        float knobX = (barRight - barLeft) * progress + barLeft;
        canvas.drawLine(barLeft, barY, knobX, barY, trackPaint);
        canvas.drawCircle(knobX, barY, spacing * 2.4f, makePaint$default(this, getAccentColor()));
        float timeY = lineHeight * 0.75f + barY;
        Paint timePaint = ThemePalette.createTextPaintDefaults(mediumText, 0, null, 6);
        canvas.drawText(TelephonyMediaUtils.formatDuration(PlaybackManager.currentPosition()), barLeft, timeY,
                timePaint);
        timePaint.setTextAlign(Paint.Align.RIGHT);
        // The right label shows the remaining time with a leading minus: duration 200000 and
        // position 50000 give the formatted value of 150000.
        canvas.drawText("-".concat(TelephonyMediaUtils.formatDuration(duration - PlaybackManager.currentPosition())),
                barRight, timeY, timePaint);
        float buttonY = lineHeight * 1.4f + timeY;
        float playRadius = lineHeight * 0.95f;
        float skipSize = lineHeight * 0.6f;
        canvas.drawCircle(centerX, buttonY, playRadius, makePaint$default(this, getAccentColor()));
        Paint iconPaint = makePaint$default(this, ThemePalette.backgroundColor);
        // The pause icon is two rounded bars, each reaching from 0.6 to 1.6 bar widths on either
        // side of the center, where a bar width is 0.22 × playRadius.
        if (PlaybackManager.playing) {
            float pauseBar = 0.22f * playRadius;
            float outer = 1.6f * pauseBar;
            float halfBarHeight = 0.9f * playRadius / two;
            float inner = 0.6f * pauseBar;
            float barCorner = pauseBar / 3;
            float pauseTop = buttonY - halfBarHeight;
            float pauseBottom = buttonY + halfBarHeight;
            canvas.drawRoundRect(centerX - outer, pauseTop, centerX - inner, pauseBottom, barCorner, barCorner, iconPaint);
            canvas.drawRoundRect(centerX + inner, pauseTop, centerX + outer, pauseBottom, barCorner, barCorner, iconPaint);
        } else {
            // The play triangle is nudged right by 0.1 × playRadius so that it looks centered
            // inside the circle.
            drawTriangle(canvas, 0.1f * playRadius + centerX, buttonY, playRadius * 0.55f, true, iconPaint);
        }
        // The skip buttons sit 2.6 skip sizes beyond the play circle's edge on each side.
        float skipOffset = 2.6f * skipSize + playRadius;
        Paint skipPaint = makePaint$default(this, ThemePalette.textColor);
        drawSkipButton(canvas, centerX - skipOffset, buttonY, skipSize, false, skipPaint);
        drawSkipButton(canvas, centerX + skipOffset, buttonY, skipSize, true, skipPaint);
        float chipsY = gap + playRadius + buttonY;
        // Chips are drawn only if their center is more than two spacings above the area bottom.
        if (chipsY < area.bottom - spacing * two) {
            ArrayList<Pair<String, Boolean>> items = buildMenuItems();
            int activeColor = getAccentColor();
            Paint chipPaint = ThemePalette.createTextPaintDefaults(mediumText, 0, null, 6);
            float chipGap = 3 * spacing;
            float chipHeight = 4 * spacing + mediumText;
            ArrayList<Float> widths = new ArrayList<>(items.size());
            for (Pair<String, Boolean> item : items) {
                widths.add(chipGap * two + chipPaint.measureText(item.first));
            }
            float total = 0.0f;
            for (Float chipWidth : widths) {
                total += chipWidth;
            }
            // The row width is the sum of chip widths plus one gap between each pair. With chips
            // 100 and 80 and a gap of 9, the row is 189 wide and starts at centerX - 94.5.
            float chipLeft = centerX - ((items.size() - 1) * chipGap + total) / two;
            int index = 0;
            for (Pair<String, Boolean> item : items) {
                String label = item.first;
                boolean on = item.second;
                float halfChip = chipHeight / two;
                float chipRight = widths.get(index) + chipLeft;
                // An active chip is filled with the page accent and gets background-colored text;
                // an inactive chip is an outline in the theme accent with text-colored text.
                canvas.drawRoundRect(new RectF(chipLeft, chipsY - halfChip, chipRight, chipsY + halfChip), halfChip,
                        halfChip, makePaint(on ? activeColor : ThemePalette.accentColor,
                                on ? Paint.Style.FILL : Paint.Style.STROKE, spacing * 0.8f));
                chipPaint.setColor(on ? ThemePalette.backgroundColor : ThemePalette.textColor);
                canvas.drawText(label, chipLeft + chipGap, mediumText * 0.38f + chipsY, chipPaint);
                // widths is indexed in the same order as items, so index must advance once per
                // chip.
                chipLeft += widths.get(index) + chipGap;
                index++;
            }
        }
    }

    @Override
    public final String getOkLabel() {
        // The title names the action that OK performs, pause while playing and play otherwise, and
        // is null when there is no track, since OK then opens options.
        return PlaybackManager.currentTrack() == null ? null : PlaybackManager.playing ? "Пауза" : "Играть";
    }

    @Override
    public final String getActionLabel() {
        return "Опции";
    }

    @Override
    public final String getBackLabel() {
        return "Назад";
    }

    @Override
    public final String getHeaderTitle() {
        return "Музыка";
    }

    @Override
    public final String getStatus() {
        // Shows the one-based queue position: queueIndex 2 in a queue of 10 gives "3/10"; an empty
        // queue shows nothing.
        return ((List) PlaybackManager.queue).isEmpty() ? null
                : PlaybackManager.queueIndex + 1 + "/" + ((List) PlaybackManager.queue).size();
    }

    @Override
    public final void onClose() {
        // Closing the page runs the same teardown as onHide; registration and task posting happen
        // only in onResume.
        onHide();
    }

    @Override
    public final void onHide() {
        // Removing the callbacks stops both periodic tasks from reposting, and clearing direction
        // ends any seek in progress.
        PlaybackManager.scannedTracks.remove(this.trackListener);
        MainActivity mainActivity = this.host;
        mainActivity.handler.removeCallbacks(this.refreshTask);
        this.direction = 0;
        mainActivity.handler.removeCallbacks(this.seekTask);
    }

    @Override
    public final boolean onKey(KeyCode key, boolean repeated) {
        MainActivity mainActivity = this.host;
        if (key == KeyCode.OK) {
            if (!repeated) {
                // With no track, OK opens the options screen instead of toggling playback.
                if (PlaybackManager.currentTrack() == null) {
                    TelephonyMediaUtils.showRemainingTime(mainActivity);
                } else {
                    PlaybackManager.togglePlayback(mainActivity);
                }
            }
        } else if (key == KeyCode.LEFT) {
            if (!repeated) {
                PlaybackManager.playPrevious();
            }
        } else if (key == KeyCode.RIGHT) {
            if (!repeated) {
                PlaybackManager.playNext(true);
            }
        } else if (key != KeyCode.UP && key != KeyCode.DOWN) {
            if (key == KeyCode.D1 && !repeated) {
                // The new shuffle flag is saved first, because rebuildPlayOrder and isShuffle read
                // it back from the preferences.
                boolean shuffle = !PlaybackManager.isShuffle();
                AppPrefs.getPrefs().edit().putBoolean("music_shuffle", shuffle).apply();
                PlaybackManager.rebuildPlayOrder();
                PlaybackManager.updateSession();
                MainActivity.showToast(mainActivity,
                        PlaybackManager.isShuffle() ? "Перемешать: вкл." : "По порядку", 900L, 4);
            } else if (key == KeyCode.D3 && !repeated) {
                // Repeat cycles 0 → 1 → 2 → 0; the toast reads the mode back after saving, so it
                // reflects the stored value.
                int nextMode = (PlaybackManager.repeatMode() + 1) % 3;
                AppPrefs.getPrefs().edit().putInt("music_repeat", nextMode).apply();
                PlaybackManager.updateSession();
                int repeatMode = PlaybackManager.repeatMode();
                MainActivity.showToast(mainActivity,
                        repeatMode != 1 ? repeatMode != 2 ? "Без повтора" : "Повтор трека" : "Повтор списка", 900L, 4);
            } else if (key == KeyCode.STAR && !repeated) {
                onAction();
            } else {
                // POUND (not repeated) opens the options screen; any other key falls through to D0
                // or to the base handler.
                if (key != KeyCode.POUND || repeated) {
                    if (key == KeyCode.D0 && !repeated) {
                        // Releasing the player and popping the screen comes before the toast; the
                        // early return skips refresh on the page that was just removed.
                        PlaybackManager.release();
                        mainActivity.popScreen();
                        MainActivity.showToast(mainActivity, "Плеер закрыт", 1000L, 4);
                        return true;
                    }
                    return super.onKey(key, repeated);
                }
                TelephonyMediaUtils.showRemainingTime(mainActivity);
            }
        } else {
            // Stream 3 is AudioManager.STREAM_MUSIC; after the change, the overlay shows the
            // current and maximum volume for that stream.
            SceneRenderer.volumeLabel(mainActivity, 3, key == KeyCode.UP);
            AudioManager audioManager = mainActivity.getSystemService(AudioManager.class);
            mainActivity.showVolumeOverlay(audioManager.getStreamVolume(3), audioManager.getStreamMaxVolume(3), "Музыка",
                    null);
        }
        refresh();
        return true;
    }

    @Override
    public final boolean isKeyConsumed(KeyCode keyCode) {
        // Only LEFT and RIGHT are claimed. With no track they are swallowed without a seek;
        // otherwise the seek direction and start time are recorded before the task is posted.
        if (keyCode != KeyCode.LEFT && keyCode != KeyCode.RIGHT) {
            return false;
        }
        if (PlaybackManager.currentTrack() == null) {
            return true;
        }
        this.direction = keyCode == KeyCode.RIGHT ? 1 : -1;
        this.seekStartTime = SystemClock.uptimeMillis();
        MainActivity mainActivity = this.host;
        Handler handler = mainActivity.handler;
        // Any pending seekTask is removed before posting, so a new press restarts the seek instead
        // of stacking a second task.
        handler.removeCallbacks(this.seekTask);
        mainActivity.handler.post(this.seekTask);
        return true;
    }

    @Override
    public final void onResume() {
        // The listener is registered before tracks may be loaded below, so it is in place when
        // loading completes.
        PlaybackManager.scannedTracks.add(this.trackListener);
        MainActivity mainActivity = this.host;
        PlaybackManager.getSession(mainActivity);
        // Tracks are loaded only when audio permission is granted and the library is still empty,
        // so returning to the page does not rescan.
        if (TelephonyMediaUtils.hasAudioPermission(mainActivity) && ((List) PlaybackManager.tracks).isEmpty()) {
            PlaybackManager.loadTracks(mainActivity);
        }
        this.lastRefreshTime = SystemClock.uptimeMillis();
        Handler handler = mainActivity.handler;
        // removeCallbacks before post keeps a single refresh task pending even when onResume runs
        // twice without an onHide in between.
        handler.removeCallbacks(this.refreshTask);
        handler.post(this.refreshTask);
    }

    @Override
    public final void onAction() {
        // The STAR key in onKey also routes here.
        TelephonyMediaUtils.showRemainingTime(this.host);
    }

    @Override
    public final boolean isKeyHandled(KeyCode key) {
        // Only LEFT and RIGHT count as handled here, the same keys isKeyConsumed accepts.
        return key == KeyCode.LEFT || key == KeyCode.RIGHT;
    }

    /** Draws the artwork, or a radio or note placeholder when there is none. */
    public final void drawArtwork(Canvas canvas, TextMetrics m, RectF rectF, boolean rounded) {
        // The corner radius is five spacings when rounded is set and 0 otherwise; the compact
        // layout passes false for a square cover that matches its square outline.
        float width = rectF.width();
        float corner;
        if (rounded) {
            corner = m.spacing * 5;
        } else {
            corner = 0.0f;
        }
        Bitmap bitmap = this.artwork;
        if (bitmap != null) {
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            BitmapShader bitmapShader = new BitmapShader(bitmap, tileMode, tileMode);
            Matrix matrix = new Matrix();
            // ScaleToFit.CENTER keeps the aspect ratio and centers the bitmap; CLAMP tiling
            // repeats its edge pixels over any part of the rect the scaled image does not reach.
            matrix.setRectToRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), rectF,
                    Matrix.ScaleToFit.CENTER);
            bitmapShader.setLocalMatrix(matrix);
            Paint paint = new Paint(1);
            paint.setShader(bitmapShader);
            // Outside night mode the artwork is drawn in grayscale by setting the color matrix
            // saturation to 0.
            if (!ThemePalette.nightMode) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0.0f);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
            canvas.drawRoundRect(rectF, corner, corner, paint);
            return;
        }
        Paint placeholderPaint = makePaint$default(this, ThemePalette.accentColor);
        placeholderPaint.setAlpha(70);
        canvas.drawRoundRect(rectF, corner, corner, placeholderPaint);
        // Art style 1 draws a radio placeholder and returns; every other style falls through to
        // the note and equalizer bars.
        if (MusicPrefs.getArtIndex() == 1) {
            // Radio with antenna, speaker grille and tuning dial.
            float size = rectF.width();
            float bodyWidth = size * 0.78f;
            float bodyHeight = size * 0.46f;
            float halfBody = bodyWidth / 2;
            float bodyOffset = 0.38f * size;
            RectF body = new RectF(rectF.centerX() - halfBody, rectF.top + bodyOffset, rectF.centerX() + halfBody,
                    rectF.top + bodyOffset + bodyHeight);
            float line = m.spacing * 1.3f;
            int ink = ThemePalette.textColor;
            float handleInset = 0.25f * bodyWidth;
            float bodyTop = body.top;
            float handleHeight = 0.28f * bodyHeight;
            // The handle is a half ellipse straddling the body's top edge; drawing the arc from
            // 180 to 360 degrees keeps only its upper half.
            RectF handle = new RectF(body.left + handleInset, bodyTop - handleHeight, body.right - handleInset,
                    bodyTop + handleHeight);
            Paint.Style style = Paint.Style.STROKE;
            canvas.drawArc(handle, 180.0f, 180.0f, false, makePaint(ink, style, line));
            float bodyLeft = body.left;
            float antennaX = 0.12f * bodyWidth + bodyLeft;
            float antennaY = size * 0.08f + rectF.top;
            float antennaBaseY = body.top;
            Paint antennaPaint = makePaint(ink, style, line);
            antennaPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(bodyWidth * 0.3f + bodyLeft, antennaBaseY, antennaX, antennaY, antennaPaint);
            canvas.drawCircle(antennaX, antennaY, 1.4f * line, makePaint$default(this, getAccentColor()));
            if (PlaybackManager.playing) {
                for (int wave = 0; wave < 3; wave++) {
                    // Three waves are spaced two frames apart on a six-frame cycle. At frame 1
                    // their phases are 1/6, 3/6 and 5/6; each grows from 0.05 × size as the phase
                    // rises and fades as alpha (1 - phase) × 255.
                    float phase = (wave * 2 + this.frame) % 6 / 6.0f;
                    float waveRadius = (0.14f * phase + 0.05f) * size;
                    Paint wavePaint = makePaint(getAccentColor(), Paint.Style.STROKE, 0.9f * line);
                    wavePaint.setAlpha((int) ((1.0f - phase) * 255));
                    wavePaint.setStrokeCap(Paint.Cap.ROUND);
                    float waveLeft = antennaX - waveRadius;
                    float waveTop = antennaY - waveRadius;
                    float waveRight = antennaX + waveRadius;
                    float waveBottom = waveRadius + antennaY;
                    canvas.drawArc(new RectF(waveLeft, waveTop, waveRight, waveBottom), -70.0f, 60.0f, false, wavePaint);
                    canvas.drawArc(new RectF(waveLeft, waveTop, waveRight, waveBottom), 190.0f, 60.0f, false, wavePaint);
                }
            }
            float bodyCorner = size * 0.06f;
            canvas.drawRoundRect(body, bodyCorner, bodyCorner, makePaint$default(this, ThemePalette.backgroundColor));
            if (ThemePalette.nightMode) {
                Paint tintPaint = makePaint$default(this, getAccentColor());
                tintPaint.setAlpha(60);
                canvas.drawRoundRect(body, bodyCorner, bodyCorner, tintPaint);
            }
            Paint.Style outline = Paint.Style.STROKE;
            canvas.drawRoundRect(body, bodyCorner, bodyCorner, makePaint(ink, outline, line));
            float speakerRadius = 0.34f * bodyHeight;
            float speakerX = 0.27f * bodyWidth + body.left;
            float speakerY = body.centerY();
            canvas.drawCircle(speakerX, speakerY, speakerRadius, makePaint(ink, outline, line));
            Paint dotPaint = makePaint$default(this, ink);
            // Grille dots sit on a grid with a step of radius / 2.6 and are kept only inside a
            // circle 0.6 steps smaller than the speaker, so no dot touches the rim.
            float step = speakerRadius / 2.6f;
            float start = -speakerRadius;
            for (float dy = start; dy <= speakerRadius; dy += step) {
                for (float dx = start; dx <= speakerRadius; dx += step) {
                    float limit = speakerRadius - step * 0.6f;
                    if (dy * dy + dx * dx < limit * limit) {
                        // While playing, dots whose frame plus (int)(dx + dy) is divisible by 4
                        // are drawn 25% larger, which makes a moving pattern as frame advances.
                        canvas.drawCircle(speakerX + dx, speakerY + dy,
                                (PlaybackManager.playing && (this.frame + (int) (dx + dy)) % 4 == 0 ? 1.25f : 1.0f)
                                        * (0.45f * line), dotPaint);
                    }
                }
            }
            float dialTop = body.top;
            RectF dial = new RectF(0.52f * bodyWidth + body.left, 0.18f * bodyHeight + dialTop,
                    body.right - bodyWidth * 0.07f, 0.48f * bodyHeight + dialTop);
            Paint.Style dialStyle = Paint.Style.STROKE;
            canvas.drawRoundRect(dial, line, line, makePaint(ink, dialStyle, line * 0.8f));
            float idlePosition = 0.5f;
            Paint tickPaint = makePaint(ink, dialStyle, line * 0.5f);
            // Nine ticks spread evenly between 8% and 92% of the dial width, with even ticks
            // taller (half the dial height) than odd ones (0.3).
            for (int tick = 0; tick < 9; tick++) {
                float tickX = (tick * 0.84f / 8.0f + 0.08f) * dial.width() + dial.left;
                float tickTop = dial.bottom - dial.height() * (tick % 2 == 0 ? 0.5f : 0.3f);
                canvas.drawLine(tickX, tickTop, tickX, dial.bottom - line, tickPaint);
            }
            // While playing, the needle swings as 0.5 + 0.4 × sin(frame × 0.07), from 0.1 to 0.9,
            // mapped onto the same 8–92% span as the ticks; when paused it rests at the middle.
            float sweep = (float) Math.sin(this.frame * 0.07f) * 0.4f + 0.5f;
            float needlePosition = PlaybackManager.playing ? sweep : idlePosition;
            float needleX = (needlePosition * 0.84f + 0.08f) * dial.width() + dial.left;
            canvas.drawLine(needleX, dial.top + line, needleX, dial.bottom - line,
                    makePaint(getAccentColor(), Paint.Style.STROKE, line));
            float knobRadius = bodyHeight * 0.11f;
            float knobY = bodyHeight * 0.72f + body.top;
            float knobInset = 1.6f * knobRadius;
            for (Float knob : Arrays.asList(dial.left + knobInset, dial.right - knobInset)) {
                float knobX = knob;
                canvas.drawCircle(knobX, knobY, knobRadius, makePaint$default(this, ink));
                // Adding the knob's x coordinate to rotation gives the two knobs different pointer
                // angles even though both turn at the same rate.
                double angle = Math.toRadians(this.rotation + knobX);
                double pointer = knobRadius * 0.8f;
                canvas.drawLine(knobX, knobY, knobX + (float) (Math.cos(angle) * pointer),
                        knobY + (float) (Math.sin(angle) * pointer),
                        makePaint(ThemePalette.backgroundColor, Paint.Style.STROKE, line * 0.6f));
            }
            return;
        }
        // Note icon with equalizer bars that move while playing.
        float centerX = rectF.centerX();
        float noteY = rectF.centerY() - width * 0.08f;
        AppController.drawIconCentered(canvas, TelephonyMediaUtils.glyphMap10RowsWide, centerX, noteY, width / 26.0f,
                ThemePalette.textColor);
        float barsCenterX = rectF.centerX();
        float barsBottom = rectF.bottom - 0.1f * width;
        float barWidth = width * 0.06f;
        float barGap = barWidth * 0.6f;
        // Seven bars and six gaps are centered on the rect; each bar is 6% of the width, with gaps
        // of 60% of a bar width.
        float totalWidth = 6 * barGap + 7 * barWidth;
        Paint barPaint = makePaint$default(this, getAccentColor());
        for (int bar = 0; bar < 7; bar++) {
            // While playing, each bar's level cycles through values from 0.25 to 1.0 using a
            // different step per bar: bar 0 at frame 1 gives 21 % 17 = 4, and 4 / 16 × 0.75 + 0.25
            // = 0.4375. When paused every bar sits at 0.2.
            float level = PlaybackManager.playing
                    ? (bar * 13 + (bar + 3) * this.frame * 7) % 17 / 16.0f * 0.75f + 0.25f : 0.2f;
            float two = 2;
            float barLeft = barsCenterX - totalWidth / two + (barWidth + barGap) * bar;
            float barRadius = barWidth / two;
            // Bars grow upward from a fixed bottom line, with a full height of 22% of the width at
            // level 1.
            canvas.drawRoundRect(barLeft, barsBottom - 0.22f * width * level, barLeft + barWidth, barsBottom, barRadius,
                    barRadius, barPaint);
        }
    }
}
