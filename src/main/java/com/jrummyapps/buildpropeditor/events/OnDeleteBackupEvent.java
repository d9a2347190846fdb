/*
 * Immutable event carrying the deleted backup, set once in the constructor.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.buildpropeditor.models.BuildPropBackup;

/**
 * Posted when a backup was deleted.
 */
public class OnDeleteBackupEvent {

  public final BuildPropBackup backup;

  public OnDeleteBackupEvent(BuildPropBackup backup) {
    this.backup = backup;
  }

}
