/*
 * Shows a list of HashMap rows, each with a radio button state and text stored under KEY_CHECKED
 * and KEY_TEXT. The list passed to setListItems is kept by reference and read directly by
 * getCount, getItem and getView. getView reuses recycled row views through a ViewHolder stored as
 * the view's tag, and setItem shows or hides each part according to the row's values.
 */
package com.valdaza.dialogs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valdaza.dialogs.R;

import java.util.HashMap;
import java.util.List;

public class SingleChoiceListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Raw list of HashMap<String, Object> rows, shared with the caller and returned as is by
	 * getListItems.
	 */
	private List mItems;
	
	public static final String
			KEY_CHECKED = "checked", KEY_TEXT = "text";
	
	public SingleChoiceListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return mItems.size();
	}
	
	public HashMap getItem(int position) {
		return (HashMap) mItems.get(position);
	}
	
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
	
	public List getListItems() {
		return mItems;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the radio button layout and caches its views in the tag. A recycled
		// row reuses that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_list_item_with_radio_btn, null);
			viewHolder = new ViewHolder();
			viewHolder.mRadioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A position at or past the list size logs and returns null instead of a row.
		if (position >= mItems.size()) {
			Log.wtf("IconicListAdapter", "position out of range in adapter");
			convertView = null;
		} else {
			viewHolder.setItem((HashMap<String, Object>) mItems.get(position));
		}
		
		return convertView;
	}
	
	public void setListItems(List items) {
		mItems = items;
	}
	
	public class ViewHolder {
		
		RadioButton mRadioButton;
		TextView mText;
		
		/* HashMap<String, Object> - checked = boolean, text = String */
		final void setItem(HashMap<String, Object> item) {
			Object checked = item.get(SingleChoiceListAdapter.KEY_CHECKED);
			Object text = item.get(SingleChoiceListAdapter.KEY_TEXT);
				
			// Each row shows only its own flag. Nothing here clears other rows, so keeping a
			// single true value across the list is up to whoever fills the maps. A missing or
			// non-Boolean value hides the radio button.
			if (checked != null && checked instanceof Boolean) {
				mRadioButton.setChecked((Boolean) checked);
				mRadioButton.setVisibility(View.VISIBLE);
			} else
				mRadioButton.setVisibility(View.GONE);
			// A non-String text hides the label. Visibility is set on both paths so recycled rows
			// show no stale text.
			if (text != null && text instanceof String) {
				mText.setText((String) text);
				mText.setVisibility(View.VISIBLE);
			} else
				mText.setVisibility(View.GONE);
		}
	}
}
