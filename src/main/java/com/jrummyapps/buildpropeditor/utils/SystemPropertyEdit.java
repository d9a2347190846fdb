package com.jrummyapps.buildpropeditor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.storage.Storage;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.events.OnEditSystemProperty;
import com.jrummyapps.buildpropeditor.models.SystemProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits a system property: its name and value in a prop file, and its value at runtime using setprop.
 *
 * <ol>
 * <li>A backup of the file is created if requested or if none exists yet.</li>
 * <li>If the {@code sed} utility is available, that will be used to replace the entry.</li>
 * <li>Otherwise, the file is rewritten through a temporary copy.</li>
 * </ol>
 */
public class SystemPropertyEdit implements Runnable {

    private static final String TAG = "SystemPropertyEdit";

    private final SystemProperty property;
    private final String newName;
    private final String newValue;
    private final boolean createBackup;
    private final File file;

    SystemPropertyEdit(Builder builder) {
        this.property = builder.property;
        this.newName = builder.newName;
        this.newValue = builder.newValue;
        this.createBackup = builder.createBackup;
        this.file = builder.file;
    }

    @Override
    public void run() {
        // A null or empty new name keeps the current key, so both the file entry and setprop keep
        // the old name.
        String newName = TextUtils.isEmpty(this.newName) ? property.key : this.newName;
        boolean fileEdited = false;

        // edits the build.prop file to replace the old property with the new one
        if (file != null) {
            // A backup is made when requested or when none exists yet. A failed backup stops the
            // edit, so the file is never rewritten without one.
            if (createBackup || !PropBackupUtils.exists(file, false)) {
                try {
                    PropBackupUtils.backup(file);
                } catch (IOException e) {
                    Toasts.show(R.string.operation_failed);
                    Jot.e(e);
                    return;
                }
            }

            // This is the same temp path that SystemPropertyRemover uses.
            File tmpFile = new File(App.getContext().getFilesDir(), "temp.prop");
            BufferedReader reader = null;
            // Only a whole line exactly equal to "key=value" matches. For key ro.foo and value 1
            // that is "ro.foo=1", so spacing around '=' prevents a match.
            String oldLine = property.key + '=' + property.getValue();
            String newLine = newName + '=' + newValue;

            try {
                String sed = RootTools.getTool("sed");
                if (TextUtils.isEmpty(sed)) {
                    Log.d(TAG, "sed is not available on this device");
                } else {
                    // escape single quotes so the entries can't break out of the shell quoting; the
                    // old entry matches whole lines only, its regex characters taken literally.
                    // sed runs only when grep finds the old entry, as sed exits with zero either way.
                    String command = "grep -qxF -e '" + oldLine.replace("'", "'\\''") + "' \"" + file + "\" && "
                            + sed + " -i 's|^" + escape(oldLine, "\\.*[]^$|").replace("'", "'\\''") + "$|"
                            + escape(newLine, "\\&|").replace("'", "'\\''") + "|' \"" + file + '"';
                    // A zero exit status sets fileEdited and skips the line-by-line rewrite below.
                    fileEdited = RootTools.remountThenRun(file, command).isSuccessful();
                    if (fileEdited) {
                        Log.i(TAG, "Replaced '" + oldLine + "' with '" + newLine + "' in " + file);
                    } else {
                        Log.i(TAG, "Non-zero exit code returned while running " + command);
                    }
                }

                // This path is reached when sed is missing, the old entry was not found or sed
                // returned a non-zero exit code.
                if (!fileEdited) {
                    reader = new BufferedReader(new FileReader(file));
                    StringBuilder builder = new StringBuilder();
                    String line = reader.readLine();
                    // The delimiter is written before every line but the first, so the rebuilt
                    // text has no trailing newline.
                    String delim = "";
                    boolean lineFound = false;

                    while (line != null) {
                        // Every line equal to the old entry is replaced, not only the first one.
                        if (line.equals(oldLine)) {
                            Log.i(TAG, "Replacing '" + line + "' with '" + newLine + "' in " + file);
                            line = newLine;
                            lineFound = true;
                        }
                        builder.append(delim).append(line);
                        delim = "\n";
                        line = reader.readLine();
                    }

                    // only rewrite the file if the old entry was found
                    if (lineFound) {
                        FileUtils.write(tmpFile, builder.toString());
                        // The owner and mode are read before the copy, so the values restored
                        // afterwards are the file's originals.
                        if (Storage.isSystemFile(file)) {
                            FilePermission filePermission = FilePermission.from(file.getAbsolutePath());
                            fileEdited = ShellCommand.cp(tmpFile, file);
                            ShellCommand.chmod(filePermission.mode, file);
                            ShellCommand.chown(filePermission.uid, filePermission.gid, file);
                        } else {
                            // A plain Java copy is tried first, and the shell cp runs only if it
                            // returns false.
                            fileEdited = FileUtils.copyFile(tmpFile, file) || ShellCommand.cp(tmpFile, file);
                        }
                    }
                }
            } catch (Exception e) {
                // On any exception fileEdited keeps its last value, which is false unless sed
                // already succeeded.
                Toasts.show(R.string.operation_failed);
                Jot.e(e);
            } finally {
                // The temp file is deleted on every path, including failure.
                IoUtils.closeQuietly(reader);
                //noinspection ResultOfMethodCallIgnored
                tmpFile.delete();
            }
        }

        // setprop runs even when there is no file or the file edit failed. The runtime value and
        // the file are changed independently.
        boolean propertySet = ShellCommand.setprop(newName, newValue);
        if (propertySet) {
            Log.i(TAG, "setprop '" + newName + "' to '" + newValue + "'");
        }
        // The model takes the value the file or the runtime took. Its key is never renamed here.
        if (propertySet || fileEdited) {
            property.setValue(newValue);
        }

        // post an event letting any listening activity know that the prop was edited
        EventBus.getDefault().post(new OnEditSystemProperty(property, file, propertySet, fileEdited));
    }

    /**
     * Puts a backslash before each of the {@code special} characters in the text, for sed.
     */
    private static String escape(String text, String special) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (special.indexOf(c) != -1) sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    public static Builder newSystemPropertyEdit() {
        return new Builder();
    }

    public static final class Builder {

        SystemProperty property;
        String newName;
        String newValue;
        boolean createBackup;
        File file;

        Builder() {
            // The default comes from the preference, and a later createBackup call overrides it.
            createBackup(Prefs.getInstance().get("pref_always_create_a_prop_backup", false));
        }

        public Builder property(SystemProperty property) {
            this.property = property;
            return this;
        }

        public Builder newName(String newName) {
            this.newName = newName;
            return this;
        }

        public Builder newValue(String newValue) {
            this.newValue = newValue;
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

        public SystemPropertyEdit build() {
            return new SystemPropertyEdit(this);
        }

    }

}
