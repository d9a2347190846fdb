package com.jrummyapps.android.roottools.box;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.shell.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * A base class for utility boxes such as {@code busybox}, {@code ToyBox} and {@code toolbox}.
 */
public abstract class UtilityBox extends LocalFile {

  /**
   * Guards only the lazy canExecute check. Subclasses' getApplets synchronize on the instance
   * instead.
   */
  private final Object lock = new Object();

  /**
   * Holds the available applets
   */
  Set<String> applets;

  /**
   * Null means not yet checked. Boxed so this unknown state also survives parceling.
   */
  private Boolean canExecute;

  /**
   * Creates a representation of {@code binaryName}, located with {@link RootTools#findBinary}.
   *
   * @param binaryName the name of the binary to represent.
   */
  public UtilityBox(@NonNull String binaryName) {
    super(RootTools.findBinary(binaryName));
  }

  /**
   * Creates a representation of a utility box at the absolute path of {@code binary}.
   *
   * @param binary the path to the binary.
   */
  public UtilityBox(@NonNull File binary) {
    super(binary.getAbsolutePath());
  }

  /**
   * Creates an instance of {@code UtilityBox} from a parcel.
   *
   * @param in the parcel from which to read info about {@code UtilityBox}.
   */
  protected UtilityBox(Parcel in) {
    super(in);

    // After LocalFile's data come the applet count (-1 when never loaded, so loading still runs
    // later), the names, then canExecute. This must match writeToParcel.
    int len = in.readInt();

    if (len != -1) {
      String[] names = new String[len];
      in.readStringArray(names);
      applets = new TreeSet<>(Arrays.asList(names));
    }

    canExecute = (Boolean) in.readValue(Boolean.class.getClassLoader());
  }

  public String command(@NonNull String applet, Object... args) {
    // Path and applet become the format string itself, so args fill specifiers written in applet.
    // command("ls %s", "/sdcard") gives "<path> ls /sdcard".
    return String.format(Locale.ENGLISH, path + " " + applet, args);
  }

  /**
   * Checks if the file exists and can be run from the shell. The result is cached.
   *
   * @return true if this file is executable
   */
  @Override
  public boolean canExecute() {
    // Checked again inside the lock so concurrent first calls run the shell only once. A false
    // result is cached too.
    if (canExecute == null) {
      synchronized (lock) {
        if (canExecute == null) {
          // exists() is tested first, so no shell is started for a missing file.
          canExecute = exists() && Shell.SH.run(path).isSuccessful();
        }
      }
    }
    return canExecute;
  }

  public boolean containsApplet(String applet) {
    return getApplets().contains(applet);
  }

  /**
   * Gets a set of available applets given by {@code UtilityBox}.
   */
  @NonNull
  @WorkerThread
  public abstract Set<String> getApplets();

  /**
   * Gets the complete script to call the specified applet.
   */
  public String getApplet(@NonNull String applet) {
    return String.format("%s %s", path, applet);
  }

  /**
   * Gets a list of symlinks for this utility box.
   */
  public List<LocalFile> getSymlinks() {
    List<LocalFile> symlinks = new ArrayList<>();
    LocalFile parent = getParentFile();
    // An empty list is returned when there is no parent directory or it cannot be read.
    if (parent == null || !parent.canRead()) return symlinks;
    LocalFile[] children = parent.listFiles();

    if (children != null) {
      for (LocalFile child : children) {
        // The file itself is excluded. Any other entry whose canonical file equals this one is a
        // link to it.
        if (!child.equals(this) && child.getCanonicalFile().equals(this)) {
          symlinks.add(child);
        }
      }
    }

    return symlinks;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    // -1 keeps "never loaded" distinct from an empty set, which writes 0.
    if (applets == null) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(applets.size());
      dest.writeStringArray(applets.toArray(new String[applets.size()]));
    }

    dest.writeValue(canExecute);
  }
}
