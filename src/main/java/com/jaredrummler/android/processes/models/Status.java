/*
 * Keeps the whole status text and looks up one keyed line per call.
 */
package com.jaredrummler.android.processes.models;

/**
 * The "Key:\tvalue" lines of /proc/[pid]/status.
 */
public final class Status {

  private final String content;

  Status(String content) {
    this.content = content;
  }

  /** The real user id: the first number of the Uid line. */
  public int getUid() {
    // Example: "Uid:\t10123\t10123\t10123\t10123" gives 10123.
    return Integer.parseInt(value("Uid").split("\\s+")[0]);
  }

  /** The real group id: the first number of the Gid line. */
  public int getGid() {
    return Integer.parseInt(value("Gid").split("\\s+")[0]);
  }

  private String value(String key) {
    for (String line : content.split("\n")) {
      if (line.startsWith(key + ":")) {
        // Drops the key and its colon, and trim removes the tab before the value.
        return line.substring(key.length() + 1).trim();
      }
    }
    throw new IllegalStateException("no " + key + " line");
  }
}
