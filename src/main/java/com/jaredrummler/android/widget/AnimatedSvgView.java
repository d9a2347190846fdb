/*
 * Times a two-phase animation off SystemClock.uptimeMillis. rebuildGlyphData turns the path
 * strings into scaled Paths with their lengths, and start records the start time. Each onDraw then
 * computes every glyph's trace and fill progress from the elapsed time, and posts the next frame
 * until the last fill is done. The setters only store values: glyph paths and scaling change only
 * when rebuildGlyphData runs, which onSizeChanged also calls.
 */
package com.jaredrummler.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.graphics.PathParser;

/**
 * Draws an SVG logo from path strings: each glyph's outline is traced first, then the glyph fills
 * in with its color. The paths are given in a viewport that is scaled to fit the view.
 * <p>
 * Set the glyphs, colors and viewport, then call {@link #rebuildGlyphData()} before {@link #start()}.
 */
public class AnimatedSvgView extends View {

  /**
   * Times are in milliseconds. All traces finish by TRACE_TIME, and each glyph traces for
   * TRACE_TIME_PER_GLYPH. Every glyph fades in over FILL_TIME starting at FILL_START, while traces
   * may still be running.
   */
  private static final long TRACE_TIME = 2000;
  private static final long TRACE_TIME_PER_GLYPH = 1000;
  private static final long FILL_START = 1200;
  private static final long FILL_TIME = 1000;
  /**
   * Length of the bright tip at the head of a trace, turned into pixels in the constructor.
   */
  private static final float MARKER_LENGTH_DP = 16;

  private static final int STATE_NOT_STARTED = 0;
  private static final int STATE_RUNNING = 1;
  private static final int STATE_FINISHED = 2;

  private String[] glyphStrings = new String[0];
  private int[] traceColors = new int[0];
  private int[] fillColors = new int[0];
  @ColorInt private int traceResidueColor = 0x32000000;
  private float viewportWidth;
  private float viewportHeight;

  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float markerLength;
  private Glyph[] glyphs = new Glyph[0];
  private int state = STATE_NOT_STARTED;
  private long startTime;

  public AnimatedSvgView(Context context) {
    this(context, null);
  }

  public AnimatedSvgView(Context context, AttributeSet attrs) {
    super(context, attrs);
    markerLength = MARKER_LENGTH_DP * getResources().getDisplayMetrics().density;
    fillPaint.setStyle(Paint.Style.FILL);
  }

  public void setGlyphStrings(String[] glyphStrings) {
    this.glyphStrings = glyphStrings;
  }

  /**
   * Colors of the moving tip of each glyph's trace, by glyph index.
   */
  public void setTraceColors(int[] traceColors) {
    this.traceColors = traceColors;
  }

  /**
   * Fill colors, by glyph index.
   */
  public void setFillColors(int[] fillColors) {
    this.fillColors = fillColors;
  }

  /**
   * Color of the outline the trace leaves behind.
   */
  public void setTraceResidueColor(@ColorInt int color) {
    this.traceResidueColor = color;
  }

  /**
   * The size of the coordinate space the glyph paths are written in.
   */
  public void setViewportSize(float width, float height) {
    this.viewportWidth = width;
    this.viewportHeight = height;
  }

  /**
   * Parses the glyph paths and scales them to the view's current size. Called again when the size
   * changes.
   */
  public void rebuildGlyphData() {
    float width = getWidth() - getPaddingLeft() - getPaddingRight();
    float height = getHeight() - getPaddingTop() - getPaddingBottom();
    Matrix matrix = new Matrix();
    // Without a viewport or a laid-out size, the matrix stays the identity and the paths keep
    // their own coordinates.
    if (viewportWidth > 0 && viewportHeight > 0 && width > 0 && height > 0) {
      // Scales uniformly and centres the result. A 200 by 100 content area with a 100 by 100
      // viewport gives scale 1 and a left shift of 50 plus the padding.
      float scale = Math.min(width / viewportWidth, height / viewportHeight);
      matrix.setScale(scale, scale);
      matrix.postTranslate(getPaddingLeft() + (width - viewportWidth * scale) / 2,
          getPaddingTop() + (height - viewportHeight * scale) / 2);
    }
    glyphs = new Glyph[glyphStrings.length];
    for (int i = 0; i < glyphStrings.length; i++) {
      Glyph glyph = new Glyph();
      glyph.path = PathParser.createPathFromPathData(glyphStrings[i]);
      glyph.path.transform(matrix);
      PathMeasure measure = new PathMeasure(glyph.path, false);
      // The do-while measures the first contour before nextContour moves on, so length ends as the
      // longest contour, not the sum of all contours.
      do {
        glyph.length = Math.max(glyph.length, measure.getLength());
      } while (measure.nextContour());
      glyph.paint.setStyle(Paint.Style.STROKE);
      glyph.paint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
      glyphs[i] = glyph;
    }
    invalidate();
  }

