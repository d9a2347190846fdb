/*
 * Shows a list of HashMap rows, each with a checkbox state and text stored under KEY_CHECKED and
 * KEY_TEXT. The list passed to setListItems is kept by reference and read directly by getCount,
 * getItem and getView. getView reuses recycled row views through a ViewHolder stored as the view's
 * tag, and setItem shows or hides each part according to the row's values.
 */
package com.valdaza.dialogs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdaza.dialogs.R;

import java.util.HashMap;
import java.util.List;

public class MultiChoiceListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Raw list of HashMap<String, Object> rows, shared with the caller and returned as is by
	 * getListItems.
	 */
	private List mItems;
	
	public static final String
			KEY_CHECKED = "checked", KEY_TEXT = "text";
	
	public MultiChoiceListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public HashMap getItem(int position) {
		return (HashMap) mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
	
	public List getListItems() {
		return mItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the checkbox layout and caches its views in the tag. A recycled row
		// reuses that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_list_item_with_checkbox, null);
			viewHolder = new ViewHolder();
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A position at or past the list size logs and returns null instead of a row.
		if (position >= mItems.size()) {
			Log.wtf("IconicListAdapter", "position out of range in adapter");
			convertView = null;
		} else
			viewHolder.setItem((HashMap<String, Object>) mItems.get(position));
		
		return convertView;
	}
	
	public void setListItems(List items) {
		mItems = items;
	}
	
	public class ViewHolder {
		
		CheckBox mCheckBox;
		TextView mText;
		
		/* HashMap<String, Object> - checked = boolean, text = String */
		final void setItem(HashMap<String, Object> item) {
			Object checked = item.get(MultiChoiceListAdapter.KEY_CHECKED);
			Object text = item.get(MultiChoiceListAdapter.KEY_TEXT);
			
			// Only a Boolean value shows the checkbox, set to that value. A missing value hides it
			// rather than unchecking it. Nothing here writes checkbox taps back into the row map.
			if (checked != null && checked instanceof Boolean) {
				mCheckBox.setChecked((Boolean) checked);
				mCheckBox.setVisibility(View.VISIBLE);
			} else
				mCheckBox.setVisibility(View.GONE);
			// A non-String text hides the label. Visibility is set on both paths because rows are
			// recycled.
			if (text != null && text instanceof String) {
				mText.setText((String) text);
				mText.setVisibility(View.VISIBLE);
			} else
				mText.setVisibility(View.GONE);
		}
	}
}
