/*
 * Gathers logcat output and a key-value dump of app and device build details into text files in a
 * cache folder, then hands them to an email app as attachments. A Builder sets the recipient,
 * subject, body and which files to attach. send() runs createIntent() in the background, which
 * writes the files and collects the readable ones as URIs, then wraps the intent in a chooser
 * aimed at each installed mail app. The chooser is started on the main thread only while the
 * originating activity is alive and not finishing.
 */
package com.jrummyapps.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.WorkerThread;
import androidx.core.content.PermissionChecker;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.shell.Shell;
import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Use this class to get logs, device info and other data when a user runs into a bug.
 */
public class BugReport {

  // Default subject of the bug report e-mail
  static final String defaultSubject = String.format("[BUG_REPORT][%s]", App.getContext().getPackageName());

  // All logs and info files will be written to this directory
  static final File cacheDir = new File(App.getContext().getExternalCacheDir(), "bugreport");

  /**
   * Held weakly so the pending background task does not keep the activity reachable; onPostExecute
   * skips launching once it has been collected.
   */
  final WeakReference<Activity> activityRef;
  private final String emailAddress;
  private final boolean includeLogs;
  private final boolean includeInfo;
  private final String subject;
  private final String body;

  BugReport(Builder builder) {
    activityRef = new WeakReference<>(builder.activity);
    emailAddress = builder.emailAddress;
    includeLogs = builder.includeLogs;
    includeInfo = builder.includeInfo;
    subject = builder.subject;
    body = builder.body;
  }

