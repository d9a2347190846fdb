/*
 * Immutable request holding only the property to remove, set once in the constructor. Unlike the
 * edit request, no file is passed.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.buildpropeditor.models.SystemProperty;

/**
 * Asks the editor to remove a property from its file.
 */
public class RequestRemoveSystemPropertyEvent {

  public final SystemProperty property;

  public RequestRemoveSystemPropertyEvent(SystemProperty property) {
    this.property = property;
  }

}
