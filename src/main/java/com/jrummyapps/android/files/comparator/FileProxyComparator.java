/*
 * Orders Files for a listing view. The static sort builds one comparator from a sort type and a
 * folders-first flag, and Collections.sort applies it in place. Each comparison checks three
 * things in turn: folder versus file, then size if asked, then the name without case.
 */
package com.jrummyapps.android.files.comparator;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the files of a listing: by name (A to Z, ignoring case) or by size (largest first), with
 * the folders before the files when asked.
 */
public class FileProxyComparator implements Comparator<File> {

  /** Sort type 0: by name. */
  private static final int SORT_BY_NAME = 0;
  /** Sort type 5: by size, largest first; equal sizes keep name order. */
  private static final int SORT_BY_SIZE = 5;

  private final int sortType;
  private final boolean foldersFirst;

  public FileProxyComparator(int sortType, boolean foldersFirst) {
    this.sortType = sortType;
    this.foldersFirst = foldersFirst;
  }

  /**
   * Sorts the list in place.
   *
   * @param files        the files to sort
   * @param sortType     0 sorts by name, 5 by size; any other value sorts by name
   * @param foldersFirst true to put the folders before the files
   */
  public static void sort(List<? extends File> files, int sortType, boolean foldersFirst) {
    Collections.sort(files, new FileProxyComparator(sortType, foldersFirst));
  }

  @Override
  public int compare(File lhs, File rhs) {
    // This check runs before the sort type, so folders lead in both the name order and the size
    // order.
    if (foldersFirst) {
      boolean lhsFolder = lhs.isDirectory();
      if (lhsFolder != rhs.isDirectory()) {
        return lhsFolder ? -1 : 1;
      }
    }
    if (sortType == SORT_BY_SIZE) {
      // The arguments are swapped to get descending order. With lhs of 10 bytes and rhs of 200,
      // Long.compare(200, 10) is 1, so lhs goes after rhs.
      int bySize = Long.compare(rhs.length(), lhs.length());
      if (bySize != 0) {
        return bySize;
      }
    }
    // Breaks ties in size order. It is also the whole order for any sort type other than 5.
    return lhs.getName().compareToIgnoreCase(rhs.getName());
  }
}
