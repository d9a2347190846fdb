/*
 * A static-only helper. execute runs RootCheck.newInstance on a background thread, then hands the
 * result to App's handler, which posts it on the default EventBus.
 */
package com.jrummyapps.buildpropeditor.utils;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Checks for root access off the main thread and posts the {@link RootCheck} on the EventBus. The
 * post goes through the main thread, so a subscriber that registers in onStart after the check
 * starts in onCreate still gets it.
 */
public class RootChecker {

  private RootChecker() {
  }

  public static void execute() {
    ThreadUtils.runOnBackgroundThread(new Runnable() {
      @Override public void run() {
        // The check itself runs here, off the calling thread, so its cost does not block the
        // caller of execute.
        final RootCheck rootCheck = RootCheck.newInstance();
        App.getHandler().post(new Runnable() {
          @Override public void run() {
            EventBus.getDefault().post(rootCheck);
          }
        });
      }
    });
  }
}
