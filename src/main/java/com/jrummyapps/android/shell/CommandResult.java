/*
 * Holds what one command batch produced: its stdout and stderr lines and an exit code, where
 * SHELL_FAILED means the shell never answered rather than a command's own status.
 */
package com.jrummyapps.android.shell;

import java.util.List;

/**
 * The output lines and exit code of commands run in a shell.
 */
public class CommandResult {

  /** The exit code given when the shell could not be started or died before answering. */
  public static final int SHELL_FAILED = -1;

  /**
   * The lists passed to the constructor are stored as they are.
   */
  public final List<String> stdout;
  public final List<String> stderr;
  public final int exitCode;

  public CommandResult(List<String> stdout, List<String> stderr, int exitCode) {
    this.stdout = stdout;
    this.stderr = stderr;
    this.exitCode = exitCode;
  }

  public boolean isSuccessful() {
    // SHELL_FAILED counts as unsuccessful, as does any other nonzero code.
    return exitCode == 0;
  }

  /**
   * @return the standard output lines joined with newlines, empty if there were none
   */
  public String getStdout() {
    StringBuilder sb = new StringBuilder();
    for (String line : stdout) {
      // The separator goes before every line except the first, so there is no trailing newline:
      // lines "a" and "b" give "a\nb".
      if (sb.length() > 0) sb.append('\n');
      sb.append(line);
    }
    return sb.toString();
  }

}
