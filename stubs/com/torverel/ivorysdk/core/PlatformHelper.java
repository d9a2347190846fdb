/*
 * Stand-in for the Ivory SDK's platform helper (see Ivory_Java): there is no consent form to show here,
 * so the consent process ends at once and its callback runs.
 */
package com.torverel.ivorysdk.core;

public class PlatformHelper {

  public static final PlatformHelper Instance = new PlatformHelper();

  public void StartGDPRConsentProcess(Runnable onFinished) {
    onFinished.run();
  }
}
