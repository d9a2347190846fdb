/*
 * Merges a base adapter's rows with section header rows. Positions in this adapter are sectioned
 * positions. Each call first checks whether a position is a header key in sections; if not, it
 * maps the position back to the base by subtracting the number of headers at or before it.
 * setSections builds the keys, and the base adapter's change events are forwarded so the list
 * refreshes. Headers get one extra view type, the last one, which is also the type reported as
 * pinned.
 */
package com.jrummyapps.android.widget.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts a header row before the item at each {@link Section}'s first
 * position. Header rows are disabled and are the pinned rows of a {@link PinnedSectionListView}.
 * <p>
 * Example: sections at items 0 and 2 over four items give the rows [header, 0, 1, header, 2, 3].
 */
public class SimpleSectionedListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

  private final BaseAdapter baseAdapter;
  private final LayoutInflater inflater;
  @LayoutRes private final int sectionResourceId;
  @IdRes private final int textResourceId;
  /**
   * The sections keyed by their row in this adapter.
   */
  private final SparseArray<Section> sections = new SparseArray<>();

  /**
   * @param context           a context to inflate the headers with
   * @param baseAdapter       the adapter of the item rows
   * @param sectionResourceId the layout of a header row
   * @param textResourceId    the TextView in that layout that shows the section title
   */
  public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter,
                                    @LayoutRes int sectionResourceId, @IdRes int textResourceId) {
    this.baseAdapter = baseAdapter;
    this.inflater = LayoutInflater.from(context);
    this.sectionResourceId = sectionResourceId;
    this.textResourceId = textResourceId;
    // Passes the base adapter's change and invalidation events on to this adapter's own observers,
    // such as the list that shows it.
    baseAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    });
  }

  public BaseAdapter getBaseAdapter() {
    return baseAdapter;
  }

  /**
   * The sections keyed by their row in this adapter. Changes to it show after the next data set
   * change.
   */
  public SparseArray<Section> getSections() {
    return sections;
  }

  /**
   * Replaces the sections. Each section's row is its first position plus the number of sections
   * before it.
   */
  public void setSections(Section... sections) {
    this.sections.clear();
    // Sorting a clone leaves the order of the caller's array unchanged.
    Section[] sorted = sections.clone();
    Arrays.sort(sorted, new Comparator<Section>() {
      @Override
      public int compare(Section a, Section b) {
        return Integer.compare(a.firstPosition, b.firstPosition);
      }
    });
    for (int i = 0; i < sorted.length; i++) {
      // Example: firstPositions 2 and 0 sort to 0, 2 and get rows 0 and 3, since one header sits
      // before the second. Equal firstPositions get back-to-back rows: two sections at 2 get rows
      // 2 and 3.
      sorted[i].sectionedPosition = sorted[i].firstPosition + i;
      // append fits here because the keys arrive in ascending order.
      this.sections.append(sorted[i].sectionedPosition, sorted[i]);
    }
    notifyDataSetChanged();
  }

  /**
   * The position in the base adapter of an item row.
   */
  private int sectionedPositionToPosition(int sectionedPosition) {
    int offset = 0;
    for (int i = 0; i < sections.size(); i++) {
      // Keys are ascending after setSections, so the loop stops at the first header below the row.
      if (sections.keyAt(i) > sectionedPosition) {
        break;
      }
      offset--;
    }
    // Example: with headers at rows 0 and 3, row 4 passes both keys and maps to base item 2, while
    // row 1 passes only key 0 and maps to item 0.
    return sectionedPosition + offset;
  }

  private boolean isSectionHeaderPosition(int position) {
    return sections.get(position) != null;
  }

  @Override
  public int getCount() {
    return baseAdapter.getCount() + sections.size();
  }

  @Override
  public Object getItem(int position) {
    return isSectionHeaderPosition(position)
        ? sections.get(position)
        : baseAdapter.getItem(sectionedPositionToPosition(position));
  }

  @Override
  public long getItemId(int position) {
    // Header ids count down from Integer.MAX_VALUE by header index: the first header is 2147483647
    // and the second is one less.
    return isSectionHeaderPosition(position)
        ? Integer.MAX_VALUE - sections.indexOfKey(position)
        : baseAdapter.getItemId(sectionedPositionToPosition(position));
  }

  @Override
  public int getItemViewType(int position) {
    // The header type equals the base adapter's type count, one past all of the base's own types.
    return isSectionHeaderPosition(position)
        ? getViewTypeCount() - 1
        : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
  }

  @Override
  public int getViewTypeCount() {
    return baseAdapter.getViewTypeCount() + 1;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // False because headers are disabled, which makes the list ask isEnabled for each row.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return !isSectionHeaderPosition(position)
        && baseAdapter.isEnabled(sectionedPositionToPosition(position));
  }

  @Override
  public boolean hasStableIds() {
    return baseAdapter.hasStableIds();
  }

  @Override
  public boolean isEmpty() {
    // Only the base is checked, so a list with sections but no items reports itself as empty.
    return baseAdapter.isEmpty();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (isSectionHeaderPosition(position)) {
      // ListView only passes a convertView of the same view type, so a recycled view here is an
      // earlier header and only its title needs setting.
      if (convertView == null) {
        convertView = inflater.inflate(sectionResourceId, parent, false);
      }
      ((TextView) convertView.findViewById(textResourceId)).setText(sections.get(position).title);
      return convertView;
    }
    return baseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
  }

  @Override
  public boolean isItemViewTypePinned(int viewType) {
    // Matches the type that getItemViewType gives to headers.
    return viewType == getViewTypeCount() - 1;
  }

  /**
   * A header placed before the item at firstPosition of the base adapter.
   */
  public static class Section {

    final int firstPosition;
    final CharSequence title;
    /**
     * The row in this adapter, set by setSections; it stays zero until then.
     */
    int sectionedPosition;

    public Section(int firstPosition, CharSequence title) {
      this.firstPosition = firstPosition;
      this.title = title;
    }
  }
}
