/*
 * Shows a bottom-sheet picker for opening, sharing, inspecting or beaming a file, and records the
 * user's choices in FileIntentPickerDefaults. Builder packs the file, MIME type, sheet view and
 * grant flag into fragment arguments. onCreateDialog reads them back, builds a VIEW and a SEND
 * intent for the file's URI, and hands both to a FileIntentPickerSheetView together with the
 * last-used components. The sheet calls back into this fragment; each open or share callback saves
 * the chosen component, may grant URI access to its package, starts the intent aimed at that
 * component and dismisses the sheet.
 */
package com.jrummyapps.android.files.opener;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.jrummyapps.android.directorypicker.BottomSheetDialog;
import com.jrummyapps.android.filepicker.R;
import com.jrummyapps.android.files.FileIntents;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.MimeTypes;
import com.jrummyapps.android.util.Toasts;

public class FileIntentPickerDialog extends DialogFragment implements FileIntentPickerSheetView.IntentPickerCallback {

  /**
   * Assigned from the arguments in onCreateDialog, so the callbacks rely on the dialog having been
   * created first.
   */
  private LocalFile file;
  /**
   * When true, the chosen app's package is granted read and write access to the file URI before
   * launch.
   */
  private boolean createGrantUri;

  public static Builder newBuilder(LocalFile file) {
    return new Builder(file);
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  @Override
  public void dismiss() {
    // A bottom sheet animates out through slideOut instead of being removed at once.
    if (getDialog() instanceof BottomSheetDialog) {
      ((BottomSheetDialog) getDialog()).slideOut();
    } else {
      super.dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final int themeRes = Radiant.getInstance(getActivity()).isDark()
        ? R.style.Radiant_Dark_NoActionBar_SlidineUpDialog
        : R.style.Radiant_Light_NoActionBar_SlidineUpDialog;

    Bundle args = getArguments();
    file = args.getParcelable("file");
    createGrantUri = args.getBoolean("create_grant_uri", false);
    //noinspection WrongConstant
    int sheetView = args.getInt("sheet_view", 0);
    // A MIME type passed to Builder wins; otherwise it is looked up from the file, with text/plain
    // as the fallback.
    String mime = args.getString("mime", MimeTypes.getInstance().getType(file, "text/plain"));

    Uri uri = file.getUri();

    Intent openIntent = new Intent(Intent.ACTION_VIEW);
    openIntent.setDataAndType(uri, mime);

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    shareIntent.setType(mime);

    // The last-used components are read under the same extension-or-path key that onOpen and
    // onShare write.
    FileIntentPickerSheetView sheetInput = new FileIntentPickerSheetView.Builder(getActivity())
        .setLastSharedWith(FileIntentPickerDefaults.getInstance().getLastSharedUsingComponent(file))
        .setLastOpenedWith(FileIntentPickerDefaults.getInstance().getLastOpenedWithComponent(file))
        .setOpenIntent(openIntent)
        .setShareIntent(shareIntent)
        .setCallback(this)
        .setSheetView(sheetView)
        .create();

    BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), themeRes);
    dialog.setContentView(sheetInput);
    return dialog;
  }

  @Override
  public void onInfo() {
    try {
      Intent intent = new Intent("com.jrummyapps.intent.FILE_PROPERTIES");
      // Limits the intent to the app's own package, so only its own properties screen can receive
      // it.
      intent.setPackage(getActivity().getPackageName());
      intent.putExtra(FileIntents.INTENT_EXTRA_FILE, (Parcelable) file);
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Shown when no activity handles the properties action; the sheet is dismissed either way.
      Toasts.show(R.string.no_apps_can_perform_this_action);
    }
    dismiss();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onNfc() {
    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
    // Beam is given a plain file URI, not the file's getUri.
    nfcAdapter.setBeamPushUris(new Uri[]{ Uri.fromFile(file) }, getActivity());
    // invokeBeam exists only from Lollipop on; on older releases the URIs are only registered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // invoke beam
      nfcAdapter.invokeBeam(getActivity());
    }
  }

  @Override
  public void onOpen(Intent openIntent, ResolveInfo resolveInfo, boolean setAsDefault) {
    ActivityInfo ai = resolveInfo.activityInfo;
    ComponentName componentName = new ComponentName(ai.packageName, ai.name);
    if (createGrantUri) {
      try {
        // A failed grant is swallowed so the launch still goes ahead.
        getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, file.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (Exception ignore) {
      }
    }
    // A saved default lets later FileIntentPickerDefaults.launch calls for the same key skip this
    // picker, and the last-opened entry is updated whether or not the default is set.
    if (setAsDefault) {
      FileIntentPickerDefaults.getInstance().setAsDefault(file, componentName);
    }
    FileIntentPickerDefaults.getInstance().setLastOpenedWith(file, componentName);
    // Setting the component sends the intent straight to the picked app instead of raising a
    // system chooser.
    openIntent.setComponent(componentName);
    startActivity(openIntent);
    dismiss();
  }

  @Override
  public void onOpenAs() {
    OpenAsDialog.newInstance(file).show(getFragmentManager(), "OpenAsDialog");
    dismiss();
  }

  @Override
  public void onShare(Intent shareIntent, ResolveInfo resolveInfo) {
    ActivityInfo ai = resolveInfo.activityInfo;
    ComponentName componentName = new ComponentName(ai.packageName, ai.name);
    // Recorded before the grant and the launch, so the choice is saved even if startActivity
    // throws.
    FileIntentPickerDefaults.getInstance().setLastSharedUsing(file, componentName);
    if (createGrantUri) {
      try {
        getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, file.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (Exception ignore) {
      }
    }
    shareIntent.setComponent(componentName);
    startActivity(shareIntent);
    dismiss();
  }

  public static final class Builder {
    private final LocalFile file;
    /**
     * Defaults to true on Android N and later.
     */
    private boolean createGrantUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    private String mimeType;
    /**
     * -1 means "not set", so show() leaves the argument out.
     */
    private int sheetView = -1;

    Builder(LocalFile file) {
      this.file = file;
    }

    public void show(Activity activity) {
      DialogFragment dialog = new FileIntentPickerDialog();
      Bundle args = new Bundle();
      args.putParcelable("file", file);
      args.putBoolean("create_grant_uri", createGrantUri);
      if (mimeType != null) {
        args.putString("mime", mimeType);
      }
      if (sheetView != -1) {
        args.putInt("sheet_view", sheetView);
      }
      dialog.setArguments(args);
      dialog.show(activity.getFragmentManager(), "FileIntentPickerDialog");
    }

    public Builder createGrantUri(boolean createGrantUri) {
      this.createGrantUri = createGrantUri;
      return this;
    }

    public Builder setMimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public Builder setSheetView(@FileIntentPickerSheetView.SheetView int sheetView) {
      this.sheetView = sheetView;
      return this;
    }
  }
}
