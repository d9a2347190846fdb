/*
 * Shows the available theme palettes in a grid, scrolls to the selected one, and applies whichever
 * palette is tapped. onCreate builds the list from ThemeEntry.getAll(), adding a custom entry at
 * the front when none is selected. onItemClick applies the tapped entry, posts a ThemeChangedEvent
 * and recreates the activity, so the theme from getThemeResId is read again.
 */
package com.jrummyapps.android.preferences.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.b.a.a.r;
import com.jrummyapps.android.theme.ThemeChangedEvent;
import com.jrummyapps.android.theme.ThemeEntry;
import com.jrummyapps.android.theme.ThemeHelper;
import com.jrummyapps.android.app.AppInfo;
import com.jrummyapps.android.events.Events;
import com.jrummyapps.android.preferences.adapters.ColorPaletteAdapter;
import com.jrummyapps.android.resources.AppResources;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;

import java.util.ArrayList;

public class ColorPaletteChooserActivity extends com.jrummyapps.android.base.BaseActivity implements AdapterView.OnItemClickListener {

  /**
   * Fetched once per activity instance; onCreate may insert an entry at index 0, so grid positions
   * refer to this possibly extended list.
   */
  private final ArrayList<ThemeEntry> colorPalettes = ThemeEntry.getAll();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AppResources.LayoutResources.activity_color_palette_chooser);

    // Index of the first selected palette, or -1 while none is found; e.g. if the third entry is
    // selected, custom becomes 2 and the grid scrolls there.
    int custom = -1;
    for (int i = 0, size = colorPalettes.size(); i < size; i++) {
      ThemeEntry theme = colorPalettes.get(i);
      if (theme.isSelected()) {
        custom = i;
        break;
      }
    }

    // No palette is selected, so put the custom one first and select it
    if (custom == -1) {
      colorPalettes.add(0, ThemeEntry.createCustom());
      custom = 0;
    }

    f().c(true);

    JazzyGridView gridView = (JazzyGridView) findViewById(android.R.id.list);
    gridView.setTransitionEffect(14);
    gridView.setAdapter(new ColorPaletteAdapter(this, colorPalettes));
    gridView.setSelection(custom);
    gridView.setOnItemClickListener(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up/home action simply closes this screen.
      case android.R.id.home: {
        finish();
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ColorPaletteAdapter adapter = (ColorPaletteAdapter) parent.getAdapter();
    ThemeEntry item = (ThemeEntry) adapter.getItem(position);

    com.b.a.a.a_2.c().a(new r("Theme change")
        .a("theme", item.name)
        .a("device", Build.DEVICE)
        .a("model", Build.MODEL)
        .a("app_version", AppInfo.getPackageInfo().versionName)
        .a("android_version", Build.VERSION.RELEASE));

    // The entry is applied before the adapter refresh and before recreate(), which rebuilds the
    // activity so getThemeResId picks up the new theme.
    item.apply();
    adapter.notifyDataSetChanged();

    // Lets other listeners react to the theme change, since only this activity is recreated here.
    Events.post(new ThemeChangedEvent(item));

    recreate();
  }

  @Override
  public int getThemeResId() {
    return ThemeHelper.getThemeResId();
  }
}
