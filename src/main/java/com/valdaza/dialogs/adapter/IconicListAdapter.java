/*
 * Shows a list of HashMap rows, each with an optional icon, title and summary stored under the
 * KEY_ constants. The list given to setListItems is kept by reference and read directly by
 * getCount, getItem and getView. getView inflates a row only when no recycled view is offered, and
 * caches the row's views in a ViewHolder stored as the view's tag. setItem then fills or hides
 * each part according to the row's values.
 */
package com.valdaza.dialogs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.dialogs.R;

import java.util.HashMap;
import java.util.List;

public class IconicListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Raw list of HashMap<String, Object> rows. The caller's list object is used as is, and
	 * getListItems returns the same object.
	 */
	private List mItems;
	
	public static final String
	KEY_ICON = "icon", KEY_TITLE = "title", KEY_SUMMARY = "summary";
	
	public IconicListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return mItems.size();
	}
	
	public HashMap getItem(int position) {
		return (HashMap) mItems.get(position);
	}
	
	/**
	 * The position doubles as the id, so ids are not stable when rows move.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public List getListItems() {
		return mItems;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout and stores its views in a ViewHolder tag. A recycled row
		// takes its holder back from the tag and skips the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_iconic_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.list_item_title);
			viewHolder.mSummary = (TextView) convertView.findViewById(R.id.list_item_summary);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A position at or past the list size logs and returns null instead of a row.
		if (position >= mItems.size()) {
			Log.wtf("IconicListAdapter", "position out of range in adapter");
			convertView = null;
		} else
			viewHolder.setItem((HashMap<String, Object>)mItems.get(position));
		
		return convertView;
	}
	
	public void setListItems(List items) {
		mItems = items;
	}
	
	public class ViewHolder {
		
		ImageView mIcon;
		TextView mTitle, mSummary;
		
		/* HashMap<String, Object> - icon = Drawable or drawable resource id, title = String, summary = String */
		final void setItem(HashMap<String, Object> item) {
			Object icon = item.get(IconicListAdapter.KEY_ICON);
			Object title = item.get(IconicListAdapter.KEY_TITLE);
			Object summary = item.get(IconicListAdapter.KEY_SUMMARY);
			
			// The icon may be a Drawable or an Integer resource id. Any other type or a missing
			// entry hides it. Every branch sets visibility, so a recycled row never keeps the
			// previous row's icon.
			if (icon != null && icon instanceof Drawable) {
				mIcon.setImageDrawable((Drawable) icon);
				mIcon.setVisibility(View.VISIBLE);
			} else if (icon != null && icon instanceof Integer) {
				mIcon.setImageResource((Integer) icon);
				mIcon.setVisibility(View.VISIBLE);
			} else {
				mIcon.setVisibility(View.GONE);
			}
			// Only a String title is shown; another CharSequence such as a Spannable is hidden.
			if (title != null && title instanceof String) {
				mTitle.setText((String) title);
				mTitle.setVisibility(View.VISIBLE);
			} else
				mTitle.setVisibility(View.GONE);
			if (summary != null && summary instanceof String) {
				mSummary.setText((String) summary);
				mSummary.setVisibility(View.VISIBLE);
			} else
				mSummary.setVisibility(View.GONE);
		}
	}
}
