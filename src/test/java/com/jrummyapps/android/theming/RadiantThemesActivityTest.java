/*
 * Opens RadiantThemesActivity, taps one palette in its grid and checks that the global Radiant
 * instance takes that palette's colours.
 */
package com.jrummyapps.android.theming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.jrummyapps.android.radiant.Radiant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadiantThemesActivityTest {

  @Test
  public void tappingAPaletteAppliesItToRadiant() {
    RadiantThemesActivity activity = Robolectric.setupActivity(RadiantThemesActivity.class);
    GridView grid = activity.findViewById(android.R.id.list);
    Radiant radiant = activity.getRadiant();
    int position = 0;
    // Skips palettes whose primary already equals the current one, so the assertions cannot pass
    // just because that colour was already set.
    while (((RadiantPalette) grid.getAdapter().getItem(position)).primary == radiant.primaryColor()) {
      position++;
    }
    RadiantPalette palette = (RadiantPalette) grid.getAdapter().getItem(position);

    // A null view still reaches the grid's item click listener, with the position used as both
    // position and id.
    grid.performItemClick(null, position, position);

    assertEquals(palette.primary, Radiant.getInstance().primaryColor());
    assertTrue(palette.matches(Radiant.getInstance()));
  }
}
