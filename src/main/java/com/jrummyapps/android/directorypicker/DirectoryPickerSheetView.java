/*
 * Lists the subdirectories of one directory at a time and lets the user move down into them, go up
 * through a ".." entry, pick the shown directory, cancel, or ask for a new folder. Each of those
 * actions goes to the callback. Every directory change goes through loadDirectory, which runs a
 * FileLoadTask. That task saves the scroll position of the directory being left and lists
 * directories off the main thread. It then updates the title, the adapter and the scroll position
 * on the main thread. currentDirectory and scrollPositions are the state shared by these steps. A
 * folder-creation event, received once this view is subscribed to the bus, makes the folder and
 * then opens it.
 */
package com.jrummyapps.android.directorypicker;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileOperation;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.comparator.FileProxyComparator;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class DirectoryPickerSheetView extends FrameLayout {

  /**
   * Keyed by directory path. Each value holds the first visible row and the top offset of the
   * first child, but only the row is used when the position is restored.
   */
  final HashMap<String, Integer[]> scrollPositions = new HashMap<>();
  final DirectoryPickerCallback callback;
  final JazzyListView listView;
  final TextView titleView;
  final Radiant radiant;
  final Adapter adapter;

  /**
   * Null until the first load's background step sets it. That step sets it before the list is
   * shown, so the select button and the title see the new directory.
   */
  LocalFile currentDirectory;

  public DirectoryPickerSheetView(Context context, @NonNull DirectoryPickerCallback callback, @NonNull LocalFile dir) {
    super(context);
    this.callback = callback;
    inflate(context, R.layout.dp_sheet, this);

    listView = findViewById(android.R.id.list);
    titleView = findViewById(R.id.title);
    ImageButton addFolder = findViewById(R.id.add_folder);
    Button cancelButton = findViewById(R.id.button_cancel);
    Button selectButton = findViewById(R.id.button_select);
    radiant = Radiant.getInstance(context);
    adapter = new Adapter(radiant);

    addFolder.setColorFilter(radiant.subMenuItemColor());
    addFolder.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        callback.onShowNewFolderDialog(currentDirectory);
      }
    });

    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        callback.onCancel();
      }
    });

    selectButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (currentDirectory != null) {
          callback.onDirectorySelected(currentDirectory);
        }
      }
    });

    loadDirectory(dir);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalFile directory = adapter.getItem(position);
        // The ".." item is a child named ".." of the listed directory, so two parent steps reach
        // that directory's parent. For example, while listing /a/b, the item /a/b/.. leads to /a/b
        // and then to /a. If the second step gives null, the root "/" is used.
        if (directory.getName().equals("..")) {
          directory = directory.getParentFile().getParentFile();
          if (directory == null) {
            directory = new LocalFile("/");
          }
        }
        loadDirectory(directory);
      }
    });

  }

  void loadDirectory(LocalFile directory) {
    new FileLoadTask() {
      @Override
      protected List<LocalFile> doInBackground(LocalFile... dir) {
        currentDirectory = dir[0];
        LocalFile listDirectory = new LocalFile(currentDirectory);

        // Listing shared storage first asks for write access to external storage.
        if (Storage.isPrimaryStorage(listDirectory) || Storage.isOnPrimaryStorage(listDirectory)) {
          Permiso.getInstance().request(permission.WRITE_EXTERNAL_STORAGE);
        }

        List<LocalFile> directories = new ArrayList<>();
        LocalFile[] files = listDirectory.listFiles();
        if (files != null) {
          for (LocalFile file : files) {
            if (file.isDirectory()) {
              directories.add(file);
            }
          }
        }
        FileProxyComparator.sort(directories, 0, true);

        // The ".." item is added after sorting so that it stays first. It is left out when the
        // listed directory has no parent, so the root shows no way up.
        if (listDirectory.getParent() != null) {
          directories.add(0, new LocalFile(listDirectory, ".."));
        }

        return directories;
      }

      @Override
      protected void onPostExecute(List<LocalFile> directories) {
        titleView.setText(getDisplayPath());
        adapter.setFiles(directories);
        listView.post(new Runnable() {
          @Override
          public void run() {
            // Posted so the selection applies after the list has taken the new data. A directory
            // not seen before starts at the top. The list becomes visible again only here, after
            // onPreExecute hid it.
            Integer[] position = scrollPositions.get(currentDirectory.path);
            if (position != null) {
              listView.setSelection(position[0]);
            } else {
              listView.setSelection(0);
            }
            listView.setVisibility(VISIBLE);
          }
        });
      }
    }.executeOnExecutor(FileLoadTask.THREAD_POOL_EXECUTOR, directory);
  }


  class FileLoadTask extends AsyncTask<LocalFile, Void, List<LocalFile>> {

    @Override
    protected void onPreExecute() {
      // Skipped on the first load, when there is no directory to leave. With one child or none,
      // the offset is recorded as 0.
      if (currentDirectory != null) {
        Integer[] position = new Integer[]{
            listView.getFirstVisiblePosition(),
            listView.getChildCount() > 1 ? listView.getChildAt(0).getTop() : 0
        };
        scrollPositions.put(currentDirectory.path, position);
        listView.setVisibility(INVISIBLE);
      }
    }

    @Override
    protected List<LocalFile> doInBackground(LocalFile... directory) {
      return null;
    }

    /**
     * A storage root is shown by its label alone. A path inside a root has the first matching
     * ancestor's absolute path replaced by that root's label. For example, root R with label L
     * turns R/Music into L/Music. Primary storage is tried first, then removable storage, then USB
     * drives. Any other path is shown unchanged.
     */
    String getDisplayPath() {
      String title = currentDirectory.getAbsolutePath();
      if (Storage.isPrimaryStorage(currentDirectory)) {
        return Storage.getStorageLabel(currentDirectory);
      } else if (Storage.isRemovableStorage(currentDirectory)) {
        return Storage.getStorageLabel(currentDirectory);
      } else if (Storage.isUsbDrive(currentDirectory)) {
        return Storage.getStorageLabel(currentDirectory);
      }
      if (Storage.isOnPrimaryStorage(currentDirectory)) {
        for (File parent = currentDirectory.getParentFile(); parent != null; parent = parent.getParentFile()) {
          if (Storage.isPrimaryStorage(parent)) {
            String parentLabel = Storage.getStorageLabel(parent);
            return title.replace(parent.getAbsolutePath(), parentLabel);
          }
        }
      }
      if (Storage.isOnRemovableStorage(currentDirectory)) {
        for (File parent = currentDirectory.getParentFile(); parent != null; parent = parent.getParentFile()) {
          if (Storage.isRemovableStorage(parent)) {
            String parentLabel = Storage.getStorageLabel(parent);
            return title.replace(parent.getAbsolutePath(), parentLabel);
          }
        }
      }
      if (Storage.isOnUsbDrive(currentDirectory)) {
        for (File parent = currentDirectory.getParentFile(); parent != null; parent = parent.getParentFile()) {
          if (Storage.isUsbDrive(parent)) {
            String parentLabel = Storage.getStorageLabel(parent);
            return title.replace(parent.getAbsolutePath(), parentLabel);
          }
        }
      }
      return title;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    listView.setAdapter(adapter);
  }

  public interface DirectoryPickerCallback {

    void onCancel();

    void onDirectorySelected(LocalFile directory);

    void onShowNewFolderDialog(LocalFile currentDirectory);

  }

  /**
   * Delivered on the main thread once this view is registered on the bus. The new folder is named
   * by the event and placed under the current directory.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final NewFolderDialog.CreateFolderFromDirectoryPickerEvent event) {
    final LocalFile folder = new LocalFile(currentDirectory, event.filename);
    new AsyncTask<LocalFile, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(LocalFile... folders) {
        return FileOperation.mkdir(folders[0]);
      }

      @Override
      protected void onPostExecute(Boolean success) {
        // Only a successful mkdir opens the new folder. On failure the view stays as it is.
        if (success) {
          loadDirectory(folder);
        }
      }
    }.executeOnExecutor(FileLoadTask.THREAD_POOL_EXECUTOR, folder);
  }

  private static final class Adapter extends BaseAdapter {

    private final Radiant radiant;
    private final List<LocalFile> files = new ArrayList<>();

    Adapter(Radiant radiant) {
      this.radiant = radiant;
    }

    @Override
    public LocalFile getItem(int position) {
      return files.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getCount() {
      return files.size();
    }

    /**
     * The folder icon and its tint are the same on every row, so they are set only when a row is
     * first inflated. A recycled row reuses the holder from its tag and changes only the title.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      ViewFinder holder;
      if (view == null) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dp_list_item_iconic, parent, false);
        holder = new ViewHolder(view);

        ImageView imageView = holder.imageView(R.id.image);
        imageView.setImageResource(R.drawable.ic_folder_white_24dp);
        imageView.setColorFilter(radiant.primaryColor());
      } else {
        holder = (ViewHolder) view.getTag();
      }

      File file = files.get(position);
      holder.setText(R.id.title, file.getName());

      return view;
    }

    /**
     * The list is copied into the adapter's own list, so later changes to the caller's list don't
     * reach the adapter.
     */
    private void setFiles(List<LocalFile> files) {
      this.files.clear();
      this.files.addAll(files);
      notifyDataSetChanged();
    }

  }

}
