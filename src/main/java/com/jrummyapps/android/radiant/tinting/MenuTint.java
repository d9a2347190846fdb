/*
 * Tints menu icons and the toolbar's overflow icon. newBuilder collects the two colors and an
 * optional flag, and apply tints every item once the menu has been created. apply uses reflection
 * to show overflow icons and to ask whether an item sits in the action bar. The overflow icon is
 * found by searching the activity's view tree for a Toolbar.
 */
package com.jrummyapps.android.radiant.tinting;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Method;

/**
 * Tints the icons of a menu: items shown in the action bar with the menu item color, items in the
 * overflow and in sub-menus with the sub-menu item color.
 */
public final class MenuTint {

  private MenuTint() {
    throw new AssertionError("no instances");
  }

  /**
   * Colors default to 0, which is fully transparent.
   */
  public static Builder newBuilder(Menu menu) {
    return new Builder(menu);
  }

  public static final class Builder {

    private final Menu menu;
    /**
     * Used for items shown in the action bar and for the overflow button.
     */
    @ColorInt private int menuItemColor;
    /**
     * Used for overflow items and for the items of sub-menus.
     */
    @ColorInt private int subMenuItemColor;
    /**
     * Off by default, so overflow items keep the platform's decision on showing icons.
     */
    private boolean forceIcons;

    Builder(Menu menu) {
      this.menu = menu;
    }

    /**
     * Both colors must be set before apply, because SRC_IN with the default 0 turns the icons
     * invisible.
     */
    public Builder setMenuItemColor(@ColorInt int color) {
      this.menuItemColor = color;
      return this;
    }

    public Builder setSubMenuItemColor(@ColorInt int color) {
      this.subMenuItemColor = color;
      return this;
    }

    /**
     * Shows the icons of items in the overflow menu too.
     */
    public Builder forceIcons() {
      this.forceIcons = true;
      return this;
    }

    /**
     * Tints the menu and the overflow button of the activity's toolbar.
     */
    public void apply(Activity activity) {
      if (forceIcons) {
        try {
          // getDeclaredMethod finds the method only when the menu's concrete class itself declares
          // it.
          Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
          method.setAccessible(true);
          method.invoke(menu, true);
        } catch (Exception ignored) {
          // this menu has no optional icons
        }
      }
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        boolean inActionBar = isActionButton(item);
        // An item counts as in the action bar only when isActionButton says so. Otherwise it takes
        // the sub-menu color.
        tint(item.getIcon(), inActionBar ? menuItemColor : subMenuItemColor);
        if (item.hasSubMenu()) {
          Menu subMenu = item.getSubMenu();
          // Goes one level down. The items of deeper sub-menus are not tinted.
          for (int j = 0; j < subMenu.size(); j++) {
            tint(subMenu.getItem(j).getIcon(), subMenuItemColor);
          }
        }
      }
      // Searches the whole window, so the first Toolbar found gets the tint, whether or not it
      // holds this menu.
      Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
      if (toolbar != null) {
        tint(toolbar.getOverflowIcon(), menuItemColor);
      }
    }

    private static boolean isActionButton(MenuItem item) {
      // The menu implementations of both the framework and AppCompat answer this publicly.
      try {
        // getMethod finds public methods, inherited ones included.
        Method method = item.getClass().getMethod("isActionButton");
        return (Boolean) method.invoke(item);
      } catch (Exception e) {
        // Any failure counts as an overflow item, so the item gets the sub-menu color.
        return false;
      }
    }

    private static void tint(Drawable drawable, @ColorInt int color) {
      if (drawable != null) {
        // mutate keeps the tint off other users of the same drawable. SRC_IN keeps the icon's
        // shape and replaces its color.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
    }

    private static Toolbar findToolbar(View view) {
      // Depth-first in child order, so the first toolbar found wins.
      if (view instanceof Toolbar) {
        return (Toolbar) view;
      }
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
          Toolbar toolbar = findToolbar(group.getChildAt(i));
          if (toolbar != null) {
            return toolbar;
          }
        }
      }
      return null;
    }
  }
}
