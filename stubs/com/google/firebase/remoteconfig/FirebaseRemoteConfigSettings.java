/*
 * Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig). No fetch reaches a
 * server here, so the minimum fetch interval it is given changes nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

  FirebaseRemoteConfigSettings() {
  }

  public static class Builder {

    /**
     * A negative interval is not rejected here, unlike Firebase's Builder.
     */
    public Builder setMinimumFetchIntervalInSeconds(long seconds) {
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings();
    }
  }
}
