package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;

import com.jrummyapps.android.files.LocalFile;

import org.greenrobot.eventbus.EventBus;

/**
 * Changes a file's mode or ownership in the background and posts a {@link PermissionChangeEvent}
 * with the outcome to the default EventBus.
 */
public abstract class PermissionChangeTask extends AsyncTask<Void, Void, Boolean> {

  protected final LocalFile file;
  protected final boolean recursive;

  protected PermissionChangeTask(LocalFile file, boolean recursive) {
    this.file = file;
    this.recursive = recursive;
  }

  @Override protected void onPostExecute(Boolean success) {
    EventBus.getDefault().post(new PermissionChangeEvent(file, success));
  }

  public static final class PermissionChangeEvent {

    public final LocalFile file;
    public final boolean success;

    public PermissionChangeEvent(LocalFile file, boolean success) {
      this.file = file;
      this.success = success;
    }
  }
}
