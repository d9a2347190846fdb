/*
 * Application class that installs MultiDex when its base context is attached and then sets up
 * logging and analytics on creation. onCreate hands off to the static runOnCreate. That method
 * first reaches BaseApp.onCreate through callSuperOnCreate and then adds a Crashlytics sink to
 * Jot, initializes the Ivory helper and adds the Answers logger to Analytics. CrashlyticsLogger
 * forwards only warnings and more severe messages.
 */
package com.valdaza.apps.build.prop.editor;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jrummyapps.android.BaseApp;
import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.analytics.AnswersLogger;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.buildpropeditor.utils.IvoryHelper;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MainApp extends BaseApp {

    /**
     * BaseApp.onCreate finishes before any logger or analytics sink is registered.
     */
    public static void runOnCreate(MainApp app) {
        app.callSuperOnCreate();
        Jot.add(new CrashlyticsLogger());
        IvoryHelper.initializeIvory(app);
        Analytics.add(AnswersLogger.getInstance());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, makes classes in secondary dex files loadable by the
        // time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/valdaza/apps/build/prop/editor/MainApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        runOnCreate(this);
    }

	/**
	 * A {@link Jot.Logger} that reports warnings and errors to Firebase Crashlytics.
	 */
	static final class CrashlyticsLogger extends Jot.Logger {

        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        @Override
        protected void log(int priority, String tag, String message, Throwable throwable) {
            // VERBOSE, DEBUG and INFO are dropped, so only WARN, ERROR and ASSERT reach
            // Crashlytics.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            // These keys are overwritten on each call, so they describe the most recent reported
            // message.
            FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_PRIORITY, priority);
            FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_TAG, tag);
            FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_MESSAGE, message);

            // Without a throwable, the message is wrapped in a new Exception so the entry is still
            // recorded as a non-fatal exception.
            if (throwable == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception(message));
            } else {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
    }

    // Lets the static runOnCreate reach the superclass implementation.
    private void callSuperOnCreate() {
        super.onCreate();
    }
}
