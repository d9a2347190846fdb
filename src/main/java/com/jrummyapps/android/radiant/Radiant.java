package com.jrummyapps.android.radiant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.jrummyapps.android.radiant.activity.BaseRadiantActivity;
import com.jrummyapps.android.radiant.tinting.MenuTint;
import com.jrummyapps.android.radiant.utils.Reflection;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static android.os.Build.VERSION.SDK_INT;

@SuppressLint("PrivateResource")
public class Radiant {

  private static final int MENU_ITEM_ICON_COLOR_LIGHT = 0xffffffff;
  private static final int MENU_ITEM_ICON_COLOR_DARK = 0xde000000;

  private static final int SUBMENU_ITEM_ICON_COLOR_LIGHT = 0xb3ffffff;
  private static final int SUBMENU_ITEM_ICON_COLOR_DARK = 0x8a000000;

  /**
   * Both shade factors are used with darker() and lighter(), where .85 keeps 85 percent of each
   * channel and .15 moves each channel 15 percent toward white.
   */
  private static final float DEFAULT_DARKER_FACTOR = .85f;
  private static final float DEFAULT_LIGHTER_FACTOR = .15f;

  /**
   * Luminance threshold that separates a light action bar from a dark one.
   */
  private static final double LIGHT_ACTIONBAR_LUMINANCE_FACTOR = .75d;

  private static final String PREF_BASE_THEME = "radiant_base_theme";
  private static final String PREF_ACCENT = "accent";
  private static final String PREF_ACCENT_DARK = "accent_dark";
  private static final String PREF_ACCENT_LIGHT = "accent_light";
  private static final String PREF_PRIMARY = "primary";
  private static final String PREF_PRIMARY_DARK = "primary_dark";
  private static final String PREF_PRIMARY_LIGHT = "primary_light";
  private static final String PREF_MENU_ITEM = "menu_item";
  private static final String PREF_SUBMENU_ITEM = "submenu_item";
  private static final String PREF_BACKGROUND_DARK = "background_dark";
  private static final String PREF_BACKGROUND_DARK_DARKER = "background_dark_darker";
  private static final String PREF_BACKGROUND_DARK_LIGHTER = "background_dark_lighter";
  private static final String PREF_BACKGROUND_LIGHT = "background_light";
  private static final String PREF_BACKGROUND_LIGHT_DARKER = "background_light_darker";
  private static final String PREF_BACKGROUND_LIGHT_LIGHTER = "background_light_lighter";
  private static final String PREF_NAVIGATION_BAR = "navigation_bar";
  private static final String PREF_COLOR_STATUS_BAR = "color_status_bar";
  private static final String PREF_COLOR_NAVIGATION_BAR = "color_navigation_bar";

  /**
   * Written on every Editor.apply; its absence means the theme was never changed.
   */
  private static final String PREF_TIMESTAMP = "timestamp";

  private static final String TAG = "Radiant";

  @NonNull
  final SharedPreferences preferences;
  private final SparseIntArray colorSchemeMap = new SparseIntArray();
  @SuppressLint("StaticFieldLeak")
  private static Context context;
  private static Resources resources;
  private static boolean loggingEnabled;
  private static Map<String, Radiant> instances;
  /**
   * Only colors listed here are remapped by getSchemeColor and the applyColorScheme methods. Their
   * order decides which themed value wins when two originals are equal.
   */
  private static final int[] colorSchemeIds = new int[]{
      R.color.background_material_dark,
      R.color.background_material_dark_darker,
      R.color.background_material_dark_lighter,
      R.color.background_material_light,
      R.color.background_material_light_darker,
      R.color.background_material_light_lighter,
      R.color.color_accent,
      R.color.color_accent_dark,
      R.color.color_accent_dark_reference,
      R.color.color_accent_light,
      R.color.color_accent_light_reference,
      R.color.color_accent_reference,
      R.color.color_background_light,
      R.color.color_primary,
      R.color.color_primary_dark,
      R.color.color_primary_dark_reference,
      R.color.color_primary_light,
      R.color.color_primary_light_reference,
      R.color.color_primary_reference,
      R.color.color_background_dark,
  };

  Radiant() {
    this(PreferenceManager.getDefaultSharedPreferences(context));
  }

