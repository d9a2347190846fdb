/*
 * Gathers details of an APK file in stages and posts each stage on the default EventBus as soon as
 * it is ready, so a screen can fill in piece by piece. The archive is parsed first. Permissions,
 * launch intent, package metadata, signature, target SDK and minimum SDK follow in that order. A
 * cancel flag set from outside is checked before most posts and ends the run early. Every event
 * carries the source file so subscribers can match it to their request, and an unreadable archive
 * ends the run after logging.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.exceptions.InvalidApkException;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.AndroidFilesystemConfig;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.os.Platform;
import com.jrummyapps.android.util.AppUtils;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.Strings;

import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AppDetailsRunnable implements Runnable {

  private final LocalFile file;
  /**
   * Checked before most posts. A stage already running still completes, and the intent and target
   * SDK events are posted without checking it.
   */
  private boolean cancelled;

  public AppDetailsRunnable(LocalFile file) {
    this.file = file;
  }

  public void cancel() {
    cancelled = true;
  }

  @Override public void run() {
    final PackageManager pm = App.getContext().getPackageManager();
    try {

      // A single archive read asks for permissions and all four component kinds together;
      // signatures are read later by a second call.
      PackageInfo packageInfo = AppUtils.getPackageArchiveInfo(
          file,
          PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
              | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
      );
      if (cancelled) {
        return;
      }
      // Posted first, so subscribers get the raw PackageInfo before any of the derived events.
      EventBus.getDefault().post(new ApkInfoEvent(file, packageInfo));

      // Permissions
      List<AppPermission> permissions = new ArrayList<>();
      // A permission the device does not define throws and is skipped. So is one without a label
      // or description. An APK that requests none has no array at all.
      if (packageInfo.requestedPermissions != null) {
        for (String permissionName : packageInfo.requestedPermissions) {
          try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permissionName, 0);
            AppPermission permission = new AppPermission(permissionInfo, pm);
            if (!TextUtils.isEmpty(permission.label) && !TextUtils.isEmpty(permission.description)) {
              permissions.add(permission);
            }
          } catch (Exception ignore) {
          }
        }
      }
      if (!permissions.isEmpty()) {
        // Sorted by label first, so the grouping pass below keeps each group alphabetical, since
        // it preserves list order.
        Collections.sort(permissions, new Comparator<AppPermission>() {
          @Override public int compare(AppPermission o1, AppPermission o2) {
            return o1.label.compareToIgnoreCase(o2.label);
          }
        });
        // Groups come out dangerous first, then signature, then normal. A permission whose base
        // level is none of these is left out of the sorted list. For example, a dangerous "Camera"
        // comes before a normal "Alarm" despite the alphabet.
        int[] groups = {
            PermissionInfo.PROTECTION_DANGEROUS,
            PermissionInfo.PROTECTION_SIGNATURE,
            PermissionInfo.PROTECTION_NORMAL
        };
        ArrayList<AppPermission> sortedPermissions = new ArrayList<>();
        // Each permission goes to the group of its base level, whatever flag bits it carries.
        for (int group : groups) {
          for (AppPermission permission : permissions) {
            if ((permission.info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == group) {
              sortedPermissions.add(permission);
            }
          }
        }
        if (cancelled) {
          return;
        }
        // When no permission survives, no event is posted at all, rather than an empty list.
        EventBus.getDefault().post(new PermissionsEvent(file, sortedPermissions));
      }

      // Intent
      boolean installed = false;
      // getLaunchIntentForPackage gives null for a package with no launcher entry, so intent can
      // be null even when installed ends up true.
      Intent intent = null;
      PackageInfo installedApkInfo = null;
      // Both lookups use the archive's package name against what is installed on the device. A
      // NameNotFoundException from getPackageInfo means the package is not installed.
      try {
        intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
        installedApkInfo = pm.getPackageInfo(packageInfo.packageName, 0);
        installed = true;
      } catch (PackageManager.NameNotFoundException e) {
        installed = false;
      } finally {
        // Posted in finally, so the intent event goes out on both the installed and the
        // not-installed path.
        EventBus.getDefault().post(new ApkIntentEvent(file, intent, installed));
      }

      // MetaData
      ArrayList<FileMeta> metas = new ArrayList<>();
      // Package name and version code come from the archive itself. The rows below come from the
      // installed copy, which may be a different version.
      metas.add(new FileMeta(R.string.package_name, packageInfo.packageName));
      metas.add(new FileMeta(R.string.version_code, Integer.toString(packageInfo.versionCode)));
      if (installed && installedApkInfo != null) {
        SimpleDateFormat sdf = DateFormats.getDateTimeFormatter();
        int uid = installedApkInfo.applicationInfo.uid;
        String name = AndroidFilesystemConfig.getNameForUid(uid);
        metas.add(new FileMeta(R.string.data_dir, installedApkInfo.applicationInfo.dataDir));
        // Shows the numeric uid, a slash, then the name the filesystem config gives for that uid.
        metas.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", uid, name)));
        metas.add(new FileMeta(R.string.installed, sdf.format(installedApkInfo.firstInstallTime)));
        metas.add(new FileMeta(R.string.updated, sdf.format(installedApkInfo.lastUpdateTime)));
      }
      if (cancelled) {
        return;
      }
      EventBus.getDefault().post(new ApkMetaEvent(file, metas));

      // Signature
      PackageInfo signatureInfo = AppUtils.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES);
      if (signatureInfo.signatures != null) {
        StringBuilder certText = new StringBuilder();
        // Each certificate becomes the hex MD5 of its bytes, one per line with no trailing
        // newline. An empty signature array posts nothing.
        final int certCount = signatureInfo.signatures.length;
        if (certCount > 0) {
          for (int i = 0; i < certCount; i++) {
            byte[] bytes = signatureInfo.signatures[i].toByteArray();
            byte[] checksum = Strings.getChecksum(bytes, "MD5");
            certText.append(Strings.digestToHex(checksum));
            if (i < certCount - 1) {
              certText.append('\n');
            }
          }
          if (cancelled) {
            return;
          }
          EventBus.getDefault().post(new ApkMetadataEvent(file, new FileMeta(R.string.signature, certText.toString())));
        }
      }

      // Target sdk
      EventBus.getDefault().post(new ApkMetadataEvent(
          file,
          new FileMeta(R.string.target_sdk, Platform.getFullReleaseName(packageInfo.applicationInfo.targetSdkVersion))
      ));

      // Min sdk
      XmlResourceParser xml = null;
      try {
        // createPackageContext needs the package to be installed. For an archive that is not
        // installed it throws, and the catch below skips the minimum SDK row. The manifest read
        // here is the installed copy's, not the archive's.
        Context context = App.getContext().createPackageContext(packageInfo.packageName, 0);
        AssetManager assets = context.getAssets();
        xml = assets.openXmlResourceParser("AndroidManifest.xml");
        int eventType = xml.getEventType();
        // Walks tokens until the first uses-sdk start tag; a manifest without one yields no event.
        while (eventType != XmlPullParser.END_DOCUMENT) {
          System.out.println(xml.getName());
          if (eventType == XmlPullParser.START_TAG && xml.getName().equals("uses-sdk")) {
            for (int i = 0; i < xml.getAttributeCount(); ++i) {
              System.out.println(xml.getAttributeName(i));
              switch (xml.getAttributeName(i)) {
                case "minSdkVersion":
                  // A value that does not parse as an int throws and is swallowed, so no row is
                  // posted.
                  int value = Integer.parseInt(xml.getAttributeValue(i));
                  EventBus.getDefault().post(new ApkMetadataEvent(
                      file,
                      new FileMeta(R.string.min_sdk, Platform.getFullReleaseName(value))
                  ));
                  break;
              }
            }
            // Leaves the token loop after the first uses-sdk tag, whether or not minSdkVersion was
            // found.
            break;
          }
          eventType = xml.nextToken();
        }
      } catch (Exception ignore) {
      } finally {
        // Closes the parser on every path, including the swallowed failures.
        if (xml != null) {
          xml.close();
        }
      }

    } catch (InvalidApkException e) {
      // Only archive parsing errors land here, and events already posted stay posted.
      Jot.e(e);
    }
  }

  /**
   * Carries a single row. It is used for the rows posted one at a time: signature, target SDK and
   * minimum SDK.
   */
  public static final class ApkMetadataEvent extends AppDetailsEvent {

    public final FileMeta meta;

    public ApkMetadataEvent(LocalFile file, FileMeta meta) {
      super(file);
      this.meta = meta;
    }
  }

  /**
   * Carries the batch of package metadata rows. It is posted even when it holds only the two rows
   * taken from the archive.
   */
  public static final class ApkMetaEvent extends AppDetailsEvent {

    public final ArrayList<FileMeta> metadata;

    public ApkMetaEvent(LocalFile file, ArrayList<FileMeta> metadata) {
      super(file);
      this.metadata = metadata;
    }
  }

  /**
   * isInstalled reports whether the package lookup succeeded. Intent is null when it did not, and
   * may also be null when it did.
   */
  public static final class ApkIntentEvent extends AppDetailsEvent {

    public final Intent intent;
    public final boolean isInstalled;

    public ApkIntentEvent(LocalFile file, Intent intent, boolean isInstalled) {
      super(file);
      this.intent = intent;
      this.isInstalled = isInstalled;
    }
  }

  public static class PermissionsEvent extends AppDetailsEvent {

    public final ArrayList<AppPermission> permissions;

    public PermissionsEvent(LocalFile file, ArrayList<AppPermission> permissions) {
      super(file);
      this.permissions = permissions;
    }
  }

  public static final class ApkInfoEvent extends AppDetailsEvent {

    public final PackageInfo apkInfo;

    public ApkInfoEvent(LocalFile file, PackageInfo apkInfo) {
      super(file);
      this.apkInfo = apkInfo;
    }
  }

  /**
   * Base of every event here; file tells which archive the event belongs to.
   */
  public static class AppDetailsEvent {

    public final LocalFile file;

    public AppDetailsEvent(LocalFile file) {
      this.file = file;
    }
  }
}
