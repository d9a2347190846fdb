/*
 * Immutable request pairing the property being changed with its replacement name and value, all
 * set once in the constructor.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

/**
 * Asks the editor to give a property a new name and value.
 */
public class RequestEditSystemPropertyEvent {

  /** The property file, or null for the runtime property only. */
  public final LocalFile file;
  /**
   * The property as it is now, before the new name and value apply.
   */
  public final SystemProperty property;
  public final String name;
  public final String value;

  public RequestEditSystemPropertyEvent(LocalFile file, SystemProperty property, String name, String value) {
    this.file = file;
    this.property = property;
    this.name = name;
    this.value = value;
  }

}
