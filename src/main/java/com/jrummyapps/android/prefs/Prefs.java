package com.jrummyapps.android.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.crypto.StringEncryptor;

import java.util.Map;
import java.util.Set;

/**
 * Use SharedPreference data like a HashMap, but get fancy not saving every time you call put.
 * Ideally use {@link Editor} and when you're done call {@link Editor#apply()}.
 */
public class Prefs {

  protected final SharedPreferences preferences;
  protected final StringEncryptor encryptor;
  protected final Obfuscator obfuscator;

  protected Prefs(Builder builder) {
    // The file is opened with the builder's name and mode at construction; changing the builder
    // later does not affect this instance.
    this.preferences = builder.createPreferences();
    this.encryptor = builder.encryptor;
    this.obfuscator = builder.obfuscator;
  }

  public static int getDefaultSharedPreferencesMode() {
    return Context.MODE_PRIVATE;
  }

  public static String getDefaultSharedPreferencesName(Context context) {
    // Same file name Android uses for an app's default shared preferences.
    return context.getPackageName() + "_preferences";
  }

  /**
   * Gets the default singleton instance of {@link Prefs}. To customize your instance, see {@link Builder}.
   *
   * @see #newBuilder(Context)
   */
  public static Prefs getInstance() {
    return Singleton.instance;
  }

  /**
   * Creates a new instance of a {@link Builder} to customize you preferences manager.
   */
  public static Builder<?> newBuilder(Context context) {
    return new Builder<>(context);
  }

  public boolean contains(String key) {
    return preferences.contains(obfuscate(key));
  }

  public String decrypt(String value) {
    return encryptor != null ? encryptor.decrypt(value) : value;
  }

  public Editor edit() {
    return new Editor(this);
  }

  public String encrypt(String value) {
    return encryptor != null ? encryptor.encrypt(value) : value;
  }

  public Map<String, ?> getAll() {
    return preferences.getAll();
  }

