/*
 * Walks the numeric entries of /proc, builds an AndroidAppProcess for each, and keeps those that
 * pass isApp. Each process is read once, when its object is built, so the list is a snapshot of
 * that moment.
 */
package com.jaredrummler.android.processes;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes by reading /proc.
 */
public final class AndroidProcesses {

  private AndroidProcesses() {
    throw new AssertionError("no instances");
  }

  /**
   * The processes in /proc that run an app: an app uid and a package name as the process name.
   * A process that ends or cannot be read while the list is built is left out.
   */
  public static List<AndroidAppProcess> getRunningAppProcesses() {
    List<AndroidAppProcess> processes = new ArrayList<>();
    // listFiles gives null when /proc cannot be listed, and the list is then empty.
    File[] files = new File("/proc").listFiles();
    if (files == null) {
      return processes;
    }
    for (File file : files) {
      // Only directories named by digits are processes, so entries such as /proc/self are skipped.
      if (file.isDirectory() && file.getName().matches("\\d+")) {
        try {
          AndroidAppProcess process = new AndroidAppProcess(Integer.parseInt(file.getName()));
          if (process.isApp()) {
            processes.add(process);
          }
        } catch (IOException ignored) {
        }
      }
    }
    return processes;
  }
}
