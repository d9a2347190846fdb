/*
 * Builds an ls -l command line for a directory, runs it in a root or plain shell console, and
 * turns each output line into an LsEntry through a line parser matched to the utility box. A
 * Builder collects the flags and the utility box and, when no parser is supplied, picks one at
 * build time; the command's fields are then final. The static ls helpers share one lazily created
 * instance, which setSingletonInstance can install only before it is first created. The list
 * overloads narrow in steps: from the directory to a root decision, from that to a console, and
 * from the console to parsed entries.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.roottools.box.ToolBox;
import com.jrummyapps.android.roottools.box.ToyBox;
import com.jrummyapps.android.roottools.box.UtilityBox;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.shell.ShellNotFoundException;
import com.jrummyapps.android.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LsCommand {

    private final boolean listDirectoryEntries;
    private final boolean listHiddenFiles;
    private final boolean listInodeNumbers;
    private final boolean listNumericIds;
    private final UtilityBox utilityBox;
    private final LsCommandLineParser lineParser;

    private static volatile LsCommand singleton;

    /**
     * Builds a fresh command with the d flag so ls reports the path itself rather than its
     * contents. The result is null when the shell cannot be opened or the output does not parse to
     * exactly one entry.
     */
    @Nullable
    public static LsEntry getEntry(@NonNull String directory) {
        LsCommand ls = newBuilder().setListDirectoryEntries(true).build();
        try {
            List<LsEntry> contents = ls.list(directory);
            if (contents.size() == 1) {
                return contents.get(0);
            }
        } catch (ShellNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second check stops two threads from both building one.
     */
    public static LsCommand getInstance() {
        if (singleton == null) {
            synchronized (LsCommand.class) {
                if (singleton == null) {
                    singleton = newBuilder().build();
                }
            }
        }
        return singleton;
    }

    public static List<LsEntry> ls(@NonNull String directory) {
        LsCommand ls = getInstance();
        try {
            return ls.list(directory);
        } catch (ShellNotFoundException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Must be called before the first getInstance or ls call, because those create the default
     * instance and this method then throws IllegalStateException.
     */
    public static void setSingletonInstance(@NonNull LsCommand ls) {
        synchronized (LsCommand.class) {
            if (singleton != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            singleton = ls;
        }
    }

    /**
     * Root is used only when it is available and either the file is unreadable or the path is one
     * of the four listed ones, which go through root even when readable.
     */
    public static boolean shouldListAsRoot(LocalFile file) {
        return RootTools.isRootAvailable() && (!file.canRead() || ArrayUtils
                .contains(new String[]{"/", "/proc", "/system/bin", "/system/xbin"}, file.path));
    }

    LsCommand(Builder builder) {
        this.lineParser = builder.lineParser;
        this.utilityBox = builder.utilityBox;
        this.listDirectoryEntries = builder.listDirectoryEntries;
        this.listHiddenFiles = builder.listHiddenFiles;
        this.listInodeNumbers = builder.listInodeNumbers;
        this.listNumericIds = builder.listNumericIds;
    }

    /**
     * Collapses doubled slashes, prefixes the utility box path when one is set, and joins all
     * flags into a single cluster. With default flags, a ToyBox at path P and the directory
     * "/data//app", this gives: P ls -lAn '/data/app'. Note that "///" only shrinks to "//",
     * because replaceAll does not rescan text it has already replaced.
     */
    public String getCommand(@NonNull String directory) {
        directory = directory.replaceAll("//", "/");

        StringBuilder sb = new StringBuilder();
        if (utilityBox != null) {
            sb.append(utilityBox.path).append(' ');
        }

        sb.append("ls -l");

        if (listHiddenFiles) {
            // ToolBox gets lowercase a, which also lists "." and "..". list drops those names
            // after parsing.
            if (utilityBox instanceof ToolBox) {
                sb.append('a');
            } else {
                sb.append('A');
            }
        }
        if (listDirectoryEntries) {
            sb.append('d');
        }
        if (listInodeNumbers) {
            sb.append('i');
        }
        if (listNumericIds) {
            sb.append('n');
        }

        // single quotes keep the shell from expanding the path
        sb.append(" '").append(directory.replace("'", "'\\''")).append("'");

        return sb.toString();
    }

    /**
     * The exception comes from opening whichever console shouldListAsRoot selects for this path.
     */
    public List<LsEntry> list(@NonNull String directory) throws ShellNotFoundException {
        boolean useRootShell = shouldListAsRoot(new LocalFile(directory));
        return list(useRootShell, directory);
    }

    public static List<LsEntry> ls(boolean useRootShell, @NonNull String directory) {
        LsCommand ls = getInstance();
        try {
            return ls.list(useRootShell, directory);
        } catch (ShellNotFoundException e) {
            return Collections.emptyList();
        }
    }

    public List<LsEntry> list(boolean useRootShell, @NonNull String directory) throws ShellNotFoundException {
        Shell.Console console = useRootShell ? Shell.SU.getConsole() : Shell.SH.getConsole();
        return list(console, directory);
    }

    /**
     * Declares no ShellNotFoundException because the console is already open.
     */
    public static List<LsEntry> ls(Shell.Console console, @NonNull String directory) {
        LsCommand ls = getInstance();
        return ls.list(console, directory);
    }

    /**
     * Lines starting with "total" are the block-count header that ls prints. A line that fails to
     * parse is logged and skipped rather than aborting the listing, so output in an unexpected
     * format yields an empty list.
     */
    public List<LsEntry> list(@NonNull Shell.Console console, @NonNull String directory) {
        List<LsEntry> entries = new ArrayList<>();

        String command = getCommand(directory);
        CommandResult shellResult = console.run(command);
        for (String line : shellResult.stdout) {
            if (line.startsWith("total")) continue;
            try {
                LsEntry entry = lineParser.parse(directory, line);
                if (!".".equals(entry.filename) && !"..".equals(entry.filename)) {
                    entries.add(entry);
                }
            } catch (LsCommandLineParser.LineParseError e) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Defaults: the utility box comes from RootTools when the Builder is created, hidden files and
     * numeric ids are on, and directory entries and inode numbers are off.
     */
    public static final class Builder {

        LsCommandLineParser lineParser;
        UtilityBox utilityBox = RootTools.getUtilityBox();
        boolean listDirectoryEntries = false;
        boolean listHiddenFiles = true;
        boolean listInodeNumbers = false;
        boolean listNumericIds = true;

        Builder() {
        }

        /**
         * BusyBox, ToyBox and ToolBox each get their own parser. With no recognized box, Android N
         * and later get the ToyBox parser and earlier versions the ToolBox one.
         * listDirectoryEntries is passed as isAbsolute, so in d mode each entry's path is the
         * listed path itself.
         */
        public LsCommand build() {
            if (lineParser == null) {
                if (utilityBox instanceof BusyBox) {
                    lineParser = new LsCommandLineBusyBoxParser(listDirectoryEntries);
                } else if (utilityBox instanceof ToyBox) {
                    lineParser = new LsCommandLineToyBoxParser(listDirectoryEntries);
                } else if (utilityBox instanceof ToolBox) {
                    lineParser = new LsCommandLineToolBoxParser(listDirectoryEntries);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lineParser = new LsCommandLineToyBoxParser(listDirectoryEntries);
                } else {
                    lineParser = new LsCommandLineToolBoxParser(listDirectoryEntries);
                }
            }
            return new LsCommand(this);
        }

        public Builder setListDirectoryEntries(boolean listDirectoryEntries) {
            this.listDirectoryEntries = listDirectoryEntries;
            return this;
        }

        public Builder setListHiddenFiles(boolean listHiddenFiles) {
            this.listHiddenFiles = listHiddenFiles;
            return this;
        }

        public Builder setListInodeNumbers(boolean listInodeNumbers) {
            this.listInodeNumbers = listInodeNumbers;
            return this;
        }

        public Builder setListNumericIds(boolean listNumericIds) {
            this.listNumericIds = listNumericIds;
            return this;
        }

        public Builder withLineParser(@NonNull LsCommandLineParser lineParser) {
            this.lineParser = lineParser;
            return this;
        }

        /**
         * Null is accepted; getCommand then emits a bare ls for the shell to resolve.
         */
        public Builder withUtilityBox(UtilityBox utilityBox) {
            this.utilityBox = utilityBox;
            return this;
        }
    }

}
