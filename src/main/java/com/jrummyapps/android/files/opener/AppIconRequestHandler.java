package com.jrummyapps.android.files.opener;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.jrummyapps.android.util.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import static com.jrummyapps.android.files.opener.Schemes.SCHEME_APK;
import static com.jrummyapps.android.files.opener.Schemes.SCHEME_COMPONENT;
import static com.jrummyapps.android.files.opener.Schemes.SCHEME_PACKAGE;

/**
 * Loads the icons of the {@link Schemes} URIs from the package manager: "cmp:package/class" an
 * activity's icon, "pkg:package" an application's icon and "apk:path" the icon of an APK file.
 */
public class AppIconRequestHandler extends RequestHandler {

  private final PackageManager packageManager;

  public AppIconRequestHandler(Context context) {
    packageManager = context.getPackageManager();
  }

  @Override
  public boolean canHandleRequest(Request data) {
    String scheme = data.uri == null ? null : data.uri.getScheme();
    return SCHEME_COMPONENT.equals(scheme) || SCHEME_PACKAGE.equals(scheme) || SCHEME_APK.equals(scheme);
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    String part = request.uri.getSchemeSpecificPart();
    Drawable icon;
    try {
      switch (request.uri.getScheme()) {
        case SCHEME_COMPONENT:
          icon = packageManager.getActivityIcon(ComponentName.unflattenFromString(part));
          break;
        case SCHEME_PACKAGE:
          icon = packageManager.getApplicationIcon(part);
          break;
        default:
          PackageInfo info = packageManager.getPackageArchiveInfo(part, 0);
          if (info == null) {
            throw new IOException("Not an APK: " + part);
          }
          // Without the path the archive's resources, and so its icon, can't be read.
          info.applicationInfo.sourceDir = part;
          info.applicationInfo.publicSourceDir = part;
          icon = info.applicationInfo.loadIcon(packageManager);
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IOException(e);
    }
    return new Result(BitmapUtils.drawableToBitmap(icon), Picasso.LoadedFrom.DISK);
  }
}
