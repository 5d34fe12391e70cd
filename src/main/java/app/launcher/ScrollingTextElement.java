/*
 * Draws a block of text, wrapped or split to the width of its area, showing only the lines that
 * fit from scrollOffset onward. The up and down keys move that offset one line at a time. draw
 * recomputes maxOffset from the current area and text, and onKey relies on it, so scrolling only
 * works after at least one draw. Other keys go to BaseKeyHandler.
 */
package app.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/** Multi-line scrollable text; the up and down keys scroll it. */
public class ScrollingTextElement extends BaseKeyHandler {
	public final String label;
	public String text;
	public final boolean wrap;
	/**
	 * Index of the first visible line; onKey and the clamp in draw keep it within 0..maxOffset.
	 */
	public int scrollOffset;
	/**
	 * Set only in draw: line count minus visible lines, never below 0.
	 */
	public int maxOffset;
	public ScrollingTextElement(MainActivity host, String label, String text, boolean wrap) {
		super(host);

		Intrinsics.checkNotNullParameter(host, "host");

		Intrinsics.checkNotNullParameter(text, "text");
		this.label = label;
		this.text = text;
		this.wrap = wrap;
	}

	@Override
	public String getHeaderTitle() {
		return label;
	}

	@Override
	public void draw(Canvas canvas, RectF rect, TextMetrics metrics) {

		Intrinsics.checkNotNullParameter(canvas, "");
		Intrinsics.checkNotNullParameter(metrics, "");
		Intrinsics.checkNotNullParameter(rect, "area");
		// The usable width excludes the padding on both sides.
		int charsPerLine = TextMetrics.getCharsPerWidth(rect.width() - 2 * metrics.padding, metrics.textPaint);
		List lines = this.wrap ? SceneRenderer.wrapText(charsPerLine, this.text) : SceneRenderer.splitLines(charsPerLine, this.text);
		float lineHeight = metrics.titleTextSize;
		// Example: a 100 px tall area with 24 px lines gives 4 visible lines; an area shorter than
		// one line still shows 1.
		int visibleLines = Math.max(1, ((int) (rect.height() / lineHeight)));
		// With 10 lines and 4 visible, maxOffset is 6; the clamp below pulls scrollOffset back if
		// the text or the area shrank.
		this.maxOffset = Math.max(0, lines.size() - visibleLines);
		if (this.scrollOffset > this.maxOffset) this.scrollOffset = this.maxOffset;
		// The first baseline sits below the area top by the mean of the small and title text
		// sizes.
		float y = (metrics.smallTextSize + lineHeight) / 2f + rect.top;
		// end is capped by the line count, so the last page can hold fewer than visibleLines
		// lines.
		for (int line = this.scrollOffset, end = Math.min(lines.size(), this.scrollOffset + visibleLines); line < end; line++) {
			canvas.drawText((String) lines.get(line), rect.left + metrics.padding, y, metrics.textPaint);
			y += lineHeight;
		}
		// Indicators appear only on overflow: top right when lines are hidden above, bottom right
		// when lines are hidden below.
		if (this.maxOffset > 0) {
			Paint paint = metrics.subPaint;
			paint.setTextAlign(Paint.Align.RIGHT);
			if (this.scrollOffset > 0) canvas.drawText("", rect.right - metrics.spacing, rect.top + metrics.mediumTextSize, paint);
			if (this.scrollOffset < this.maxOffset) canvas.drawText("", rect.right - metrics.spacing, rect.bottom - metrics.spacing, paint);
			// Resets the shared paint to left alignment for later drawing.
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	@Override
	public boolean onKey(KeyCode key, boolean longPress) {

		switch (key) {
			case DOWN: {
				// Keys are consumed even at either end, and refresh runs only when the offset
				// actually changes.
				if (this.scrollOffset < this.maxOffset) {
					this.scrollOffset += 1;
					refresh();
				}
				return true;
			}
			case UP: {
				if (this.scrollOffset > 0) {
					this.scrollOffset -= 1;
					refresh();
				}
				return true;
			}
			default: {
				return super.onKey(key, longPress);
			}

		}

	}

}
