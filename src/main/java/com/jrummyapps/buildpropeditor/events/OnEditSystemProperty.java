/*
 * Immutable result of an edit. It records separately whether setprop and the file write worked,
 * and derives one success flag from them.
 */
package com.jrummyapps.buildpropeditor.events;

import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.io.File;

/**
 * Posted when an edit of a property is done.
 */
public class OnEditSystemProperty {

  public final SystemProperty property;
  /** The property file edited, or null for a runtime property only. */
  public final File file;
  /** Whether setprop took the new value. */
  public final boolean propertySet;
  /** Whether the file holds the new entry. */
  public final boolean fileEdited;
  /** Whether the edit took: the file was edited, or, without a file, setprop took the value. */
  public final boolean success;

  public OnEditSystemProperty(SystemProperty property, File file, boolean propertySet, boolean fileEdited) {
    this.property = property;
    this.file = file;
    this.propertySet = propertySet;
    this.fileEdited = fileEdited;
    // When a file is set, only the file write counts: fileEdited false with propertySet true still
    // gives false.
    this.success = file != null ? fileEdited : propertySet;
  }

}
