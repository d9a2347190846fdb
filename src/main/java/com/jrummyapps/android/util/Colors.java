package com.jrummyapps.android.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.core.graphics.ColorUtils;

import java.util.Random;

public class Colors extends Color {

  private Colors() {
    throw new AssertionError("no instances");
  }

  /**
   * Calculate the color between startColor and endColor
   *
   * @param fraction Offset fraction
   * @param color1 Start color
   * @param color2 End color
   */
  @ColorInt
  public static int calculateOffsetColor(@FloatRange(from = 0.0, to = 1.0) float fraction,
      @ColorInt int color1, @ColorInt int color2) {
    // Linear blend, and alpha is dropped so the result is opaque. Example: red 0 to red 200 at
    // fraction 0.25 gives 0.75*0 + 0.25*200 = 50.
    final float startScale = 1f - fraction;
    int red = (int) Math.abs((startScale * Color.red(color1)) + (fraction * Color.red(color2)));
    int green = (int) Math
        .abs((startScale * Color.green(color1)) + (fraction * Color.green(color2)));
    int blue = (int) Math
        .abs((startScale * Color.blue(color1)) + (fraction * Color.blue(color2)));
    return Color.rgb(red, green, blue);
  }

  /**
   * Returns a darker version of color by multiplying each color by the same factor {@code f}.
   */
  @ColorInt
  public static int darker(@ColorInt int color,
      @FloatRange(from = 0.0, to = 1.0) float factor) {
    final int a = Color.alpha(color);
    final int r = Color.red(color);
    final int g = Color.green(color);
    final int b = Color.blue(color);
    // Alpha is kept. Example: red 200 with factor 0.5 gives 100.
    return Color.argb(a, Math.max((int) (r * factor), 0), Math.max(
        (int) (g * factor), 0), Math.max((int) (b * factor), 0));
  }

  /**
   * Returns {@code true} if the specified color is considered a dark color.
   *
   * @param color A color value in the form 0xRRGGBB.
   *
   * @return {@code true} if the color is dark
   */
  public static boolean isDarkColor(@ColorInt int color) {
    return isDarkColor(color, 0.5d);
  }

  /**
   * Returns {@code true} if the specified color is considered a light color.
   *
   * @param color A color value in the form 0xRRGGBB.
   *
   * @return {@code true} if the color is light
   */
  public static boolean isLightColor(@ColorInt int color) {
    return isLightColor(color, 0.5d);
  }

  /**
   * Returns a lighter version of color by blending each color toward white by the factor.
   */
  @ColorInt
  public static int lighter(@ColorInt int color,
      @FloatRange(from = 0.0, to = 1.0) float factor) {
    final int alpha = Color.alpha(color);
    // Each channel becomes c*(1-f) + 255*f. Example: 100 with f 0.5 gives 50 + 127.5, truncated to
    // 177.
    final int r = (int) ((Color.red(color) * (1 - factor) / 255.0f + factor) * 255.0f);
    final int g = (int) ((Color.green(color) * (1 - factor) / 255.0f + factor) * 255.0f);
    final int b = (int) ((Color.blue(color) * (1 - factor) / 255.0f + factor) * 255.0f);
    return Color.argb(alpha, r, g, b);
  }

  @ColorInt
  public static int randomColor() {
    Random random = new Random();
    // Alpha is always 0xff, so random colors are opaque.
    return 0xff000000
        + random.nextInt(256) * 0x10000
        + random.nextInt(256) * 0x100
        + random.nextInt(256);
  }

  /** Simple shading of a color by percentage */
  @ColorInt
  public static int shadeColor(@ColorInt int color,
      @FloatRange(from = -1.0, to = 1.0) double percent) {
    // Alpha is dropped when the color is formatted as "#RRGGBB", so the shaded result is opaque.
    return shadeColor(String.format("#%06X", (0xFFFFFF & color)), percent);
  }

  public static boolean isDarkColor(@ColorInt int color,
      @FloatRange(from = 0.0, to = 1.0) double threshold) {
    // A luminance exactly equal to the threshold counts as both dark and light.
    return ColorUtils.calculateLuminance(color) <= threshold;
  }

  public static boolean isLightColor(@ColorInt int color,
      @FloatRange(from = 0.0, to = 1.0) double threshold) {
    return ColorUtils.calculateLuminance(color) >= threshold;
  }

  /** Simple shading of a color by percentage */
  @ColorInt
  public static int shadeColor(String color,
      @FloatRange(from = -1.0, to = 1.0) double percent) {
    // The first character (the '#') is skipped, and the rest must be hex digits.
    long col = Long.parseLong(color.substring(1), 16);
    // Negative percent moves toward black (0), positive toward white (255). Example: red 128 at
    // +0.5 gives 128 + round(63.5) = 192, and at -0.5 gives 128 - 64 = 64.
    double t = percent < 0 ? 0 : 255d;
    double p = percent < 0 ? percent * -1 : percent;
    double rf = col >> 16;
    double gf = col >> 8 & 0x00FF;
    double bf = col & 0x0000FF;
    int r = (int) (rf + (Math.round((t - rf) * p)));
    int g = (int) (gf + (Math.round((t - gf) * p)));
    int b = (int) (bf + (Math.round((t - bf) * p)));
    return Color.rgb(r, g, b);
  }

  @ColorInt
  public static int adjustAlpha(@ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float percent) {
    int c = color & 0x00FFFFFF;
    // Example: 0.5 gives alpha 127, since the product is truncated.
    int a = (int) (percent * 255.0f);
    return a << 24 | c;
  }

  @ColorInt
  public static int adjustAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int a) {
    int c = color & 0x00FFFFFF;
    return a << 24 | c;
  }

  public static float[] getHsv(@ColorInt int color) {
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    float[] hsv = new float[3];
    RGBToHSV(r, g, b, hsv);
    return hsv;
  }

  /**
   * Returns the hue component of a color int.
   *
   * @return A value between 0.0f and 360.0f
   */
  public static float getHue(@ColorInt int color) {
    return getHsv(color)[0];
  }

  /**
   * @param color The base color.
   * @return The inverted color.
   */
  @ColorInt
  public static int invert(@ColorInt int color) {
    // Only the low 24 bits of the difference survive, so 0xFF123456 becomes 0xFFEDCBA9 whatever
    // the input alpha. The result is always opaque.
    return 0xFF000000 | (0x00FFFFFF - color);
  }

  public static String toHex(@ColorInt int color) {
    return String.format("#%06X", (0xFFFFFF & color));
  }
}
