/*
 * Walks a directory tree on a background thread, summing file sizes and counting files and
 * folders. It posts throttled progress snapshots and then a final result on the default EventBus.
 * A Handler created with the object sends at most one progress snapshot per delay window while
 * files keep arriving. Any snapshot still pending is removed once the walk ends.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Handler;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A utility to get the size of a directory and number of files contained in the directory.
 */
public class DirectoryAnalyzer
    extends AsyncTask<Void, DirectoryAnalyzer.Update, DirectoryAnalyzer.DirectoryAnalysisResult> {

  /**
   * Matched exactly against a child's path. An ignored directory is neither entered nor counted.
   */
  private static final Set<String> DIRECTORIES_TO_IGNORE = new HashSet<>();

  static {
    DIRECTORIES_TO_IGNORE.add("/data/media");
  }

  final LocalFile directory;
  /**
   * Decided once from the starting directory and applied to every file beneath it.
   */
  final boolean isSystemFile;
  final List<LocalFile> files = new ArrayList<>();
  final long updateDelay;

  /**
   * True while a progress snapshot is waiting on the handler, which keeps the walk from queueing
   * more than one.
   */
  boolean updateScheduled;
  long directorySize;
  int folderCount;
  int fileCount;

  public DirectoryAnalyzer(LocalFile directory) {
    this(directory, 400);
  }

  public DirectoryAnalyzer(LocalFile directory, long updateDelay) {
    this.isSystemFile = Storage.isSystemFile(directory);
    this.directory = directory;
    this.updateDelay = updateDelay;
  }

  /**
   * Depth first: a folder is counted only after its contents are walked. A null listing or a
   * cancellation ends this level without counting anything further. For example, a root holding
   * one file and a sub-folder with two files gives folderCount 1 and fileCount 3.
   */
  private void list(LocalFile directory, Walker walker) {
    LocalFile[] children = directory.listFiles();
    if (isCancelled() || children == null) {
      return;
    }
    for (LocalFile child : children) {
      if (child.isDirectory()) {
        if (!DIRECTORIES_TO_IGNORE.contains(child.path)) {
          list(child, walker);
          folderCount++;
        }
      } else {
        fileCount++;
        // Such a file still counts in fileCount, but adds nothing to the size or to the files
        // list.
        if (isSystemFile && !child.path.equals(child.getCanonicalPath())) {
          continue; // skip system files whose canonical path differs from their path
        }
        walker.walk(child);
      }
    }
  }

  @Override protected DirectoryAnalysisResult doInBackground(Void... nothing) {
    list(directory, new Walker() {
      @Override public void walk(LocalFile file) {
        directorySize += file.length();
        files.add(file);
        if (!updateScheduled) {
          updateScheduled = true;
          // With the default 400 ms delay, a long walk yields about one snapshot per 400 ms. The
          // flag is cleared when the snapshot runs.
          handler.postDelayed(progressUpdater, updateDelay);
        }
      }
    });
    // Drops any snapshot still pending so none is queued after the walk returns. One that has
    // already run still precedes the result.
    handler.removeCallbacks(progressUpdater);
    return new DirectoryAnalysisResult(this);
  }

  @Override protected void onPostExecute(DirectoryAnalysisResult result) {
    EventBus.getDefault().post(result);
  }

  @Override protected void onProgressUpdate(Update... values) {
    EventBus.getDefault().post(values[0]);
  }

  /**
   * Created when the analyzer is constructed, so it posts to that thread's Looper. The no-argument
   * Handler constructor needs a Looper on that thread.
   */
  final Handler handler = new Handler();
  final Runnable progressUpdater = new Runnable() {
    @Override public void run() {
      if (isCancelled()) {
        return;
      }
      // Called directly rather than through publishProgress, so the snapshot posts on the
      // handler's thread.
      onProgressUpdate(new Update(DirectoryAnalyzer.this));
      updateScheduled = false;
    }
  };

  public static final class DirectoryAnalysisResult {

    public final LocalFile directory;
    public final List<LocalFile> files;
    public final long directorySize;
    public final int folderCount;
    public final int fileCount;

    DirectoryAnalysisResult(DirectoryAnalyzer analyzer) {
      this.directory = analyzer.directory;
      // Shares the analyzer's list rather than copying it.
      this.files = analyzer.files;
      this.directorySize = analyzer.directorySize;
      this.folderCount = analyzer.folderCount;
      this.fileCount = analyzer.fileCount;
    }
  }

  public static final class Update {

    public final LocalFile directory;
    public final long directorySize;
    public final int folderCount;
    public final int fileCount;

    private Update(DirectoryAnalyzer analyzer) {
      this.directory = analyzer.directory;
      this.directorySize = analyzer.directorySize;
      this.folderCount = analyzer.folderCount;
      this.fileCount = analyzer.fileCount;
    }
  }

  private interface Walker {
    void walk(LocalFile file);
  }
}
