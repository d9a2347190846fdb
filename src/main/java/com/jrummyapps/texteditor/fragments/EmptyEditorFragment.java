/*
 * Shows the start screen used when no document is open: an animated logo drawn from vector paths,
 * an optional message bar, and a floating action menu whose new-file and open-file buttons
 * delegate to TextEditorActivity. While the menu is open, a background view covers the screen; it
 * is shown by a circular reveal from the menu corner on Lollipop and later and by a fade on older
 * versions, and it is hidden the same way. Tapping that background or pressing back collapses the
 * menu, which in turn triggers onMenuCollapsed through the listener registered in onViewCreated.
 */
package com.jrummyapps.texteditor.fragments;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.jrummyapps.android.radiant.fragments.RadiantFragment;
import com.jrummyapps.android.util.AnimUtils;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.widget.fab.FloatingActionsMenu;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.jrummyapps.texteditor.interfaces.BackPressListener;

public class EmptyEditorFragment extends RadiantFragment implements FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, BackPressListener {

  /**
   * Path data in a 512 by 512 coordinate space, drawn in array order.
   */
  private final static String[] LOGO_GLYPHS = new String[] {
      // Paper
      "M302.5,0H104.7C85.5,0,69.8,15.7,69.8,34.9v442.2c0,19.2,15.7,34.9,34.9,34.9h302.5c19.2,0,34.9-15.7,34.9-34.9V139.6L302.5,0z",
      // Top right corner
      "M302.5,104.7V0l139.7,139.6H337.4C318.2,139.6,302.5,123.9,302.5,104.7z",
      // Bottom right corner
      "M442.2,235.6l-106.8-96h106.8V235.6z",
      // Line 1
      "M256,162.5v25H156v-25H256z",
      // Line 2
      "M366,212.5v25H156v-25H366z",
      // Line 3
      "M331,262.5v25H156v-25H331z",
      // Line 4
      "M356,312.5v25H156v-25H356z",
      // Line 5
      "M361,362.5v25H156v-25H361z",
      // Line 6
      "M306,412.5v25H156v-25H306z"
  };

  /**
   * Packed ARGB color ints, one per glyph in LOGO_GLYPHS, so both arrays hold nine entries in
   * matching order; the same array supplies both the fill and the trace colors.
   */
  private final static int[] LOGO_COLORS = new int[] {
      -11579569,  // Paper
      -10460831,  // Corner
      -12237499,  // Bottom corner
      -1545632,   // Lines
      -994473,
      -1,
      -1545632,
      -994473,
      -1
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor__fragment_empty_editor, container, false);
  }

  @Override
  public boolean onBackPressed() {
    FloatingActionsMenu fab = getViewById(R.id.fam);
    if (fab.isExpanded()) {
      fab.collapse();
      return true;
    }

    return false;
  }

  @Override
  public void onMenuCollapsed() {
    final View fabBackground = getViewById(R.id.fab_background);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final FloatingActionsMenu fab = getViewById(R.id.fam);
      int bottomMargin = ((ViewGroup.MarginLayoutParams)fab.getLayoutParams()).bottomMargin;
      int rightMargin = ((ViewGroup.MarginLayoutParams)fab.getLayoutParams()).rightMargin;
      // The reveal center sits 28 dp in from the menu's right and bottom margins. For a background
      // spanning 0 to 1080 px with a 48 px right margin and 28 dp equal to 84 px, x is 1080 - 48 -
      // 84 = 948.
      int y = fabBackground.getTop() + fabBackground.getBottom() - bottomMargin - ResUtils.dpToPx(28);
      int x = fabBackground.getLeft() + fabBackground.getRight() - rightMargin - ResUtils.dpToPx(28);
      // The circle starts at the larger side of the background, which covers the view, and shrinks
      // to zero.
      float startRadius = Math.max(fabBackground.getWidth(), fabBackground.getHeight());
      Animator anim = ViewAnimationUtils.createCircularReveal(fabBackground, x, y, startRadius, 0);
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // The reveal does not change visibility itself, so the background is hidden only when
          // the animation ends.
          fabBackground.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      anim.start();
    } else {
      AnimUtils.fadeOut(fabBackground, 300L);
    }
  }

  @Override
  public void onMenuExpanded() {
    final View fabBackground = getViewById(R.id.fab_background);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // A background that has never been laid out has zero width, so the main view's bounds are
      // used for the center and the radius in that case.
      View main = fabBackground.getWidth() <= 0 ? getViewById(R.id.main) : fabBackground;
      final FloatingActionsMenu fab = getViewById(R.id.fam);
      int bottomMargin = ((ViewGroup.MarginLayoutParams)fab.getLayoutParams()).bottomMargin;
      int rightMargin = ((ViewGroup.MarginLayoutParams)fab.getLayoutParams()).rightMargin;
      int y = main.getTop() + main.getBottom() - bottomMargin - ResUtils.dpToPx(28);
      int x = main.getLeft() + main.getRight() - rightMargin - ResUtils.dpToPx(28);
      float finalRadius = Math.max(main.getWidth(), main.getHeight());
      Animator anim = ViewAnimationUtils.createCircularReveal(fabBackground, x, y, 0, finalRadius);
      // Made visible before the animation starts so that the growing circle can be seen.
      fabBackground.setVisibility(View.VISIBLE);
      anim.start();
    } else {
      AnimUtils.fadeIn(fabBackground, 300L);
    }
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    final AnimatedSvgView svg = getViewById(R.id.svg);
    final FloatingActionsMenu fam = getViewById(R.id.fam);
    // The message bar is shown only on a first creation, so a restore does not show it again.
    if (savedInstanceState == null) {
      if (getArguments() != null && getArguments().containsKey("snackbar_message")) {
        String message = getArguments().getString("snackbar_message");
        if (message != null) {
          Snackbar snackbar = Snackbar.make(getViewById(R.id.main), message, Snackbar.LENGTH_LONG);
          TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
          snackbarTextView.setTextColor(Color.WHITE);
          snackbar.getView().setBackgroundColor(0xFFCC0000);
          snackbar.show();
        }
      }
    }
    svg.setGlyphStrings(LOGO_GLYPHS);
    svg.setFillColors(LOGO_COLORS);
    // The viewport matches the coordinate space of the glyph paths.
    svg.setViewportSize(512.0F, 512.0F);
    svg.setTraceResidueColor(0x32000000);
    svg.setTraceColors(LOGO_COLORS);
    // Glyph data is rebuilt after the glyphs, colors and viewport are set and before the animation
    // starts.
    svg.rebuildGlyphData();
    svg.start();
    fam.setOnFloatingActionsMenuUpdateListener(this);
    getViewById(R.id.fab_new_file).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fam.collapse();
        // The menu collapses even when the host is not a TextEditorActivity; in that case nothing
        // more happens.
        if (getActivity() instanceof TextEditorActivity) {
          ((TextEditorActivity) getActivity()).newFile();
        }
      }
    });
    getViewById(R.id.fab_open_file).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fam.collapse();
        if (getActivity() instanceof TextEditorActivity) {
          ((TextEditorActivity) getActivity()).pickFile();
        }
      }
    });
    getViewById(R.id.fab_background).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fam.collapse();
      }
    });
  }
}
