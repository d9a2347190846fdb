package com.jrummyapps.android.charts;

/**
 * A value of a chart with its label.
 */
public abstract class BaseModel {

  protected String label;

  protected BaseModel() {
  }

  protected BaseModel(String label) {
    this.label = label;
  }
}
