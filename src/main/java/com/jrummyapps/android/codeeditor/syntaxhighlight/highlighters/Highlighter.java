package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.text.Editable;

/**
 * Highlights segments of text in an {@link Editable}
 */
public interface Highlighter {

  /**
   * Called to highlight segments of text in the specify {@link Editable}
   *
   * @param editable the editable to highlight
   */
  void highlight(Editable editable);
}
