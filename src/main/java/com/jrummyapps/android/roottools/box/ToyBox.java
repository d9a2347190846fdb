package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A representation of {@code toybox}.
 */
public class ToyBox extends UtilityBox {

  /**
   * Singleton instance of {@code ToyBox}.
   */
  private static final ToyBox INSTANCE = new ToyBox();

  /**
   * Creates a representation of the {@code toybox} binary.
   */
  private ToyBox() {
    super("toybox");
  }

  /**
   * Creates a representation of {@code toybox}.
   *
   * @param file the file representation of {@code ToyBox}.
   */
  private ToyBox(File file) {
    super(file);
  }

  /**
   * Creates an instance of {@code ToyBox} from a parcel.
   *
   * @param in the parcel from which to read info about {@code ToyBox}.
   */
  protected ToyBox(Parcel in) {
    super(in);
  }

  /**
   * Gets an instance of {@code ToyBox}.
   */
  public static ToyBox getInstance() {
    return INSTANCE;
  }

  /**
   * Creates an instance of {@code ToyBox} from the supplied {@code path}.
   */
  public static ToyBox newInstance(@NonNull String path) {
    return new ToyBox(new File(path));
  }

  /**
   * Gets the set of applets available in {@code toybox}.
   */
  @NonNull
  @WorkerThread
  @Override
  public synchronized Set<String> getApplets() {
    // Cached after the first call, even as an empty set when the command fails, so a failure is
    // never retried. Synchronized so the shell runs once.
    if (applets == null) {
      applets = new TreeSet<>();
      // With no arguments, toybox prints its applet names separated by whitespace. Every token on
      // every stdout line is added.
      CommandResult result = Shell.SH.run(path);

      if (result.isSuccessful()) {
        for (String line : result.stdout) {
          Collections.addAll(applets, line.split("\\s+"));
        }
      }
    }

    return applets;
  }

  /**
   * Get the {@code ToyBox} version.
   *
   * @return the version string
   */
  @Nullable
  @WorkerThread
  public String getVersion() {
    CommandResult result = Shell.SH.run(path + " --version");

    if (result.isSuccessful()) {
      // Returned as the raw text from getStdout, not parsed into a number as BusyBox.getVersion
      // does. The result is null only when the command fails.
      return result.getStdout();
    }

    return null;
  }

  public static final Parcelable.Creator<ToyBox> CREATOR = new Parcelable.Creator<ToyBox>() {
    @Override
    public ToyBox createFromParcel(Parcel in) {
      return new ToyBox(in);
    }

    @Override
    public ToyBox[] newArray(int size) {
      return new ToyBox[size];
    }
  };
}
