/*
 * Offers four actions for one BuildPropBackup passed in the fragment arguments: restore, delete,
 * view file properties, or open in the text editor. onCreateDialog stores the backup in a field
 * that every action method reads, so those methods depend on it having run first. Restore and
 * delete run on a background thread and report only success, by posting an event on the default
 * EventBus; a failure posts nothing. The properties and open actions start other activities,
 * passing the backup's propFile as a LocalFile under the "com.jrummyapps.FILE" extra.
 */
package com.jrummyapps.buildpropeditor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.util.ThreadUtils;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.adapter.DialogItemAdapter;
import com.jrummyapps.buildpropeditor.events.OnBuildPropRestoredEvent;
import com.jrummyapps.buildpropeditor.events.OnDeleteBackupEvent;
import com.jrummyapps.buildpropeditor.models.BuildPropBackup;
import com.jrummyapps.buildpropeditor.models.DialogItem;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BuildPropBackupDialog extends DialogFragment {

  /**
   * Null until onCreateDialog reads it from the arguments.
   */
  BuildPropBackup backup;

  public static void show(@NonNull Activity activity, @NonNull BuildPropBackup backup) {
    DialogFragment dialogFragment = new BuildPropBackupDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("backup", backup);
    dialogFragment.setArguments(bundle);
    dialogFragment.show(activity.getFragmentManager(), "BuildPropBackupDialog");
  }

  void openInTextEditor() {
    Intent intent = new Intent(getActivity(), TextEditorActivity.class);
    // The cast makes the compiler pick the Parcelable overload of putExtra.
    intent.putExtra("com.jrummyapps.FILE", (Parcelable) new LocalFile(backup.propFile));
    startActivity(intent);
  }

  void showProperties() {
    Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
    intent.putExtra("com.jrummyapps.FILE", (Parcelable) new LocalFile(backup.propFile));
    startActivity(intent);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    backup = getArguments().getParcelable("backup");

    // The label text is only shown and logged; the click handler dispatches on each item's
    // drawable id.
    final DialogItem[] items = new DialogItem[]{
        new DialogItem(getString(R.string.restore), R.drawable.ic_refresh_white_24dp),
        new DialogItem(getString(R.string.delete), R.drawable.ic_delete_white_24dp),
        new DialogItem(getString(R.string.properties), R.drawable.ic_information_white_24dp),
        new DialogItem(getString(R.string.open), R.drawable.ic_open_in_browser_white_24dp)
    };
    ListAdapter itemsAdapter = new DialogItemAdapter(getActivity(),
        android.R.layout.simple_list_item_1, android.R.id.text1, items);

    return new AlertDialog.Builder(getActivity())
        .setTitle(backup.date)
        .setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is an index into this same array, since the adapter wraps it in order.
            DialogItem item = items[which];

            Analytics.newEvent("bpe_clicked_backup_option")
                .put("item", item.text)
                .log();

            // Matching on the icon rather than the position means reordering the array does not
            // change which action runs; an item with an icon matched by no branch only dismisses
            // the dialog.
            if (item.drawableId == R.drawable.ic_refresh_white_24dp) {
              restoreBackup();

            } else if (item.drawableId == R.drawable.ic_delete_white_24dp) {
              deleteBackup();

            } else if (item.drawableId == R.drawable.ic_information_white_24dp) {
              showProperties();

            } else if (item.drawableId == R.drawable.ic_open_in_browser_white_24dp) {
              openInTextEditor();

            }

            // Dismissing does not cancel the background work, which keeps its own reference to the
            // backup.
            dialog.dismiss();
          }
        })
        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create();
  }

  /**
   * backup.delete() runs off the main thread, and OnDeleteBackupEvent is posted from that
   * background thread, so subscribers receive it there unless their EventBus thread mode says
   * otherwise.
   */
  void deleteBackup() {
    ThreadUtils.runOnBackgroundThread(new Runnable() {
      @Override
      public void run() {
        boolean deleted = backup.delete();
        if (deleted) {
          EventBus.getDefault().post(new OnDeleteBackupEvent(backup));
        }
      }
    });
  }

  /**
   * On success the event carries a File built from backup.path, not propFile.
   */
  void restoreBackup() {
    ThreadUtils.runOnBackgroundThread(new Runnable() {
      @Override public void run() {
        boolean restored = backup.restore();
        if (restored) {
          EventBus.getDefault().post(new OnBuildPropRestoredEvent(new File(backup.path)));
        }
      }
    });
  }
}
