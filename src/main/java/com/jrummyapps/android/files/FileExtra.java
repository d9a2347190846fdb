package com.jrummyapps.android.files;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * A file that keeps extra information about itself in a bundle.
 */
public interface FileExtra {

  @NonNull
  Bundle getExtras();

}
