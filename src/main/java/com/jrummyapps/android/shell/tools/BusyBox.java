/*
 * Represents the busybox binary as one lazily created shared instance and queries it through the
 * shell. listApplets runs it with --list and takes one applet per line, falling back to the
 * comma-separated list that follows the "Currently defined functions:" header in the usage text.
 * getApplets caches that list in the inherited field, and getVersion caches the version until the
 * binary's modification time changes.
 */
package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.shell.ShellResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BusyBox extends Box {

  public static BusyBox getInstance() {
    if (instance == null) {
      synchronized (BusyBox.class) {
        if (instance == null) {
          instance = new BusyBox();
        }
      }
    }
    return instance;
  }

  public static List<String> listApplets(String path) {
    List<String> list = new ArrayList<String>();
    // The path is wrapped in double quotes so a path with spaces stays one shell word.
    ShellResult shellResult = Shell.ShellExecutor.run(new String[]{'\"' + path + "\" --list"});
    if (shellResult.isSuccessful() && !TextUtils.isEmpty(shellResult.stdout)) {
      Collections.addAll(list, shellResult.stdout.split("\n"));
    } else {
      // Older builds have no --list option, so parse the usage text instead
      shellResult = Shell.ShellExecutor.run(new String[]{'\"' + path + '\"'});
      if (shellResult.stdout != null) {
        boolean start = false;
        for (String line : shellResult.stdout.split("\n")) {
          // Every line after the header is a comma-separated run of names, each trimmed before it
          // is added.
          if (start) {
            for (String applet : line.split(",")) {
              list.add(applet.trim());
            }
          } else if (line.toLowerCase(Locale.ENGLISH).startsWith("currently defined functions:")) {
            start = true;
          }
        }
      }
    }
    return list;
  }

  private static volatile BusyBox instance;
  private String version;
  /**
   * Modification time of the binary when version was last parsed.
   */
  private long versionTime;

  private BusyBox() {
    super("busybox");
  }

  @Override
  public List<String> getApplets() {
    if (applets == null) {
      applets = listApplets(path);
    }
    return applets;
  }

  protected BusyBox(Parcel in) {
    super(in);
  }

  public String getVersion() {
    // Re-runs when nothing is cached or the file changed; if parsing fails, version stays null and
    // the next call tries again.
    if (version == null || versionTime != lastModified()) {
      versionTime = lastModified();
      ShellResult shellResult = Shell.ShellExecutor.run(new String[]{'\"' + path + '\"'});
      if (shellResult.isSuccessful() && shellResult.stdout != null) {
        try {
          // The version is the second word of the first output line
          version = shellResult.stdout.split("[\n]+")[0].split("\\s+")[1];
        } catch (IndexOutOfBoundsException ignored) {}
      }
    }
    return version;
  }

  public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {
    @Override
    public BusyBox createFromParcel(Parcel source) {
      return new BusyBox(source);
    }

    @Override
    public BusyBox[] newArray(int size) {
      return new BusyBox[size];
    }
  };
}
