/*
 * Shows a file chooser as a bottom-sheet dialog fragment and reports the outcome. The static show
 * methods store a starting directory and an event id in the fragment arguments. onCreateDialog
 * reads them back and hosts a FilePickerSheetView that calls into this fragment. A pick posts a
 * FileSelectedEvent on the default EventBus and notifies the activity if it implements
 * OnFileSelectedListener. A dismissal without a pick notifies an OnFilePickerCancelledListener
 * activity instead, and the picked flag tells the two outcomes apart.
 */
package com.jrummyapps.android.files.picker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.jrummyapps.android.directorypicker.BottomSheetDialog;
import com.jrummyapps.android.filepicker.R;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;

import org.greenrobot.eventbus.EventBus;

public class FilePickerDialog extends DialogFragment implements FilePickerSheetView.FilePickerCallback {

  /**
   * Stored when show is called without an id, and used as the fallback when the id is read back in
   * onFilePicked.
   */
  private static final int DEFAULT_EVENT_ID = -1;

  /**
   * Set in onFilePicked before dismiss, so onDismiss skips the cancel callback.
   */
  private boolean picked;

  public static void show(Activity activity) {
    show(activity, new LocalFile(Environment.getExternalStorageDirectory()));
  }

  public static void show(Activity activity,
                          LocalFile directory) {
    show(activity, directory, DEFAULT_EVENT_ID);
  }

  public static void show(Activity activity,
                          LocalFile directory,
                          int eventId) {
    FilePickerDialog dialog = new FilePickerDialog();
    Bundle args = new Bundle();
    args.putParcelable("directory", directory);
    args.putInt("event_id", eventId);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "FilePickerDialog");
  }

  @Override
  public void dismiss() {
    // A bottom sheet is slid out through slideOut here rather than dismissed by the fragment
    // directly.
    if (getDialog() instanceof BottomSheetDialog) {
      ((BottomSheetDialog) getDialog()).slideOut();
    } else {
      super.dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Radiant radiant = Radiant.getInstance(getActivity());
    int themeRes = radiant.isDark() ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog : R.style.Radiant_Light_NoActionBar_SlidineUpDialog;
    LocalFile directory = null;
    if (getArguments() != null && getArguments().containsKey("directory")) {
      directory = getArguments().getParcelable("directory");
    }
    // A missing argument, or a directory that no longer exists, falls back to the external storage
    // root.
    if (directory == null || !directory.exists()) {
      directory = new LocalFile(Environment.getExternalStorageDirectory());
    }
    FilePickerSheetView sheetView = new FilePickerSheetView(getActivity(), this, directory);
    BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), themeRes);
    dialog.setContentView(sheetView);
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Only a dismissal with no earlier pick counts as a cancellation.
    if (!picked && getActivity() instanceof OnFilePickerCancelledListener) {
      ((OnFilePickerCancelledListener) getActivity()).onFilePickerCancelled();
    }
    super.onDismiss(dialog);
  }

  public interface OnFilePickerCancelledListener {
    void onFilePickerCancelled();
  }

  public interface OnFileSelectedListener {
    void onPickedFile(LocalFile file);
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  @Override
  public void onFilePicked(LocalFile file) {
    picked = true;
    int eventId = getArguments().getInt("event_id", DEFAULT_EVENT_ID);
    EventBus.getDefault().post(new FileSelectedEvent(file, eventId));

    if (getActivity() instanceof OnFileSelectedListener) {
      ((OnFileSelectedListener) getActivity()).onPickedFile(file);
    }
    dismiss();
  }

  /**
   * Posted to the default EventBus for each pick; id is the event id that was passed to show.
   */
  public static class FileSelectedEvent {
    public final LocalFile file;
    public final int id;

    private FileSelectedEvent(LocalFile file, int id) {
      this.file = file;
      this.id = id;
    }
  }
}
