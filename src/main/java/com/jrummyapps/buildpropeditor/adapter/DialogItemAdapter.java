/*
 * Adds a leading, theme-tinted icon to ArrayAdapter's default text rows, one per DialogItem: the
 * superclass builds and fills each row, then getView tints the item's drawable and places it to
 * the left of the text.
 */
package com.jrummyapps.buildpropeditor.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.buildpropeditor.models.DialogItem;

import java.util.List;

public class DialogItemAdapter extends ArrayAdapter<DialogItem> {

  public DialogItemAdapter(Context context, int resource, int textViewId, DialogItem[] objects) {
    super(context, resource, textViewId, objects);
  }

  public DialogItemAdapter(Context context, int resource, int textViewId, List<DialogItem> objects) {
    super(context, resource, textViewId, objects);
  }

  @Override
  public @NonNull View getView(final int position, View convertView, @NonNull ViewGroup parent) {
    // The item is read before the superclass builds the row, and its drawableId must name an
    // existing drawable, since getDrawable's result is dereferenced without a check.
    final DialogItem dialogItem = getItem(position);
    View view = super.getView(position, convertView, parent);
    TextView textView = view.findViewById(android.R.id.text1);
    // mutate gives this drawable its own state, so the color filter does not tint other uses of
    // the same resource.
    Drawable drawable = ContextCompat.getDrawable(parent.getContext(), dialogItem.drawableId).mutate();
    drawable.setColorFilter(Radiant.getInstance(parent.getContext()).subMenuItemColor(), PorterDuff.Mode.SRC_IN);
    // The row layout must contain android.R.id.text1, otherwise textView is null here.
    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    textView.setCompoundDrawablePadding(ResUtils.dpToPx(16f));
    return view;
  }
}
