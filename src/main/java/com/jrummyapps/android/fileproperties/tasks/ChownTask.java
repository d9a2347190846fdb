package com.jrummyapps.android.fileproperties.tasks;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.ShellCommand;

/**
 * Sets a file's owner and group with chown through the root shell.
 */
public class ChownTask extends PermissionChangeTask {

  private final String owner;
  private final String group;

  public ChownTask(LocalFile file, boolean recursive, String owner, String group) {
    super(file, recursive);
    this.owner = owner;
    this.group = group;
  }

  @Override protected Boolean doInBackground(Void... params) {
    return ShellCommand.chown(owner, group, recursive, file);
  }
}
