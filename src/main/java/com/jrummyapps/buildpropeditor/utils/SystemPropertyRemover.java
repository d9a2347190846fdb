/*
 * Removes a property entry from a prop file and clears its runtime value by calling setprop with
 * an empty string, then posts a Result on the EventBus. The builder reads the always-backup
 * preference as its default, and run makes a backup first when that flag is set or no backup
 * exists.
 */
package com.jrummyapps.buildpropeditor.utils;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FileOperation;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Removes a property from the <code>build.prop</code> and <code>System</code>.
 */
public class SystemPropertyRemover implements Runnable {

    private final SystemProperty property;
    private final boolean createBackup;
    private final File file;

    SystemPropertyRemover(Builder builder) {
        this.property = builder.property;
        this.createBackup = builder.createBackup;
        this.file = builder.file;
    }

    @Override
    public void run() {
        // With no file, only the runtime value is cleared.
        if (file != null) {
            // A failed backup stops the removal, so the file is never rewritten without one.
            if (createBackup || !PropBackupUtils.exists(file, false)) {
                try {
                    PropBackupUtils.backup(file);
                } catch (IOException e) {
                    Toasts.show(R.string.operation_failed);
                    Jot.e(e);
                    return;
                }
            }

            File tmpFile = new File(App.getContext().getFilesDir(), "temp.prop");
            BufferedReader reader = null;
            // Only lines exactly equal to "key=value" are removed, so an entry with spaces around
            // '=' or a different value stays; every matching duplicate is removed.
            String entry = property.key + '=' + property.getValue();

            try {
                reader = new BufferedReader(new FileReader(file));
                StringBuilder builder = new StringBuilder();
                String line = reader.readLine();
                String delim = "";

                // Skipped lines add no delimiter, so no blank line is left behind; lines are
                // joined with "\n" only between them, so a trailing newline is not kept.
                while (line != null) {
                    if (!line.equals(entry)) {
                        builder.append(delim).append(line);
                        delim = "\n";
                    }
                    line = reader.readLine();
                }

                // The file is rewritten even when no line matched.
                FileUtils.write(tmpFile, builder.toString());
                // For system files the copy goes through a root shell and the mode and owner read
                // beforehand are reapplied; the results of these shell calls are not checked.
                if (Storage.isSystemFile(file)) {
                    FilePermission filePermission = FilePermission.from(file.getAbsolutePath());
                    ShellCommand.cp(tmpFile, file);
                    ShellCommand.chmod(filePermission.mode, file);
                    ShellCommand.chown(filePermission.uid, filePermission.gid, file);
                } else {
                    FileOperation.copy(tmpFile, file);
                }
            } catch (Exception e) {
                Toasts.show(R.string.operation_failed);
                Jot.e(e);
            } finally {
                IoUtils.closeQuietly(reader);
                //noinspection ResultOfMethodCallIgnored
                tmpFile.delete();
            }
        }

        // Only when setprop succeeds is the model's value cleared to null; its key is kept.
        boolean removedSystemProperty = ShellCommand.setprop(property.key, "");
        if (removedSystemProperty) {
            property.setValue(null);
        }

        // The Result is posted on every path after the backup, including failures.
        EventBus.getDefault().post(new Result(property));
    }

    public static Builder newSystemPropertyRemover() {
        return new Builder();
    }

    /**
     * Carries the property model; its value is null only if setprop succeeded, regardless of
     * whether the file was rewritten.
     */
    public static final class Result {

        public final SystemProperty property;

        Result(SystemProperty property) {
            this.property = property;
        }

    }

    public static final class Builder {

        SystemProperty property;
        boolean createBackup;
        File file;

        /**
         * Default comes from the "pref_always_create_a_prop_backup" preference, false when unset;
         * a later createBackup call overrides it.
         */
        private Builder() {
            createBackup(Prefs.getInstance().get("pref_always_create_a_prop_backup", false));
        }

        public Builder property(SystemProperty property) {
            this.property = property;
            return this;
        }

        public Builder createBackup(boolean createBackup) {
            this.createBackup = createBackup;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public SystemPropertyRemover build() {
            return new SystemPropertyRemover(this);
        }

    }

}
