/*
 * Immutable pairing of a display label and a drawable resource id; toString returns only the
 * label, so string-based rendering shows just the text.
 */
package com.jrummyapps.buildpropeditor.models;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class DialogItem {
  @NonNull
  public final String text;
  @DrawableRes
  public final int drawableId;

  public DialogItem(@NonNull String text, @DrawableRes int drawableId) {
    this.text = text;
    this.drawableId = drawableId;
  }

  @Override
  public String toString() {
    return text;
  }
}
