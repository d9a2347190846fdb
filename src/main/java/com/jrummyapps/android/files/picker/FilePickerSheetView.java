/*
 * Shows the contents of one directory at a time and lets the user select a single file that is not
 * a directory. list saves the scroll position of the folder being left and loads the new folder on
 * a background thread. That thread lists the files, sorts them and adds a ".." entry at the top,
 * then posts to App.getHandler() to set the title and adapter and restore the folder's remembered
 * position. Tapping a directory or ".." calls list again. The first tap on a file highlights it
 * and enables Select. A second tap on the same file, or Select, hands it to the
 * FilePickerCallback, and Cancel calls onCancel.
 */
package com.jrummyapps.android.files.picker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.filepicker.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.comparator.FileProxyComparator;
import com.jrummyapps.android.files.thumbnails.FileThumbnail;
import com.jrummyapps.android.files.thumbnails.ThumbnailCreator;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ViewConstructor")
public class FilePickerSheetView extends FrameLayout {

  final JazzyListView listView;
  final TextView titleView;
  final Adapter adapter;
  final FilePickerCallback callback;
  /**
   * Keyed by directory path; each value holds the first visible position and the top offset of the
   * first row, saved when leaving that folder.
   */
  final HashMap<String, Integer[]> scrollPositions = new HashMap<>();
  /**
   * Read by the background thread and the posted runnables when they run, so they see whichever
   * directory was set most recently.
   */
  LocalFile currentDirectory;
  /**
   * The file highlighted by the first tap; null when nothing is selected and after entering a
   * directory.
   */
  LocalFile selectedFile;