  /**
   * Plays the animation from its beginning.
   */
  public void start() {
    startTime = SystemClock.uptimeMillis();
    state = STATE_RUNNING;
    postInvalidateOnAnimation();
  }

  /**
   * Shows the last frame at once: every glyph filled.
   */
  public void setToFinishedFrame() {
    state = STATE_FINISHED;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    rebuildGlyphData();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (state == STATE_NOT_STARTED) {
      return;
    }
    // A finished view uses an elapsed time past every phase. Half of Long.MAX_VALUE leaves room
    // for the subtractions below without overflow.
    long elapsed = state == STATE_FINISHED ? Long.MAX_VALUE / 2 : SystemClock.uptimeMillis() - startTime;
    for (int i = 0; i < glyphs.length; i++) {
      Glyph glyph = glyphs[i];
      // Glyphs start tracing one after another, spread over the trace time.
      long delay = glyphs.length > 1 ? (TRACE_TIME - TRACE_TIME_PER_GLYPH) * i / (glyphs.length - 1) : 0;
      // Example with three glyphs: the delays are 0, 500 and 1000 ms, so the last trace ends at
      // 2000 ms. Phase is 0 before a glyph's delay and 1 after its trace.
      float phase = constrain((elapsed - delay) / (float) TRACE_TIME_PER_GLYPH);
      float distance = phase * glyph.length;
      if (phase > 0 && phase < 1) {
        glyph.paint.setColor(traceResidueColor);
        // A dash of distance on and length off draws only the part traced so far, as residue.
        glyph.paint.setPathEffect(new DashPathEffect(new float[]{distance, glyph.length}, 0));
        canvas.drawPath(glyph.path, glyph.paint);
        glyph.paint.setColor(colorAt(traceColors, i));
        // Zero on, then off up to distance minus markerLength, then on for at most markerLength:
        // only the last stretch behind the head is drawn in the trace color.
        glyph.paint.setPathEffect(new DashPathEffect(
            new float[]{0, Math.max(distance - markerLength, 0), Math.min(distance, markerLength), glyph.length}, 0));
        canvas.drawPath(glyph.path, glyph.paint);
      }
      float fill = constrain((elapsed - FILL_START) / (float) FILL_TIME);
      if (fill > 0) {
        int color = colorAt(fillColors, i);
        fillPaint.setColor(color);
        // setAlpha after setColor scales the fill color's own alpha, so an opaque color at fill
        // 0.5 gets alpha 127.
        fillPaint.setAlpha((int) (fill * (color >>> 24)));
        canvas.drawPath(glyph.path, fillPaint);
      }
    }
    if (state == STATE_RUNNING) {
      // With these constants the fill ends last, at 2200 ms, so frames stop there and the state
      // becomes finished.
      if (elapsed < FILL_START + FILL_TIME || elapsed < TRACE_TIME) {
        postInvalidateOnAnimation();
      } else {
        state = STATE_FINISHED;
      }
    }
  }

  private static int colorAt(int[] colors, int index) {
    // When an array is shorter than the glyph count, the missing colors fall back to black.
    return index < colors.length ? colors[index] : Color.BLACK;
  }

  private static float constrain(float value) {
    return Math.max(0f, Math.min(1f, value));
  }

  private static final class Glyph {
    Path path;
    float length;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }
}
