/*
 * Each nested holder computes one value in its static initializer the first time App reads it, so
 * nothing is loaded until needed. ApplicationHolder resolves the Application, PackageInfoHolder
 * reads package data through it, and AppLabelHolder and DebuggableHolder in turn read
 * PackageInfoHolder.
 */
package com.jrummyapps.android.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.jrummyapps.android.util.Reflection;

final class Holders {

  static final class AppLabelHolder {
    static final String label = App.getPackageInfo().applicationInfo.loadLabel(App.getContext().getPackageManager()).toString();
  }

  static final class PackageInfoHolder {
    static final PackageInfo packageInfo;

    static {
      try {
        packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        // The unchecked exception escapes the static initializer, so the first call to
        // App.getPackageInfo() fails and the holder stays unusable afterwards.
        throw new RuntimeException();
      }
    }
  }

  static final class DebuggableHolder {
    static final boolean debuggable = (App.getPackageInfo().applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  @SuppressLint("StaticFieldLeak")
  static final class ApplicationHolder {
    static final Application application;

    static {
      Application app = App.getApp();
      // Falls back to reflection when App.init was never called, then runs App.init so
      // ActivityMonitor also gets registered.
      if (app == null) {
        app = (Application) Reflection.invoke("android.app.ActivityThread", "currentApplication");
        if (app != null) {
          App.init(app);
        }
      }
      application = app;
    }
  }

  static final class HandlerHolder {
    /**
     * The main looper is used whichever thread first touches this holder.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
  }
}
