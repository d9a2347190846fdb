/*
 * A GridView that installs a JazzyHelper as its scroll listener, so cells coming into view slide
 * in once an effect is set. It starts with no effect.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A {@link GridView} whose cells animate into place as they scroll into view.
 */
public class JazzyGridView extends GridView {

  private final JazzyHelper helper = new JazzyHelper();

  public JazzyGridView(Context context) {
    this(context, null);
  }

  public JazzyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Setting another scroll listener later replaces the helper and ends the animations.
    setOnScrollListener(helper);
  }

  /**
   * Chooses the animation: 0 none; any other value (the app sets 14) slides the cells in.
   */
  public void setTransitionEffect(int effect) {
    helper.setTransitionEffect(effect);
  }
}
