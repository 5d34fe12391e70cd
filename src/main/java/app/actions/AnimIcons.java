/*
 * Draws small pixel-art icons, some of them animated, from a text description that is loaded from
 * the app assets. parseIcons turns the text into an IconPack that holds the grid size, a
 * palette, named sprites and one IconAnimation per icon number, and each IconAnimation holds a
 * list of timed AnimationKeyframe shape commands. renderMask replays those commands at a time in [0,1)
 * into a byte mask, and getFrameMask caches one mask per style, icon and frame. drawIcon loads and
 * caches the icon set, picks the frame from a tick counter and paints the mask onto a Canvas as
 * horizontal runs of rectangles, either in plain ink or as shaded palette colours. All caches and
 * the Paint are static and shared by every caller.
 */
package app.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import app.launcher.ThemePalette;
import kotlin.jvm.functions.Function2;

import com.belnovio.launcher.App;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AnimIcons {

  /**
   * Holds the ink and paper colour pair that pixelCache was built for: the ink colour is in the
   * low 32 bits and the paper colour in the high 32 bits.
   */
  public static long cacheKey;
  /**
   * Easing keywords the parser accepts as tokens; "lin" has no case in renderMask's switch, so it
   * leaves progress unchanged.
   */
  public static final Set easingNames = kotlin.collections.SetsKt.setOf(new String[]{"lin", "in", "out", "inout", "back", "pp"});
  // 3x5 glyphs for the digits 0-9, rows separated by commas
  public static final String[] digitPatterns = {"###,#.#,#.#,#.#,###", ".#.,##.,.#.,.#.,###", "###,..#,###,#..,###",
      "###,..#,.##,..#,###", "#.#,#.#,###,..#,..#", "###,#..,###,..#,###", "###,#..,###,#.#,###",
      "###,..#,.#.,.#.,.#.", "###,#.#,###,#.#,###", "###,#.#,###,..#,###"};
  /**
   * Parsed icon sets keyed by pack name; a set that failed to load is stored as an empty
   * IconPack, so the load is never retried.
   */
  public static final HashMap iconSets;
  /**
   * Maps each IconPack to an inner map from frame key (label*4096 + frame + 1) to the byte
   * mask of that frame.
   */
  public static final HashMap frameCache;
  /**
   * Finished ARGB pixel arrays for render modes other than 0, keyed by mode, style identity, label
   * and frame; they are dropped whenever the theme colour pair changes.
   */
  public static final HashMap pixelCache;
  /**
   * Shared by every drawIcon call, which sets its colour before each batch of rectangles;
   * antialiasing is off so cell edges stay sharp.
   */
  public static final Paint paint;

  static {
    iconSets = new HashMap<>();
    frameCache = new HashMap<>();
    pixelCache = new HashMap<>();
    Paint fillPaint = new Paint();
    fillPaint.setAntiAlias(false);
    fillPaint.setStyle(Paint.Style.FILL);
    paint = fillPaint;
  }

  /**
   * Rounds half up: round(2.5) is floor(3.0) = 3, and round(-2.5) is floor(-2.0) = -2.
   */
  public static int round(double d) {
    return (int)Math.floor(d + 0.5);
  }

  /**
   * The line index is zero-based, so the message shows line + 1; parseIcons uses this to stop
   * parsing at the first bad line.
   */
  public static final void fail(int line, String message) {
    throw new IllegalArgumentException("строка " + (line + 1) + ": " + message);
  }

  // Bresenham line, every point is handed to setPixel
  public static final void drawLine(int x0, int y0, int x1, int y1, Function2 setPixel) {
    // Both endpoints are plotted. For (0,0) to (3,1) the error starts at 3 + (-1) = 2 and the
    // points come out as (0,0), (1,0), (2,1), (3,1).
    int dx = Math.abs(x1 - x0);
    int dy = -Math.abs(y1 - y0);
    int stepY = -1;
    int stepX = x0 < x1 ? 1 : -1;
    if (y0 < y1) {
      stepY = 1;
    }
    int error = dx + dy;
    while(true) {
      setPixel.invoke(x0, y0);
      if (x0 == x1 && y0 == y1) {
        return;
      }

      // Doubling the error avoids half-steps; a diagonal step passes both tests and moves x and y
      // together.
      int doubledError = error * 2;
      if (doubledError >= dy) {
        error += dy;
        x0 += stepX;
      }

      if (doubledError <= dx) {
        error += dx;
        y0 += stepY;
      }
    }
  }

  // a pixel belongs to the gear when at least 5 of its 9 subsamples fall inside the toothed outline
  public static final boolean isGearPixel(double centerX, double centerY, double phase, int teeth, double radius, double depth, int x, int y) {
    int inside = 0;

    for(int subY = -1; subY < 2; ++subY) {
      for(int subX = -1; subX < 2; ++subX) {
        // The subsamples sit at -1/3, 0 and +1/3 of a pixel on each axis around (x, y).
        double dx = (double)subX / 3.0 + (double)x - centerX;
        double dy = (double)subY / 3.0 + (double)y - centerY;
        double distance = Math.sqrt(dy * dy + dx * dx);
        // Angle relative to the phase, in tooth periods, with +0.5 so that the fractional part is
        // 0.5 at a tooth centre.
        double toothPhase = (Math.atan2(dy, dx) - phase) * teeth / 6.283185307179586 + 0.5;
        // Distance from the nearest tooth centre, in the range 0 to 0.5 periods.
        double offset = Math.abs(toothPhase - Math.floor(toothPhase) - 0.5);
        double limit;
        if (offset <= 0.15D) {
          limit = radius;
        } else if (offset >= 0.30D) {
          limit = radius - depth;
        } else {
          // Linear flank between tooth top and root: with radius 6, depth 2 and offset 0.225 the
          // limit is 6 - 0.075*2/0.15 = 5.
          limit = radius - (offset - 0.15D) * depth / 0.15D;
        }

        if (distance <= limit) {
          ++inside;
        }
      }
    }

    return inside >= 5;
  }

  public static boolean isInk(byte b) {
    return 1 <= b && b < 16;
  }

  public static final int getPixel(int width, int height, byte[] mask, int x, int y) {
    return x >= 0 && x < width && y >= 0 && y < height ? (int)mask[y * width + x] : 0;
  }

  public static final void setPixel(int width, int height, byte[] mask, int x, int y, int value) {
    if (x >= 0 && x < width && y >= 0 && y < height) {
      mask[y * width + x] = (byte)value;
    }

  }

  /**
   * The mask holds one byte per cell, row-major: 0 is empty, 1 to 15 are ink colour indexes and 17
   * to 25 are fill indexes plus 16. Keyframes are applied in list order, so later ones overwrite
   * earlier ones, and time is the fraction of the loop.
   */
  public static byte[] renderMask(IconPack pack, IconAnimation animation, double time) {
    int width = pack.width;
    int height = pack.height;
    byte[] mask = new byte[width * height];
    Iterator iterator = animation.keyframes.iterator();

    while(iterator.hasNext()) {
      AnimationKeyframe keyframe = (AnimationKeyframe)iterator.next();
      double start = keyframe.start;
      if (!(time >= start)) {
        continue;
      }

      double end = keyframe.end;
      // a keyframe that ends at 1 stays visible until the loop restarts
      if (!(time < end) && !(end >= 1.0D)) {
        continue;
      }

      double progress;
      if (end > start) {
        // Progress is the fraction of the keyframe's own span: start 0.2, end 0.6 and time 0.5
        // give 0.75. A zero-length span stays at 0.
        progress = (time - start) / (end - start);
      } else {
        progress = 0.0D;
      }

      // For each blink period the shape is hidden in the second half. With b2 and progress 0.3
      // the phase is 0.6, so the keyframe is skipped.
      int blinks = keyframe.blinks;
      if (blinks > 0) {
        double blinkPhase = blinks * progress;
        if (blinkPhase - Math.floor(blinkPhase) >= 0.5D) {
          continue;
        }
      }

      // Repeats restart progress within the span: x3 at progress 0.5 gives 1.5, whose fraction is
      // 0.5. Blinking above uses the progress from before this step.
      int repeats = keyframe.repeats;
      if (repeats > 1) {
        double scaled = progress * repeats;
        progress = scaled - Math.floor(scaled);
      }

      String easing = keyframe.easing;
      double eased = progress;
      // Cases are matched by string hash and then confirmed with equals; a name that fits no case
      // keeps linear progress.
      switch(easing.hashCode()) {
        case 3365:
          if (easing.equals("in")) {
            eased = progress * progress;
          }
          break;
        case 3584:
          if (easing.equals("pp")) {
            eased = (1 - Math.cos(6.283185307179586 * progress)) / 2;
          }
          break;
        case 110414:
          if (easing.equals("out")) {
            double rest = 1 - progress;
            eased = 1 - rest * rest;
          }
          break;
        case 3015911:
          if (easing.equals("back")) {
            double shifted = progress - 1;
            // Back easing: it overshoots past 1 just before the end and settles at exactly 1 when
            // progress is 1.
            eased = 1.70158 * shifted * shifted + ((1 + 1.70158) * shifted * shifted * shifted + 1);
          }
          break;
        case 100357129:
          if (easing.equals("inout")) {
            if (progress < 0.5D) {
              eased = 2 * progress * progress;
            } else {
              double rest = 1 - progress;
              eased = 1 - 2 * rest * rest;
            }
          }
      }

      double[] xs = keyframe.from;
      int length = xs.length;
      double[] values = new double[length];

      // Each argument is interpolated from xs toward ys by the eased progress; without ys the
      // values stay fixed.
      for(int index = 0; index < length; ++index) {
        double[] ys = keyframe.to;
        double value;
        if (ys != null) {
          double from = xs[index];
          value = (ys[index] - from) * eased + from;
        } else {
          value = xs[index];
        }
        values[index] = value;
      }

      char mark = keyframe.mark;
      int background;
      // The fill index is shifted by 16 so that isInk ignores it. A fill index of 0 or the 'c'
      // mark yields 0, which clears cells.
      if (mark != 'c' && (background = keyframe.fill) != 0) {
        background += 16;
      } else {
        background = 0;
      }

      int ink = keyframe.ink;
      int color;
      // Only the plain ink mark draws in the ink index; '~' and '!' draw with the fill value.
      if (mark == 'i') {
        color = ink;
      } else {
        color = background;
      }

      String shape = keyframe.shape;
      switch(shape) {
        case "arc": {
          // Arguments are cx, cy, r, from and to, in degrees. Cells within half a pixel of the
          // radius are lit when their angle falls in the sweep. Because y grows downward, angles
          // run clockwise on screen.
          double centerX = values[0];
          double centerY = values[1];
          double radius = values[2];
          double fromAngle = values[3];
          double sweep = values[4] - fromAngle;
          for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
              double dx = col - centerX;
              double dy = row - centerY;
              if (!(Math.abs(Math.sqrt(dy * dy + dx * dx) - radius) > 0.5)) {
                double angle = Math.atan2(dy, dx) * 180 / Math.PI - fromAngle;
                double fullTurn = 360;
                // The double modulo maps negative angles into [0,360): -30 becomes 330.
                if ((angle % fullTurn + fullTurn) % fullTurn <= sweep) {
                  setPixel(width, height, mask, col, row, color);
                }
              }
            }
          }
          continue;
        }
        case "dot":
          setPixel(width, height, mask, round(values[0]), round(values[1]), color);
          continue;
        case "hand": {
          // Arguments are cx, cy, length and angle in degrees; 0 points right and 90 points down
          // because y grows downward.
          double angle = values[3] * Math.PI / 180;
          int fromX = round(values[0]);
          int fromY = round(values[1]);
          int toX = round(Math.cos(angle) * values[2] + values[0]);
          int toY = round(Math.sin(angle) * values[2] + values[1]);
          // Each point of the line goes to a ByteRangeAction that is built from the colour, the
          // grid size and this mask.
          drawLine(fromX, fromY, toX, toY, new ByteRangeAction(color, width, height, mask));
          continue;
        }
        case "line":
          drawLine(round(values[0]), round(values[1]), round(values[2]), round(values[3]), new ByteRangeAction(color, width, height, mask));
          continue;
        case "poly":
        case "fpoly": {
          // Values are x,y pairs; an odd trailing value is ignored because pointCount is length/2.
          int[] points = new int[length];
          for (int index = 0; index < length; index++) {
            points[index] = round(values[index]);
          }
          int pointCount = length / 2;
          for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
              int edge = 0;
              int leftTurns = 0;
              int rightTurns = 0;
              while (edge < pointCount) {
                int at = edge * 2;
                int edgeX = points[at];
                int edgeY = points[at + 1];
                edge++;
                int next = edge % pointCount * 2;
                // The sign of the cross product tells on which side of edge (edge to next,
                // wrapping at the last point) the cell lies; a cell exactly on an edge counts for
                // neither side.
                int cross = (row - edgeY) * (points[next] - edgeX) - (col - edgeX) * (points[next + 1] - edgeY);
                if (cross > 0) {
                  leftTurns++;
                  continue;
                }
                if (cross < 0) {
                  rightTurns++;
                }
              }
              // inside a convex polygon every edge turns the same way
              if (leftTurns == 0 || rightTurns == 0) {
                // fpoly fills the inside with the drawing colour; poly fills it with the fill
                // value and then outlines it below.
                setPixel(width, height, mask, col, row, shape.equals("fpoly") ? color : background);
              }
            }
          }
          if (shape.equals("poly")) {
            int edge = 0;
            while (edge < pointCount) {
              int at = edge * 2;
              int edgeX = points[at];
              int edgeY = points[at + 1];
              edge++;
              int next = edge % pointCount * 2;
              drawLine(edgeX, edgeY, points[next], points[next + 1], new ByteRangeAction(color, width, height, mask));
            }
          }
          continue;
        }
        case "gear":
        case "ogear": {
          double centerX = values[0];
          double centerY = values[1];
          double radius = values[2];
          // Arguments are cx, cy, radius, teeth and phase in degrees, with an optional tooth depth
          // that defaults to 2.
          int teeth = round(values[3]);
          double phase = values[4] * Math.PI / 180;
          double depth = length > 5 ? values[5] : 2.0D;
          for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
              // ogear keeps only gear cells that have at least one of the four neighbours outside
              // the gear, which leaves a one-cell outline.
              if (isGearPixel(centerX, centerY, phase, teeth, radius, depth, col, row) && (!shape.equals("ogear")
                  || !isGearPixel(centerX, centerY, phase, teeth, radius, depth, col - 1, row)
                  || !isGearPixel(centerX, centerY, phase, teeth, radius, depth, col + 1, row)
                  || !isGearPixel(centerX, centerY, phase, teeth, radius, depth, col, row - 1)
                  || !isGearPixel(centerX, centerY, phase, teeth, radius, depth, col, row + 1))) {
                setPixel(width, height, mask, col, row, color);
              }
            }
          }
          continue;
        }
        case "disc":
        case "ring": {
          double centerX = values[0];
          double centerY = values[1];
          double radius = values[2];
          for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
              double dx = col - centerX;
              double dy = row - centerY;
              double distanceSquared = dy * dy + dx * dx;
              if (distanceSquared <= radius * radius) {
                if (!shape.equals("disc")) {
                  double inner = radius - 1;
                  // A ring keeps only cells past radius-1, so a radius of 4 lights cells whose
                  // squared distance is in (9,16].
                  if (!(distanceSquared > inner * inner)) {
                    continue;
                  }
                }
                setPixel(width, height, mask, col, row, color);
              }
            }
          }
          continue;
        }
        case "num":
        case "num2": {
          int scale;
          if (shape.equals("num2")) {
            scale = 2;
          } else {
            scale = 1;
          }
          // Arguments are value, x and y; the value is rounded and clamped at 0 before it is
          // turned into decimal digits.
          int left = round(values[1]);
          int top = round(values[2]);
          String digits = String.valueOf(Math.max(0, round(values[0])));
          int digitCount = digits.length();
          for (int index = 0; index < digitCount; index++) {
            char digit = digits.charAt(index);
            // Each glyph is drawn row by row; '#' cells get the drawing colour and every other
            // cell is written with the fill value, so the 3x5 box is always overwritten.
            Iterator glyphRows = kotlin.text.StringsKt.split(digitPatterns[digit - '0'], new char[]{','}, false, 0).iterator();
            int row = 0;
            while (glyphRows.hasNext()) {
              int nextRow = row + 1;
              String glyphRow = (String) glyphRows.next();
              for (int col = 0; col < 3; col++) {
                for (int dy = 0; dy < scale; dy++) {
                  for (int dx = 0; dx < scale; dx++) {
                    setPixel(width, height, mask, col * scale + left + dx, row * scale + top + dy,
                        glyphRow.charAt(col) == '#' ? color : background);
                  }
                }
              }
              row = nextRow;
            }
            // Each digit advances 3 cells plus a 1-cell gap, scaled, so num2 digits sit 8 cells
            // apart.
            left += scale * 4;
          }
          continue;
        }
        case "cyc":
        case "put": {
          List spriteNames = keyframe.sprites;
          // put always uses the first name. cyc picks a name by un-eased progress: with 4 names
          // and progress 0.6 it takes floor(2.4) = 2, and min keeps progress 1 on the last name.
          String spriteName = (String) spriteNames.get(shape.equals("put") ? 0
              : Math.min(spriteNames.size() - 1, (int) Math.floor(progress * spriteNames.size())));
          // Sprites come from the sprite blocks in the parsed text; a name with no sprite draws
          // nothing.
          Iterable spriteRows = (ArrayList) pack.sprites.get(spriteName);
          if (spriteRows == null) {
            continue;
          }
          int left = round(values[0]);
          int top = round(values[1]);
          Iterator rowIterator = spriteRows.iterator();
          int row = 0;
          while (rowIterator.hasNext()) {
            int nextRow = row + 1;
            String spriteRow = (String) rowIterator.next();
            int rowLength = spriteRow.length();
            for (int col = 0; col < rowLength; col++) {
              int pixel = spriteRow.charAt(col);
              if (pixel == '#') {
                // '#' uses the raw ink index whatever the mark, '.' uses the fill value and '-'
                // clears the cell to 0.
                pixel = ink;
              } else if (pixel == '.') {
                pixel = background;
              } else if (pixel == '-') {
                pixel = 0;
              } else if ('1' <= pixel && pixel <= '9') {
                // Digits 1 to 9 become ink indexes 1 to 9 directly.
                pixel -= '0';
              } else if ('a' <= pixel && pixel <= 'i') {
                // a..i are colour slots 1..9 shifted past 16
                pixel -= 80;
              } else {
                // Any other character, such as a space, is transparent and leaves the mask as it
                // was.
                pixel = -1;
              }
              if (pixel >= 0) {
                setPixel(width, height, mask, left + col, top + row, pixel);
              }
            }
            row = nextRow;
          }
          continue;
        }
        case "box":
        case "rect": {
          // Arguments are x, y, w and h: rect 2 2 4 3 covers columns 2 to 5 and rows 2 to 4.
          int left = round(values[0]);
          int top = round(values[1]);
          int boxWidth = round(values[2]);
          int bottom = round(values[3]) + top;
          for (int row = top; row < bottom; row++) {
            int right = left + boxWidth;
            for (int col = left; col < right; col++) {
              boolean border = col == left || row == top || col == right - 1 || row == bottom - 1;
              int value;
              // A rect in the plain ink mark gets an ink border and a fill-valued inside; a box,
              // or any other mark, is one solid colour.
              if (!shape.equals("box") && (mark == 'i' && !border)) {
                value = background;
              } else {
                value = color;
              }
              setPixel(width, height, mask, col, row, value);
            }
          }
          continue;
        }
        case "snake":
        case "snake2": {
          // The first argument is the tail length in cells; the rest are path x,y pairs, drawn as
          // consecutive segments into one list of cells.
          int tail = round(values[0]);
          double[] path = Arrays.copyOfRange(values, 1, length);
          final ArrayList points = new ArrayList<>();
          int index = 0;
          while (true) {
            int last = index + 3;
            // A segment needs one more pair after the current one, so a trailing single value or a
            // lone point adds nothing.
            if (last >= path.length) {
              break;
            }
            final boolean[] firstPoint = {true};
            int fromX = round(path[index]);
            int fromY = round(path[index + 1]);
            index += 2;
            drawLine(fromX, fromY, round(path[index]), round(path[last]), (px, py) -> {
              // segments share their end points, keep each joint once
              if (firstPoint[0]) {
                firstPoint[0] = false;
                if (!points.isEmpty()) {
                  return kotlin.Unit.INSTANCE;
                }
              }
              points.add(new int[]{(Integer) px, (Integer) py});
              return kotlin.Unit.INSTANCE;
            });
          }
          // A path whose last point equals its first is a loop; its repeated final cell is dropped
          // so the head wraps without a pause.
          boolean closed = path.length >= 4 && round(path[0]) == round(path[path.length - 2]) && round(path[1]) == round(path[path.length - 1]);
          if (closed && points.size() > 1) {
            points.remove(points.size() - 1);
          }
          int size = points.size();
          if (size != 0) {
            // The head moves with eased progress. On a loop it wraps; on an open path it runs from
            // cell 0 to the last cell. Path 0 0 3 0 gives 4 cells, and at eased 0.5 the head is
            // round(1.5) = 2.
            int head = closed ? (int) Math.floor(eased * size) % size : Math.min(size - 1, round(eased * (size - 1)));
            int thickness;
            if (shape.equals("snake2")) {
              thickness = 2;
            } else {
              thickness = 1;
            }
            // The tail is drawn backward from the head, wrapping on a loop and stopping at the
            // first cell on an open path; snake2 draws 2x2 blocks.
            for (int step = 0; step < tail; step++) {
              int at = head - step;
              if (closed) {
                at = (at % size + size) % size;
              } else if (at < 0) {
                break;
              }
              int[] point = (int[]) points.get(at);
              int pointX = point[0];
              int pointY = point[1];
              for (int dy = 0; dy < thickness; dy++) {
                for (int dx = 0; dx < thickness; dx++) {
                  setPixel(width, height, mask, pointX + dx, pointY + dy, color);
                }
              }
            }
          }
          continue;
        }
        default:
          continue;
      }
    }

    return mask;
  }

  /**
   * Masks are rendered once per style, label and frame and then reused; frame -1 means the still
   * image, and its key is label*4096.
   */
  public static byte[] getFrameMask(IconPack pack, int label, IconAnimation animation, int frame) {
    HashMap frameCache = AnimIcons.frameCache;
    Object styleFrames = frameCache.get(pack);
    if (styleFrames == null) {
      styleFrames = new HashMap<>();
      frameCache.put(pack, styleFrames);
    }

    Map frames = (Map)styleFrames;
    Integer frameKey = label * 4096 + frame + 1;
    Object frameMask = frames.get(frameKey);
    if (frameMask == null) {
      try {
        double time;
        if (frame < 0) {
          time = animation.still;
        } else {
          // Frame time is frame / total frames, where total = round(loop ms * fps / 1000) and the
          // icon's fps falls back to the style-wide value: 1000 ms at 10 fps gives 10 frames, and
          // frame 3 is time 0.3.
          int loopMs = animation.loop;
          int fps = animation.fps;
          time = (double)frame / Math.max(1, round(loopMs * (fps <= 0 ? pack.fps : fps) / 1000.0));
        }
        frameMask = renderMask(pack, animation, time);
      } catch (Exception e) {
        // A failing render is logged and replaced by a blank mask, which is cached too, so the
        // error is not raised again for that frame.
        Log.e("AnimIcons", "значок " + label + ", кадр " + frame, e);
        frameMask = new byte[pack.width * pack.height];
      }
      frames.put(frameKey, frameMask);
    }
    return (byte[]) frameMask;
  }

  /**
   * Reads the text line by line; commands are whitespace-separated tokens, and shape commands
   * attach to the icon opened most recently.
   */
  public static IconPack parseIcons(String text) {
    IconPack pack = new IconPack();
    kotlin.sequences.Sequence lineSequence = kotlin.text.StringsKt.lineSequence(text);
    // Every line is collected in order before parsing starts.
    Iterator sourceLines = lineSequence.iterator();
    Iterable lines;
    if (!sourceLines.hasNext()) {
      lines = kotlin.collections.EmptyList.INSTANCE;
    } else {
      Object firstLine = sourceLines.next();
      if (!sourceLines.hasNext()) {
        lines = kotlin.collections.CollectionsKt.listOf(firstLine);
      } else {
        ArrayList allLines = new ArrayList<>();
        allLines.add(firstLine);
        while (sourceLines.hasNext()) {
          allLines.add(sourceLines.next());
        }
        lines = allLines;
      }
    }

    Iterator iterator = lines.iterator();
    int line = 0;
    ArrayList sprite = null;
    IconAnimation animation = null;

    while (iterator.hasNext()) {
      int nextLine = line + 1;
      String entry = (String) iterator.next();
      // lines starting with | continue the current sprite
      if (sprite != null && kotlin.text.StringsKt.startsWith(entry, "|", false)) {
        sprite.add(entry.substring(1));
        line = nextLine;
        continue;
      }

      // Blank lines and lines starting with # are skipped, and they still end any open sprite
      // block.
      String trim = kotlin.text.StringsKt.trim((CharSequence) entry).toString();
      if (trim.length() != 0 && !kotlin.text.StringsKt.startsWith(trim, "#", false)) {
        // Splits on runs of whitespace; the trimmed line has no leading gap, so the first token is
        // the command.
        Pattern whitespace = Pattern.compile("\\s+");
        Matcher matcher = whitespace.matcher(trim);
        List tokens;
        if (!matcher.find()) {
          tokens = kotlin.collections.CollectionsKt.listOf(trim.toString());
        } else {
          ArrayList parts = new ArrayList<>(10);
          int partStart = 0;
          do {
            parts.add(trim.subSequence(partStart, matcher.start()).toString());
            partStart = matcher.end();
          } while (matcher.find());
          parts.add(trim.subSequence(partStart, trim.length()).toString());
          tokens = parts;
        }

        switch ((String) tokens.get(0)) {
          case "sprite": {
            // The sprite list is stored under its name before its rows arrive; continue skips the
            // reset at the end of the loop so the next '|' lines can add rows.
            sprite = new ArrayList<>();
            pack.sprites.put(tokens.get(1), sprite);
            line = nextLine;
            continue;
          }
          case "fps": {
            // Inside an icon this sets that icon's fps; before any icon it sets the default used
            // by icons without their own.
            int fps = Integer.parseInt((String) tokens.get(1));
            if (animation != null) {
              animation.fps = fps;
              line = nextLine;
              break;
            }
            pack.fps = fps;
            line = nextLine;
            break;
          }
          case "icon": {
            // Opens a new icon whose IconAnimation is built from the tokens after the number; later
            // loop, still, fps and shape lines apply to it until the next icon line.
            animation = new IconAnimation(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.drop(tokens, 2), " ", "", "", -1, "...", null));
            pack.icons.put(Integer.parseInt((String) tokens.get(1)), animation);
            line = nextLine;
            break;
          }
          case "loop":
            if (animation != null) {
              animation.loop = Integer.parseInt((String) tokens.get(1));
            }
            line = nextLine;
            break;
          case "size":
            pack.width = Integer.parseInt((String) tokens.get(1));
            pack.height = Integer.parseInt((String) tokens.get(2));
            line = nextLine;
            break;
          case "color": {
            int colorIndex = Integer.parseInt((String) tokens.get(1));
            String hex = kotlin.text.StringsKt.removePrefix((String) tokens.get(2), "#");
            // The colour is forced opaque: hex ff8800 becomes 0xffff8800. The index must fit the
            // colors array, or the assignment throws.
            int argb = (int) (Long.parseLong(hex, 16) | 0xff000000L);
            pack.palette[colorIndex] = argb;
            line = nextLine;
            break;
          }
          case "ghost":
            pack.ghost = Double.parseDouble((String) tokens.get(1));
            line = nextLine;
            break;
          case "still":
            if (animation != null) {
              // Sets the time at which the still (non-animated) frame is rendered.
              animation.still = Double.parseDouble((String) tokens.get(1));
            }
            line = nextLine;
            break;
          default: {
            if (animation == null) {
              fail(line, "команда вне значка");
            }
            String shape = (String) tokens.get(0);
            // ! draws with the clear colour, ~ with the fill colour, otherwise ink
            char mark;
            // The prefix sets the mark that renderMask uses to choose between ink and fill.
            if (kotlin.text.StringsKt.startsWith(shape, "!", false)) {
              shape = shape.substring(1);
              mark = 'c';
            } else if (kotlin.text.StringsKt.startsWith(shape, "~", false)) {
              shape = shape.substring(1);
              mark = 'f';
            } else {
              mark = 'i';
            }
            boolean isPut = shape.equals("put");
            Object range = "";
            List spriteNames;
            if (!isPut && !shape.equals("cyc")) {
              spriteNames = null;
            } else {
              // put and cyc take a comma-separated sprite list as their first argument, which
              // moves the time range to token 2.
              spriteNames = kotlin.text.StringsKt.split((CharSequence) (1 < tokens.size() ? tokens.get(1) : ""),
                  new String[]{","}, false, 0);
            }
            int argIndex;
            if (spriteNames != null) {
              argIndex = 2;
            } else {
              argIndex = 1;
            }
            double startValue;
            double endValue;
            // The time range is either * (the whole loop, 0 to 1) or T0-T1 with digits and dots
            // only, for example 0.25-0.75.
            if (!"*".equals(kotlin.collections.CollectionsKt.getOrNull(tokens, argIndex))) {
              Pattern rangePattern = Pattern.compile("^([\\d.]+)-([\\d.]+)$");
              if (argIndex >= 0 && argIndex < tokens.size()) {
                range = tokens.get(argIndex);
              }
              CharSequence rangeText = (CharSequence) range;
              Matcher rangeMatcher = rangePattern.matcher(rangeText);
              kotlin.text.MatchResult match = new kotlin.text.Regex(rangePattern).find(rangeText, 0);
              if (match == null) {
                fail(line, "нужен отрезок времени T0-T1 или *");
              }
              startValue = Double.parseDouble((String) match.getGroupValues().get(1));
              endValue = Double.parseDouble((String) match.getGroupValues().get(2));
            } else {
              startValue = 0.0;
              endValue = 1.0;
            }
            argIndex++;
            ArrayList fromValues = new ArrayList<>();
            int repeats = 1;
            int inkIndex = 1;
            String easing = "lin";
            int blinks = 0;
            int backgroundIndex = 0;
            ArrayList toValues = null;
            int nextArg;
            // The remaining tokens are read in any order; numbers go to the start values until ->
            // is seen and to the target values after it. Example: disc 0-0.5 8 8 3 -> 8 8 6 out
            // grows a disc from radius 3 to 6.
            for (; argIndex < tokens.size(); argIndex = nextArg) {
              nextArg = argIndex + 1;
              String token = (String) tokens.get(argIndex);
              if ("->".equals(token)) {
                toValues = new ArrayList<>();
              } else if (easingNames.contains(token)) {
                easing = token;
              } else if (Pattern.compile("^x\\d+$").matcher(token).matches()) {
                repeats = Integer.parseInt(token.substring(1));
              } else if (Pattern.compile("^b\\d+$").matcher(token).matches()) {
                blinks = Integer.parseInt(token.substring(1));
              } else if (Pattern.compile("^c\\d$").matcher(token).matches()) {
                inkIndex = Integer.parseInt(token.substring(1));
              } else if (Pattern.compile("^f\\d$").matcher(token).matches()) {
                backgroundIndex = Integer.parseInt(token.substring(1));
              } else {
                // Any token that is not a keyword must be accepted by toDoubleOrNull, or parsing fails;
                // accepted tokens are then parsed as doubles.
                if (kotlin.text.StringsKt.toDoubleOrNull(token) == null) {
                  fail(line, "непонятно: ".concat(token));
                }
                (toValues == null ? fromValues : toValues).add(Double.valueOf(Double.parseDouble(token)));
              }
            }
            // Each start value needs a target, so the counts on both sides of -> must match.
            if (toValues != null && toValues.size() != fromValues.size()) {
              fail(line, "после -> должно быть столько же чисел");
            }
            animation.keyframes.add(new AnimationKeyframe(shape, mark, startValue, endValue, kotlin.collections.CollectionsKt.toDoubleArray(fromValues),
                toValues != null ? kotlin.collections.CollectionsKt.toDoubleArray(toValues) : null, easing, repeats, blinks, spriteNames, inkIndex, backgroundIndex));
            line = nextLine;
            break;
          }
        }
      } else {
        line = nextLine;
      }
      // Any line other than a sprite header or a '|' row closes the current sprite block.
      sprite = null;
    }

    return pack;
  }

  public static void drawIcon(Canvas canvas, int label, int frameNumber, float centerX, float centerY, float size, boolean inverted, boolean isAnimation, int renderMode, String iconPack, int flags) {
    // Bit 0x200 replaces the requested pack with a fixed pack name, and bit 0x100 forces render
    // mode 0.
    String packName = (flags & 0x200) != 0 ? "n3310" : iconPack;
    if ((flags & 0x100) != 0) {
      renderMode = 0;
    }

    HashMap iconSets = AnimIcons.iconSets;
    Object packObj = iconSets.get(packName);
    if (packObj == null) {
      try {
        Context appInstance = App.instance;
        // Icon text is read from assets at icons/<pack>.txt on first use; any error is logged and
        // an empty set is cached instead.
        try (InputStream stream = appInstance.getAssets().open("icons/" + packName + ".txt")) {
          Charset charset = kotlin.text.Charsets.UTF_8;
          InputStreamReader reader = new InputStreamReader(stream, charset);
          packObj = parseIcons(kotlin.io.TextStreamsKt.readText(new BufferedReader(reader, 8192)));
        }
      } catch (Exception e) {
        Log.e("AnimIcons", "значки " + packName + " не загрузились", e);
        packObj = new IconPack();
      }

      iconSets.put(packName, packObj);
    }

    IconPack pack = (IconPack) packObj;
    HashMap icons = pack.icons;
    IconAnimation animation = (IconAnimation) icons.get(label);
    if (animation == null) {
      // An icon number that is missing falls back to label % 9; if that is also missing, nothing
      // is drawn.
      animation = (IconAnimation) icons.get(label % 9);
      if (animation == null) {
        return;
      }
    }

    int iconCols = pack.width;
    int iconRows = pack.height;
    // The cell size is a whole number of pixels, at least 1, and the grid is centred on (centerX,
    // centerY).
    float px = (float) Math.floor(size / (float) iconCols);
    if (px < 1.0F) {
      px = 1.0F;
    }

    float originX = centerX - (float) iconCols * px / (float) 2;
    float y1 = centerY - (float) iconRows * px / (float) 2;

    int iconLoopMs = animation.loop;
    int iconFps = animation.fps;
    int totalFrames = Math.max(1, round((double) (iconLoopMs * (iconFps <= 0 ? pack.fps : iconFps)) / 1000.0D));
    int frame;
    if (isAnimation) {
      long loopMs = animation.loop;
      // Each tick of frameNumber counts as 50 ms within the loop: with a 1000 ms loop and 10
      // frames, tick 7 gives 350 ms, which is frame 3.
      frame = (int) ((long) frameNumber * 50L % loopMs * (long) totalFrames / loopMs);
    } else {
      frame = -1;
    }
    int inkColor = inverted ? ThemePalette.backgroundColor : ThemePalette.textColor;
    int paperColor = inverted ? ThemePalette.textColor : ThemePalette.backgroundColor;

    Paint paint = AnimIcons.paint;
    // Mode 0 draws only ink indexes in a single theme colour, so fill values in the mask are not
    // painted.
    if (renderMode == 0) {
      byte[] frameMask = getFrameMask(pack, label, animation, frame);
      byte[] ghostMask;
      if (isAnimation && pack.ghost > 0.0D && totalFrames > 1) {
        // The previous frame wraps around, so frame 0 ghosts the last frame.
        ghostMask = getFrameMask(pack, label, animation, (frame - 1 + totalFrames) % totalFrames);
      } else {
        ghostMask = null;
      }
      // pixels lit in the previous frame but not in this one leave a faint trail
      if (ghostMask != null) {
        // Trail cells are drawn in a mix of paper and ink weighted by the ghost opacity from the
        // icon text.
        paint.setColor(ThemePalette.blendColor(paperColor, inkColor, (float) pack.ghost));

        for (int row = 0; row < iconRows; ++row) {
          int col = 0;
          while (col < iconCols) {
            int rowStart = row * iconCols;
            int index = rowStart + col;
            if (isInk(ghostMask[index]) && !isInk(frameMask[index])) {
              int end;
              // Neighbouring cells in a row that meet the same test are merged into one rectangle,
              // which cuts the number of draw calls.
              for (end = col; end < iconCols; ++end) {
                int at = rowStart + end;
                if (!isInk(ghostMask[at]) || isInk(frameMask[at])) {
                  break;
                }
              }
              canvas.drawRect((float) col * px + originX, (float) row * px + y1, (float) end * px + originX, (float) (row + 1) * px + y1, paint);
              col = end;
              continue;
            }
            ++col;
          }
        }
      }

      paint.setColor(inkColor);

      for (int row = 0; row < iconRows; ++row) {
        int col = 0;
        while (col < iconCols) {
          int rowStart = row * iconCols;
          if (!isInk(frameMask[rowStart + col])) {
            ++col;
            continue;
          }
          int end;
          for (end = col; end < iconCols && isInk(frameMask[rowStart + end]); ++end) {
          }
          canvas.drawRect((float) col * px + originX, (float) row * px + y1, (float) end * px + originX, (float) (row + 1) * px + y1, paint);
          col = end;
        }
      }
    } else {
      // centerX = x поле
      // centerY = y поле
      // size = какой размер у поля
      // cached pixels are only valid for the current pair of theme colours
      long colorKey = (long) inkColor & 4294967295L | (long) paperColor << 32;
      // ink is masked to 32 bits before the shift-or so that its sign bits do not overwrite the
      // paper half.
      long previousKey = cacheKey;
      HashMap pixelCache = AnimIcons.pixelCache;
      if (colorKey != previousKey) {
        pixelCache.clear();
        cacheKey = colorKey;
      }

      // The key combines the render mode, the style's identity hash and the same label/frame
      // number that getFrameMask uses.
      Long pixelKey = (long) renderMode << 20 | (long) System.identityHashCode(pack) << 40 | label * 4096 + frame + 1;
      Object cachedPixels = pixelCache.get(pixelKey);
      int[] pixels;
      if (cachedPixels == null) {
        byte[] frameMask = getFrameMask(pack, label, animation, frame);
        int pixelCount = iconCols * iconRows;
        pixels = new int[pixelCount];
        if (renderMode == 0) {
          for (int index = 0; index < pixelCount; ++index) {
            if (isInk(frameMask[index])) {
              pixels[index] = inkColor;
            }
          }
        } else {
          // Mode 1 maps palette colours onto the theme and shades them; mode 2 uses raw palette
          // colours unshaded; higher modes shade raw colours toward white (-1) and black
          // (-16777216).
          boolean tinted = renderMode == 1;
          boolean shaded = renderMode != 2;

          int highlight = tinted ? paperColor : -1;
          int shadow = tinted ? inkColor : -16777216;

          for (int row = 0; row < iconRows; ++row) {
            for (int col = 0; col < iconCols; ++col) {
              int value = getPixel(iconCols, iconRows, frameMask, col, row);
              if (value == 0) {
                // drop shadow below and right of lit pixels
                if (shaded && getPixel(iconCols, iconRows, frameMask, col - 1, row - 1) != 0) {
                  pixels[row * iconCols + col] = tinted ? ThemePalette.blendColor(paperColor, inkColor, 0.3F) : ThemePalette.blendColor(paperColor, -16777216, 0.28F);
                }
              } else {
                // Fill values above 16 share palette entries with ink, so 18 and 2 take the same
                // colour.
                int glyph = value > 16 ? value - 16 : value;

                int color = pack.palette[glyph];
                if (tinted) {
                  // Rec. 601 luminance weights; the blend factor runs from 0.12 for black to 0.72
                  // for white, so every colour stays between ink and paper.
                  color = ThemePalette.blendColor(inkColor, paperColor,
                      (float) (((color & 0xff) * 0.11 + ((color >> 8 & 0xff) * 0.59 + (color >> 16 & 0xff) * 0.3)) / 255 * 0.6 + 0.12));
                }

                if (shaded) {
                  // Vertical gradient: the top half blends toward highlight by up to 0.225 and the
                  // bottom toward shadow by up to 0.175. With 16 rows, row 12 gives a ratio of
                  // -0.25 and a shadow weight of 0.0875.
                  float ratio1 = 0.5F - (float) row / iconRows;
                  if (ratio1 > 0.0F) {
                    color = ThemePalette.blendColor(color, highlight, ratio1 * 0.45F);
                  } else {
                    color = ThemePalette.blendColor(color, shadow, -ratio1 * 0.35F);
                  }

                  // edge0 is a top or left border and edge1 a bottom or right border against a
                  // different value; a cell on both kinds, or on neither, keeps its colour.
                  boolean edge0 = !(getPixel(iconCols, iconRows, frameMask, col - 1, row) == value && getPixel(iconCols, iconRows, frameMask, col, row - 1) == value);
                  boolean edge1 = !(getPixel(iconCols, iconRows, frameMask, col + 1, row) == value && getPixel(iconCols, iconRows, frameMask, col, row + 1) == value);

                  if (edge0 && !edge1) {
                    color = ThemePalette.blendColor(color, highlight, 0.4F);
                  } else if (edge1 && !edge0) {
                    color = ThemePalette.blendColor(color, shadow, 0.3F);
                  }
                }

                pixels[row * iconCols + col] = color;
              }
            }
          }
        }

        pixelCache.put(pixelKey, pixels);
      } else {
        pixels = (int[]) cachedPixels;
      }

      // Runs are split where the colour changes; a value of 0 is treated as transparent and
      // skipped.
      for (int row = 0; row < iconRows; ++row) {
        int col = 0;
        while (col < iconCols) {
          int rowStart = row * iconCols;
          int index = rowStart + col;
          if (pixels[index] == 0) {
            ++col;
            continue;
          }

          int end;
          for (end = col; end < iconCols && pixels[rowStart + end] == pixels[index]; ++end) {
          }

          paint.setColor(pixels[index]);
          canvas.drawRect((float) col * px + originX, (float) row * px + y1, (float) end * px + originX, (float) (row + 1) * px + y1, paint);
          col = end;
        }
      }
    }
  }
}
