/*
 * Sets up root utilities at process start, runs a startup task on a new thread, and caches the su
 * check.
 */
package com.jrummyapps.buildpropeditor;

import com.jrummyapps.android.app.BaseApplication;
import com.jrummyapps.android.roottools.RootUtils;
import com.jrummyapps.android.roottools.check.SuCheck;
import com.jrummyapps.buildpropeditor.tasks.StartupTask;

public class MainApp extends BaseApplication {

    // Result of the su check, cached after the first call
    private static Boolean rootAvailable;

    /**
     * Null means unchecked; the first call runs the su check and later calls return the stored
     * result.
     */
    public static boolean isRooted() {
        if (rootAvailable == null) {
            rootAvailable = SuCheck.getInstance().rooted;
        }
        return rootAvailable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RootUtils.init(this);
        new Thread(new StartupTask()).start();
    }

}
