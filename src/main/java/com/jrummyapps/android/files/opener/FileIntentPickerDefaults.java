/*
 * Remembers, per file type, which app component opens or shares files, stored as "package:class"
 * strings in a preferences store named "app_defaults". Entries are keyed by the file's extension,
 * or by its absolute path when it has none, and the recent-choice entries add "last_opened_with:"
 * and "last_shared_using:" prefixes to that key. launch reads the saved default and starts it with
 * a VIEW intent, and drops the entry when the component no longer resolves. launchOrShowDialog
 * falls back to FileIntentPickerDialog, which writes the user's choices back here through the
 * setters.
 */
package com.jrummyapps.android.files.opener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.MimeTypes;

import java.io.File;

public class FileIntentPickerDefaults {

  /**
   * Built when the class loads, so App.getContext() must already return a context by then.
   */
  private static final FileIntentPickerDefaults INSTANCE =
      new FileIntentPickerDefaults(App.getContext());

  private final Prefs prefs;

  private FileIntentPickerDefaults(Context context) {
    prefs = new Prefs.Builder<>(context)
        .name("app_defaults")
        .build();
  }

  @Nullable
  public ComponentName get(@NonNull File file) {
    // A missing or empty value, or one without a colon, yields null; a saved "pkg:pkg.Viewer"
    // splits into package "pkg" and class "pkg.Viewer".
    String value = prefs.get(getKey(file));
    if (!TextUtils.isEmpty(value) && value.contains(":")) {
      String[] pair = value.split(":");
      return new ComponentName(pair[0], pair[1]);
    }
    return null;
  }

  /**
   * Files with the same extension share one entry, while extensionless files each get their own
   * entry under their full path.
   */
  public String getKey(@NonNull File file) {
    String extension = FileUtils.getExtension(file);
    if (TextUtils.isEmpty(extension)) {
      return file.getAbsolutePath();
    }
    return extension;
  }

  @Nullable
  public ComponentName getLastOpenedWithComponent(@NonNull File file) {
    // If the extension comes back as pdf, this reads "last_opened_with:pdf", kept apart from the
    // default entry "pdf".
    String key = String.format("last_opened_with:%s", getKey(file));
    String value = prefs.get(key);
    if (!TextUtils.isEmpty(value) && value.contains(":")) {
      String[] pair = value.split(":");
      return new ComponentName(pair[0], pair[1]);
    }
    return null;
  }

  @Nullable
  public ComponentName getLastSharedUsingComponent(@NonNull File file) {
    String key = String.format("last_shared_using:%s", getKey(file));
    String value = prefs.get(key);
    if (!TextUtils.isEmpty(value) && value.contains(":")) {
      String[] pair = value.split(":");
      return new ComponentName(pair[0], pair[1]);
    }
    return null;
  }

  public boolean launch(Context context, File file) {
    ComponentName component = get(file);
    if (component != null) {
      // Unknown types fall back to text/plain so the intent still carries a type.
      String mime = MimeTypes.getInstance().getType(file, "text/plain");
      Uri uri = new LocalFile(file).getUri();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, mime);
      intent.setComponent(component);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      try {
        context.startActivity(intent);
        return true;
      } catch (ActivityNotFoundException e) {
        remove(file);
        return false;
      }
    }
    return false;
  }

  public void launchOrShowDialog(Activity activity, LocalFile file) {
    if (!launch(activity, file)) {
      FileIntentPickerDialog.newBuilder(file).show(activity);
    }
  }

  public void setLastOpenedWith(@NonNull File file, @NonNull ComponentName componentName) {
    String key = String.format("last_opened_with:%s", getKey(file));
    prefs.save(key, componentName.getPackageName() + ":" + componentName.getClassName());
  }

  public void setLastSharedUsing(@NonNull File file, @NonNull ComponentName componentName) {
    String key = String.format("last_shared_using:%s", getKey(file));
    prefs.save(key, componentName.getPackageName() + ":" + componentName.getClassName());
  }

  public static FileIntentPickerDefaults getInstance() {
    return INSTANCE;
  }

  public void remove(@NonNull File file) {
    // Clears only the default entry; the last-opened and last-shared entries stay.
    prefs.remove(getKey(file));
  }

  public void setAsDefault(@NonNull File file, @NonNull ComponentName componentName) {
    prefs.save(getKey(file), componentName.getPackageName() + ":" + componentName.getClassName());
  }
}
