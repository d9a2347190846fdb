package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;

import java.io.File;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A representation of {@code busybox}.
 */
public class BusyBox extends UtilityBox {

  /**
   * Singleton instance of {@code BusyBox}.
   */
  private static final BusyBox INSTANCE = new BusyBox();

  /**
   * Installers for {@code busybox}.
   */
  public enum InstallerApp {
    /**
     * Packages with no paid variant use the one-argument constructor and leave paid null.
     */
    VALDAZA_APPS("com.example.busybox.installer", "com.example.busybox.installer.pro"),
    STERICSON("org.example.busybox", "org.example.busybox.donate"),
    MEEFIK("ru.example.busybox"),
    NEDIYAKALAPARAMBIL("com.bitcubate.root.busybox.complete"),
    TEAM_TRICKSTER("me.example.busyboxonrails");

    public final String free;
    public final String paid;

    InstallerApp(String packageName) {
      this(packageName, null);
    }

    InstallerApp(String free, String paid) {
      this.free = free;
      this.paid = paid;
    }
  }

  /**
   * Creates a representation of the {@code busybox} binary.
   */
  private BusyBox() {
    super("busybox");
  }

  /**
   * Creates a representation of {@code busybox}.
   *
   * @param file the file representation of {@code BusyBox}.
   */
  private BusyBox(File file) {
    super(file);
  }

  /**
   * Creates an instance of {@code BusyBox} from a parcel.
   *
   * @param in the parcel from which to read info about {@code BusyBox}.
   */
  protected BusyBox(Parcel in) {
    super(in);
  }

  /**
   * Gets an instance of {@code BusyBox}.
   */
  public static BusyBox getInstance() {
    // The shared instance is built when the class is initialized, so its path is whatever
    // RootTools.findBinary returned at that moment.
    return INSTANCE;
  }

  /**
   * Creates an instance of {@code BusyBox} from the supplied {@code path}.
   */
  public static BusyBox newInstance(@NonNull String path) {
    return new BusyBox(new File(path));
  }

  /**
   * Gets the set of applets available in {@code busybox}.
   */
  @NonNull
  @WorkerThread
  @Override
  public synchronized Set<String> getApplets() {
    // The result is cached, including an empty set when both commands fail, so the shell runs at
    // most once per instance. Synchronized so concurrent first calls do not both run it.
    if (applets == null) {
      // Each stdout line is taken as one applet name. The TreeSet sorts the names and drops
      // duplicates.
      CommandResult result = Shell.SH.run(path + " --list");

      if (result.isSuccessful()) {
        applets = new TreeSet<>(result.stdout);
      } else {
        // Fallback: run the binary with no arguments and read the names listed after the
        // "currently defined functions:" header.
        applets = new TreeSet<>();
        result = Shell.SH.run(path);

        if (result.isSuccessful()) {
          boolean add = false;

          for (String line : result.stdout) {
            // The header line itself is skipped. Every later line is split on commas and each
            // piece trimmed, so "ls, mv," adds "ls" and "mv".
            if (!add && line.toLowerCase(Locale.ENGLISH).contains("currently defined functions:")) {
              add = true;
            } else if (add) {
              for (String app : line.split(",")) {
                applets.add(app.trim());
              }
            }
          }
        }
      }
    }

    return applets;
  }

  /**
   * Get the extra version.
   *
   * @return extra version
   */
  @Nullable
  @WorkerThread
  public String getExtraVersion() {
    CommandResult shellResult = Shell.SH.run(path);

    if (shellResult.isSuccessful() && shellResult.stdout.size() >= 1) {
      String line = shellResult.stdout.get(0);
      // Only the first stdout line is examined. "BusyBox v1.30.1-custom multi-call" gives
      // "custom", and null if there is no dash suffix.
      Matcher matcher = Pattern.compile("^BusyBox [v0-9.]+-(\\S+)").matcher(line);
      if (matcher.find()) return matcher.group(1);
    }

    return null;
  }

  /**
   * Gets the usage text for the specified {@code applet}.
   */
  @WorkerThread
  public String getUsage(@NonNull String applet) {
    CommandResult result = Shell.SH.run(path + " " + applet + " --help");
    StringBuilder sbUsage = new StringBuilder();
    boolean start = false;
    // Empty for the first kept line, so the result has no leading newline.
    String newline = "";

    // Usage text is read from stderr and the exit status is not checked. Lines before the first
    // one starting with "usage:" (case-insensitive, trimmed) are dropped. Without such a line the
    // result is an empty string.
    for (String line : result.stderr) {
      if (!start && line.trim().toLowerCase(Locale.ENGLISH).startsWith("usage:")) {
        start = true;
      }

      if (start) {
        sbUsage.append(newline).append(line);
        newline = "\n";
      }
    }

    return sbUsage.toString();
  }

  /**
   * Get the {@code BusyBox} version.
   *
   * @return the version string
   */
  @Nullable
  @WorkerThread
  public String getVersion() {
    CommandResult shellResult = Shell.SH.run(path);

    if (shellResult.isSuccessful() && shellResult.stdout.size() >= 1) {
      String line = shellResult.stdout.get(0);
      // The leading "v" is optional and kept out of the group, so "BusyBox v1.30.1 multi-call"
      // gives "1.30.1".
      Matcher matcher = Pattern.compile("^BusyBox v?([v0-9.]+)").matcher(line);
      if (matcher.find()) return matcher.group(1);
    }

    return null;
  }

  public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {
    @Override
    public BusyBox createFromParcel(Parcel in) {
      return new BusyBox(in);
    }

    @Override
    public BusyBox[] newArray(int size) {
      return new BusyBox[size];
    }
  };
}
