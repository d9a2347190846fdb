/*
 * Runs the base App setup first. It then initialises Radiant and installs a Picasso singleton that
 * can handle app icon requests, each at most once per process.
 */
package com.jrummyapps.android;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.opener.AppIconRequestHandler;
import com.jrummyapps.android.radiant.Radiant;
import com.squareup.picasso.Picasso;

/**
 * The application base of the maker's apps: {@link App} initialises the app context and the activity
 * monitor, then Radiant gets the application's resources for theming.
 */
public abstract class BaseApp extends App {

  /**
   * Static, so it covers every application object in the process. Picasso.setSingletonInstance
   * throws if a singleton already exists.
   */
  private static boolean picassoSet;

  @Override
  public void onCreate() {
    super.onCreate();
    // Radiant.with may run once per process; a second application in the same process (as in tests)
    // keeps the first one's.
    if (Radiant.getContext() == null) {
      Radiant.with(this, getResources());
    }
    // Every Picasso.get() loads the app icon URIs through this singleton. Like Radiant's, it may be
    // set once per process.
    if (!picassoSet) {
      picassoSet = true;
      Picasso.setSingletonInstance(new Picasso.Builder(this).addRequestHandler(new AppIconRequestHandler(this)).build());
    }
  }
}
