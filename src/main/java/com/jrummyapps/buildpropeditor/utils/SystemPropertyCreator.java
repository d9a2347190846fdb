/*
 * Creates or updates one system property as a Runnable. It sets the live value with setprop. When
 * a file is given, it rewrites that file's key=value line, backing the file up first when needed.
 * The edit goes through a temp file copied over the target, by root shell for system files.
 * Whatever happens, run posts a Result carrying the property on EventBus.
 */
package com.jrummyapps.buildpropeditor.utils;

import android.util.Log;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SystemPropertyCreator implements Runnable {

  private static final String TAG = "SystemPropertyCreator";

  private final File file;

  private final boolean createBackup;

  /**
   * Written unescaped into both the setprop command and the file as "key=val".
   */
  private final String key, val;

  SystemPropertyCreator(Builder builder) {
    this.file = builder.file;
    this.createBackup = builder.createBackup;
    this.key = builder.key;
    this.val = builder.val;
  }

  private SystemProperty execute() {
    SystemProperty property = new SystemProperty(key, val);

    Log.i(TAG, "Creating system property '" + key + "' with value '" + val + "'");

    // Runs before any file work, so the live property changes even if the backup or the file write
    // later fails.
    ShellCommand.setprop(key, val);

    if (file != null) {
      // Backs up when requested, or when this file has no backup yet. A backup failure leaves
      // the file as it is.
      if (createBackup || !PropBackupUtils.exists(file, false)) {
        try {
          PropBackupUtils.backup(file);
        } catch (IOException e) {
          Toasts.show(R.string.operation_failed);
          Jot.e(e);
          // A failed backup aborts the file edit but still returns the property, so run posts a
          // Result anyway.
          return property;
        }
      }

      // A fixed name under the app files directory; it is deleted in finally whether the copy
      // succeeds or not.
      final File temp = new File(App.getContext().getFilesDir(), "temp.prop");

      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        String line = br.readLine();
        boolean inserted = false;
        String newline = "";
        while (line != null) {
          // Every line starting with "key=" is replaced, not only the first. With "a=1\nro.x=0",
          // key ro.x and val 5, the result is "a=1\nro.x=5".
          if (line.startsWith(key + "=")) {
            line = key + "=" + val;
            inserted = true;
          }
          sb.append(newline).append(line);
          // Joins lines with "\n" and adds none at the end; an empty file therefore becomes
          // "\nkey=val".
          newline = "\n";
          line = br.readLine();
        }
        // A missing key is appended on a new line, e.g. "a=1" becomes "a=1\nro.y=5".
        if (!inserted) {
          sb.append('\n').append(key).append('=').append(val);
        }

        FileUtils.write(temp, sb.toString());

        if (Storage.isSystemFile(file)) {
          // The mode and owner are read before the copy so they can be put back on the replaced
          // system file.
          FilePermission perms = FilePermission.from(file.getAbsolutePath());
          ShellCommand.cp(temp, file);
          ShellCommand.chmod(perms.mode, file);
          ShellCommand.chown(perms.uid, perms.gid, file);
        } else {
          FileUtils.copy(temp, file);
        }

      } catch (Exception e) {
        Toasts.show(R.string.operation_failed);
        Jot.e(e);
      } finally {
        IoUtils.closeQuietly(br);
        temp.delete();
      }
    }

    return property;
  }

  @Override
  public void run() {
    // The Result is posted even when the file edit failed, which a toast reports separately.
    SystemProperty property = execute();
    EventBus.getDefault().post(new Result(property));
  }

  public static Builder newSystemPropertyCreator() {
    return new Builder();
  }

  public static final class Result {

    public final SystemProperty property;

    Result(SystemProperty property) {
      this.property = property;
    }

  }

  public static final class Builder {

    File file;
    boolean createBackup;
    String key, val;

    Builder() {
      // Defaults the backup flag from the always-backup preference; calling createBackup() later
      // overrides it.
      this.createBackup(Prefs.getInstance().get(PropBackupUtils.PREF_ALWAYS_CREATE_A_PROP_BACKUP, false));
    }

    public SystemPropertyCreator build() {
      return new SystemPropertyCreator(this);
    }

    public Builder createBackup(boolean createBackup) {
      this.createBackup = createBackup;
      return this;
    }

    public Builder file(File file) {
      this.file = file;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public Builder val(String val) {
      this.val = val;
      return this;
    }

  }

}
