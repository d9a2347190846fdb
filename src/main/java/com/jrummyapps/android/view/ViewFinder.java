/*
 * Wraps a root View and caches the views found under it by id in a SparseArray, so repeated
 * lookups skip findViewById. The typed helpers and setters all go through find.
 */
package com.jrummyapps.android.view;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

/**
 * Finds views inside one root view and remembers them, so each id is looked up once.
 */
public class ViewFinder {

  private final View root;
  /**
   * Only views that were found are stored; the cache assumes they stay under the root.
   */
  private final SparseArray<View> views = new SparseArray<>();

  public ViewFinder(View root) {
    this.root = root;
  }

  /**
   * The view with the given id under the root, or null.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T find(@IdRes int id) {
    View view = views.get(id);
    if (view == null) {
      view = root.findViewById(id);
      // A miss is not stored, so an id that is missing now is searched again on the next call.
      if (view != null) {
        views.put(id, view);
      }
    }
    // The cast is unchecked, so choosing the wrong T fails with a ClassCastException at the
    // caller's assignment.
    return (T) view;
  }

  public TextView textView(@IdRes int id) {
    return find(id);
  }

  public ImageView imageView(@IdRes int id) {
    return find(id);
  }

  public void setText(@IdRes int id, CharSequence text) {
    // The setters need the id to exist under the root, since find returns null otherwise.
    textView(id).setText(text);
  }

  public void setText(@IdRes int id, @StringRes int resId) {
    textView(id).setText(resId);
  }

  public void setDrawable(@IdRes int id, Drawable drawable) {
    imageView(id).setImageDrawable(drawable);
  }
}