  public FilePickerSheetView(Context context,
                             @NonNull FilePickerCallback callback,
                             @NonNull LocalFile directory) {

    super(context);
    this.callback = callback;
    inflate(context, R.layout.dp_sheet, this);

    listView = findViewById(android.R.id.list);
    titleView = findViewById(R.id.title);
    ImageButton addFolder = findViewById(R.id.add_folder);
    Button cancelButton = findViewById(R.id.button_cancel);
    final Button selectButton = findViewById(R.id.button_select);

    adapter = new Adapter(getContext());

    // Folder creation is hidden, and Select stays disabled until a file is highlighted.
    addFolder.setVisibility(INVISIBLE);
    selectButton.setEnabled(false);

    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        FilePickerSheetView.this.callback.onCancel();
      }
    });

    selectButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        FilePickerSheetView.this.callback.onFilePicked(selectedFile);
      }
    });

    // Loading starts at once, though the adapter is only attached to the list in
    // onAttachedToWindow.
    list(directory);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalFile file = adapter.getItem(position);
        // The ".." entry is built as a child of the current directory, so going up takes the
        // parent of its parent. For example, /sdcard/Download/.. leads to /sdcard, and root is
        // used when there is no grandparent.
        if (file.getName().equals("..")) {
          file = file.getParentFile().getParentFile();
          if (file == null) {
            file = new LocalFile("/");
          }
        }
        // Entering a directory clears the selection, since row positions change with the new
        // listing.
        if (file.isDirectory()) {
          adapter.setSelectedPosition(-1);
          selectButton.setEnabled(false);
          selectedFile = null;
          list(file);
        } else {
          // A second tap on the file that is already selected picks it at once, the same as
          // pressing Select.
          if (selectedFile != null && selectedFile.equals(file)) {
            FilePickerSheetView.this.callback.onFilePicked(selectedFile);
            return;
          }
          selectedFile = file;
          adapter.setSelectedPosition(position);
          // Redraws so the highlight moves to the tapped row.
          adapter.notifyDataSetChanged();
          selectButton.setEnabled(true);
        }
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    listView.setAdapter(adapter);
  }

  private void list(final LocalFile directory) {

    // Nothing is saved for the first listing. Otherwise the list is hidden until the new folder's
    // position has been restored.
    if (currentDirectory != null) {
      // The top offset is taken only when more than one row is showing; otherwise it is 0.
      Integer[] position = new Integer[]{
          listView.getFirstVisiblePosition(), listView.getChildCount() > 1 ? listView.getChildAt(0).getTop() : 0
      };
      // remember the scroll position in current folder
      scrollPositions.put(currentDirectory.path, position);
      listView.setVisibility(INVISIBLE);
    }

    currentDirectory = directory;

    new Thread(new Runnable() {
      @Override
      public void run() {

        // Copies the field when the thread runs; a later call to list may already have replaced
        // it.
        final LocalFile directory = new LocalFile(FilePickerSheetView.this.currentDirectory);
        final List<LocalFile> files = new ArrayList<>();

        // Folders on primary storage ask Permiso for the external storage write permission before
        // listing.
        if (Storage.isPrimaryStorage(directory)
            || Storage.isOnPrimaryStorage(directory)) {
          Permiso.getInstance().request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // list the files
        LocalFile[] localFiles = directory.listFiles();
        // A null result leaves the list empty apart from the ".." entry.
        if (localFiles != null) {
          Collections.addAll(files, localFiles);
        }

        // sort the files
        FileProxyComparator.sort(files, 0, true);

        // add an item to navigate up
        if (directory.getParent() != null) {
          // Added after sorting so ".." stays first; it is skipped when the directory has no
          // parent, as at the root.
          files.add(0, new LocalFile(directory, ".."));
        }

        // update the UI
        App.getHandler().post(new Runnable() {
          @Override
          public void run() {
            titleView.setText(getTitleText());
            adapter.setFiles(files);
            // The remembered position is applied and the list is made visible in a separate post
            // on the list view, after the new files are set.
            listView.post(new Runnable() {
              @Override
              public void run() {
                // get the remembered scroll position for this folder
                Integer[] position = scrollPositions.get(currentDirectory.path);
                // Only the first visible position is restored; folders not visited before start at
                // the top.
                if (position != null) {
                  listView.setSelection(position[0]);
                } else {
                  listView.setSelection(0);
                }
                listView.setVisibility(VISIBLE);
              }
            });
          }

          // Storage roots show only their label. A folder inside a storage has the root's path
          // replaced by the label, found by walking up its parents. For example, if root
          // /storage/emulated/0 has the label Internal, then /storage/emulated/0/Music becomes
          // Internal/Music. Any other path, or one whose root is never found, is shown in full.
          private String getTitleText() {
            String path = currentDirectory.getAbsolutePath();
            if (Storage.isPrimaryStorage(currentDirectory)
                || Storage.isRemovableStorage(currentDirectory)
                || Storage.isUsbDrive(currentDirectory)) {
              path = Storage.getStorageLabel(currentDirectory);
            } else if (Storage.isOnPrimaryStorage(currentDirectory)) {
              File parent = currentDirectory.getParentFile();
              while (parent != null) {
                if (Storage.isPrimaryStorage(parent)) {
                  String storageTitle = Storage.getStorageLabel(parent);
                  return path.replace(parent.getAbsolutePath(), storageTitle);
                }
                parent = parent.getParentFile();
              }
            } else if (Storage.isOnRemovableStorage(currentDirectory)) {
              File parent = currentDirectory.getParentFile();
              while (parent != null) {
                if (Storage.isRemovableStorage(parent)) {
                  String storageTitle = Storage.getStorageLabel(parent);
                  return path.replace(parent.getAbsolutePath(), storageTitle);
                }
                parent = parent.getParentFile();
              }
            } else if (Storage.isOnUsbDrive(currentDirectory)) {
              File parent = currentDirectory.getParentFile();
              while (parent != null) {
                if (Storage.isUsbDrive(parent)) {
                  String storageTitle = Storage.getStorageLabel(parent);
                  return path.replace(parent.getAbsolutePath(), storageTitle);
                }
                parent = parent.getParentFile();
              }
            }
            return path;
          }
        });
      }
    }).start();
  }

  public interface FilePickerCallback {

    void onCancel();

    void onFilePicked(LocalFile file);

  }

  /**
   * Keeps its own copy of the file list and the index of one highlighted row, where -1 means none.
   */
  private static final class Adapter extends BaseAdapter {

    private final ThumbnailCreator thumbnails;
    private final List<LocalFile> files;
    private final LayoutInflater inflater;

    private int selectedPosition = -1;

    Adapter(Context context) {
      thumbnails = FileThumbnail.getInstance().getCreator();
      files = new ArrayList<>();
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      ViewFinder holder;

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dp_list_item_iconic, parent, false);
        holder = new ViewHolder(convertView);
      } else {
        // Recycled rows take their holder from the view's tag.
        holder = (ViewHolder) convertView.getTag();
      }

      // The background is reset on every bind, because a recycled row may still carry the
      // highlight from another position.
      if (position == selectedPosition) {
        Radiant radiant = Radiant.getInstance(parent.getContext());
        int accentColor = radiant.accentColor();
        // The highlight is the theme accent color at 85% alpha.
        convertView.setBackgroundColor(Colors.adjustAlpha(accentColor, 0.85f));
      } else {
        convertView.setBackgroundColor(Color.TRANSPARENT);
      }

      LocalFile file = files.get(position);

      holder.setText(R.id.title, file.getName());
      holder.imageView(R.id.image)
          .setImageDrawable(thumbnails.getDrawable(file));

      return convertView;
    }

    @Override
    public LocalFile getItem(int position) {
      return files.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids do not stay the same across listings.
      return position;
    }

    @Override
    public int getCount() {
      return files.size();
    }

    public void setFiles(List<LocalFile> files) {
      // Copies into the adapter's own list rather than keeping the caller's list.
      this.files.clear();
      this.files.addAll(files);
      notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself; callers follow it with notifyDataSetChanged or setFiles.
     */
    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }
  }
}
