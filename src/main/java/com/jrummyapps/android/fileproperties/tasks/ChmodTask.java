package com.jrummyapps.android.fileproperties.tasks;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.ShellCommand;

/**
 * Sets a file's mode, such as "755", with chmod through the root shell.
 */
public class ChmodTask extends PermissionChangeTask {

  private final String mode;

  public ChmodTask(LocalFile file, String mode, boolean recursive) {
    super(file, recursive);
    this.mode = mode;
  }

  @Override protected Boolean doInBackground(Void... params) {
    return ShellCommand.chmod(mode, recursive, file);
  }
}
