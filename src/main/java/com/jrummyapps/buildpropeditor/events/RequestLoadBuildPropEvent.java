/*
 * Immutable request carrying the property file to load, set once in the constructor.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.android.files.LocalFile;

/**
 * Asks the editor to load a property file.
 */
public class RequestLoadBuildPropEvent {

  public final LocalFile file;

  public RequestLoadBuildPropEvent(LocalFile file) {
    this.file = file;
  }

}
