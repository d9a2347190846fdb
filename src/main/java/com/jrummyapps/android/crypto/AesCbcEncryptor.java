/*
 * An AsyncStringEncryptor that uses a single AesCbcWithIntegrity key, either derived from a
 * password and salt or supplied directly. Encrypted strings are the text form of CipherTextIvMac.
 * Both methods swallow any exception and return null, so a null result can mean a failure.
 */
package com.jrummyapps.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;

public class AesCbcEncryptor extends AsyncStringEncryptor {

  private final AesCbcWithIntegrity.SecretKeys key;

  public AesCbcEncryptor(@NonNull String password, @NonNull byte[] salt)
      throws GeneralSecurityException {
    // Key derivation can throw GeneralSecurityException, which is passed on to the caller.
    this(AesCbcWithIntegrity.generateKeyFromPassword(password, salt));
  }

  public AesCbcEncryptor(@NonNull AesCbcWithIntegrity.SecretKeys key) {
    this.key = key;
  }

  @Override
  public String decrypt(@Nullable String value) {
    try {
      // Parses the serialized ciphertext, IV and MAC, then decrypts it with the stored key.
      AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = new AesCbcWithIntegrity.CipherTextIvMac(value);
      return AesCbcWithIntegrity.decryptString(cipherTextIvMac, key);
    } catch (Exception e) {
    }
    return null;
  }


  @Override
  public String encrypt(@Nullable String value) {
    try {
      return AesCbcWithIntegrity.encrypt(value, key).toString();
    } catch (Exception e) {
    }
    return null;
  }

}
