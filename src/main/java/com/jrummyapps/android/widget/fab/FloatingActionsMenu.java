/*
 * Lays its children out in a vertical column centred horizontally, adds its own main button after
 * the inflated children, and shows or hides every other child when that button is tapped. The
 * expanded field holds the state. expand and collapse change it only when it differs, turn the
 * main button and notify the listener.
 */
package com.jrummyapps.android.widget.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jrummyapps.android.radiant.Radiant;

/**
 * A column of action buttons above a main "+" button. Tapping the main button shows or hides the
 * actions declared as children in the layout.
 */
public class FloatingActionsMenu extends LinearLayout {

  /**
   * Told when the menu opens or closes.
   */
  public interface OnFloatingActionsMenuUpdateListener {

    void onMenuExpanded();

    void onMenuCollapsed();
  }

  private final FloatingActionButton mainButton;
  private boolean expanded;
  private OnFloatingActionsMenuUpdateListener listener;

  public FloatingActionsMenu(Context context) {
    this(context, null);
  }

  public FloatingActionsMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);
    mainButton = new FloatingActionButton(context);
    mainButton.setImageResource(android.R.drawable.ic_input_add);
    if (!isInEditMode()) {
      // The tint is skipped in the layout editor, where Radiant is not used.
      mainButton.setBackgroundTintList(
          android.content.res.ColorStateList.valueOf(Radiant.getInstance(context).accentColor()));
    }
    mainButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (expanded) {
          collapse();
        } else {
          expand();
        }
      }
    });
  }

  @Override
  protected void onFinishInflate() {
    // The main button is added only here, so it appears only in a menu inflated from a layout.
    super.onFinishInflate();
    // The main button goes below the actions from the layout, which start hidden.
    addView(mainButton);
    setActionsVisibility(GONE);
  }

  private void setActionsVisibility(int visibility) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // The main button stays visible, so the menu can always be reopened.
      if (child != mainButton) {
        child.setVisibility(visibility);
      }
    }
  }

  public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
    this.listener = listener;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void expand() {
    // The guard makes the listener fire only on a real change; calling expand twice does nothing.
    if (!expanded) {
      expanded = true;
      setActionsVisibility(VISIBLE);
      // Turning the plus sign 135 degrees makes it look like an ×; collapse turns it back to 0.
      mainButton.animate().rotation(135f);
      if (listener != null) {
        listener.onMenuExpanded();
      }
    }
  }

  public void collapse() {
    if (expanded) {
      expanded = false;
      setActionsVisibility(GONE);
      mainButton.animate().rotation(0f);
      if (listener != null) {
        listener.onMenuCollapsed();
      }
    }
  }
}
