package com.jrummyapps.android;

import com.jrummyapps.android.app.App;

/**
 * The application base of the maker's apps: {@link App} initialises the app context and the activity
 * monitor in {@link #onCreate()}.
 */
public abstract class BaseApp extends App {
}
