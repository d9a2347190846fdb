/*
 * Checks SimpleSectionedListAdapter, which wraps an ArrayAdapter of four strings and inserts
 * header rows before given item positions. JUnit builds new field values for every test method, so
 * each test starts with a fresh item list, a fresh adapter and no sections.
 */
package com.jrummyapps.android.widget.astickyheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimpleSectionedListAdapterTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final ArrayAdapter<String> items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
      new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
  private final SimpleSectionedListAdapter adapter = new SimpleSectionedListAdapter(context, items,
      android.R.layout.simple_list_item_1, android.R.id.text1);

  @Test
  public void headersAreInsertedBeforeEachSectionsFirstItem() {
    // Given out of order: rows become [X, a, b, Y, c, d].
    adapter.setSections(new SimpleSectionedListAdapter.Section(2, "Y"), new SimpleSectionedListAdapter.Section(0, "X"));

    assertEquals(6, adapter.getCount());
    // The keys of getSections are row positions after insertion, not the item positions passed in.
    assertEquals(0, adapter.getSections().keyAt(0));
    assertEquals(3, adapter.getSections().keyAt(1));
    assertEquals("a", adapter.getItem(1));
    assertEquals("b", adapter.getItem(2));
    assertEquals("c", adapter.getItem(4));
    assertEquals("d", adapter.getItem(5));
    assertTrue(adapter.getItem(3) instanceof SimpleSectionedListAdapter.Section);
  }

  @Test
  public void headerRowsAreDisabledPinnedAndShowTheirTitle() {
    // One header before item 2 takes row 2 and moves item c to row 3; rows 0 and 1 stay a and b.
    adapter.setSections(new SimpleSectionedListAdapter.Section(2, "Y"));

    assertFalse(adapter.isEnabled(2));
    assertTrue(adapter.isEnabled(3));
    // Only the header view type counts as pinned; an ordinary item's view type does not.
    assertTrue(adapter.isItemViewTypePinned(adapter.getItemViewType(2)));
    assertFalse(adapter.isItemViewTypePinned(adapter.getItemViewType(0)));
    // The header row is inflated from the layout given to the constructor, and its title is set on
    // text1.
    TextView header = (TextView) adapter.getView(2, null, new FrameLayout(context));
    assertEquals("Y", header.getText().toString());
  }

  @Test
  public void changesOfTheItemsArePassedOnToTheList() {
    final int[] changes = {0};
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        changes[0]++;
      }
    });
    // Adding to the wrapped adapter must notify the sectioned adapter's observers exactly once.
    // With no sections, row 4 is the new item.
    items.add("e");
    assertEquals(1, changes[0]);
    assertEquals("e", adapter.getItem(4));
  }
}
