/*
 * Singleton EventLogger whose log method ignores every event, so adding it to Analytics records
 * nothing.
 */
package com.jrummyapps.android.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnswersLogger implements Analytics.EventLogger {

  private static final AnswersLogger INSTANCE = new AnswersLogger();

  private AnswersLogger() {

  }

  public static AnswersLogger getInstance() {
    return INSTANCE;
  }

  @Override public void log(@NonNull String event, @Nullable Bundle params) {
  }
}
