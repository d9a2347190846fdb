/*
 * Reads a process's cmdline, status and oom_score_adj once, in the constructor, to fix its name,
 * uid and foreground flag. The stat, statm, status and oom getters read their entry again on every
 * call, so their values are current, but they throw IOException once the process is gone.
 */
package com.jaredrummler.android.processes.models;

import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One process, read from /proc/[pid]. Its name is the first argument of its command line, as an
 * app process names itself after its package.
 */
public class AndroidAppProcess {

  /** Uids repeat every 100000 for each user. */
  private static final int PER_USER_RANGE = 100000;

  public final String name;
  public final int pid;
  /** An oom_score_adj of 0 or below is the level Android gives the foreground app. */
  public final boolean foreground;

  private final int uid;

  public AndroidAppProcess(int pid) throws IOException {
    this.pid = pid;
    String cmdline = read("cmdline");
    // The arguments in cmdline are separated by NUL bytes. An empty cmdline gives an empty name,
    // which isApp then rejects.
    int end = cmdline.indexOf('\0');
    this.name = (end == -1 ? cmdline : cmdline.substring(0, end)).trim();
    this.uid = status().getUid();
    this.foreground = oom_score_adj() <= 0;
  }

  /** The package part of the name: "com.example:remote" gives "com.example". */
  public String getPackageName() {
    int colon = name.indexOf(':');
    return colon == -1 ? name : name.substring(0, colon);
  }

  /** Whether the process runs under an app uid with a package-like name. */
  public boolean isApp() {
    // Example: uid 1010123 of user 10 gives app id 10123, which is inside the app uid range. The
    // name must also have at least two dot-separated parts, each starting with a letter, so
    // "com.example" passes and "system_server" does not.
    int appId = uid % PER_USER_RANGE;
    return appId >= Process.FIRST_APPLICATION_UID && appId <= Process.LAST_APPLICATION_UID
        && getPackageName().matches("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+");
  }

  public Stat stat() throws IOException {
    return new Stat(read("stat"));
  }

  public Statm statm() throws IOException {
    return new Statm(read("statm"));
  }

  public Status status() throws IOException {
    return new Status(read("status"));
  }

  public int oom_adj() throws IOException {
    return Integer.parseInt(read("oom_adj").trim());
  }

  public int oom_score_adj() throws IOException {
    return Integer.parseInt(read("oom_score_adj").trim());
  }

  private String read(String entry) throws IOException {
    return new String(Files.readAllBytes(new File("/proc/" + pid, entry).toPath()), StandardCharsets.UTF_8);
  }
}
