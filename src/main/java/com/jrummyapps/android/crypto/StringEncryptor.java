/*
 * A two-way string transform; either method may take or return null.
 */
package com.jrummyapps.android.crypto;

import androidx.annotation.Nullable;

public interface StringEncryptor {

  @Nullable String encrypt(@Nullable String value);

  @Nullable String decrypt(@Nullable String encrypted);

}
