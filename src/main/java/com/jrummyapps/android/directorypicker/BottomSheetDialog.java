/*
 * Shows a full-screen, dimmed dialog whose content slides up from the bottom when it is first
 * drawn and slides down before it closes. setContentView stores the content, finds the outside
 * area, the container, the sliding panel and the list by id, and configures the window. It then
 * wires the listeners, which read those fields. A touch above the container and the back key close
 * the dialog through slideOut; a collapsed panel closes it directly.
 */
package com.jrummyapps.android.directorypicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class BottomSheetDialog extends Dialog {

  View sheetView;

  View outsideView;
  ViewGroup bottomSheetContainer;
  AbsListView listView;

  SlidingUpPanelLayout slidingLayout;

  protected void setUpListeners() {
    outsideView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a touch-down above the container's top edge counts. Returning false leaves the
        // event for other handlers.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          if (motionEvent.getY() < bottomSheetContainer.getTop()) {
            slideOut();
          }
        }
        return false;
      }
    });

    slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {

      }

      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                      SlidingUpPanelLayout.PanelState newState) {
        // Dragging the panel to collapsed closes the dialog at once, without the slide-out
        // animation.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          dismiss();
        }
      }
    });

    final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Runs once, after layout and before the first frame. The offset parent bottom minus sheet
        // top places the sheet just below its parent: for example, bottom 1920 and top 0 start it
        // 1920 px down. It then eases back to 0 over 500 ms. The listener removes itself so later
        // frames don't restart it.
        sheetView.setTranslationY(
            ((View) sheetView.getParent()).getBottom() - sheetView.getTop());
        sheetView.animate().translationY(0)
            .setInterpolator(new DecelerateInterpolator(2))
            .setDuration(500)
            .setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationStart(Animator animation) {
                sheetView.setVisibility(View.VISIBLE);
              }
            });
        sheetView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    };
    sheetView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    sheetView = view;
    outsideView = findViewById(R.id.outside_view);
    bottomSheetContainer = findViewById(R.id.bottom_sheet_container);
    slidingLayout = findViewById(R.id.sliding_layout);
    listView = findViewById(android.R.id.list);

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.dimAmount = 0.6f;
    // Zero turns off the window's own enter and exit animations, leaving the slide as the only
    // motion.
    params.windowAnimations = 0;

    getWindow().setAttributes(params);

    setUpListeners();

  }

  public void slideOut() {
    View parent = ((View) sheetView.getParent());

    // Moves the parent down by the same offset used on entry. The dismiss runs after 200 ms,
    // whatever the state of the 700 ms animation.
    parent.animate().translationY(parent.getBottom() - sheetView.getTop())
        .setInterpolator(new DecelerateInterpolator(2))
        .setDuration(700);

    sheetView.postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 200);
  }

  /**
   * Constructor for BottomSheetDialog.
   *
   * @param context Context.
   * @param theme   Theme to be used for the dialog.
   */
  public BottomSheetDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override
  public void onBackPressed() {
    slideOut();
  }
}
