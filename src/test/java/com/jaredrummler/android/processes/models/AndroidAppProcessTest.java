/*
 * Checks AndroidAppProcess against the running JVM's own /proc entries, ProcessHandle and file
 * attributes, then checks Stat parsing on a made-up stat line whose name holds parentheses.
 */
package com.jaredrummler.android.processes.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jaredrummler.android.processes.AndroidProcesses;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AndroidAppProcessTest {

  @Test
  public void readsThisProcessFromProc() throws Exception {
    int pid = (int) ProcessHandle.current().pid();
    AndroidAppProcess process = new AndroidAppProcess(pid);

    String cmdline = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")), StandardCharsets.UTF_8);
    // cmdline holds NUL-separated arguments, and the name should be the first one.
    assertEquals(cmdline.substring(0, cmdline.indexOf('\0')), process.name);
    assertEquals(ProcessHandle.current().parent().get().pid(), process.stat().ppid());
    assertTrue(process.stat().starttime() > 0);
    assertEquals(((Number) Files.getAttribute(Paths.get("/proc/self"), "unix:uid")).intValue(), process.status().getUid());
    assertEquals(((Number) Files.getAttribute(Paths.get("/proc/self"), "unix:gid")).intValue(), process.status().getGid());
    Statm statm = process.statm();
    assertTrue(statm.getResidentSetSize() > 0);
    assertTrue(statm.getSize() >= statm.getResidentSetSize());

    // A JVM started from a path is no app process, so the app list leaves it out.
    assertFalse(process.isApp());
    for (AndroidAppProcess app : AndroidProcesses.getRunningAppProcesses()) {
      assertNotEquals(pid, app.pid);
    }
  }

  @Test
  public void statCountsFieldsFromTheLastParenthesis() {
    // After the last ')' the fields run state S, ppid 7, on to utime 250 and stime 125 as fields
    // 14 and 15, nice -5 as 19, starttime 5000 as 22 and rt_priority 3 as 40. Splitting at the
    // first ')' would instead start the fields at "app)", shifting each by one.
    Stat stat = new Stat("42 (my (odd) app) S 7 42 42 0 -1 0 0 0 0 0 250 125 0 0 20 -5 1 0 5000"
        + " 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 3 0 0");
    assertEquals(7, stat.ppid());
    assertEquals(250, stat.utime());
    assertEquals(125, stat.stime());
    assertEquals(-5, stat.nice());
    assertEquals(5000, stat.starttime());
    assertEquals(3, stat.rt_priority());
  }
}
