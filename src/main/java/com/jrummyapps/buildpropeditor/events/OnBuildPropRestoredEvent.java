/*
 * Immutable event naming the property file that was restored, set once in the constructor.
 */
package com.jrummyapps.buildpropeditor.events;

import java.io.File;

/**
 * Posted when a property file was restored from a backup.
 */
public class OnBuildPropRestoredEvent {

  /** The property file restored. */
  public final File file;

  public OnBuildPropRestoredEvent(File file) {
    this.file = file;
  }

}
