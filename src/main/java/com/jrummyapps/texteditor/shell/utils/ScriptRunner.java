/*
 * Runs a set of shell commands in an interactive shell and reports each output line and the final
 * result as EventBus events tagged with the runner's command code. A Builder, or newInstance,
 * collects the handler, shell name, code and commands, and run() opens the shell with them. When
 * the result callback fires, the shell is killed first and the result event is posted after. The
 * console field is only set by run(), so isRunning() is false and kill() does nothing before it.
 */
package com.jrummyapps.texteditor.shell.utils;

import android.os.Handler;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.shell.Shell;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScriptRunner implements Runnable {

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Receives the exit code and the collected output once all commands finish, and forwards them as
   * a single CommandResultEvent.
   */
  private final Shell.OnCommandResultListener onCommandResultListener = new Shell.OnCommandResultListener() {
    @Override public void onCommandResult(int commandCode, int exitCode, List<String> output) {
      // The commands are done, so the shell is ended rather than left open and idle.
      kill();
      EventBus.getDefault().post(new CommandResultEvent(commandCode, exitCode, output));
    }
  };

  /**
   * Posts each stdout line as it arrives; its own onCommandResult is left empty because completion
   * is reported through onCommandResultListener.
   */
  private final Shell.OnCommandLineListener stdoutListener = new Shell.OnCommandLineListener() {
    @Override public void onLine(String line) {
      // onLine has no commandCode parameter, so this is the runner's field: every line carries the
      // runner's code.
      EventBus.getDefault().post(new ReadLineEvent(line, false, commandCode));
    }


    @Override public void onCommandResult(int commandCode, int exitCode) {
    }
  };

  /**
   * Same as stdoutListener, but flags lines as stderr; it only gets lines because run() calls
   * setWantStderr(true).
   */
  private final Shell.OnCommandLineListener stderrListener = new Shell.OnCommandLineListener() {
    @Override public void onLine(String line) {
      EventBus.getDefault().post(new ReadLineEvent(line, true, commandCode));
    }


    @Override public void onCommandResult(int commandCode, int exitCode) {
    }
  };

  final private Handler handler;
  final private String shell;
  final int commandCode;
  final private String[] commands;
  /**
   * Null until run() opens the shell.
   */
  private Shell.Interactive console;

  /**
   * Copies the builder's values without checking them, so an unset field stays null or 0.
   */
  private ScriptRunner(Builder builder) {
    handler = builder.handler;
    commands = builder.commands;
    shell = builder.shell;
    commandCode = builder.code;
  }

  /**
   * Returns a built runner. Rooted runs use "su", others "sh", and callbacks use the app handler.
   */
  public static ScriptRunner newInstance(boolean rooted, int code, String... commands) {
    return new ScriptRunner.Builder().setHandler(App.getHandler())
        .setShell(rooted ? "su" : "sh")
        .setCode(code)
        .setCommands(commands)
        .build();
  }

  /**
   * Each call opens a new shell and replaces console, after which kill() can no longer reach the
   * earlier one.
   */
  @Override public void run() {
    console = new Shell.Builder()
        .addCommand(commands, commandCode, onCommandResultListener)
        .setOnStdoutLineListener(stdoutListener)
        .setOnStderrLineListener(stderrListener)
        .setHandler(handler)
        .setWantStderr(true)
        .setShell(shell)
        .open();
  }

  /**
   * True only after run() and while the shell still has work, so it turns false once the commands
   * finish.
   */
  public boolean isRunning() {
    return console != null && !console.isIdle();
  }

  public void kill() {
    if(console != null)
      console.kill();
  }

  public static final class ReadLineEvent {

    public final String line;
    public final boolean isStderr;
    public final int commandCode;

    public ReadLineEvent(String line, boolean isStderr, int commandCode) {
      this.line = line;
      this.isStderr = isStderr;
      this.commandCode = commandCode;
    }
  }

  public static final class CommandResultEvent {

    public final List<String> output;
    public final int exitCode;
    public final int commandCode;

    public CommandResultEvent(int commandCode, int exitCode, List<String> output) {
      this.output = output;
      this.exitCode = exitCode;
      this.commandCode = commandCode;
    }
  }

  /**
   * The constructor is package-private, so code outside this package must start from newBuilder()
   * or newInstance(); each setter returns the builder for chaining.
   */
  public static final class Builder {

    Handler handler;
    String shell;
    int code;
    String[] commands;

    Builder() {
    }

    public ScriptRunner build() {
      return new ScriptRunner(this);
    }

    public Builder setCode(int code) {
      this.code = code;
      return this;
    }

    public Builder setCommands(String... commands) {
      this.commands = commands;
      return this;
    }

    public Builder setHandler(Handler handler) {
      this.handler = handler;
      return this;
    }

    public Builder setShell(String shell) {
      this.shell = shell;
      return this;
    }
  }
}
