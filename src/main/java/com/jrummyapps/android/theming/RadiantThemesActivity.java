/*
 * Lists the palettes in a grid, with the grid first scrolled to the palette that matches the
 * activity's current Radiant. Tapping a palette logs an analytics event, copies that palette into
 * the activity's Radiant and recreates the activity so the new theme is applied. The options menu
 * can shuffle the grid's order or leave the screen.
 */
package com.jrummyapps.android.theming;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;

import java.util.ArrayList;

public class RadiantThemesActivity extends RadiantAppCompatActivity implements AdapterView.OnItemClickListener {

  private final ArrayList<RadiantPalette> palettes = RadiantPalette.getPalettes();
  private JazzyGridView gridView;
  private RadiantPaletteAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radiant_themes);

    Radiant radiant = getRadiant();
    // Stays -1 when no palette matches; the loop keeps only the first match.
    int paletteIndex = -1;
    for (int i = 0, size = palettes.size(); i < size; i++) {
      RadiantPalette palette = palettes.get(i);
      if (palette.matches(radiant)) {
        paletteIndex = i;
        break;
      }
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    gridView = findViewById(android.R.id.list);
    adapter = new RadiantPaletteAdapter(radiant, palettes);
    gridView.setTransitionEffect(14);
    gridView.setAdapter(adapter);
    gridView.setSelection(paletteIndex);
    gridView.setOnItemClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item id 1 must match the `case 1` branch in onOptionsItemSelected.
    menu.add(0, 1, 0, "Shuffle")
        .setIcon(R.drawable.ic_shuffle_white_24dp)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    RadiantPalette palette = adapter.getItem(position);
    Analytics.newEvent("preference_preinstalled_theme")
        .put("theme", palette.name)
        .put("device", Build.DEVICE)
        .put("app_version", App.getPackageInfo().versionName)
        .put("android_version", Build.VERSION.RELEASE)
        .log();
    // Changes the Radiant in place; recreate() then rebuilds the screen, so getThemeResId()
    // returns the new palette's action bar theme.
    palette.applyInto(getRadiant());
    adapter.notifyDataSetChanged();
    recreate();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;

      case 1:
        // Scrolls back to the first position, then reorders the adapter's palettes.
        gridView.smoothScrollToPosition(0);
        adapter.shuffle();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getThemeResId() {
    // The activity theme depends on the current Radiant, so it follows whichever palette was last
    // applied.
    return getRadiant().getActionBarTheme();
  }
}
