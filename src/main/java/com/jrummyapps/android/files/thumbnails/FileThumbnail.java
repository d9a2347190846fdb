/*
 * Holds one shared ThumbnailCreator for the whole process, starting as a CircleThumbnail, that
 * callers may replace with their own.
 */
package com.jrummyapps.android.files.thumbnails;

public class FileThumbnail {

  /** Shared instance. */
  private static final FileThumbnail INSTANCE = new FileThumbnail();

  public static FileThumbnail getInstance() {
    return INSTANCE;
  }

  private ThumbnailCreator creator = new CircleThumbnail();

  private FileThumbnail() {
    // singleton
  }

  public ThumbnailCreator getCreator() {
    return creator;
  }

  /**
   * No null check, so a null argument is stored and later returned by getCreator; returns this for
   * chaining.
   */
  public FileThumbnail setCreator(ThumbnailCreator creator) {
    this.creator = creator;
    return this;
  }

}
