/*
 * Binds the Radiant singleton once to Robolectric's application and returns its default instance
 * for the tests.
 */
package com.jrummyapps.android.radiant;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * Gives the tests a set-up Radiant. Robolectric keeps static state between tests, so Radiant is
 * set up once, with the first test's application.
 */
public final class TestRadiant {

  private TestRadiant() {
  }

  public static Radiant init() {
    Application app = RuntimeEnvironment.getApplication();
    // The null-context check stops later tests from binding Radiant again to a newer Application
    // object.
    if (Radiant.getContext() == null) {
      Radiant.with(app, app.getResources());
    }
    return Radiant.getInstance();
  }
}
