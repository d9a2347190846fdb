/*
 * Shows a list of Uid entries in a dialog and reports the one the user taps. The static show
 * method packs the list and an ownership int into the fragment arguments. onCreateDialog reads
 * them back into the uids field and builds a ListView backed by the inner adapter. A tap posts a
 * SelectUidEvent, which carries the ownership value and the chosen entry, on the default EventBus,
 * and then closes the dialog.
 */
package com.jrummyapps.android.fileproperties.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.view.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UidPickerDialog extends DialogFragment {

  private ArrayList<Uid> uids;

  /**
   * The ownership value is not interpreted here; it only comes back unchanged in the
   * SelectUidEvent. The fragment tag "UidPickerDialog" names the dialog in the activity's fragment
   * manager.
   */
  public static void show(Activity activity, ArrayList<Uid> uids, int ownership) {
    DialogFragment dialogFragment = new UidPickerDialog();

    Bundle arguments = new Bundle();
    arguments.putParcelableArrayList("uids", uids);
    arguments.putInt("ownership", ownership);
    dialogFragment.setArguments(arguments);

    dialogFragment.show(activity.getFragmentManager(), "UidPickerDialog");
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    // This must be set before the Adapter is used, because getItem and getCount read this field.
    // Reading it from the arguments means a dialog recreated by the system gets its list again.
    uids = arguments.getParcelableArrayList("uids");

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View root = inflater.inflate(R.layout.fileproperties__dialog_uid_picker, null, false);

    ListView listView = root.findViewById(android.R.id.list);
    listView.setAdapter(new Adapter());

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uid uid = (Uid) parent.getAdapter().getItem(position);
        // The ownership value is read from the arguments when the row is tapped, not captured when
        // the dialog is built.
        int ownership = getArguments().getInt("ownership");
        // The event is posted before dismiss, and every subscriber registered on the default bus
        // receives it.
        EventBus.getDefault().post(new SelectUidEvent(ownership, uid));
        dismiss();
      }
    });

    // The cancel button has no listener, so it only closes the dialog and posts no event.
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.owner_and_group)
        .setView(root)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  /**
   * As an inner class it uses the fragment's activity and uids field, so it must only be created
   * while the fragment is attached and uids is set.
   */
  private final class Adapter extends BaseAdapter {

    private final Drawable placeholder;

    public Adapter() {
      placeholder = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_24dp);
      // mutate gives this drawable its own state, so the color filter does not tint other
      // drawables loaded from the same resource. One tinted placeholder is shared by all rows.
      placeholder.mutate();
      placeholder.setColorFilter(Radiant.getInstance(getActivity()).secodonaryTextColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewFinder finder;
      if (convertView == null) {
        convertView = getActivity().getLayoutInflater().inflate(R.layout.fileproperties__dialog_uid_picker_item, parent, false);
        finder = new ViewHolder(convertView);
      } else {
        // The cast assumes the recycled view's tag holds a ViewHolder.
        finder = (ViewHolder) convertView.getTag();
      }

      Uid uid = getItem(position);

      // A row with no uri shows the tinted placeholder, and a load the recycled row started for
      // another entry is cancelled. Otherwise the placeholder shows until Picasso finishes loading.
      if (uid.uri != null) {
        Picasso.get().load(uid.uri)
            .placeholder(placeholder)
            .into(finder.imageView(R.id.image));
      } else {
        Picasso.get().cancelRequest(finder.imageView(R.id.image));
        finder.setDrawable(R.id.image, placeholder);
      }

      finder.setText(R.id.title, uid.name);
      // The value is shown as its String.valueOf text.
      finder.setText(R.id.subtitle, String.valueOf(uid.value));

      return convertView;
    }

    @Override public Uid getItem(int position) {
      return uids.get(position);
    }

    @Override public int getCount() {
      return uids.size();
    }

    @Override public long getItemId(int position) {
      // The position doubles as the row id, so ids are not stable if the list changes.
      return position;
    }
  }

  /**
   * The constructor is private, so only this dialog creates these events. Subscribers read
   * ownership to learn what the pick was for.
   */
  public static final class SelectUidEvent {

    public final int ownership;
    public final Uid uid;

    private SelectUidEvent(int ownership, Uid uid) {
      this.ownership = ownership;
      this.uid = uid;
    }

  }

}
