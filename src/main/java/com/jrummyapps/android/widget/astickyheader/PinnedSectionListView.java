/*
 * After the list draws its rows, dispatchDraw finds the header row of the section that holds the
 * first visible row. It gets that header's view from the adapter and draws a copy over the top of
 * the list, with an optional shadow below it. Pinning works only with an adapter that implements
 * PinnedSectionListAdapter; with any other adapter the list draws as a plain ListView. The copy is
 * drawn on the canvas and never added as a child, so it is not part of the view hierarchy.
 */
package com.jrummyapps.android.widget.astickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.ColorInt;

/**
 * A {@link ListView} that keeps the header of the section at the top pinned above the rows while
 * they scroll under it. The next header pushes the pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView {

  /**
   * An adapter that tells which of its row types are pinned headers.
   */
  public interface PinnedSectionListAdapter extends ListAdapter {

    /**
     * Takes an adapter view type; true marks the rows that can be pinned.
     */
    boolean isItemViewTypePinned(int viewType);
  }

  private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
      new int[]{0x40000000, Color.TRANSPARENT});
  /**
   * 8 dp in pixels, worked out once in the constructor.
   */
  private final int shadowHeight;
  private boolean shadowVisible = true;
  private final Paint backgroundPaint = new Paint();
  private boolean hasPinnedBackground;
  /**
   * The header view from the last draw, passed back to the adapter as convertView so the header is
   * not inflated every frame.
   */
  private View pinnedView;

  public PinnedSectionListView(Context context) {
    this(context, null);
  }

  public PinnedSectionListView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.listViewStyle);
  }

  public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    shadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
  }

  public void setShadowVisible(boolean visible) {
    shadowVisible = visible;
    invalidate();
  }

  /**
   * Fills the pinned header's bounds with a color first, so rows don't show through a header
   * without a background of its own.
   */
  public void setPinnedBackgroundColor(@ColorInt int color) {
    backgroundPaint.setColor(color);
    hasPinnedBackground = true;
    invalidate();
  }

  private boolean isPinned(ListAdapter adapter, int position) {
    // The cast holds because dispatchDraw checks the adapter type before calling this.
    return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The rows are drawn first so that the pinned copy lands on top of them.
    super.dispatchDraw(canvas);
    ListAdapter adapter = getAdapter();
    if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
      return;
    }
    int first = getFirstVisiblePosition();
    int section = first;
    // Walks back from the first visible row to the nearest pinned row at or above it.
    while (section >= 0 && !isPinned(adapter, section)) {
      section--;
    }
    // No header above the first row, or the header is the first row and still fully in view.
    if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
      return;
    }

    pinnedView = adapter.getView(section, pinnedView, this);
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    // The width is exactly the list's width minus its horizontal padding; the height is
    // unspecified, so the header takes its own height.
    pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    int height = pinnedView.getMeasuredHeight();
    pinnedView.layout(0, 0, width, height);

    // The next header in view pushes the pinned one up.
    int offset = 0;
    for (int i = 1; i < getChildCount(); i++) {
      // Child i is taken as adapter position first + i. Only the first pinned row below the top
      // child counts.
      if (isPinned(adapter, first + i)) {
        int nextTop = getChildAt(i).getTop();
        int pinnedBottom = getPaddingTop() + height;
        if (nextTop < pinnedBottom) {
          // Example: header height 48, paddingTop 0 and the next header's top at 30 give an offset
          // of -18, so the pinned copy is drawn 18 px higher.
          offset = nextTop - pinnedBottom;
        }
        break;
      }
    }

    int save = canvas.save();
    // The clip keeps the copy and shadow inside the padding and cuts off the part that the offset
    // pushes above the top padding.
    canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
        getPaddingTop() + height + (shadowVisible ? shadowHeight : 0));
    canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
    if (hasPinnedBackground) {
      // Filled before the header draws, so the color only shows where the header itself is
      // transparent.
      canvas.drawRect(0, 0, width, height, backgroundPaint);
    }
    pinnedView.draw(canvas);
    if (shadowVisible) {
      shadow.setBounds(0, height, width, height + shadowHeight);
      shadow.draw(canvas);
    }
    canvas.restoreToCount(save);
  }
}
