/*
 * Thin front for a replaceable FileIconFactory: every lookup and clearCache call is passed
 * straight to whatever factory is current.
 */
package com.jrummyapps.android.fileicons;

import android.graphics.drawable.Drawable;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

public class FileIcon {

  private FileIconFactory factory;
  
  public FileIcon(FileIconFactory factory) {
    this.factory = factory;
  }

  public Drawable getDrawable(FileProxy proxy) {
    return getFactory().getDrawable(proxy);
  }

  public Drawable getDrawable(FileType fileType) {
    return getFactory().getDrawable(fileType);
  }

  /**
   * Get the default {@link FileIcon} for the application
   *
   * @return the default {@link FileIcon}
   */
  public static FileIcon getInstance() {
    return Singleton.instance;
  }

  public void clearCache() {
    getFactory().clearCache();
  }

  public FileIconFactory getFactory() {
    return factory;
  }

  /**
   * The previous factory's cache is left as it is; later calls go only to the new factory.
   */
  public FileIcon setFactory(FileIconFactory factory) {
    this.factory = factory;
    return this;
  }

  /**
   * Holder class: the shared instance is created when getInstance first touches it, and the JVM
   * runs class initialization once.
   */
  private static final class Singleton {
    static final FileIcon instance = new FileIcon(new CircleIconFactory());
  }
}
