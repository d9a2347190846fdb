package com.jrummyapps.android.roottools.commands;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.util.Assets;
import com.jrummyapps.android.util.Jot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * This class creates and runs {@code dalvikvm} commands.
 * </p>
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DalvikVmCommand {

    /**
     * Wrapper class that is placed before the main class when the framework is requested.
     */
    private static final String WITH_FRAMEWORK = "com.android.internal.util.WithFramework";

    /**
     * A helpful CommandBuilder for {@code dalvikvm} commands.
     */
    public static class CommandBuilder {

        /**
         * The main class to run inside {@code dalvikvm}
         */
        private String clazz;

        /**
         * The ordered command line arguments
         */
        private List<Object> args = new ArrayList<>();

        /**
         * The compiled dex file
         */
        private File dexFile;

        /**
         * Whether to launch the main class through the framework wrapper class
         */
        private boolean withFramework = true;

        /**
         * Stores the path as given; it is only resolved to an absolute path when build() runs.
         */
        CommandBuilder(String dexFile) {
            this.dexFile = new File(dexFile);
        }

        CommandBuilder(File dexFile) {
            this.dexFile = dexFile;
        }

        /**
         * Uses this app's own installed APK as the classpath for dalvikvm.
         */
        CommandBuilder(Context context) {
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), 0);
                dexFile = new File(applicationInfo.sourceDir);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        /**
         * Add command line args
         *
         * @param args the command line arguments
         * @return an instance of this builder
         */
        public CommandBuilder addArgs(Object... args) {
            // Arguments keep call order and are turned into strings only in build(), through
            // toString().
            Collections.addAll(this.args, args);
            return this;
        }

        /**
         * Build the {@code dalvikvm} command string
         *
         * @return the String
         */
        public String build() {
            // A main class is required; the dex file and arguments are not checked here.
            if (clazz == null)
                throw new IllegalArgumentException("No class specified.");
            StringBuilder sb = new StringBuilder();
            // The order is fixed: "dalvikvm -cp <dex> [wrapper] <class> <args>". Anything after
            // the first class name reaches that program as an argument, so the wrapper has to come
            // before the main class.
            sb.append("dalvikvm -cp ").append(dexFile.getAbsolutePath()).append(' ');
            if (withFramework) {
                try {
                    // The wrapper is looked up in this app's own runtime. If it is missing, a
                    // warning is logged and the main class is started directly, without failing.
                    Class.forName(WITH_FRAMEWORK);
                    sb.append(WITH_FRAMEWORK).append(' ');
                } catch (ClassNotFoundException e) {
                    Jot.w(WITH_FRAMEWORK + " does not exist");
                }
            }
            sb.append(clazz);
            // Each argument is quoted on its own, and embedded quotes are closed, escaped and
            // reopened. For example it's becomes 'it'\''s'. A null argument throws
            // NullPointerException.
            for (Object arg : args) {
                // single quotes keep the shell from expanding the argument
                sb.append(" '").append(arg.toString().replace("'", "'\\''")).append("'");
            }
            return sb.toString();
        }

        /**
         * Set the main class to run
         *
         * @param clazz the main class
         * @return an instance of this builder
         */
        public CommandBuilder setClass(Class<?> clazz) {
            this.clazz = clazz.getName();
            return this;
        }

        /**
         * Add command line args
         *
         * @param args the command line args
         * @return an instance of this builder
         */
        public CommandBuilder addArgs(String[] args) {
            Collections.addAll(this.args, args);
            return this;
        }

        /**
         * Set the main class to run
         *
         * @param clazz the main class
         * @return an instance of this builder
         */
        public CommandBuilder setClass(String clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * Run the built command
         */
        public CommandResult run() {
            // The command always runs in a root shell.
            return Shell.SU.run(build());
        }

        /**
         * Run the command with the framework wrapper class
         *
         * @return an instance of this builder
         */
        public CommandBuilder withFramework() {
            withFramework = true;
            return this;
        }

        /**
         * Run the command without the framework wrapper class
         *
         * @return an instance of this builder
         */
        public CommandBuilder withoutFramework() {
            withFramework = false;
            return this;
        }
    }

    /**
     * Run a Java program that exists in an APK
     *
     * @param context   the current context
     * @param mainClass the desired main class to run
     * @param args      the command line arguments
     */
    public static CommandResult run(Context context, Class<?> mainClass, String... args) throws IllegalArgumentException {
        // A failed lookup of this app's own package is rethrown as IllegalArgumentException.
        final PackageManager packageManager = context.getPackageManager();
        try {
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return run(new File(applicationInfo.sourceDir), mainClass.getName(), args);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Error finding our own APK file. WTF!", e);
        }
    }

    /**
     * @param dexFile the path to the DEX file
     */
    public static CommandBuilder with(String dexFile) {
        return new CommandBuilder(dexFile);
    }

    /**
     * @param dexFile the path to the DEX file
     */
    public static CommandBuilder with(File dexFile) {
        return new CommandBuilder(dexFile);
    }

    /**
     * Create a builder for a Java program that exists in this app's APK
     *
     * @param context the current context
     */
    public static CommandBuilder with(Context context) {
        return new CommandBuilder(context);
    }

    /**
     * Run a Java program that exists in an APK
     *
     * @param context  the current context
     * @param resId    the resource ID of the APK
     * @param filename the filename to save the APK file as
     * @param clazz    the class path to run as main
     * @param args     the command line arguments
     */
    public static CommandResult run(Context context, int resId, String filename, String clazz, String... args) {
        // The file is extracted only when it is missing, so an existing copy under this name is
        // reused as it is.
        final File apkFile = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
        if (!apkFile.exists()) {
            // 0660 is octal: read and write for owner and group, none for others.
            Assets.transferRaw(resId, filename, 0660);
        }
        return run(apkFile, clazz, args);
    }

    /**
     * Run a Java program that exists in an APK
     *
     * @param context  the current context
     * @param filename the APK name
     * @param clazz    the class path to run as main
     * @param args     the command line arguments
     */
    public static CommandResult run(Context context, String filename, String clazz, String... args) {
        final File apkFile = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
        if (!apkFile.exists()) {
            // Same as above, but the source is the asset with the same name as the target file.
            Assets.transferAsset(filename, filename, 0660);
        }
        return run(apkFile, clazz, args);
    }

    /**
     * @param dexFile        the path to the DEX file
     * @param clazz          the class path to run as main
     * @param excludeWrapper if {@code false}, the framework wrapper class is explicitly requested
     * @param args           the command line arguments
     */
    public static CommandResult run(File dexFile, String clazz, boolean excludeWrapper, String... args) {
        // The builder starts with the wrapper on, so it is switched off when excluded.
        CommandBuilder builder = new CommandBuilder(dexFile).setClass(clazz)
                .addArgs(args);
        if (!excludeWrapper) {
            builder.withFramework();
        } else {
            builder.withoutFramework();
        }
        return Shell.SU.run(builder.build());
    }

    /**
     * @param dexFile       the path to the DEX file
     * @param clazz         the class path to run as main
     * @param args          the command line arguments
     */
    public static CommandResult run(File dexFile, String clazz, String... args) {
        return run(dexFile, clazz, true, args);
    }

    // Throwing here also blocks instances created through reflection.
    private DalvikVmCommand() {
        throw new AssertionError("no instances");
    }
}
