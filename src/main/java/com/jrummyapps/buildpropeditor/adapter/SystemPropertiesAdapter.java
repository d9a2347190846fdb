/*
 * Shows system property key/value pairs in item_system_property rows, keeping a ViewHolder in each
 * row's tag so rows can be recycled. setProperties copies the supplied list and returns the
 * adapter for chaining. getProperties exposes the internal list itself, so changes made through it
 * show up directly in getCount and getItem.
 */
package com.jrummyapps.buildpropeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.util.ArrayList;

public class SystemPropertiesAdapter extends BaseAdapter {

  private final ArrayList<SystemProperty> properties = new ArrayList<>();

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final SystemProperty property = getItem(position);
    // Typed as ViewFinder so binding goes through its setText helper, while the tag is still cast
    // to ViewHolder.
    final ViewFinder finder;
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.item_system_property, parent, false);
      finder = new ViewHolder(convertView);
    } else {
      finder = (ViewHolder) convertView.getTag();
    }
    finder.setText(R.id.system_property_key, property.getKey());
    finder.setText(R.id.system_property_value, property.getValue());
    return convertView;
  }

  /**
   * Clears first, so passing the list returned by getProperties would empty it before it is
   * copied. It does not notify the widget.
   */
  public SystemPropertiesAdapter setProperties(ArrayList<SystemProperty> properties) {
    this.properties.clear();
    this.properties.addAll(properties);
    return this;
  }

  @Override
  public SystemProperty getItem(int position) {
    return properties.get(position);
  }

  @Override
  public int getCount() {
    return properties.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they change whenever entries are inserted or removed.
    return position;
  }

  public ArrayList<SystemProperty> getProperties() {
    return properties;
  }
}
