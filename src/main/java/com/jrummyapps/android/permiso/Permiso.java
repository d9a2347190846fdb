/*
 * Requests the runtime permissions the app lacks, through the activity in the foreground. request
 * filters out permissions already granted, then posts the dialog to the app's handler.
 * onRequestPermissionsResult only recognises results that carry this class's request code.
 */
package com.jrummyapps.android.permiso;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.app.ActivityMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user, from the screen in front, for runtime permissions the app lacks.
 */
public class Permiso {

  /** The request code of the permission requests made here. */
  public static final int REQUEST_CODE = 0x7E50;

  /**
   * One shared instance. It holds no fields.
   */
  private static final Permiso INSTANCE = new Permiso();

  public static Permiso getInstance() {
    return INSTANCE;
  }

  private Permiso() {
  }

  /**
   * Asks for the permissions not yet granted, from any thread. Without a screen in front nothing is
   * asked.
   */
  public void request(@NonNull String... permissions) {
    final List<String> missing = new ArrayList<>();
    for (String permission : permissions) {
      // Checked against the application context, so the result does not depend on any screen.
      if (ContextCompat.checkSelfPermission(App.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    // When everything is already granted, nothing is posted.
    if (missing.isEmpty()) {
      return;
    }
    // Posting lets callers on any thread ask.
    App.getHandler().post(new Runnable() {
      @Override public void run() {
        // The activity is looked up when the runnable runs, not when request was called, so a
        // screen opened in between is used.
        Activity activity = ActivityMonitor.getInstance() == null ? null : ActivityMonitor.getInstance().getCurrentActivity();
        if (activity != null) {
          // The answer arrives in that activity's onRequestPermissionsResult with REQUEST_CODE.
          ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
      }
    });
  }

  /**
   * @return true if the result answers a request made here
   */
  public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only matches the code. The grant results are left to the caller.
    return requestCode == REQUEST_CODE;
  }

}
