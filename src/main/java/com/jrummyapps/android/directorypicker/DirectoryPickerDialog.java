package com.jrummyapps.android.directorypicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;

import org.greenrobot.eventbus.EventBus;

/**
 * A bottom sheet dialog which allows the user to select a directory on
 * the device. The selected directory is posted on the default EventBus as a
 * {@link DirectorySelectedEvent}. You can specify an integer event ID when this
 * dialog is shown and only listen for events with the matching ID.
 */
public class DirectoryPickerDialog extends DialogFragment implements DirectoryPickerSheetView.DirectoryPickerCallback {

  /**
   * ID used when the caller gives none; receivers can compare DirectorySelectedEvent.id against
   * the ID they passed.
   */
  public static final int DEFAULT_EVENT_ID = -1;

  private DirectoryPickerSheetView sheet;

  private boolean picked;

  /**
   * Show the directory picker dialog on an Activity.
   *
   * @param activity Activity used to launch the dialog.
   */
  public static void show(Activity activity) {
    // Starts at the root of primary external storage.
    show(activity, new LocalFile(Environment.getExternalStorageDirectory()));
  }

  /**
   * Show the directory picker dialog on an Activity.
   *
   * @param activity  Activity used to launch the dialog.
   * @param directory Directory to start select a directory from.
   */
  public static void show(Activity activity, LocalFile directory) {
    show(activity, directory, DEFAULT_EVENT_ID);
  }

  /**
   * Show the directory picker dialog on an Activity.
   *
   * @param activity  Activity used to launch the dialog.
   * @param directory Directory to start select a directory from.
   * @param eventId   ID for the event posted to the listener.
   */
  public static void show(Activity activity, LocalFile directory, int eventId) {
    DirectoryPickerDialog dialog = new DirectoryPickerDialog();
    Bundle args = new Bundle();
    args.putParcelable("directory", directory);
    args.putInt("event_id", eventId);

    // Start directory and event ID go into the arguments Bundle, which onCreateDialog and
    // onDirectorySelected read back.
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "DirectoryPickerDialog");
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  @Override
  public void onShowNewFolderDialog(LocalFile currentDirectory) {
    // currentDirectory is not passed on; the new folder is created under the sheet's own current
    // directory in its onEvent subscriber.
    new NewFolderDialog().show(getFragmentManager(), "NewFolderDialog");
  }

  @Override
  public void onDirectorySelected(LocalFile directory) {
    // Set before dismiss so onDismiss does not report a cancellation.
    picked = true;
    int eventId = getArguments().getInt("event_id", DEFAULT_EVENT_ID);
    // The selection is both posted on EventBus and handed to the activity if it implements the
    // listener.
    EventBus.getDefault().post(new DirectorySelectedEvent(directory, eventId));
    if (getActivity() instanceof OnDirectorySelectedListener) {
      ((OnDirectorySelectedListener) getActivity()).onDirectorySelected(directory);
    }
    dismiss();
  }

  @Override
  public void dismiss() {
    // For the bottom sheet, closing means sliding out. slideOut later calls the dialog's own
    // dismiss, not this method, so there is no recursion.
    if (getDialog() instanceof BottomSheetDialog) {
      ((BottomSheetDialog) getDialog()).slideOut();
    } else {
      super.dismiss();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // The cancellation callback fires only when no directory was picked.
    if (!picked && getActivity() instanceof OnDirectoryPickerCancelledListener) {
      ((OnDirectoryPickerCancelledListener) getActivity()).onDirectoryPickerCancelled();
    }
    super.onDismiss(dialogInterface);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Balances the register call in onCreateDialog.
    EventBus.getDefault().unregister(sheet);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int themeRes = Radiant.getInstance(getActivity()).isDark()
        ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog
        : R.style.Radiant_Light_NoActionBar_SlidineUpDialog;

    LocalFile startingDirectory = getArguments().getParcelable("directory");
    // A missing or nonexistent start directory falls back to the external storage root.
    if (startingDirectory == null || !startingDirectory.exists()) {
      startingDirectory = new LocalFile(Environment.getExternalStorageDirectory());
    }

    sheet = new DirectoryPickerSheetView(getActivity(), this, startingDirectory);

    BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), themeRes);
    dialog.setContentView(sheet);

    // Registered so the sheet's onEvent receives new-folder events while the dialog exists.
    EventBus.getDefault().register(sheet);

    return dialog;
  }

  /** Optional listener for activities that show this dialog. **/
  public interface OnDirectorySelectedListener {

    /**
     * Method will be invoked when a directory is selected.
     *
     * @param file Selected directory.
     */
    void onDirectorySelected(LocalFile file);
  }

  /** Optional listener for activities that show this dialog. **/
  public interface OnDirectoryPickerCancelledListener {

    /**
     * Method will be invoked when the DirectoryPicker is cancelled.
     */
    void onDirectoryPickerCancelled();
  }

  /** Models a selected directory event sent to the registered EventBus receiver. **/
  public static class DirectorySelectedEvent {

    /** Selected directory **/
    public final LocalFile directory;

    /** Optional ID of the event **/
    public final int id;

    DirectorySelectedEvent(LocalFile directory, int id) {
      this.directory = directory;
      this.id = id;
    }
  }

}
