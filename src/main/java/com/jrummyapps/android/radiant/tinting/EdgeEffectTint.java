/*
 * Colors the overscroll glow of scrolling views. On Android 10 and later, lists and scroll views
 * get the color through their own setter. Other views, and all views on earlier releases, have
 * every EdgeEffect field found by reflection colored through setEdgeEffectColor.
 */
package com.jrummyapps.android.radiant.tinting;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.ColorInt;

import java.lang.reflect.Field;

/**
 * Colors the overscroll glow of scrolling views.
 */
public final class EdgeEffectTint {

  private EdgeEffectTint() {
    throw new AssertionError("no instances");
  }

  /**
   * Colors one {@link EdgeEffect}. A null effect is ignored.
   */
  public static void setEdgeEffectColor(EdgeEffect edgeEffect, @ColorInt int color) {
    if (edgeEffect != null) {
      // Colors only this effect. A view that replaces the effect later shows the default color
      // again.
      edgeEffect.setColor(color);
    }
  }

  /**
   * Colors the glow of a scrolling view. Lists and scroll views use their own setter where the
   * platform has one; any other view has each of its {@link EdgeEffect} fields colored.
   */
  public static void setEdgeGlowColor(View view, @ColorInt int color) {
    // Android 10 (Q) added setEdgeEffectColor to these three classes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (view instanceof AbsListView) {
        ((AbsListView) view).setEdgeEffectColor(color);
        return;
      } else if (view instanceof ScrollView) {
        ((ScrollView) view).setEdgeEffectColor(color);
        return;
      } else if (view instanceof HorizontalScrollView) {
        ((HorizontalScrollView) view).setEdgeEffectColor(color);
        return;
      }
    }
    // Walks from the concrete class up to, but not including, View, so glow fields declared in
    // parents such as AbsListView are found too.
    for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        // isAssignableFrom also matches fields whose type is a subclass of EdgeEffect.
        if (EdgeEffect.class.isAssignableFrom(field.getType())) {
          try {
            // Needed because glow fields are usually private. A field that is still null is
            // skipped by setEdgeEffectColor.
            field.setAccessible(true);
            setEdgeEffectColor((EdgeEffect) field.get(view), color);
          } catch (Exception ignored) {
            // the glow keeps its color
          }
        }
      }
    }
  }
}
