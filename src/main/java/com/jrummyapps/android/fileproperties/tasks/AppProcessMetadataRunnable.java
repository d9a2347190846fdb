/*
 * Finds every running app process of one package and, for each one, posts a list of its details on
 * the default EventBus: ids, timing, priority, owners, memory and OOM scores. Each group of values
 * is read in its own try block. A value the process files cannot supply drops only its own rows,
 * and the rest still appear.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.SystemClock;
import android.text.format.Formatter;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;
import com.jaredrummler.android.processes.models.Statm;
import com.jaredrummler.android.processes.models.Status;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.AndroidFilesystemConfig;
import com.jrummyapps.android.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AppProcessMetadataRunnable implements Runnable {

  private final String packageName;

  public AppProcessMetadataRunnable(String packageName) {
    this.packageName = packageName;
  }

  /**
   * Builds the rows in a fixed order. Name, policy and pid always come first, since they need no
   * further read.
   */
  private ArrayList<FileMeta> getMetadata(AndroidAppProcess process) {
    ArrayList<FileMeta> metadata = new ArrayList<>();
    metadata.add(new FileMeta(R.string.process_name, process.name));
    metadata.add(new FileMeta(R.string.policy, process.foreground ? "fg" : "bg"));
    metadata.add(new FileMeta(R.string.pid, Integer.toString(process.pid)));
    try {
      // If stat() fails, every row from ppid to kernel mode is skipped. If a later step fails,
      // ppid stays and only the rows after the failure are lost.
      Stat stat = process.stat();
      metadata.add(new FileMeta(R.string.ppid, Integer.toString(stat.ppid())));
      // Boot time in wall-clock milliseconds, computed as now minus the time elapsed since boot.
      long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
      // Treats each start-time tick as 10 ms, so a starttime of 5000 ticks places the start 50000
      // ms after boot.
      long time = bootTime + 10 * stat.starttime();
      try {
        SimpleDateFormat sdf = DateFormats.getDateTimeFormatter();
        metadata.add(new FileMeta(R.string.start_time, sdf.format(time)));
        // Dividing ticks by 100 gives whole seconds, truncated: 250 ticks of user plus kernel time
        // show as 2.
        long cpuTime = (stat.utime() + stat.stime()) / 100;
        metadata.add(new FileMeta(R.string.cpu_time, Long.toString(cpuTime)));
        metadata.add(new FileMeta(R.string.nice, Integer.toString(stat.nice())));
        int rtPriority = stat.rt_priority();
        // A real-time priority outside 0 to 99 adds no row.
        if (rtPriority == 0) {
          metadata.add(new FileMeta(R.string.scheduling_priority, "non-real-time"));
        } else if (rtPriority >= 1 && rtPriority <= 99) {
          metadata.add(new FileMeta(R.string.scheduling_priority, "real-time"));
        }
        long user = stat.utime();
        long kernel = stat.stime();
        long total = user + kernel;
        // Skipped when both counts are zero, which would divide by zero. Each percentage is
        // truncated on its own, so they need not add up to 100: user 1 and kernel 2 give 33% and
        // 66%.
        if (total > 0) {
          long userPercent = (100 * user / total);
          long kernelPercent = (100 * kernel / total);
          metadata.add(new FileMeta(R.string.user_mode, String.format(Locale.ENGLISH, "%d%%", userPercent)));
          metadata.add(new FileMeta(R.string.kernel_mode, String.format(Locale.ENGLISH, "%d%%", kernelPercent)));
        }
      } catch (Exception ignored) {
      }
    } catch (Exception ignored) {
    }
    try {
      Status status = process.status();
      int uid = status.getUid();
      int gid = status.getGid();
      // The group id is named with the same uid lookup that names the user id.
      String uname = AndroidFilesystemConfig.getNameForUid(uid);
      String gname = AndroidFilesystemConfig.getNameForUid(gid);
      metadata.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", uid, uname)));
      metadata.add(new FileMeta(R.string.gid, String.format(Locale.ENGLISH, "%d/%s", gid, gname)));
    } catch (Exception ignored) {
    }
    try {
      Statm statm = process.statm();
      // Sizes are formatted for display by the platform Formatter, using the application context.
      metadata.add(new FileMeta(R.string.size, Formatter.formatFileSize(App.getContext(), statm.getSize())));
      metadata.add(new FileMeta(R.string.rss, Formatter.formatFileSize(App.getContext(), statm.getResidentSetSize())));
    } catch (Exception ignored) {
    }
    try {
      metadata.add(new FileMeta(R.string.oom_adj, Integer.toString(process.oom_adj())));
    } catch (Exception ignored) {
    }
    try {
      metadata.add(new FileMeta(R.string.oom_score_adj, Integer.toString(process.oom_score_adj())));
    } catch (Exception ignored) {
    }
    return metadata;
  }

  @Override public void run() {
    // A package can run several processes, and each match gets its own event tagged with its
    // process name.
    List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
    for (AndroidAppProcess process : processes) {
      if (process.getPackageName().equals(packageName)) {
        ArrayList<FileMeta> metas = getMetadata(process);
        EventBus.getDefault().post(new ProcessMetadataEvent(metas, process.name));
      }
    }
  }

  /**
   * Subscribers tell these events apart by processName; the event carries no package name.
   */
  public static class ProcessMetadataEvent {

    public final ArrayList<FileMeta> metas;
    public final String processName;

    public ProcessMetadataEvent(ArrayList<FileMeta> metas, String processName) {
      this.metas = metas;
      this.processName = processName;
    }
  }
}
