package com.jrummyapps.android.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that tells a listener each time it scrolls.
 */
public class ObservableScrollView extends ScrollView {

  public interface OnScrollChangedListener {

    void onScrollChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
  }

  private OnScrollChangedListener listener;

  public ObservableScrollView(Context context) {
    super(context);
  }

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (listener != null) {
      listener.onScrollChanged(this, l, t, oldl, oldt);
    }
  }
}