  private Radiant(String preferenceName) {
    this(context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE));
  }

  public enum BaseTheme {LIGHT, DARK}

  @NonNull BaseTheme baseTheme;
  @ColorInt int navigationBar;
  @ColorInt int backgroundDark;
  @ColorInt int backgroundDarkDarker;
  @ColorInt int backgroundDarkLighter;
  @ColorInt int backgroundLight;
  @ColorInt int backgroundLightDarker;
  @ColorInt int backgroundLightLighter;
  @ColorInt int accent;
  @ColorInt int accentDark;
  @ColorInt int accentLight;
  @ColorInt int primary;
  @ColorInt int primaryDark;
  @ColorInt int primaryLight;
  @ColorInt int menuItem;
  @ColorInt int subMenuItem;
  boolean colorStatusBar;
  boolean colorNavigationBar;
  long timestamp;

  /**
   * Builds a lookup from each original color value to its themed value. Entries are keyed by color
   * value, not resource id, so two ids that share an original color fall into one entry, and the
   * id later in colorSchemeIds wins.
   */
  void mapColorScheme(Resources resources, RadiantResources radiantResources) {
    synchronized (colorSchemeMap) {
      for (int id : colorSchemeIds) {
        colorSchemeMap.put(resources.getColor(id), radiantResources.getColor(id));
      }
    }
  }

  /**
   * Applies the color scheme to a {@link ColorStateList}
   *
   * @param csl The {@link ColorStateList} to update
   * @return The updated {@link ColorStateList}
   */
  public ColorStateList applyColorScheme(ColorStateList csl) {
    if (csl == null) {
      return null;
    }

    try {
      // The colors array is edited in place, so the list changes only if getColors returns the
      // list's own array. The same instance is returned; a null list gives back null.
      int[] colors = (int[]) Reflection.invoke(csl, "getColors");
      if (colors != null) {
        boolean changed = false;
        for (int i = 0; i < colors.length; i++) {
          int schemeColor = getSchemeColor(colors[i]);
          if (schemeColor != colors[i]) {
            changed = true;
            colors[i] = schemeColor;
          }
        }
        // onColorsChanged is called only from Android M on, and only when at least one color was
        // actually remapped.
        if (changed && SDK_INT >= Build.VERSION_CODES.M) {
          Reflection.invoke(csl, "onColorsChanged");
        }
      }
    } catch (Exception e) {
      log(TAG, "Error applying color scheme to ColorStateList", e);
    }

    return csl;
  }

  /**
   * Get the resource value of the Action Bar theme
   *
   * @return The resource value
   */
  public int getActionBarTheme() {
    // The choice between the plain and mixed action bar style depends on the primary color's
    // luminance as well as the base theme.
    switch (baseTheme) {
      case DARK:
        return isLightActionBar() ? R.style.Radiant_Dark_LightActionBar : R.style.Radiant_Dark;
      case LIGHT:
        return isDarkActionBar() ? R.style.Radiant_Light_DarkActionBar : R.style.Radiant_Light;
      default:
        throw new IllegalStateException("Theme should either be DARK or LIGHT");
    }
  }

  /**
   * Get the resource value of the No Action Bar theme
   *
   * @return The resource value
   */
  public int getNoActionBarTheme() {
    switch (baseTheme) {
      case DARK:
        return isLightActionBar() ? R.style.Radiant_Dark_LightActionBar_NoActionBar
            : R.style.Radiant_Dark_NoActionBar;
      case LIGHT:
        return isDarkActionBar() ? R.style.Radiant_Light_DarkActionBar_NoActionBar
            : R.style.Radiant_Light_NoActionBar;
      default:
        throw new IllegalStateException("Theme should either be DARK or LIGHT");
    }
  }

  /**
   * Get the resource value of the No Action Bar Overlay theme
   *
   * @return The resource value
   */
  public int getNoActionBarOverlayTheme() {
    switch (baseTheme) {
      case DARK:
        return isLightActionBar() ? R.style.Radiant_Dark_LightActionBar_NoActionBar_Overlay
            : R.style.Radiant_Dark_NoActionBar_Overlay;
      case LIGHT:
        return isDarkActionBar() ? R.style.Radiant_Light_DarkActionBar_NoActionBar_Overlay
            : R.style.Radiant_Light_NoActionBar_Overlay;
      default:
        throw new IllegalStateException("Theme should either be DARK or LIGHT");
    }
  }

  /**
   * Gets the resource value of the Overlay theme
   *
   * @return The resource value
   */
  public int getOverlayTheme() {
    switch (baseTheme) {
      case DARK:
        return isLightActionBar() ? R.style.Radiant_Dark_LightActionBar_Overlay
            : R.style.Radiant_Dark_Overlay;
      case LIGHT:
        return isDarkActionBar() ? R.style.Radiant_Light_DarkActionBar_Overlay
            : R.style.Radiant_Light_Overlay;
      default:
        throw new IllegalStateException("Theme should either be DARK or LIGHT");
    }
  }

  /**
   * Get the translucent No Action Bar theme
   *
   * @return The resource value
   */
  public int getNoActionBarTranslucentTheme() {
    switch (baseTheme) {
      case DARK:
        return isLightActionBar() ? R.style.Radiant_Dark_LightActionBar_NoActionBar_Translucent
            : R.style.Radiant_Dark_NoActionBar_Translucent;
      case LIGHT:
        return isDarkActionBar() ? R.style.Radiant_Light_DarkActionBar_NoActionBar_Translucent
            : R.style.Radiant_Light_NoActionBar_Translucent;
      default:
        throw new IllegalStateException("Theme should either be DARK or LIGHT");
    }
  }

  /**
   * Get the value of a color from the color scheme
   *
   * @param color The color value
   * @return The corresponding value from the color scheme
   */
  public int getSchemeColor(@ColorInt int color) {
    // A color with no entry in the scheme comes back unchanged.
    synchronized (colorSchemeMap) {
      return colorSchemeMap.get(color, color);
    }
  }

  /**
   * Get the {@link BaseTheme} used for applying the theme dynamically
   *
   * @return The {@link BaseTheme}
   */
  @NonNull
  public BaseTheme getBaseTheme() {
    return baseTheme;
  }

  /**
   * Iterates through the given {@link Drawable} to apply the color scheme.
   *
   * @param drawable The {@link Drawable}
   */
  public void applyColorScheme(Drawable drawable) {
    if (drawable == null) {
      return;
    }

    try {
      if (drawable instanceof GradientDrawable) {
        // The solid colors are remapped in place. They are set back on the drawable only from
        // Lollipop on, and only when there are any, as setting them clears a gradient's colors;
        // before Lollipop the in-place edit is all that happens.
        Object state = Reflection.getFieldValue(drawable, "mGradientState");
        ColorStateList colors = (ColorStateList) Reflection.getFieldValue(state, "mSolidColors");
        applyColorScheme(colors);
        if (colors != null && SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          ((GradientDrawable) drawable).setColor(colors);
        }
      } else if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof RippleDrawable) {
        Object state = Reflection.getFieldValue(drawable, "mState");
        ColorStateList colors = (ColorStateList) Reflection.getFieldValue(state, "mColor");
        applyColorScheme(colors);
        // The children array lives on the superclass of the ripple state, so it is looked up there
        // rather than on the state's own class.
        Field field = Reflection.getField(state.getClass().getSuperclass(), "mChildren");
        Object[] drawables = (Object[]) field.get(state);
        if (drawables != null) {
          for (Object object : drawables) {
            if (object != null) {
              applyColorScheme((Drawable) Reflection.getFieldValue(object, "mDrawable"));
            }
          }
        }
      } else if (drawable instanceof LayerDrawable) {
        Object state = Reflection.getFieldValue(drawable, "mLayerState");
        Object[] drawables = (Object[]) Reflection.getFieldValue(state, "mChildren");
        if (drawables != null) {
          for (Object object : drawables) {
            if (object != null) {
              applyColorScheme((Drawable) Reflection.getFieldValue(object, "mDrawable"));
            }
          }
        }
      } else if (drawable instanceof DrawableContainer) {
        // Covers drawables that switch between children; every child, shown or not, gets the
        // scheme.
        DrawableContainer.DrawableContainerState state =
            (DrawableContainer.DrawableContainerState) Reflection.getFieldValue(drawable, "mDrawableContainerState");
        for (int i = 0; i < state.getChildCount(); i++) {
          applyColorScheme(state.getChild(i));
        }
      } else if (drawable instanceof NinePatchDrawable) {
        // Only the tint list is remapped; the bitmap itself is left alone.
        Object state = Reflection.getFieldValue(drawable, "mNinePatchState");
        ColorStateList colors = (ColorStateList) Reflection.getFieldValue(state, "mTint");
        applyColorScheme(colors);
      } else if (drawable instanceof ColorDrawable) {
        ColorDrawable colorDrawable = (ColorDrawable) drawable;
        colorDrawable.setColor(getSchemeColor(colorDrawable.getColor()));
      }
    } catch (Exception e) {
      log(TAG, "Error applying color scheme to drawable", e);
    }
  }

  /**
   * Log messages for the Radiant library. These are ignored by default
   */
  public static void log(String tag, String message) {
    // Logging is off unless setLoggingEnabled(true) is called, so errors from the reflection paths
    // are silent by default.
    if (loggingEnabled) Log.d(tag, message);
  }

  /**
   * Log messages for the Radiant library. These are ignored by default
   */
  public static void log(String tag, String message, Throwable throwable) {
    if (loggingEnabled) Log.d(tag, message, throwable);
  }

  /**
   * Gets a singleton {@link Radiant} instance
   */
  public static Radiant getInstance() {
    // The holder class is loaded on the first call, so the default instance is built then and
    // reads the context given to with().
    return RadiantHolder.radiant;
  }

  /**
   * Gets the {@link Radiant} instance for the given {@link Context}
   */
  public static Radiant getInstance(Context context) {
    // An activity based on BaseRadiantActivity can supply its own instance; any other context gets
    // the shared default.
    if (context instanceof BaseRadiantActivity) {
      return ((BaseRadiantActivity) context).getRadiant();
    }
    return getInstance();
  }

  /**
   * Gets the {@link Radiant} instance for modifying the given preference name
   */
  public static Radiant getInstance(@NonNull String preferenceName) {
    // Keeps one instance per preference file name for the life of the process, so edits made
    // through one instance are seen by later callers with the same name.
    if (instances == null) {
      instances = new HashMap<>();
    }
    if (!instances.containsKey(preferenceName)) {
      instances.put(preferenceName, new Radiant(preferenceName));
    }
    return instances.get(preferenceName);
  }

  /**
   * Adjust the alpha of a color
   *
   * @param color The color to modify
   * @param alpha The alpha factor with a range from 0 to 1
   * @return The adjusted color
   */
  @ColorInt
  public static int adjustAlpha(@ColorInt int color, @FloatRange(from = .0, to = 1.) float alpha) {
    // alpha is scaled to 0..255 and truncated, then replaces the top byte. For example, 0xFF3366CC
    // with alpha .5 gives (int) 127.5 = 127 = 0x7F, so the result is 0x7F3366CC.
    return (color & 0x00FFFFFF) | ((int) (alpha * 255.0f)) << 24;
  }

  /**
   * Check if a color is light
   *
   * @param color The color to check
   * @return <b>true</b> if the color is light
   */
  public static boolean isLightColor(@ColorInt int color) {
    return isLightColor(color, .5);
  }

  /**
   * Check if a color is dark
   *
   * @param color The color to check
   * @return <b>true</b> if the color is dark
   */
  public static boolean isDarkColor(@ColorInt int color) {
    return isDarkColor(color, .5);
  }

  /**
   * Check if a color's luminance is higher than a factor
   *
   * @param color  The color to check
   * @param factor The luminance factor to check against
   * @return <b>true</b> if the color is light
   */
  public static boolean isLightColor(@ColorInt int color, @FloatRange(from = .0, to = 1.) double factor) {
    // Both checks are inclusive, so a luminance exactly equal to the factor counts as light and
    // dark at once.
    return ColorUtils.calculateLuminance(color) >= factor;
  }

  /**
   * Check if a color's luminance is lower than a factor
   *
   * @param color  The color to check
   * @param factor The luminance factor to check against
   * @return <b>true</b> if the color is dark
   */
  public static boolean isDarkColor(@ColorInt int color, @FloatRange(from = .0, to = 1.) double factor) {
    return ColorUtils.calculateLuminance(color) <= factor;
  }

  /**
   * Lightens a color by a given factor.
   *
   * @param color  The color to lighten
   * @param factor The factor to change.
   * @return lighter The adjusted color.
   */
  @ColorInt
  public static int lighter(@ColorInt int color, @FloatRange(from = .0, to = 1.) float factor) {
    // Each channel is blended toward 255: c * (1 - factor) + 255 * factor, and alpha is kept. For
    // example, c = 100 with factor .15 gives (85 / 255 + .15) * 255 = 123.25, truncated to 123.
    int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
    int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
    int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
    return Color.argb(Color.alpha(color), red, green, blue);
  }

  /**
   * Darkens a color by a given factor.
   *
   * @param color  The color to darken
   * @param factor The factor to change.
   * @return darker The adjusted color.
   */
  @ColorInt
  public static int darker(@ColorInt int color, @FloatRange(from = .0, to = 1.) float factor) {
    int a = Color.alpha(color);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);

    // factor is the share of each channel that is kept, the opposite sense from lighter(). With
    // .85, a red of 200 becomes 170. The floor of 0 matters only for a negative factor.
    return Color.argb(a,
        Math.max((int) (r * factor), 0),
        Math.max((int) (g * factor), 0),
        Math.max((int) (b * factor), 0));
  }

  /**
   * Set the primary color and dependent colors based on a normal color.
   *
   * @param primary The primary color
   */
  public static void setPrimaryColor(@NonNull Radiant radiant, @ColorInt int primary) {
    // Check if the color isn't very light so it's readable in the navigation and action bars
    boolean isDark = Radiant.isDarkColor(primary, LIGHT_ACTIONBAR_LUMINANCE_FACTOR);

    // Apply colors
    radiant.edit()
        .primary(primary)
        .primaryDark(Radiant.darker(primary, DEFAULT_DARKER_FACTOR))
        .primaryLight(Radiant.lighter(primary, DEFAULT_LIGHTER_FACTOR))
        .navigationBar(isDark ? primary : Color.BLACK)
        .menuItem(isDark ? MENU_ITEM_ICON_COLOR_LIGHT : MENU_ITEM_ICON_COLOR_DARK)
        .apply();
  }

  /**
   * Set the accent color and dependent colors based on a normal color.
   *
   * @param accent The accent color
   */
  public static void setAccentColor(@NonNull Radiant radiant, @ColorInt int accent) {
    radiant.edit()
        .accent(accent)
        .accentDark(Radiant.darker(accent, DEFAULT_DARKER_FACTOR))
        .accentLight(Radiant.lighter(accent, DEFAULT_LIGHTER_FACTOR))
        .apply();
  }

  /**
   * Set the background color and dependent colors based on a normal color.
   *
   * @param background The base background color
   */
  public static void setBackgroundColor(@NonNull Radiant radiant, @ColorInt int background) {
    // For example, 0xFF303030 gives a lighter shade of 0xFF4F4F4F (48 becomes 79) and a darker one
    // of 0xFF282828 (48 becomes 40).
    int light = Radiant.lighter(background, DEFAULT_LIGHTER_FACTOR);
    int dark = Radiant.darker(background, DEFAULT_DARKER_FACTOR);

    // A background with luminance up to .5 switches the base theme to DARK and writes only the
    // dark slots. The light slots keep their earlier values, and the other way round.
    boolean isDark = Radiant.isDarkColor(background);

    Editor editor = radiant.edit();

    if (isDark) {
      editor.baseTheme(BaseTheme.DARK)
          .backgroundDark(background)
          .backgroundDarkDarker(dark)
          .backgroundDarkLighter(light)
          .subMenuItem(SUBMENU_ITEM_ICON_COLOR_LIGHT);
    } else {
      editor.baseTheme(BaseTheme.LIGHT)
          .backgroundLight(background)
          .backgroundLightDarker(dark)
          .backgroundLightLighter(light)
          .subMenuItem(SUBMENU_ITEM_ICON_COLOR_DARK);
    }

    editor.apply();
  }

  /**
   * Each value comes from the preferences if stored, otherwise from the original resources.
   * baseTheme is read first because the default submenu color depends on it.
   */
  private Radiant(SharedPreferences preferences) {
    this.preferences = preferences;
    this.baseTheme = getBaseTheme(preferences, resources);
    this.navigationBar = preferences.getInt(PREF_NAVIGATION_BAR, resources.getColor(R.color.color_navigation_bar_reference));
    this.backgroundDark = preferences.getInt(PREF_BACKGROUND_DARK, resources.getColor(R.color.color_background_dark));
    this.backgroundDarkDarker = preferences.getInt(PREF_BACKGROUND_DARK_DARKER, resources.getColor(R.color.color_background_dark_darker));
    this.backgroundDarkLighter = preferences.getInt(PREF_BACKGROUND_DARK_LIGHTER, resources.getColor(R.color.color_background_dark_lighter));
    this.backgroundLight = preferences.getInt(PREF_BACKGROUND_LIGHT, resources.getColor(R.color.color_background_light));
    this.backgroundLightDarker = preferences.getInt(PREF_BACKGROUND_LIGHT_DARKER, resources.getColor(R.color.color_background_light_darker));
    this.backgroundLightLighter = preferences.getInt(PREF_BACKGROUND_LIGHT_LIGHTER, resources.getColor(R.color.color_background_light_lighter));
    this.accent = preferences.getInt(PREF_ACCENT, resources.getColor(R.color.color_accent_reference));
    this.accentDark = preferences.getInt(PREF_ACCENT_DARK, resources.getColor(R.color.color_accent_dark_reference));
    this.accentLight = preferences.getInt(PREF_ACCENT_LIGHT, resources.getColor(R.color.color_accent_light_reference));
    this.primary = preferences.getInt(PREF_PRIMARY, resources.getColor(R.color.color_primary_reference));
    this.primaryDark = preferences.getInt(PREF_PRIMARY_DARK, resources.getColor(R.color.color_primary_dark_reference));
    this.primaryLight = preferences.getInt(PREF_PRIMARY_LIGHT, resources.getColor(R.color.color_primary_light_reference));
    this.menuItem = preferences.getInt(PREF_MENU_ITEM, resources.getColor(R.color.bright_foreground_material_dark));
    this.subMenuItem = preferences.getInt(PREF_SUBMENU_ITEM, resources.getColor(baseTheme == BaseTheme.DARK ? R.color.color_dark_submenu_icon : R.color.color_light_submenu_icon));
    this.colorStatusBar = preferences.getBoolean(PREF_COLOR_STATUS_BAR, resources.getBoolean(R.bool.shouldColorStatusBar));
    this.colorNavigationBar = preferences.getBoolean(PREF_COLOR_NAVIGATION_BAR, resources.getBoolean(R.bool.shouldColorNavigationBar));
    // 0 means no Editor has ever applied changes to this preference file.
    this.timestamp = preferences.getLong(PREF_TIMESTAMP, 0L);
  }

  /**
   * Gets the {@link BaseTheme} for the given {@link SharedPreferences}. The default theme is derived
   * from the 'isDefaultThemeLight' boolean.
   *
   * @param preferences The shared preferences to check
   * @param resources   The application resources
   * @return The base theme
   */
  private static BaseTheme getBaseTheme(SharedPreferences preferences, Resources resources) {
    // A missing or unrecognised stored name falls back to the isDefaultThemeLight resource.
    String savedBaseTheme = preferences.getString(PREF_BASE_THEME, null);
    if (BaseTheme.LIGHT.name().equals(savedBaseTheme)) {
      return BaseTheme.LIGHT;
    } else if (BaseTheme.DARK.name().equals(savedBaseTheme)) {
      return BaseTheme.DARK;
    } else if (resources.getBoolean(R.bool.isDefaultThemeLight)) {
      return BaseTheme.LIGHT;
    } else {
      return BaseTheme.DARK;
    }
  }

  /**
   * Get the navigation bar color
   *
   * @return The navigation bar color
   */
  @ColorInt
  public int navigationBarColor() {
    return navigationBar;
  }

  /**
   * Get the background color
   *
   * @return The background color
   */
  @ColorInt
  public int backgroundColor() {
    // The dark and light background sets are both kept. The base theme only decides which one
    // these getters return.
    return baseTheme == BaseTheme.DARK ? backgroundDark : backgroundLight;
  }

  /**
   * Get the darker background color
   *
   * @return The darker background color
   */
  @ColorInt
  public int backgroundColorDark() {
    return baseTheme == BaseTheme.DARK ? backgroundDarkDarker : backgroundLightDarker;
  }

  /**
   * Get the lighter background color
   *
   * @return The lighter background color
   */
  @ColorInt
  public int backgroundColorLight() {
    return baseTheme == BaseTheme.DARK ? backgroundDarkLighter : backgroundLightLighter;
  }

  /**
   * Get the accent color
   *
   * @return The accent color
   */
  @ColorInt
  public int accentColor() {
    return accent;
  }

  /**
   * Get the accent dark color
   *
   * @return The accent dark color
   */
  @ColorInt
  public int accentColorDark() {
    return accentDark;
  }

  /**
   * Get the accent light color
   *
   * @return The accent light color
   */
  @ColorInt
  public int accentColorLight() {
    return accentLight;
  }

  /**
   * Get the primary color
   *
   * @return The primary color
   */
  @ColorInt
  public int primaryColor() {
    return primary;
  }

  /**
   * Get the primary dark color
   *
   * @return The primary dark color
   */
  @ColorInt
  public int primaryColorDark() {
    return primaryDark;
  }

  /**
   * Get the primary light color
   *
   * @return The primary light color
   */
  @ColorInt
  public int primaryColorLight() {
    return primaryLight;
  }

  /**
   * Get the primary text color for the base theme
   *
   * @return The primary text color
   */
  @ColorInt
  public int primaryTextColor() {
    // These text colors follow the base theme alone, not the stored menu item colors.
    return baseTheme == BaseTheme.DARK ? MENU_ITEM_ICON_COLOR_LIGHT : MENU_ITEM_ICON_COLOR_DARK;
  }

  /**
   * Get the secondary text color for the base theme
   *
   * @return The secondary text color
   */
  @ColorInt
  public int secodonaryTextColor() {
    return baseTheme == BaseTheme.DARK ? SUBMENU_ITEM_ICON_COLOR_LIGHT : SUBMENU_ITEM_ICON_COLOR_DARK;
  }

  /**
   * Get the menu item color
   *
   * @return The menu item color
   */
  @ColorInt
  public int menuItemColor() {
    return menuItem;
  }

  /**
   * Get the submenu item color
   *
   * @return The submenu item color
   */
  @ColorInt
  public int subMenuItemColor() {
    return subMenuItem;
  }

  /**
   * Get the timestamp when the theme changed
   *
   * @return The timestamp of the last theme change
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Check if the theme has changed.
   *
   * @return
   *      <ul>
   *      <li> <b>true</b> if the theme has changed.</li>
   *      <li> <b>false</b> otherwise.</li>
   *      </ul>
   */
  public boolean isThemeChanged() {
    // True once any Editor.apply has run for this preference file, even if it changed no color.
    return timestamp != 0;
  }

  /**
   * Returns <b>true</b> if the {@link BaseTheme} is light
   */
  public boolean isLight() {
    return baseTheme == BaseTheme.LIGHT;
  }

  /**
   * Returns <b>true</b> if the {@link BaseTheme} is dark
   */
  public boolean isDark() {
    return baseTheme == BaseTheme.DARK;
  }

  /**
   * Returns <b>true</b> if the actionbar is drawn with light colors
   */
  public boolean isLightActionBar() {
    // Luminance strictly above .75 counts as light, so this is always the exact opposite of
    // isDarkActionBar.
    return !isDarkColor(primary, LIGHT_ACTIONBAR_LUMINANCE_FACTOR);
  }

  /**
   * Returns <b>true</b> if the actionbar is drawn with dark colors
   */
  public boolean isDarkActionBar() {
    return isDarkColor(primary, LIGHT_ACTIONBAR_LUMINANCE_FACTOR);
  }

  /**
   * Check if the status bar should be colored
   */
  public boolean shouldColorStatusBar() {
    return colorStatusBar;
  }

  /**
   * Check if the navigation bar should be colored
   */
  public boolean shouldColorNavigationBar() {
    return colorNavigationBar;
  }

  /**
   * Gets a {@link MenuTint.Builder} for tinting a menu
   */
  public MenuTint.Builder tint(Menu menu) {
    return MenuTint.newBuilder(menu)
        .setMenuItemColor(menuItem)
        .setSubMenuItemColor(subMenuItem);
  }

  /**
   * Gets an {@link Editor} for modifying the theme
   */
  public Editor edit() {
    return new Editor(this);
  }

  /**
   * An editor to modify the theme
   */
  public static class Editor {

    private final Radiant radiant;
    @NonNull private final android.content.SharedPreferences.Editor editor;

    /**
     * Create an editor for a {@link Radiant} instance
     */
    @SuppressLint("CommitPrefEdits")
    Editor(Radiant radiant) {
      this.editor = radiant.preferences.edit();
      this.radiant = radiant;
    }

    /**
     * Set the color of the navigation bar.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor navigationBar(@ColorInt int color) {
      radiant.navigationBar = color;
      editor.putInt(PREF_NAVIGATION_BAR, color);
      return this;
    }

    /**
     * Set the color of the accent.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor accent(@ColorInt int color) {
      radiant.accent = color;
      editor.putInt(PREF_ACCENT, color);
      return this;
    }

    /**
     * Set the dark shade of the accent color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor accentDark(@ColorInt int color) {
      radiant.accentDark = color;
      editor.putInt(PREF_ACCENT_DARK, color);
      return this;
    }

    /**
     * Set the light shade of the accent color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor accentLight(@ColorInt int color) {
      radiant.accentLight = color;
      editor.putInt(PREF_ACCENT_LIGHT, color);
      return this;
    }

    /**
     * Set the background color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor backgroundDark(@ColorInt int color) {
      radiant.backgroundDark = color;
      editor.putInt(PREF_BACKGROUND_DARK, color);
      return this;
    }

    /**
     * Set the darker shade of the background color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor backgroundDarkDarker(@ColorInt int color) {
      radiant.backgroundDarkDarker = color;
      editor.putInt(PREF_BACKGROUND_DARK_DARKER, color);
      return this;
    }

    /**
     * Set the lighter shade of the background color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor backgroundDarkLighter(@ColorInt int color) {
      radiant.backgroundDarkLighter = color;
      editor.putInt(PREF_BACKGROUND_DARK_LIGHTER, color);
      return this;
    }

    /**
     * Set the background color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor backgroundLight(@ColorInt int color) {
      radiant.backgroundLight = color;
      editor.putInt(PREF_BACKGROUND_LIGHT, color);
      return this;
    }

    /**
     * Set the darker shade of the background color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor backgroundLightDarker(@ColorInt int color) {
      radiant.backgroundLightDarker = color;
      editor.putInt(PREF_BACKGROUND_LIGHT_DARKER, color);
      return this;
    }

    /**
     * Set the light shade of the background color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor backgroundLightLighter(@ColorInt int color) {
      radiant.backgroundLightLighter = color;
      editor.putInt(PREF_BACKGROUND_LIGHT_LIGHTER, color);
      return this;
    }

    /**
     * Set the primary color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor primary(@ColorInt int color) {
      radiant.primary = color;
      editor.putInt(PREF_PRIMARY, color);
      return this;
    }

    /**
     * Set the dark shade of the primary color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor primaryDark(@ColorInt int color) {
      radiant.primaryDark = color;
      editor.putInt(PREF_PRIMARY_DARK, color);
      return this;
    }

    /**
     * Set the light shade of the primary color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor primaryLight(@ColorInt int color) {
      radiant.primaryLight = color;
      editor.putInt(PREF_PRIMARY_LIGHT, color);
      return this;
    }

    /**
     * Set the menu item color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor menuItem(@ColorInt int color) {
      radiant.menuItem = color;
      editor.putInt(PREF_MENU_ITEM, color);
      return this;
    }

    /**
     * Set the submenu item color.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor subMenuItem(@ColorInt int color) {
      radiant.subMenuItem = color;
      editor.putInt(PREF_SUBMENU_ITEM, color);
      return this;
    }

    /**
     * Set the {@link BaseTheme} to use for dynamic themes.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor baseTheme(@NonNull BaseTheme theme) {
      // Setting the base theme does not change any background or submenu color; setBackgroundColor
      // sets them together.
      radiant.baseTheme = theme;
      editor.putString(PREF_BASE_THEME, theme.name());
      return this;
    }

    /**
     * Set whether the navigation bar should be colored.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor shouldColorNavigationBar(boolean shouldColor) {
      radiant.colorNavigationBar = shouldColor;
      editor.putBoolean(PREF_COLOR_NAVIGATION_BAR, shouldColor);
      return this;
    }

    /**
     * Set whether the status bar should be colored.
     *
     * @return The {@link com.jrummyapps.android.radiant.Radiant.Editor} for fluent use.
     */
    public Editor shouldColorStatusBar(boolean shouldColor) {
      radiant.colorStatusBar = shouldColor;
      editor.putBoolean(PREF_COLOR_STATUS_BAR, shouldColor);
      return this;
    }

    /**
     * Commit your preferences changes back from this {@link Radiant.Editor} to the
     * {@link SharedPreferences} object it is editing.
     */
    public void apply() {
      // The timestamp is refreshed on every apply, even one with no changes, which is what
      // isThemeChanged and getTimestamp report.
      radiant.timestamp = System.currentTimeMillis();
      editor.putLong(PREF_TIMESTAMP, radiant.timestamp);
      // SharedPreferences.apply writes to disk in the background, so a read straight from the file
      // right after may still see old values.
      editor.apply();
    }
  }

  /**
   * A holder for lazy loading
   */
  private static class RadiantHolder {
    /**
     * Uses the default shared preferences of the context given to with().
     */
    static final Radiant radiant = new Radiant();
  }

  public static Context getContext() {
    return context;
  }

  public static Resources getOriginalResources() {
    return resources;
  }

  public static void setLoggingEnabled(boolean loggingEnabled) {
    Radiant.loggingEnabled = loggingEnabled;
  }

  /**
   * Must run once, before any getInstance call, because every constructor reads the static context
   * and resources set here. The resources must be the application's own rather than a
   * RadiantResources, since mapColorScheme compares these original colors against the themed ones.
   */
  public static void with(@NonNull Context context, @NonNull Resources resources) {
    if (Radiant.context != null) {
      throw new IllegalStateException("You should only call Radiant.with once");
    } else if (resources instanceof RadiantResources) {
      throw new IllegalArgumentException("You must provide the default application resources");
    }

    // Only the application context is kept, so the static field does not hold on to an Activity.
    Radiant.context = context.getApplicationContext();
    Radiant.resources = resources;
  }
}