  /**
   * Deletes all cached logs and info files
   */
  public static void cleanup() {
    Runnable runnable = new Runnable() {
      @Override public void run() {
        FileUtils.deleteDirectory(cacheDir);
      }
    };
    // On the main looper the deletion runs on a new thread; on any other thread it runs
    // synchronously and is done when cleanup returns.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new Thread(runnable).start();
    } else {
      runnable.run();
    }
  }

  /**
   * @return An {@link Map} of the device's build information.
   */
  public static Map<String, String> getBuildInfo() {
    Field[] fieldsBuild = Build.class.getDeclaredFields();
    // Reflection returns fields in no guaranteed order, so they are sorted case-insensitively by
    // name to give the report a stable order.
    Arrays.sort(fieldsBuild, new Comparator<Field>() {
      @Override
      public int compare(Field lhs, Field rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
      }
    });

    Map<String, String> logs = new LinkedHashMap<>();
    for (Field field : fieldsBuild) {
      // only public static final constants of the Build class
      int modifiers = field.getModifiers();
      // Only Build's own public static final fields qualify, IS_DEBUGGABLE excluded; fields of
      // nested classes such as Build.VERSION are not declared on Build and never appear.
      if (Modifier.isPublic(modifiers)
          && Modifier.isStatic(modifiers)
          && Modifier.isFinal(modifiers)
          && !field.getName().equals("IS_DEBUGGABLE")) {

        String value = null;
        try {
          // Only String, String[], long and boolean fields are converted; any other type leaves
          // value null, and the isEmpty check below drops the field.
          if (String.class.isAssignableFrom(field.getType())) {
            value = (String) field.get(null);
          } else if (String[].class.isAssignableFrom(field.getType())) {
            // Arrays.toString wraps the elements in brackets, which are stripped: an array of "a"
            // and "b" becomes "a, b".
            String s = Arrays.toString((String[]) field.get(null));
            if (s.startsWith("[") && s.endsWith("]")) {
              s = s.substring(1, s.length() - 1);
            }
            value = s;
          } else if (long.class.isAssignableFrom(field.getType())) {
            value = Long.toString((Long) field.get(null));
          } else if (boolean.class.isAssignableFrom(field.getType())) {
            value = Boolean.toString((Boolean) field.get(null));
          }
        } catch (Exception ignored) {
          continue;
        }

        // Empty values and the literal "unknown" are dropped; keys swap underscores for spaces, so
        // SUPPORTED_ABIS is stored as "SUPPORTED ABIS".
        if (!TextUtils.isEmpty(value) && !value.equals("unknown")) {
          logs.put(field.getName().replaceAll("_", " "), value);
        }
      }
    }
    return logs;
  }

  /**
   * Creates and returns an {@link Map} of debug info.
   */
  public static Map<String, String> getDebugInfo() {
    // Insertion order is kept, so app details come first and the sorted build fields follow in
    // info.txt.
    final Map<String, String> logs = new LinkedHashMap<>();

    PackageManager manager = App.getContext().getPackageManager();
    PackageInfo info;
    try {
      // A failed lookup of the app's own package aborts the whole report with an unchecked
      // exception.
      info = manager.getPackageInfo(App.getContext().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException nnfe) {
      throw new RuntimeException("What a terrible failure"); // Should not happen
    }

    // Resolution is written height first: a display 1080 px wide and 2340 px high gives
    // "2340x1080".
    DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();

    // app name
    logs.put("App name", info.applicationInfo.loadLabel(manager).toString());

    // package name
    logs.put("Package name", App.getContext().getPackageName());

    // app version name
    logs.put("Version name", info.versionName);

    // app version code
    logs.put("Version code", Integer.toString(info.versionCode));

    // device resolution
    logs.put("Resolution", metrics.heightPixels + "x" + metrics.widthPixels);

    // device density
    logs.put("Density", metrics.densityDpi + "dpi (" + DeviceUtils.getDensityBucket() + ")");

    logs.putAll(getBuildInfo());

    return logs;
  }

  @WorkerThread
  private LocalFile writeDebugInfo() throws IOException {
    // The mkdirs result is ignored; if the folder cannot be made, the FileWriter below throws an
    // IOException instead.
    cacheDir.mkdirs();
    LocalFile file = new LocalFile(cacheDir, "info.txt");

    final Map<String, String> debugInfo = getDebugInfo();

    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, String> entry : debugInfo.entrySet()) {
      s.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
    }

    if (file.exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    }

    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(file));
      writer.write(s.toString());
      // Flushed here, as closeQuietly would drop a failed write: it reaches createIntent, which
      // logs it and leaves the file out.
      writer.flush();
    } finally {
      IoUtils.closeQuietly(writer);
    }

    return file;
  }

  @WorkerThread
  private LocalFile writeLogs() throws IOException {
    cacheDir.mkdirs();
    LocalFile logFile = new LocalFile(cacheDir, "logcat.txt");

    // With READ_LOGS granted the app reads logcat itself; otherwise, with root, logcat runs under
    // su and writes the file directly. With neither, nothing is written, and createIntent's exists
    // check keeps a missing file out.
    int permissionStatus = PermissionChecker.checkSelfPermission(App.getContext(),
        Manifest.permission.READ_LOGS);

    if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
      // -d dumps the current log buffer and exits, so the copy below ends when the output ends.
      Process process = Runtime.getRuntime().exec("logcat -d");
      BufferedInputStream bi = new BufferedInputStream(process.getInputStream());
      BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(logFile));
      IoUtils.copy(bi, bo);
      IoUtils.closeQuietly(bi);
      IoUtils.closeQuietly(bo);
    } else if (RootTools.isRootAvailable()) {
      Shell.SU.run("logcat -d -f \"" + logFile + "\"");
    }

    return logFile;
  }

  @WorkerThread
  Intent createIntent() {
    // create the send intent
    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    // EXTRA_EMAIL takes an array of recipients, here the single configured address.
    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    sendIntent.setType("message/rfc822");

    ArrayList<Uri> uris = new ArrayList<>();

    // Each attachment is independent: an IOException while writing one is logged and only that
    // file is left out, so the intent is still returned.
    if (includeLogs) {
      try {
        LocalFile logFile = writeLogs();
        // Only files that exist and are readable are attached.
        if (logFile.exists() && logFile.canRead()) {
          uris.add(logFile.getUri());
        }
      } catch (IOException e) {
        Jot.e(e);
      }
    }

    if (includeInfo) {
      try {
        LocalFile debugInfoFile = writeDebugInfo();
        if (debugInfoFile.exists() && debugInfoFile.canRead()) {
          uris.add(debugInfoFile.getUri());
        }
      } catch (IOException e) {
        Jot.e(e);
      }
    }

    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    return sendIntent;
  }

  public void send() {
    // Runs on the thread pool executor: file writing and package queries happen in doInBackground,
    // the launch in onPostExecute on the main thread.
    new AsyncTask<Void, Void, Intent>() {
      @Override
      protected Intent doInBackground(Void... params) {
        Intent sendIntent = createIntent();

        // add any apps that can handle ACTION_SENDTO to the chooser dialog
        final Uri mailToUri = Uri.fromParts("mailto", emailAddress, null);
        // Resolving ACTION_SENDTO with a mailto URI finds the apps that handle email; the share
        // intent is then aimed at each one in turn.
        final Intent mailToIntent = new Intent(Intent.ACTION_SENDTO, mailToUri);
        final List<ResolveInfo> mailApps = App.getContext()
            .getPackageManager()
            .queryIntentActivities(mailToIntent, 0);

        if (!mailApps.isEmpty()) {
          List<Intent> extraIntents = new ArrayList<>();

          for (ResolveInfo info : mailApps) {
            final ActivityInfo activityInfo = info.activityInfo;
            final String packageName = activityInfo.packageName;
            // setPackage changes the shared intent and the copy taken below snapshots it, so each
            // list entry targets exactly one mail app.
            sendIntent.setPackage(packageName);
            ArrayList<Parcelable> extraStreams = sendIntent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // From Android N each targeted mail app is granted read access to every attached URI
            // so it can open the files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              for (Parcelable uri : extraStreams) {
                App.getContext().grantUriPermission(packageName,
                    (Uri) uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
              }
            }
            extraIntents.add(new Intent(sendIntent));
          }

          // The last targeted intent becomes the chooser's main target and the rest are initial
          // intents: with mail apps A, B and C, C is the target. With no mail apps the plain share
          // intent is started as is.
          sendIntent = extraIntents.remove(extraIntents.size() - 1);
          Intent chooser = Intent.createChooser(sendIntent, null);
          Intent[] extraArray = extraIntents.toArray(new Intent[extraIntents.size()]);
          chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraArray);
          sendIntent = chooser;
        }

        return sendIntent;
      }

      @Override
      protected void onPostExecute(Intent intent) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
          try {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // When nothing can handle the intent, the message is shown to the user and logged
            // instead of crashing.
            Toasts.show(e.getLocalizedMessage());
            Jot.e(e);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static Builder newBuilder(Activity activity) {
    return new Builder(activity);
  }

  /**
   * The BugReport constructor reads these package-private fields directly; the builder holds the
   * activity strongly, the built report only weakly.
   */
  public static final class Builder {

    final Activity activity;
    /**
     * Defaults: both logs and info are attached, the subject is defaultSubject, and the body is null.
     */
    String emailAddress = Sites.SUPPORT_EMAIL();
    boolean includeLogs = true;
    boolean includeInfo = true;
    String subject = defaultSubject;
    String body;

    Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder emailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    public Builder includeLogs(boolean includeLogs) {
      this.includeLogs = includeLogs;
      return this;
    }

    public Builder includeInfo(boolean includeInfo) {
      this.includeInfo = includeInfo;
      return this;
    }

    public Builder subject(String subject) {
      this.subject = subject;
      return this;
    }

    public Builder body(String body) {
      this.body = body;
      return this;
    }

    public BugReport build() {
      return new BugReport(this);
    }
  }
}
