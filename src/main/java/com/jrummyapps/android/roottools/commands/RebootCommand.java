/*
 * Defines power and restart actions run through a root shell, each constant returning a Runnable
 * that does the blocking work and reports a boolean to a RebootCommandCallback. Most actions first
 * set a system property, wait 2.5 seconds if it was accepted, then still run a fallback:
 * runRebootTool, which tries each reboot binary in turn, or killing processes. execute() runs an
 * action on a background thread and discards its result.
 */
package com.jrummyapps.android.roottools.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.util.ThreadUtils;

public enum RebootCommand {

  SHUTDOWN_SYSTEM {

    @Override
    public Runnable getCommand(@NonNull final RebootCommandCallback callback) {

      return new Runnable() {
        @Override
        public void run() {
          boolean success = ShellCommand.setprop("sys.powerctl", "shutdown");
          if (success) {
            // Wait for the system to shutdown (hopefully)
            try {
              // An interrupt only ends the wait early; the fallback runs either way.
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          // Runs whether or not the property was set, and its outcome replaces the setprop result,
          // so the callback reports only whether a reboot binary ran with -p.
          success = runRebootTool("-p");
          callback.onCommandFinished(success);
        }
      };

    }
  },
  REBOOT_RECOVERY {

    @Override
    public Runnable getCommand(@NonNull final RebootCommandCallback callback) {
      return new Runnable() {
        @Override
        public void run() {
          boolean success = ShellCommand.setprop("ctl.start", "pre-recovery");
          if (success) {
            // Wait for the system to reboot (hopefully)
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          success = runRebootTool("recovery");
          callback.onCommandFinished(success);
        }
      };
    }
  },
  REBOOT_SYSTEM {

    @Override
    public Runnable getCommand(@NonNull final RebootCommandCallback callback) {

      return new Runnable() {
        @Override
        public void run() {
          boolean success = ShellCommand.setprop("sys.powerctl", "reboot");
          if (success) {
            // Wait for the system to reboot (hopefully)
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          // A null reason makes runRebootTool call the binary with no argument.
          success = runRebootTool(null);
          callback.onCommandFinished(success);
        }
      };

    }
  },
  RESTART_ZYGOTE {

    @Override
    public Runnable getCommand(@NonNull final RebootCommandCallback callback) {

      return new Runnable() {
        @Override
        public void run() {
          boolean success = ShellCommand.setprop("ctl.restart", "zygote");
          if (success) {
            // Wait for the system to reboot (hopefully)
            try {
              Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
          }
          // Short-circuit: zygote is killed only when killing system_server fails.
          success = ShellCommand.killall("system_server") || ShellCommand.killall("zygote");
          callback.onCommandFinished(success);
        }
      };

    }
  },
  REBOOT_BOOTLOADER {

    @Override
    public Runnable getCommand(@NonNull final RebootCommandCallback callback) {

      return new Runnable() {
        @Override
        public void run() {
          boolean success = runRebootTool("bootloader");
          callback.onCommandFinished(success);
        }
      };

    }
  },
  RESTART_SYSTEMUI {

    @Override
    public Runnable getCommand(@NonNull final RebootCommandCallback callback) {

      return new Runnable() {
        @Override
        public void run() {
          // Both commands go to one su run, and the callback gets that combined result.
          CommandResult result = Shell.SU.run("service call activity 42 s16 com.android.systemui",
              "am startservice -n com.android.systemui/.SystemUIService");
          callback.onCommandFinished(result.isSuccessful());
        }
      };

    }
  };

  /**
   * Tries each binary from RootTools.getTools in order, appending a non-empty reason, so
   * "recovery" yields "<tool> recovery". Returns true at the first success and false if all fail
   * or the list is empty.
   */
  static boolean runRebootTool(String reason) {
    for (String tool : RootTools.getTools("reboot")) {
      if (!TextUtils.isEmpty(reason)) {
        tool += (" " + reason);
      }
      CommandResult result = Shell.SU.run(tool);
      if (result.isSuccessful()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The no-op callback gives callers no success signal; use getCommand with a real callback to
   * learn the outcome.
   */
  public void execute() {
    ThreadUtils.runOnBackgroundThread(getCommand(new RebootCommandCallback() {
      @Override
      public void onCommandFinished(boolean success) {

      }
    }));
  }

  public interface RebootCommandCallback {
    void onCommandFinished(boolean success);
  }

  /**
   * Only builds the action; the Runnable sleeps and waits on shell commands, which is why
   * execute() runs it on a background thread.
   */
  public abstract Runnable getCommand(@NonNull RebootCommandCallback callback);
}
