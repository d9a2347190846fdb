package com.jrummyapps.android.files;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A file that can be passed in a bundle and knows its {@link FileType}.
 */
public interface FileProxy extends Parcelable {

  @NonNull
  FileType getFileType();

}
