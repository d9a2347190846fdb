/*
 * Subclasses the Material FloatingActionButton without adding behavior; its constructors pass
 * straight through, and FloatingActionsMenu uses it for its main button.
 */
package com.jrummyapps.android.widget.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A floating action button; as a child of a {@link FloatingActionsMenu} it is one of the menu's
 * actions.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

  public FloatingActionButton(Context context) {
    super(context);
  }

  public FloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
