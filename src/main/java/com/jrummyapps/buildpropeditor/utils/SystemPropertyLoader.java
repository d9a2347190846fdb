/*
 * Loads three property lists on separate background threads: entries parsed from the given prop
 * file (or the runtime properties when the file is null), the list from
 * SystemPropertyUtils.getPropertiesFromJson, and all runtime properties. Each thread posts its
 * completion through App.getHandler() to onComplete, which counts the posts and, on the third,
 * copies description and usages from matching AOSP entries onto the file's entries, sets
 * isFinishedLoading and calls the listener. The two static lists are filled once and shared by
 * every loader. When a file is given and the preference allows, a backup is also made in parallel
 * if none exists.
 */
package com.jrummyapps.buildpropeditor.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.ThreadUtils;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemPropertyLoader {

    private static final String TAG = "SystemPropertyLoader";
    final ArrayList<SystemProperty> properties = new ArrayList<>();
    final ArrayList<SystemProperty> aospProperties = new ArrayList<>();
    final ArrayList<SystemProperty> allProperties = new ArrayList<>();
    final LocalFile file;
    /**
     * Counts completed load tasks; onComplete does its work only when this reaches 3.
     */
    private final AtomicInteger onCompleteCount = new AtomicInteger();
    private boolean isFinishedLoading;
    private OnCompleteListener listener;
    private long startTime;
    private static final ArrayList<SystemProperty> AOSP_SYSTEM_PROPERTIES = new ArrayList<>();
    private static final ArrayList<SystemProperty> ALL_SYSTEM_PROPERTIES = new ArrayList<>();

    public SystemPropertyLoader(LocalFile file) {
        this.file = file;
    }

    /**
     * Filled only while empty; if the source returns null or an empty list the cache stays empty
     * and the next call queries again. The static lock keeps two loaders from filling it twice.
     */
    public synchronized static ArrayList<SystemProperty> getAllSystemProperties() {
        if (ALL_SYSTEM_PROPERTIES.isEmpty()) {
            ArrayList<SystemProperty> systemProperties = SystemPropertyUtils.getProperties();
            if (systemProperties != null && !systemProperties.isEmpty()) {
                ALL_SYSTEM_PROPERTIES.addAll(systemProperties);
            }
        }
        return ALL_SYSTEM_PROPERTIES;
    }

    public synchronized static ArrayList<SystemProperty> getAospSystemProperties() {
        if (AOSP_SYSTEM_PROPERTIES.isEmpty()) {
            ArrayList<SystemProperty> systemProperties = SystemPropertyUtils.getPropertiesFromJson();
            if (systemProperties != null && !systemProperties.isEmpty()) {
                AOSP_SYSTEM_PROPERTIES.addAll(systemProperties);
            }
        }
        return AOSP_SYSTEM_PROPERTIES;
    }

    /**
     * Returns the result of chmod plus a fresh canRead check; if anything throws, it returns the
     * readability seen before the attempt.
     */
    boolean makeReadable() {
        boolean readable = file.canRead();
        try {
            FilePermission filePermission = file.getFilePermission();

            // Add read permission for owner, group and others
            StringBuilder permissions = new StringBuilder(filePermission.permissions);
            // In a ten-character string such as "-rw-------" index 0 is the file type, so 1, 4 and
            // 7 are the owner, group and other read flags; that example becomes "-rw-r--r--".
            int[] readSlots = {1, 4, 7};

            for (int slot : readSlots) {
                permissions.setCharAt(slot, 'r');
            }

            String mode = FilePermission.toOctalString(permissions.toString());
            readable = ShellCommand.chmod(mode, file) && file.canRead();
        } catch (Exception exception) {
            Jot.e(exception);
        }
        return readable;
    }

    /**
     * Resets the counter so onComplete waits for three fresh posts; the lists are reused if
     * already filled, so a second call skips reading and only re-posts.
     */
    public void load() {
        startTime = System.currentTimeMillis();
        isFinishedLoading = false;
        onCompleteCount.set(0);
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (properties.isEmpty()) {
                    if (file != null) {
                        // The chmod result is ignored; reading is attempted either way, and the
                        // IOException path below covers a file that is still unreadable.
                        if (!file.canRead() && RootTools.isRootAvailable()) {
                            makeReadable();
                        }
                        try {
                            properties.addAll(SystemPropertyUtils.getProperties(file));
                        } catch (IOException e) {
                            Jot.e(e);
                            // Something is preventing us from reading the build.prop
                            properties.addAll(SystemPropertyUtils.getPropertiesAsRootUser(file));
                        }
                    } else {
                        properties.addAll(SystemPropertyUtils.getProperties());
                    }
                    // The second sort is stable, so after both sorts entries are grouped by
                    // category and stay name-ordered within each category.
                    Collections.sort(properties, new SystemPropertyUtils.NameComparator());
                    Collections.sort(properties, new SystemPropertyUtils.CategoryComparator());
                }

                // Posting to the handler means onComplete and the listener run on the handler's
                // thread, not the loader thread.
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete(properties);
                    }
                });
            }
        });
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (aospProperties.isEmpty()) {
                    aospProperties.addAll(getAospSystemProperties());
                }
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete(aospProperties);
                    }
                });
            }
        });
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (allProperties.isEmpty()) {
                    allProperties.addAll(getAllSystemProperties());
                }
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete(allProperties);
                    }
                });
            }
        });
        // This backup task is not counted by onComplete, so the listener can fire before the
        // backup finishes; the preference defaults to true.
        if (file != null && Prefs.getInstance().get("pref_create_backup_on_load", true)) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    if (!PropBackupUtils.exists(file, true)) {
                        try {
                            PropBackupUtils.backup(file);
                        } catch (IOException e) {
                            Jot.e(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The argument is ignored; the merge always reads the instance fields, which are all filled
     * once the third call arrives.
     */
    public void onComplete(@Nullable ArrayList<SystemProperty> properties) {
        if (onCompleteCount.incrementAndGet() == 3) {
            for (SystemProperty property : this.properties) {
                // Every AOSP entry is compared with every file entry; if several AOSP entries
                // share a key, the last one's description and usages win.
                for (SystemProperty aospProperty : aospProperties) {
                    if (property.getKey().equals(aospProperty.getKey())) {
                        property.setDescription(aospProperty.getDescription());
                        property.setUsages(aospProperty.getUsages());
                    }
                }
            }

            // Time measured from the start of load() to the third completion.
            long totalTime = System.currentTimeMillis() - startTime;
            String message = String.format("Loaded system properties for %s in %d milliseconds",
                    file != null ? file.path : null, totalTime);
            Log.d(TAG, message);

            this.isFinishedLoading = true;
            if (listener != null) {
                listener.onComplete(this);
            }
        }
    }

    public LocalFile getFile() {
        return file;
    }

    public ArrayList<SystemProperty> getProperties() {
        return properties;
    }

    public boolean isFinishedLoading() {
        return isFinishedLoading;
    }

    public SystemPropertyLoader setListener(OnCompleteListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCompleteListener {

        void onComplete(SystemPropertyLoader loader);

    }

}
