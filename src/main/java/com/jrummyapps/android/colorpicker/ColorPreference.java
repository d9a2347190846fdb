package com.jrummyapps.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.ColorInt;

import com.jrummyapps.android.common.R;

/**
 * A preference that holds a colour. A click opens a dialog of preset colours; the picked colour is
 * offered to the change listener and, when accepted, saved.
 */
public class ColorPreference extends Preference {

  private static final int[] MATERIAL_COLORS = {
      0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
      0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
      0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E,
      0xFF607D8B, 0xFF000000, 0xFF212121, 0xFF303030, 0xFFFAFAFA, 0xFFFFFFFF
  };

  @ColorInt private int color = Color.BLACK;
  private int[] presets = MATERIAL_COLORS;

  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.preference_color_swatch);
  }

  public int[] getPresets() {
    return presets;
  }

  public void setPresets(int[] presets) {
    this.presets = presets;
  }

  /**
   * Stores the colour and shows it in the preference's swatch.
   */
  public void saveValue(@ColorInt int color) {
    this.color = color;
    persistInt(color);
    notifyChanged();
  }

  @Override protected void onBindView(View view) {
    super.onBindView(view);
    view.findViewById(R.id.color_swatch).setBackgroundColor(color);
  }

  @Override protected void onClick() {
    GridView gridView = new GridView(getContext());
    int size = Math.round(48 * getContext().getResources().getDisplayMetrics().density);
    gridView.setColumnWidth(size);
    gridView.setNumColumns(GridView.AUTO_FIT);
    gridView.setAdapter(new SwatchAdapter(size));
    final AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(getTitle())
        .setView(gridView)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int picked = presets[position];
        if (callChangeListener(picked)) {
          saveValue(picked);
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  @Override protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getInteger(index, Color.BLACK);
  }

  @Override protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    color = restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue;
  }

  /**
   * One square per preset colour.
   */
  private final class SwatchAdapter extends BaseAdapter {

    private final int size;

    SwatchAdapter(int size) {
      this.size = size;
    }

    @Override public int getCount() {
      return presets.length;
    }

    @Override public Integer getItem(int position) {
      return presets[position];
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      View swatch = convertView != null ? convertView : new View(parent.getContext());
      swatch.setLayoutParams(new GridView.LayoutParams(size, size));
      swatch.setBackgroundColor(presets[position]);
      return swatch;
    }
  }
}
