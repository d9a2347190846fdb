/*
 * Immutable event carrying the property file that was backed up and the backup made from it, both
 * set once in the constructor.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.buildpropeditor.models.BuildPropBackup;

import java.io.File;

/**
 * Posted when a backup of a property file was made.
 */
public class OnBuildPropBackupEvent {

  /** The property file backed up. */
  public final File file;
  public final BuildPropBackup backup;

  public OnBuildPropBackupEvent(File file, BuildPropBackup backup) {
    this.file = file;
    this.backup = backup;
  }

}
