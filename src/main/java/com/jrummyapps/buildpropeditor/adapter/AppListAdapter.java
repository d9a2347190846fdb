/*
 * Backs a list of RootAppInfo entries for a list widget. setAppInfos copies the given entries into
 * the adapter's own list. getView inflates or recycles item_app rows and fills in the name, the
 * description and the icon, which Picasso loads with a gray placeholder. It also wires the
 * download text so that a tap hands that row's entry to the listener supplied at construction.
 */
package com.jrummyapps.buildpropeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.models.RootAppInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

  private final ArrayList<RootAppInfo> appInfos = new ArrayList<>();

  private OnClickListener clickListener;

  public interface OnClickListener {
    void onClick(RootAppInfo rootAppInfo);
  }

  public AppListAdapter(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // A new row gets a fresh ViewHolder, while a reused row reads its holder back from its tag, so
    // this relies on the tag of every recycled item_app row holding a ViewHolder.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.item_app, parent, false);
      holder = new ViewHolder(convertView);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final RootAppInfo appInfo = getItem(position);
    ImageView iconImageView = holder.find(R.id.app_icon);
    TextView titleTextView = holder.find(R.id.app_name);
    TextView descriptionTextView = holder.find(R.id.app_info);

    titleTextView.setText(appInfo.getAppName());
    descriptionTextView.setText(appInfo.getDescription());

    Picasso.get().load(appInfo.getIconUri())
        .placeholder(R.drawable.ic_image_gray_50dp)
        .into(iconImageView);

    TextView downloadTextView = holder.find(R.id.download_tv);
    // The listener is replaced on every bind, so a recycled row reports the entry it now shows
    // rather than the one from its previous position.
    downloadTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clickListener.onClick(appInfo);
      }
    });


    return convertView;
  }

  /**
   * Nothing here notifies the list widget, so the caller must call notifyDataSetChanged after
   * replacing the entries.
   */
  public void setAppInfos(@NonNull ArrayList<RootAppInfo> appInfos) {
    this.appInfos.clear();
    this.appInfos.addAll(appInfos);
  }

  @Override
  public RootAppInfo getItem(int position) {
    return appInfos.get(position);
  }

  @Override
  public int getCount() {
    return appInfos.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions, so they do not stay stable when setAppInfos replaces the list.
    return position;
  }
}
