/*
 * Builds GitHub blob and raw URLs for files in Android repositories, pinned to the release branch
 * that matches an API level. A single shared instance is created lazily for the running device's
 * SDK level. Usage objects in SystemProperty call it to link the source files that reference a
 * property.
 */
package com.jrummyapps.buildpropeditor.utils;

import android.os.Build;

public class AndroidOnGithub {

  private final String branch;

  public AndroidOnGithub(int apiLevel) {
    branch = getBranch(apiLevel);
  }

  /**
   * Maps API levels 14 to 24 to their named branches; any other level, below 14 or above 24, falls
   * back to "master". For example, 23 gives "marshmallow-release".
   */
  public static String getBranch(int apiLevel) {
    switch (apiLevel) {
      case 24:
        return "nougat-release";
      case 23:
        return "marshmallow-release";
      case 22:
        return "lollipop-mr1-release";
      case 21:
        return "lollipop-release";
      case 20:
        return "kitkat-wear";
      case 19:
        return "kitkat-release";
      case 18:
        return "jb-mr2-release";
      case 17:
        return "jb-mr1-release";
      case 16:
        return "jb-release";
      case 15:
        return "ics-mr1-release";
      case 14:
        return "ics-mr0-release";
      default:
        return "master";
    }
  }

  /**
   * The holder class is initialized on first access, so the instance is built once, from
   * Build.VERSION.SDK_INT, at that moment.
   */
  public static AndroidOnGithub getInstance() {
    return AndroidOnGithubHolder.instance;
  }

  /**
   * For example, repo "frameworks" on API 23 gives
   * github.com/android/frameworks/blob/marshmallow-release/ followed by the path.
   */
  public String getHtmlUrl(String repoName, String gitFilePath) {
    return String.format("https://github.com/android/%s/blob/%s/%s", repoName, branch, gitFilePath);
  }

  public String getRawUrl(String repoName, String gitFilePath) {
    return String.format("https://raw.githubusercontent.com/android/%s/%s/%s", repoName, branch, gitFilePath);
  }

  private static final class AndroidOnGithubHolder {
    static final AndroidOnGithub instance = new AndroidOnGithub(Build.VERSION.SDK_INT);
  }

}
