/*
 * Stand-in for the Ivory ad SDK (a closed ad mediation SDK that is not available here). It keeps the
 * configuration the app loads; no ad is ever loaded.
 */
package com.torverel.ivorysdk.core;

public class Ivory_Java {

  public static final Ivory_Java Instance = new Ivory_Java();

  private String config;

  public void LoadConfig(String config) {
    this.config = config;
  }

  /** The configuration loaded last, or null. */
  public String GetConfig() {
    return config;
  }
}
