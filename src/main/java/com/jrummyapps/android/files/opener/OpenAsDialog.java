/*
 * Shows a dialog of broad file types so the user can pick a MIME type to open a file as. A static
 * list of Items pairs each type with a label and an empty placeholder file in the cache directory,
 * and that file's thumbnail gives the row its icon. Choosing a row hands the file and MIME type to
 * the host activity if it implements OnAsListener. Otherwise it opens a FileIntentPickerDialog for
 * that type, and in both cases the dialog then dismisses.
 */
package com.jrummyapps.android.files.opener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.filepicker.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.thumbnails.FileThumbnail;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.view.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpenAsDialog extends DialogFragment {

  private static final List<Item> ITEMS = new ArrayList<>();

  static {
    // Runs once, at class load, and needs App.getContext() to be ready by then. Here the
    // placeholder files are used only to draw each row's icon by extension.
    File cache = App.getContext().getCacheDir();
    LocalFile img = new LocalFile(cache, "temp.jpg");
    LocalFile mus = new LocalFile(cache, "temp.mp3");
    LocalFile vid = new LocalFile(cache, "temp.mp4");
    LocalFile odf = new LocalFile(cache, "temp.odf");
    LocalFile arc = new LocalFile(cache, "temp.zip");
    LocalFile any = new LocalFile(cache, "temp.unknown");
    ITEMS.add(new Item("image/*", R.string.image, img));
    ITEMS.add(new Item("audio/*", R.string.music, mus));
    ITEMS.add(new Item("video/*", R.string.video, vid));
    ITEMS.add(new Item("text/*", R.string.text, odf));
    ITEMS.add(new Item("application/zip", R.string.archive, arc));
    ITEMS.add(new Item("*/*", R.string.any, any));
    for (Item item : ITEMS) {
      // Creation failures are ignored, and a file that already exists is left as is.
      try {
        item.file.createNewFile();
      } catch (IOException ignored) {
        // intentionally empty
      }
    }
  }

  /**
   * The file travels as a Parcelable under "file", the key that onCreateDialog reads back.
   */
  public static OpenAsDialog newInstance(LocalFile file) {
    OpenAsDialog dialog = new OpenAsDialog();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final LocalFile file = getArguments().getParcelable("file");

    ListView listView = new ListView(getActivity());
    listView.setPadding(0, ResUtils.dpToPx(16f), 0, 0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = (Item) parent.getAdapter().getItem(position);
        // A host activity that implements OnAsListener decides how to open the file; otherwise the
        // intent picker is shown with the chosen MIME type.
        if (getActivity() instanceof OnAsListener) {
          ((OnAsListener) getActivity()).openAs(file, item.mimeType);
        } else {
          FileIntentPickerDialog.newBuilder(file).setMimeType(item.mimeType).show(getActivity());
        }
        dismiss();
      }
    });
    listView.setAdapter(new Adapter());

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.open_as_type)
        .setView(listView)
        .setNeutralButton(android.R.string.cancel, null)
        .create();
  }

  public interface OnAsListener {

    void openAs(File file, String mimeType);
  }

  public static class Item {

    public final String mimeType;
    public final int stringRes;
    public final LocalFile file;

    public Item(String mimeType, int stringRes, LocalFile file) {
      this.mimeType = mimeType;
      this.stringRes = stringRes;
      this.file = file;
    }
  }

  /**
   * Reads straight from the static ITEMS list, so every dialog instance shows the same rows.
   */
  private final class Adapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewFinder viewFinder;

      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dp_list_item_iconic, parent, false);
        viewFinder = new ViewHolder(convertView);
      } else {
        viewFinder = (ViewHolder) convertView.getTag();
      }

      Item item = getItem(position);
      viewFinder.setText(R.id.title, item.stringRes);
      viewFinder.setDrawable(R.id.image, FileThumbnail.getInstance().getCreator().getDrawable(item.file));

      return convertView;
    }

    @Override
    public Item getItem(int position) {
      return ITEMS.get(position);
    }

    @Override
    public int getCount() {
      return ITEMS.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }
}
