/*
 * Stand-in for Firebase Remote Config's client (Google's servers are not reachable here): it serves the
 * defaults the app sets from its XML resource, as the real client does offline; a fetch activates nothing.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.jrummyapps.android.app.App;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

  private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

  private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

  private final Map<String, String> defaults = new ConcurrentHashMap<>();

  /**
   * Needs no initialized FirebaseApp, whereas Firebase's getInstance throws IllegalStateException
   * without one.
   */
  public static FirebaseRemoteConfig getInstance() {
    return INSTANCE;
  }

  /** No fetch ever reaches a server, so the fetch interval changes nothing. */
  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    return Task.forResult(null);
  }

  /**
   * Reads the defaults from an XML resource of entries: {@code <defaultsMap><entry><key>k</key>
   * <value>v</value></entry>...</defaultsMap>}.
   */
  public Task<Void> setDefaultsAsync(int resourceId) {
    XmlResourceParser parser = App.getContext().getResources().getXml(resourceId);
    try {
      String tag = null, key = null, value = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          tag = parser.getName();
        } else if (event == XmlPullParser.TEXT) {
          if ("key".equals(tag)) key = parser.getText();
          else if ("value".equals(tag)) value = parser.getText();
        } else if (event == XmlPullParser.END_TAG) {
          if ("entry".equals(parser.getName()) && key != null) {
            defaults.put(key, value == null ? "" : value);
            key = null;
            value = null;
          }
          tag = null;
        }
      }
    } catch (Exception e) {
      // An unreadable resource keeps the defaults read up to it; the app's listener looks at no result.
    } finally {
      parser.close();
    }
    return Task.forResult(null);
  }

  /** Activates nothing, as offline: the defaults stay active. */
  public Task<Boolean> fetchAndActivate() {
    return Task.forResult(false);
  }

  public boolean getBoolean(String key) {
    String value = defaults.get(key);
    return value != null && TRUE.matcher(value).matches();
  }

  public long getLong(String key) {
    try {
      return Long.parseLong(defaults.get(key));
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  public String getString(String key) {
    String value = defaults.get(key);
    return value == null ? "" : value;
  }
}
