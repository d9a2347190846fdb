/*
 * Gives Picasso a RequestHandler for the three Schemes URI types. canHandleRequest claims a URI by
 * its scheme, and load reads the matching icon from the package manager and returns it as a
 * bitmap. Lookup failures reach Picasso as IOExceptions.
 */
package com.jrummyapps.android.files.opener;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.jrummyapps.android.exceptions.InvalidApkException;
import com.jrummyapps.android.util.AppUtils;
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

  /**
   * Taken once from the given context and used for every load.
   */
  private final PackageManager packageManager;

  public AppIconRequestHandler(Context context) {
    packageManager = context.getPackageManager();
  }

  @Override
  public boolean canHandleRequest(Request data) {
    // A request with no URI, such as one made from a resource id, is declined.
    String scheme = data.uri == null ? null : data.uri.getScheme();
    return SCHEME_COMPONENT.equals(scheme) || SCHEME_PACKAGE.equals(scheme) || SCHEME_APK.equals(scheme);
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    // The part after "scheme:", for example "com.example.app" from "pkg:com.example.app".
    String part = request.uri.getSchemeSpecificPart();
    Drawable icon;
    try {
      // canHandleRequest admits only the three schemes, so the default branch handles "apk".
      switch (request.uri.getScheme()) {
        case SCHEME_COMPONENT:
          icon = packageManager.getActivityIcon(ComponentName.unflattenFromString(part));
          break;
        case SCHEME_PACKAGE:
          icon = packageManager.getApplicationIcon(part);
          break;
        default:
          // AppUtils points the source paths at the archive, so its icon can be read.
          icon = AppUtils.getPackageArchiveInfo(part, 0).applicationInfo.loadIcon(packageManager);
      }
    } catch (PackageManager.NameNotFoundException | InvalidApkException e) {
      // Wrapping the error lets Picasso treat a missing package or a bad archive as a failed load.
      throw new IOException(e);
    }
    // Reported as a disk load because the icon comes from installed or local files.
    return new Result(BitmapUtils.drawableToBitmap(icon), Picasso.LoadedFrom.DISK);
  }
}
