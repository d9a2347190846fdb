/*
 * A task that can be stopped and asked whether it was stopped.
 */
package com.jrummyapps.android.interfaces;

/**
 * A task that can be cancelled.
 */
public interface Cancelable {

  void cancel();

  boolean isCancelled();

}
