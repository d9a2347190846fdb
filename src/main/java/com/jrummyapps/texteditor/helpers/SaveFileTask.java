/*
 * Saves text to a file on a background thread and posts the task itself on EventBus, so
 * subscribers read success, error and exitOnSave from it. A plain write is tried first. If it
 * throws and root is available, the text goes to a temporary file in the app's files directory and
 * is moved or copied over the target by shell.
 */
package com.jrummyapps.texteditor.helpers;

import android.os.AsyncTask;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class SaveFileTask extends AsyncTask<Void, Void, Boolean> {

  public boolean exitOnSave;
  public Throwable error;
  public Boolean success;

  public final LocalFile file;
  public final String content;
  public final String encoding;

  public SaveFileTask(LocalFile file, String content, String encoding) {
    this.file = file;
    this.content = content;
    this.encoding = encoding;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      FileUtils.write(file, content, encoding);
      error = null;
      return true;
    } catch (IOException e) {
      error = e;
    }

    if (RootTools.isRootAvailable()) {
      try {
        File tempFile = new File(App.getContext().getFilesDir(), file.name + ".tmp");
        FileUtils.write(tempFile, content, encoding);
        try {
          // try to move the file first
          boolean succeeded = ShellCommand.mv(tempFile, file) || ShellCommand.cp(tempFile, file);
          if (succeeded) {
            FilePermission filePermission = file.getFilePermission();
            if (filePermission != null) {
              // When a permission is known, its mode and owner are applied to the file by shell
              // after the move or copy.
              ShellCommand.chmod(filePermission.mode, new File[]{file});
              ShellCommand.chown(filePermission.uid, filePermission.gid, new File[]{file});
            }
            error = null;
            return true;
          }
        } finally {
          // Runs on success and failure alike, removing the temporary copy.
          tempFile.delete();
        }
      } catch (IOException e) {
        error = e;
      }
    }
    // Reached without root, or when mv and cp both fail; error then holds the last IOException
    // seen.
    return false;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    this.success = success;
    EventBus.getDefault().post(this);
  }

  public SaveFileTask setExitOnSave(boolean exitOnSave) {
    this.exitOnSave = exitOnSave;
    return this;
  }
}
