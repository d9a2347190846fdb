/*
 * Immutable request carrying the target file and the new property's name and value, all set once
 * in the constructor.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.android.files.LocalFile;

/**
 * Asks the editor to add a property to a file.
 */
public class RequestAddSystemPropertyEvent {

  public final LocalFile file;
  public final String name;
  public final String value;

  public RequestAddSystemPropertyEvent(LocalFile file, String name, String value) {
    this.file = file;
    this.name = name;
    this.value = value;
  }

}
