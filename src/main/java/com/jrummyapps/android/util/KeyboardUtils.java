/*
 * Opens and closes the soft keyboard through InputMethodManager, fetched from the view's own
 * context each time, so the class keeps no state.
 */
package com.jrummyapps.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

  private KeyboardUtils() {
    throw new AssertionError("no instances");
  }

  /**
   * Shows the keyboard for a view.
   *
   * @param view         the view that takes the typing
   * @param requestFocus whether to give the view focus first
   */
  public static void showKeyboard(final View view, boolean requestFocus) {
    if (requestFocus) {
      // Focus comes first, since the input method shows the keyboard for a view that has focus.
      view.requestFocus();
    }
    // Posted, so a view in a window that is still being shown (a dialog) gets the keyboard.
    view.post(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may keep it
          // hidden, for example when a hardware keyboard is attached.
          imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });
  }

  /**
   * Hides the keyboard from the window of a view. A null view is ignored.
   */
  public static void hideKeyboard(View view) {
    if (view == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // The view's window token is used, so any view in the same window will do; a detached view
      // has a null token.
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
