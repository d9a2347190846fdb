/*
 * Splits statm into numbers and turns page counts into bytes.
 */
package com.jaredrummler.android.processes.models;

/**
 * The memory sizes of /proc/[pid]/statm, which counts pages; the getters give bytes.
 */
public final class Statm {

  /** The page size of Android's kernels. */
  private static final long PAGE_SIZE = 4096;

  private final String[] fields;

  Statm(String content) {
    fields = content.trim().split("\\s+");
  }

  /** Total program size. */
  public long getSize() {
    // Example: a first field of 1000 pages gives 4,096,000 bytes.
    return Long.parseLong(fields[0]) * PAGE_SIZE;
  }

  /** Resident set size. */
  public long getResidentSetSize() {
    return Long.parseLong(fields[1]) * PAGE_SIZE;
  }
}
