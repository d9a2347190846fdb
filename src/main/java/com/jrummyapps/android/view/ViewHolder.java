/*
 * A ViewFinder that stores itself as its row view's tag when built, replacing any earlier tag.
 */
package com.jrummyapps.android.view;

import android.view.View;

/**
 * A {@link ViewFinder} for an adapter row. It stores itself as the row's tag, so a recycled row
 * gives it back through {@link View#getTag()}.
 */
public class ViewHolder extends ViewFinder {

  public ViewHolder(View itemView) {
    super(itemView);
    itemView.setTag(this);
  }
}
