/*
 * A ListView with a JazzyHelper as its scroll listener; it turns on the slide-in effect in its
 * constructor, so rows slide in while scrolling.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A {@link ListView} whose rows slide into place as they scroll into view.
 */
public class JazzyListView extends ListView {

  private final JazzyHelper helper = new JazzyHelper();

  public JazzyListView(Context context) {
    this(context, null);
  }

  public JazzyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    helper.setTransitionEffect(JazzyHelper.SLIDE_IN);
    setOnScrollListener(helper);
  }
}
