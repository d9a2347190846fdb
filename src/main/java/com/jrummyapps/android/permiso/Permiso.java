package com.jrummyapps.android.permiso;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jrummyapps.android.app.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the current activity for runtime permissions the app does not hold yet, and recognises the
 * answers to its own requests when the activity passes them on.
 */
public class Permiso {

  /** Request codes of this class: 0x5E00 and the 255 codes after it. */
  private static final int REQUEST_CODE_BASE = 0x5E00;

  private static final Permiso INSTANCE = new Permiso();

  /** Permissions asked for and not answered yet, by request code. */
  private final Map<Integer, String[]> pending = new HashMap<>();
  private int requestCount;

  public static Permiso getInstance() {
    return INSTANCE;
  }

  /**
   * Asks for the permissions that are not granted. It may be called from any thread and does not
   * wait for the answer; a permission already being asked for is not asked again.
   *
   * @param permissions the permissions the caller needs
   */
  public void request(String... permissions) {
    List<String> missing = new ArrayList<>();
    final String[] asked;
    final int requestCode;
    synchronized (pending) {
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(App.getContext(), permission) != PackageManager.PERMISSION_GRANTED
            && !isPending(permission)) {
          missing.add(permission);
        }
      }
      if (missing.isEmpty()) {
        return;
      }
      asked = missing.toArray(new String[0]);
      requestCode = REQUEST_CODE_BASE + (requestCount++ & 0xFF);
      pending.put(requestCode, asked);
    }
    App.getHandler().post(new Runnable() {
      @Override
      public void run() {
        Activity activity = App.getActivity();
        if (activity == null || activity.isFinishing()) {
          // Nobody to ask: the permissions may be asked for again later.
          synchronized (pending) {
            pending.remove(requestCode);
          }
          return;
        }
        ActivityCompat.requestPermissions(activity, asked, requestCode);
      }
    });
  }

  /**
   * Takes the answer to a permission request.
   *
   * @return true if the request was made by this class, so the caller need not handle it
   */
  public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
    synchronized (pending) {
      return pending.remove(requestCode) != null;
    }
  }

  private boolean isPending(String permission) {
    for (String[] asked : pending.values()) {
      for (String p : asked) {
        if (p.equals(permission)) {
          return true;
        }
      }
    }
    return false;
  }
}
