/*
 * Starts shell processes and exchanges commands with them in three ways. exec runs one process to
 * completion. Console keeps a shell open and runs batches synchronously. Interactive keeps a shell
 * open and reports each queued batch through listeners. The open shells find a batch's end by
 * having the shell echo a random marker after the commands, on stdout with the exit status and on
 * stderr; reader threads pass lines on until both markers arrive. Every process goes through
 * start, which applies the device.standin environment, and SU.path decides which su, if any, runs.
 */
package com.jrummyapps.android.shell;

import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs commands in shell processes: {@link SH} is the plain shell, {@link SU} the root shell.
 *
 * <p>The root shell is the {@code su} of the device stand-in when the Java system property
 * {@value #PROPERTY_DEVICE_STANDIN} names its folder (stubs/device), else the first {@code su} found
 * in the Android su locations. A {@code su} on PATH is never run: without one of these, root is
 * unavailable, as on an unrooted phone. With the stand-in set, every shell started here has its
 * {@code bin/} first on PATH, and gets the system properties {@value #PROPERTY_DEVICE_PROPS} and
 * {@value #PROPERTY_DEVICE_LOG}, when set, as the environment variables DEVICE_PROPS (the property
 * file its getprop prints) and DEVICE_LOG (the file its setprop, reboot, mount... record to).
 */
public class Shell {

  /** Java system property: the device stand-in folder, holding su and bin/. */
  public static final String PROPERTY_DEVICE_STANDIN = "device.standin";
  /** Java system property: the property file the stand-in's getprop prints. */
  public static final String PROPERTY_DEVICE_PROPS = "device.props";
  /** Java system property: the file the stand-in's setprop, reboot, mount... record to. */
  public static final String PROPERTY_DEVICE_LOG = "device.log";

  /** Where rooted Android devices keep su. */
  private static final String[] SU_PATHS = {
      "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/su/xbin/su",
      "/system/sbin/su", "/vendor/bin/su", "/magisk/.core/bin/su"
  };

  /**
   * One Console per shell path, shared by all callers; getConsole replaces an entry once its
   * process has ended.
   */
  private static final Map<String, Console> CONSOLES = new HashMap<>();

  /**
   * @return the device stand-in folder named by {@value #PROPERTY_DEVICE_STANDIN}, or null when unset
   */
  @Nullable
  public static File getDeviceStandIn() {
    String dir = System.getProperty(PROPERTY_DEVICE_STANDIN);
    // An empty property is treated the same as an unset one.
    if (dir == null || dir.isEmpty()) {
      return null;
    }
    File file = new File(dir);
    try {
      // The canonical form resolves links and dot segments so paths built from it are stable; if
      // that fails, the absolute path is used instead.
      return file.getCanonicalFile();
    } catch (IOException e) {
      return file.getAbsoluteFile();
    }
  }

  static Process start(String... command) throws IOException {
    ProcessBuilder builder = new ProcessBuilder(command);
    File standIn = getDeviceStandIn();
    if (standIn != null) {
      Map<String, String> env = builder.environment();
      String path = env.get("PATH");
      String bin = new File(standIn, "bin").getPath();
      // The bin folder goes first so its programs shadow same-named ones later on PATH; with no
      // inherited PATH it becomes the only entry.
      env.put("PATH", path == null ? bin : bin + File.pathSeparator + path);
      String props = System.getProperty(PROPERTY_DEVICE_PROPS);
      if (props != null) env.put("DEVICE_PROPS", props);
      String log = System.getProperty(PROPERTY_DEVICE_LOG);
      if (log != null) env.put("DEVICE_LOG", log);
    }
    return builder.start();
  }

  /**
   * Starts {@code command}, writes {@code input} to it a line each, and waits for it to end.
   */
  static CommandResult exec(String[] command, String... input) {
    List<String> stdout = new ArrayList<>();
    // stderr is filled from another thread, hence the synchronized list; stdout is read on this
    // thread.
    List<String> stderr = Collections.synchronizedList(new ArrayList<String>());
    Process process;
    try {
      process = start(command);
    } catch (IOException e) {
      return new CommandResult(stdout, stderr, CommandResult.SHELL_FAILED);
    }
    // stderr is drained concurrently so a process writing much to it cannot stall while this
    // thread is still writing input or reading stdout.
    Thread errorReader = readInBackground(process.getErrorStream(), stderr, null);
    try {
      Writer writer = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
      try {
        for (String line : input) {
          writer.write(line);
          writer.write('\n');
        }
      } finally {
        // Closing stdin sends end of file, which lets sh exit after the last line instead of
        // waiting for more.
        writer.close();
      }
    } catch (IOException ignored) {
      // the process ended before reading all of its input; its exit code tells the rest
    }
    try {
      // Reads until the process closes stdout. The stderr thread is then joined so all its lines
      // are in before the copy below is made.
      readLines(process.getInputStream(), stdout);
      errorReader.join();
      return new CommandResult(stdout, new ArrayList<>(stderr), process.waitFor());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      // The interrupt flag is restored for the caller, and the process is destroyed so it does not
      // outlive the abandoned call.
      process.destroy();
      return new CommandResult(stdout, new ArrayList<>(stderr), CommandResult.SHELL_FAILED);
    }
  }

  /** Writes the commands; then each stream ends the batch with a marker line, stdout's carrying the exit code. */
  static void writeBatch(Writer stdin, String marker, String... commands) throws IOException {
    for (String command : commands) {
      stdin.write(command);
      stdin.write('\n');
    }
    // $? is the status of the last command written before it. With marker M and a last command
    // exiting 2, stdout gets "M 2" and stderr gets "M", ending each stream's part of the batch.
    stdin.write("echo " + marker + " $?\n");
    stdin.write("echo " + marker + " >&2\n");
    // The shell sees the batch only once the writer's buffer is sent.
    stdin.flush();
  }

  static void readLines(InputStream in, Collection<String> lines) {
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          lines.add(line);
        }
      } finally {
        reader.close();
      }
    } catch (IOException ignored) {
      // the stream ends with the process
    }
  }

  /** Reads the stream's lines into {@code lines} on a thread of its own, then adds {@code end} if given. */
  private static Thread readInBackground(final InputStream in, final Collection<String> lines, @Nullable final String end) {
    Thread thread = new Thread(new Runnable() {
      @Override public void run() {
        readLines(in, lines);
        if (end != null) {
          lines.add(end);
        }
      }
    }, "Shell reader");
    // Daemon threads, so a reader blocked on a live shell never keeps the JVM from exiting.
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  static synchronized Console getConsole(String shell) throws ShellNotFoundException {
    Console console = CONSOLES.get(shell);
    // isClosed also checks whether the process has exited, so a dead shell is swapped for a newly
    // started one.
    if (console == null || console.isClosed()) {
      console = new Console(shell);
      CONSOLES.put(shell, console);
    }
    return console;
  }

  static boolean isSu(String shell) {
    // Only the file name counts, so both "su" and "/system/xbin/su" select the root shell.
    return shell != null && new File(shell).getName().equals("su");
  }

  /**
   * The plain shell.
   */
  public static class SH {

    public static CommandResult run(@NonNull String... commands) {
      return exec(new String[]{"sh"}, commands);
    }

    /**
     * @return a shared shell that stays open between commands
     */
    public static Console getConsole() throws ShellNotFoundException {
      return Shell.getConsole("sh");
    }

  }

  /**
   * The root shell.
   */
  public static class SU {

    /**
     * @return the su to run: the stand-in's, else the first in the Android su locations, else null
     */
    @Nullable
    static String path() {
      File standIn = getDeviceStandIn();
      if (standIn != null) {
        File su = new File(standIn, "su");
        // With the property set, a missing su means no root; the Android locations are not tried.
        return su.isFile() ? su.getPath() : null;
      }
      for (String path : SU_PATHS) {
        if (new File(path).isFile()) {
          return path;
        }
      }
      return null;
    }

    /**
     * @return true if there is a su to run
     */
    public static boolean available() {
      return path() != null;
    }

    public static CommandResult run(@NonNull String... commands) {
      String su = path();
      if (su == null) {
        // Without su nothing is started; the result has empty output and SHELL_FAILED.
        return new CommandResult(new ArrayList<String>(), new ArrayList<String>(), CommandResult.SHELL_FAILED);
      }
      return exec(new String[]{su}, commands);
    }

    /**
     * @return a shared root shell that stays open between commands
     */
    public static Console getConsole() throws ShellNotFoundException {
      String su = path();
      if (su == null) {
        throw new ShellNotFoundException("su not found");
      }
      return Shell.getConsole(su);
    }

    /**
     * @param internal true for the version code ({@code su -V}), false for the name ({@code su -v})
     * @return the first line su prints, or null without su or an answer
     */
    @Nullable
    public static String version(boolean internal) {
      String su = path();
      if (su == null) {
        return null;
      }
      // No input is given, so su's stdin is closed at once.
      CommandResult result = exec(new String[]{su, internal ? "-V" : "-v"});
      if (result.isSuccessful()) {
        for (String line : result.stdout) {
          // Blank lines are skipped and the first nonblank one is returned trimmed. A nonzero exit
          // returns null even when output was printed.
          if (!line.trim().isEmpty()) {
            return line.trim();
          }
        }
      }
      return null;
    }

    /**
     * Reads the kernel's SELinux mode ("1" is enforcing). Where that can't be read, enforcing is
     * assumed from Android 4.4 on, the first release that enforces by default.
     */
    public static boolean isSELinuxEnforcing() {
      File enforce = new File("/sys/fs/selinux/enforce");
      if (enforce.canRead()) {
        try {
          BufferedReader reader = new BufferedReader(new FileReader(enforce));
          try {
            String line = reader.readLine();
            // Only "1" after trimming counts as enforcing; an empty file gives false, not the
            // version fallback.
            return line != null && line.trim().equals("1");
          } finally {
            reader.close();
          }
        } catch (IOException ignored) {
        }
      }
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

  }

  /**
   * A shell process that stays open and runs one command batch at a time.
   */
  public static class Console implements Closeable {

    /** Put on a queue when its stream ends. */
    private static final String END = new String("END");

    private final Process process;
    private final Writer stdin;
    private final BlockingQueue<String> stdout = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> stderr = new LinkedBlockingQueue<>();
    /**
     * A random marker per console makes it unlikely that real output contains it.
     */
    private final String marker = "--end-" + UUID.randomUUID() + "--";
    /**
     * volatile because isClosed, which is not synchronized, reads and sets it from any thread.
     */
    private volatile boolean closed;

    Console(String shell) throws ShellNotFoundException {
      try {
        process = start(shell);
      } catch (IOException e) {
        throw new ShellNotFoundException("Could not start " + shell, e);
      }
      stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
      // The reader threads append END when their stream closes, which is how run learns the shell
      // died.
      readInBackground(process.getInputStream(), stdout, END);
      readInBackground(process.getErrorStream(), stderr, END);
    }

    /**
     * Runs the commands and waits for their output. The exit code is that of the last command.
     */
    public synchronized CommandResult run(@NonNull String... commands) {
      List<String> out = new ArrayList<>();
      List<String> err = new ArrayList<>();
      // A closed console writes nothing and reports SHELL_FAILED at once.
      if (closed) {
        return new CommandResult(out, err, CommandResult.SHELL_FAILED);
      }
      try {
        writeBatch(stdin, marker, commands);
        String exitCode = take(stdout, out);
        // stdout is drained to its marker first, then stderr, so no line of this batch is left
        // behind to leak into the next. If either stream ended first, the shell is gone and the
        // console is closed.
        if (exitCode != null && take(stderr, err) != null) {
          // The text after the stdout marker is a space and the status; trim removes the space. A
          // non-number throws NumberFormatException, which is handled below.
          return new CommandResult(out, err, Integer.parseInt(exitCode.trim()));
        }
        // Once closed, the console makes getConsole start a new shell on the next request.
        close();
        return new CommandResult(out, err, CommandResult.SHELL_FAILED);
      } catch (IOException | InterruptedException | NumberFormatException e) {
        if (e instanceof InterruptedException) {
          Thread.currentThread().interrupt();
        }
        close();
        return new CommandResult(out, err, CommandResult.SHELL_FAILED);
      }
    }

    /**
     * Moves lines to {@code lines} up to the marker; returns what follows the marker, or null at
     * the end of the stream.
     */
    private String take(BlockingQueue<String> queue, List<String> lines) throws InterruptedException {
      while (true) {
        String line = queue.take();
        // END is compared by identity, so an output line that merely reads END is not mistaken for
        // the end of the stream.
        if (line == END) {
          // END is put back so every later take on this queue also returns null instead of
          // blocking forever.
          queue.add(END);
          return null;
        }
        int at = line.indexOf(marker);
        if (at == -1) {
          lines.add(line);
        } else {
          // output without a final newline shares the marker's line
          if (at > 0) lines.add(line.substring(0, at));
          // On stdout this returns the space and exit code. On stderr it returns an empty string,
          // which is non-null and so counts as reaching the marker.
          return line.substring(at + marker.length());
        }
      }
    }

    public boolean isClosed() {
      if (!closed) {
        try {
          // exitValue throws while the process runs; a normal return means it has ended.
          process.exitValue();
          closed = true;
        } catch (IllegalThreadStateException running) {
          // still running
        }
      }
      return closed;
    }

    @Override
    public void close() {
      closed = true;
      // After destroy the reader threads reach end of stream and enqueue END, which wakes any
      // waiting take.
      process.destroy();
    }

  }

  /**
   * Receives the output of a command run by an {@link Interactive} shell.
   */
  public interface OnCommandResultListener {

    void onCommandResult(int commandCode, int exitCode, List<String> output);

  }

  /**
   * Receives the output lines of an {@link Interactive} shell as they come, and the end of each
   * command.
   */
  public interface OnCommandLineListener {

    void onLine(String line);

    void onCommandResult(int commandCode, int exitCode);

  }

  /**
   * Builds an {@link Interactive} shell.
   */
  public static class Builder {

    /**
     * Copied into the shell's queue when it opens, and run in the order added.
     */
    final List<Command> commands = new ArrayList<>();
    Handler handler;
    boolean wantStderr;
    /**
     * Default is sh; any value whose file name is su is replaced with SU.path when the shell
     * opens.
     */
    String shell = "sh";
    OnCommandLineListener onStdoutLineListener;
    OnCommandLineListener onStderrLineListener;

    public Builder addCommand(@NonNull String[] commands, int code, OnCommandResultListener listener) {
      this.commands.add(new Command(commands, code, listener));
      return this;
    }

    /**
     * @param handler the handler the listeners are called on; without one they are called on the
     *                shell's reader threads
     */
    public Builder setHandler(Handler handler) {
      this.handler = handler;
      return this;
    }

    /**
     * @param wantStderr whether stderr lines are part of a command's output
     */
    public Builder setWantStderr(boolean wantStderr) {
      this.wantStderr = wantStderr;
      return this;
    }

    /**
     * @param shell the shell to run; "su" is the root shell of {@link SU}
     */
    public Builder setShell(String shell) {
      this.shell = shell;
      return this;
    }

    public Builder setOnStdoutLineListener(OnCommandLineListener listener) {
      this.onStdoutLineListener = listener;
      return this;
    }

    public Builder setOnStderrLineListener(OnCommandLineListener listener) {
      this.onStderrLineListener = listener;
      return this;
    }

    /**
     * Starts the shell and runs the added commands in turn.
     */
    public Interactive open() {
      return new Interactive(this);
    }

  }

  static final class Command {

    final String[] commands;
    final int code;
    final OnCommandResultListener listener;

    Command(String[] commands, int code, OnCommandResultListener listener) {
      this.commands = commands;
      this.code = code;
      this.listener = listener;
    }

  }

  /**
   * A shell that stays open, runs its commands one after another and reports their output through
   * listeners. A shell that can't be started reports each command with
   * {@link CommandResult#SHELL_FAILED}.
   */
  public static class Interactive {

    private final Handler handler;
    private final boolean wantStderr;
    private final OnCommandLineListener onStdoutLineListener;
    private final OnCommandLineListener onStderrLineListener;
    /**
     * Commands not yet written; current is the command whose batch is in the shell.
     */
    private final Deque<Command> queue = new ArrayDeque<>();
    private final String marker = "--end-" + UUID.randomUUID() + "--";
    private Process process;
    private Writer stdin;
    private boolean closed;
    private Command current;
    /**
     * Per-command state, reset by next: output collects lines, exitCode holds the text after the
     * stdout marker, and stderrEnded records the stderr marker. The command finishes once both are
     * set.
     */
    private List<String> output;
    private String exitCode;
    private boolean stderrEnded;

    Interactive(Builder builder) {
      handler = builder.handler;
      wantStderr = builder.wantStderr;
      onStdoutLineListener = builder.onStdoutLineListener;
      onStderrLineListener = builder.onStderrLineListener;
      queue.addAll(builder.commands);
      // A su shell resolves to SU.path, which is null without su; that null becomes the failure
      // below.
      String shell = isSu(builder.shell) ? SU.path() : builder.shell;
      try {
        if (shell == null) {
          throw new IOException("su not found");
        }
        process = start(shell);
      } catch (IOException e) {
        // end fails every queued command with SHELL_FAILED, under the same lock the reader threads
        // use.
        synchronized (this) {
          end();
        }
        return;
      }
      stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
      read(process.getInputStream(), false);
      read(process.getErrorStream(), true);
      // The readers are already running before the first batch is written, so none of its output
      // is missed.
      synchronized (this) {
        next();
      }
    }

    private void read(final InputStream in, final boolean isStderr) {
      Thread thread = new Thread(new Runnable() {
        @Override public void run() {
          try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
              onLine(line, isStderr);
            }
          } catch (IOException ignored) {
          }
          // Whichever stream closes first ends the shell for all pending commands. A second end
          // finds current and the queue empty, so it reports nothing again.
          synchronized (Interactive.this) {
            end();
          }
        }
      }, "Interactive reader");
      thread.setDaemon(true);
      thread.start();
    }

    private synchronized void onLine(String line, boolean isStderr) {
      int at = line.indexOf(marker);
      if (at == -1) {
        deliver(line, isStderr);
        return;
      }
      // Text before the marker on the same line belongs to the command.
      if (at > 0) deliver(line.substring(0, at), isStderr);
      if (isStderr) {
        stderrEnded = true;
      } else {
        exitCode = line.substring(at + marker.length()).trim();
      }
      // Both streams must reach their marker, in either order, before the next batch is written.
      // An unparseable exit code is reported as SHELL_FAILED.
      if (exitCode != null && stderrEnded) {
        int code;
        try {
          code = Integer.parseInt(exitCode);
        } catch (NumberFormatException e) {
          code = CommandResult.SHELL_FAILED;
        }
        finish(code);
        next();
      }
    }

    private void deliver(final String line, boolean isStderr) {
      // Lines arriving while no command runs are not kept but still reach the line listeners;
      // stderr lines join output only with wantStderr.
      if (current != null && (!isStderr || wantStderr)) {
        output.add(line);
      }
      final OnCommandLineListener listener = isStderr ? onStderrLineListener : onStdoutLineListener;
      if (listener != null) {
        post(new Runnable() {
          @Override public void run() {
            listener.onLine(line);
          }
        });
      }
    }

    private void finish(final int exitCode) {
      // The command and its lines are captured before current is cleared. With a handler the
      // runnable runs later, possibly after next has started another command.
      final Command command = current;
      final List<String> lines = output;
      current = null;
      post(new Runnable() {
        @Override public void run() {
          if (command.listener != null) {
            command.listener.onCommandResult(command.code, exitCode, lines);
          }
          if (onStdoutLineListener != null) {
            onStdoutLineListener.onCommandResult(command.code, exitCode);
          }
          if (onStderrLineListener != null) {
            onStderrLineListener.onCommandResult(command.code, exitCode);
          }
        }
      });
    }

    private void next() {
      // One batch at a time: nothing is written while a command awaits its markers, after the
      // shell has ended, or when nothing waits.
      if (current != null || closed || queue.isEmpty()) {
        return;
      }
      current = queue.poll();
      output = new ArrayList<>();
      exitCode = null;
      stderrEnded = false;
      try {
        writeBatch(stdin, marker, current.commands);
      } catch (IOException e) {
        // A failed write means the shell is gone, so this and all waiting commands fail.
        end();
      }
    }

    /**
     * The shell is gone: the running and waiting commands fail.
     */
    private void end() {
      closed = true;
      if (current != null) {
        finish(CommandResult.SHELL_FAILED);
      }
      // Each waiting command passes through current and finish, so its listener gets SHELL_FAILED
      // with empty output.
      while (!queue.isEmpty()) {
        current = queue.poll();
        output = new ArrayList<>();
        finish(CommandResult.SHELL_FAILED);
      }
    }

    private void post(Runnable runnable) {
      if (handler != null) {
        // With a handler, listeners run later on its thread. Without one they run immediately on
        // the calling thread, while this object's lock is held.
        handler.post(runnable);
      } else {
        runnable.run();
      }
    }

    /**
     * @return true when no command is running or waiting
     */
    public synchronized boolean isIdle() {
      return current == null && queue.isEmpty();
    }

    /**
     * Ends the shell at once; the running and waiting commands are dropped unreported.
     */
    public synchronized void kill() {
      // Unlike end, no listener is called; when the reader threads then call end, nothing is left
      // to report.
      closed = true;
      queue.clear();
      current = null;
      if (process != null) {
        process.destroy();
      }
    }

  }

}