  public Obfuscator getObfuscator() {
    return obfuscator;
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  public String obfuscate(String key) {
    return obfuscator != null ? obfuscator.obfuscate(key) : key;
  }

  public void remove(String key) {
    preferences.edit().remove(obfuscate(key)).apply();
  }

  public void toggle(String key, boolean def) {
    // For a missing key this stores !def, so toggle(key, false) on an empty file saves true.
    save(key, !get(key, def));
  }

  /**
   * @see {@link Editor#put(String, String)}
   */
  public String get(String key) {
    return get(key, (String) null);
  }

  /**
   * @see {@link Editor#put(String, String)}
   */
  public String get(String key, String def) {
    if (encryptor != null) {
      String obfuscatedKey = obfuscate(key);
      // The contains check keeps def from being passed through decrypt; only values that were
      // actually stored get decrypted.
      if (preferences.contains(obfuscatedKey)) {
        return decrypt(preferences.getString(obfuscatedKey, def));
      } else {
        return def;
      }
    } else {
      return preferences.getString(obfuscate(key), def);
    }
  }

  /**
   * Increments the current stored int for the given key by 1 and returns the new value. If the key
   * does not exist, 0 is incremented.
   *
   * @return The value stored + 1.
   */
  public int increment(String key) {
    return increment(key, 1);
  }

  /**
   * Increments the current stored int for the given key and returns the new value. If the key
   * does not exist, 0 is incremented by the int passed to this method.
   *
   * @return The previously stored value + the int value passed.
   */
  public int increment(String key, int amount) {
    // Stored 5 with amount = 3 saves and returns 8; a missing key starts from 0. Int addition wraps,
    // so Integer.MAX_VALUE + 1 becomes Integer.MIN_VALUE.
    int value = get(key, 0) + amount;
    save(key, value);
    return value;
  }

  /**
   * Detects if this is the first time called with this key and if so sets the key/value to true.
   */
  public boolean isFirstTime(String key) {
    // Any stored value under the key counts, whatever its type.
    if (contains(key)) {
      return false;
    } else {
      save(key, true);
      return true;
    }
  }

  /**
   * @see {@link Editor#put(String, String)}
   */
  public void save(String key, String value) {
    preferences.edit().putString(obfuscate(key), encrypt(value)).apply();
  }

  /**
   * @see {@link Editor#put(String, boolean)}
   */
  public boolean get(String key, boolean def) {
    return preferences.getBoolean(obfuscate(key), def);
  }

  /**
   * @see {@link Editor#put(String, boolean)}
   */
  public void save(String key, boolean value) {
    preferences.edit().putBoolean(obfuscate(key), value).apply();
  }

  /**
   * @see {@link Editor#put(String, float)}
   */
  public float get(String key, float def) {
    return preferences.getFloat(obfuscate(key), def);
  }

  /**
   * @see {@link Editor#put(String, float)}
   */
  public void save(String key, float value) {
    preferences.edit().putFloat(obfuscate(key), value).apply();
  }

  /**
   * @see {@link Editor#put(String, double)}
   */
  public double get(String key, double def) {
    String obfuscatedKey = obfuscate(key);
    if (preferences.contains(obfuscatedKey)) {
      // Doubles are stored as their raw long bits, so the contains check is needed; otherwise a
      // missing key would decode 0L to 0.0 instead of returning def. Reading such a key with
      // get(key, long) yields the bit pattern, not the number.
      return Double.longBitsToDouble(preferences.getLong(obfuscatedKey, 0L));
    }
    return def;
  }

  /**
   * @see {@link Editor#put(String, double)}
   */
  public void save(String key, double value) {
    preferences.edit().putLong(obfuscate(key), Double.doubleToRawLongBits(value)).apply();
  }

  /**
   * @see {@link Editor#put(String, int)}
   */
  public int get(String key, int def) {
    return preferences.getInt(obfuscate(key), def);
  }

  /**
   * @see {@link Editor#put(String, int)}
   */
  public void save(String key, int value) {
    preferences.edit().putInt(obfuscate(key), value).apply();
  }

  /**
   * @see {@link Editor#put(String, long)}
   */
  public long get(String key, long def) {
    return preferences.getLong(obfuscate(key), def);
  }

  /**
   * @see {@link Editor#put(String, long)}
   */
  public void save(String key, long value) {
    preferences.edit().putLong(obfuscate(key), value).apply();
  }

  /**
   * @see {@link Editor#put(String, Set)}
   */
  public Set<String> get(String key, Set<String> def) {
    return preferences.getStringSet(obfuscate(key), def);
  }

  /**
   * @see {@link Editor#put(String, Set)}
   */
  public void save(String key, Set<String> value) {
    preferences.edit().putStringSet(obfuscate(key), value).apply();
  }

  private static final class Singleton {
    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization builds the instance once.
     */
    static final Prefs instance = new Builder<>(App.getContext()).build();
  }

  /**
   * @see SharedPreferences
   */
  @SuppressLint("CommitPrefEdits")
  public static class Editor {

    private final SharedPreferences.Editor editor;
    private final Prefs prefs;

    protected Editor(Prefs prefs) {
      // One SharedPreferences.Editor collects all puts until apply or commit, unlike the save
      // methods on Prefs, which each apply on their own.
      this.editor = prefs.getPreferences().edit();
      this.prefs = prefs;
    }

    public Editor put(String key, String value) {
      editor.putString(prefs.obfuscate(key), prefs.encrypt(value));
      return this;
    }

    public Editor put(String key, boolean value) {
      editor.putBoolean(prefs.obfuscate(key), value);
      return this;
    }

    public Editor put(String key, float value) {
      editor.putFloat(prefs.obfuscate(key), value);
      return this;
    }

    public Editor put(String key, double value) {
      editor.putLong(prefs.obfuscate(key), Double.doubleToRawLongBits(value));
      return this;
    }

    public Editor put(String key, int value) {
      editor.putInt(prefs.obfuscate(key), value);
      return this;
    }

    public Editor put(String key, long value) {
      editor.putLong(prefs.obfuscate(key), value);
      return this;
    }

    public Editor put(String key, Set<String> value) {
      editor.putStringSet(prefs.obfuscate(key), value);
      return this;
    }

    public void apply() {
      editor.apply();
    }

    public boolean commit() {
      return editor.commit();
    }

    public Editor remove(String key) {
      editor.remove(prefs.obfuscate(key));
      return this;
    }
  }

  public static abstract class Obfuscator {

    public abstract String obfuscate(String key);
  }

  /**
   * T lets subclasses of Builder chain their own setters; the unchecked casts rely on T being the
   * concrete builder type.
   */
  public static class Builder<T extends Builder> {

    final Context context;
    StringEncryptor encryptor;
    Obfuscator obfuscator;
    String name;
    int mode;

    public Builder(Context context) {
      // The application context is kept so the instance does not hold on to the caller's context.
      this.context = context.getApplicationContext();
      this.name = Prefs.getDefaultSharedPreferencesName(context);
      this.mode = Prefs.getDefaultSharedPreferencesMode();
    }

    /**
     * Instantiates a shared preferences file with the current settings.
     */
    SharedPreferences createPreferences() {
      return context.getSharedPreferences(name, mode);
    }

    /**
     * Returns a newly created {@link Prefs} with the current settings.
     *
     * @see #createPreferences()
     */
    public Prefs build() {
      return new Prefs(this);
    }

    /**
     * Sets a {@link StringEncryptor} to encrypt/decrypt values.
     */
    public Builder encryptor(StringEncryptor encryptor) {
      this.encryptor = encryptor;
      return this;
    }

    /**
     * Sets the mode of the SharedPreferences.
     *
     * @param mode Operating mode for the preferences file.
     * @see Context#getSharedPreferences(String, int)
     */
    public T mode(int mode) {
      this.mode = mode;
      //noinspection unchecked
      return (T) this;
    }

    /**
     * Sets the name of the preferences file to be accessed.
     */
    public T name(String name) {
      this.name = name;
      //noinspection unchecked
      return (T) this;
    }

    /**
     * Sets an {@link Obfuscator} to obfuscate keys.
     */
    public T obfuscator(Obfuscator obfuscator) {
      this.obfuscator = obfuscator;
      //noinspection unchecked
      return (T) this;
    }
  }
}
