/*
 * Declares a ScrollView subclass with a nested scroll-change callback type. Both constructors only
 * pass their arguments on to ScrollView, and the class adds no behaviour of its own.
 */
package com.jrummyapps.android.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The pages' {@link ScrollView}; {@link OnScrollChangedListener} is the type MaterialViewPagerHelper
 * takes.
 */
public class ObservableScrollView extends ScrollView {

  public interface OnScrollChangedListener {

    void onScrollChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
  }

  public ObservableScrollView(Context context) {
    super(context);
  }

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
