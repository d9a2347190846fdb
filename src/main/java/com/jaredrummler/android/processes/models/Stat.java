/*
 * Splits one stat line into fields, then parses single fields on demand by their fixed position.
 */
package com.jaredrummler.android.processes.models;

/**
 * The fields of /proc/[pid]/stat. The command name in parentheses may hold spaces and
 * parentheses, so the fields are counted from the last ')'.
 */
public final class Stat {

  /** fields[0] is field 3 of the file (state), so field n is fields[n - 3]. */
  private final String[] fields;

  Stat(String content) {
    // Skips the ") " after the last parenthesis. For "42 (a) b) S 1 ...", fields[0] is "S" and
    // fields[1], the ppid, is "1".
    fields = content.substring(content.lastIndexOf(')') + 2).trim().split("\\s+");
  }

  public int ppid() {
    return Integer.parseInt(fields[1]);
  }

  /** CPU time in user mode, in clock ticks. */
  public long utime() {
    // This is field 14 of the file.
    return Long.parseLong(fields[11]);
  }

  /** CPU time in kernel mode, in clock ticks. */
  public long stime() {
    return Long.parseLong(fields[12]);
  }

  public int nice() {
    return Integer.parseInt(fields[16]);
  }

  /** Start time after boot, in clock ticks. */
  public long starttime() {
    return Long.parseLong(fields[19]);
  }

  public int rt_priority() {
    return Integer.parseInt(fields[37]);
  }
}
