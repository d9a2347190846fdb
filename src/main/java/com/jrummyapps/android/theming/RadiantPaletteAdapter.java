/*
 * Feeds the palette picker grid from a list it shares with its creator; shuffle reorders that very
 * list in place and redraws. Each cell is filled from the palette at its position and compared
 * with the theme held here, so the bold cell follows the theme only when the grid is redrawn.
 */
package com.jrummyapps.android.theming;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.template.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid cells of the preset palettes: each shows the palette's colours and name, the current
 * theme's palette in bold.
 */
public class RadiantPaletteAdapter extends BaseAdapter {

  private final Radiant radiant;
  private final ArrayList<RadiantPalette> palettes;

  public RadiantPaletteAdapter(Radiant radiant, ArrayList<RadiantPalette> palettes) {
    this.radiant = radiant;
    this.palettes = palettes;
  }

  /**
   * Puts the palettes in a random order.
   */
  public void shuffle() {
    // The list is the one passed to the constructor, so the caller's list is reordered too.
    Collections.shuffle(palettes);
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return palettes.size();
  }

  @Override public RadiantPalette getItem(int position) {
    return palettes.get(position);
  }

  @Override public long getItemId(int position) {
    // Ids are positions, so a palette's id changes after shuffle.
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      // A recycled view is reused, but every field below is set on each call, so a reused cell
      // keeps nothing from its last palette.
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_radiant_palette, parent, false);
    }
    RadiantPalette palette = getItem(position);
    view.findViewById(R.id.palette_primary).setBackgroundColor(palette.primary);
    view.findViewById(R.id.palette_accent).setBackgroundColor(palette.accent);
    TextView name = view.findViewById(R.id.palette_name);
    name.setText(palette.name);
    name.setBackgroundColor(palette.background);
    // The text colour flips with the background's darkness so the name stays readable: the first
    // value is used on dark backgrounds, the second on light ones.
    name.setTextColor(Radiant.isDarkColor(palette.background) ? 0xFFFFFFFF : 0xDE000000);
    name.setTypeface(null, palette.matches(radiant) ? Typeface.BOLD : Typeface.NORMAL);
    return view;
  }
}
