/*
 * Application entry point that starts background work on a new thread at launch and offers a root
 * check cached for the process.
 */
package com.jrummyapps.buildpropeditor.app;

import android.app.Application;

import com.jrummyapps.android.base.BaseApplication;
import com.jrummyapps.android.shell.superuser.check.SuCheck;

public class MainApp extends BaseApplication {

    /**
     * Null until isRooted first runs, then holds SuCheck's hasRoot for the rest of the process.
     */
    private static Boolean rootAccess;

    @Override
    public void onCreate() {
        super.onCreate();
        MainApp.startBackgroundWork(this);
    }

    public static boolean isRooted() {
        if (rootAccess == null)
            rootAccess = SuCheck.getInstance().hasRoot;
        return rootAccess;
    }

    public static void startBackgroundWork(Application app) {
        // The thread is started and not kept, so nothing here waits for or stops it.
        new Thread(new BackgroundWorkTask()).start();
    }
}
