/*
 * Builds one snapshot of the device's root state by running `id` through su, looking up an
 * installed superuser app and reading the SELinux mode and the `persist.sys.root_access` property.
 * `newInstance` combines these into an access level. `getInstance` builds the snapshot once, on
 * the first call, through a lazily loaded holder class and then shares it. The parcel methods
 * write and read the fields in one fixed order, so a snapshot can be passed between components.
 */
package com.jrummyapps.android.roottools.checks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.os.SystemProperties;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;

public class RootCheck implements Parcelable {

  /**
   * Levels stored in `accessLevel`. `newInstance` itself yields only NONE, GRANTED or DENIED; any
   * other value comes unchanged from the system property, and ACCESS_UNKNOWN stands for an unset
   * property.
   */
  public static final int ACCESS_NONE = 0;
  public static final int ACCESS_APPS = 1;
  public static final int ACCESS_ADB = 2;
  public static final int ACCESS_GRANTED = 3;
  public static final int ACCESS_DENIED = 4;
  public static final int ACCESS_DISABLED = 5;
  public static final int ACCESS_UNKNOWN = 1000;

  public @interface RootAccessLevel {
  }

  /**
   * Supersu application such as superuser and their package names.
   */
  public enum SuperuserApp {
    SUPERSU("SuperSU", "eu.example.supersu", "eu.example.supersu.pro"),
    KINGROOT("KingRoot", "com.kingroot.kinguser"),
    KINGO_SUPERUSER("Kingo SuperUser", "com.kingouser.com"),
    SUPERUSER("Superuser", "com.example.superuser"),
    /**
     * This entry and EMBEDED_SUPERUSER share one package, so the package alone can't tell them
     * apart; `getInstalledSuperuserApp` uses the su version string instead.
     */
    PRIVACY_GUARD("Privacy Guard", "com.android.settings"),
    EMBEDED_SUPERUSER("Superuser", "com.android.settings"),
    THIRDPARTY_SUPERUSER("Superuser", "com.thirdparty.superuser"),
    CHAINS_DD_SUPERUSER("Superuser", "com.example.android.su", "com.example.android.su.elite"),
    SUPERUSER_X("superuser X [L]", "com.bitcubate.android.su.installer");

    public final String name;
    public final String free;
    public final String paid;

    SuperuserApp(String name, String free) {
      this(name, free, null);
    }

    /**
     * `paid` is null for apps built with the two-argument constructor.
     */
    SuperuserApp(String name, String free, String paid) {
      this.name = name;
      this.free = free;
      this.paid = paid;
    }
  }

  public RootCheck(int accessLevel, SuperuserApp superuserApp, SuCheck suCheck,
                   boolean accessGranted, boolean isSEEnforcing, String stdout,
                   long startTime, long endTime) {
    this.accessLevel = accessLevel;
    this.superuserApp = superuserApp;
    this.suCheck = suCheck;
    this.accessGranted = accessGranted;
    this.isSeLinuxEnforcing = isSEEnforcing;
    this.stdout = stdout;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public final SuCheck suCheck;
  @RootAccessLevel public final int accessLevel;
  public final SuperuserApp superuserApp;
  public final boolean accessGranted;
  public final boolean isSeLinuxEnforcing;
  public final String stdout;
  public final long startTime;
  public final long endTime;

  /**
   * Checks if any known superuser application is installed.
   *
   * @return the installed superuser app
   */
  public static SuperuserApp getInstalledSuperuserApp() {
    final PackageManager pm = App.getContext().getPackageManager();
    boolean foundPrivacyGuard = false;

    // Entries are tried in declaration order and the first match is returned, so with both SuperSU
    // and KingRoot installed the result is SUPERSU.
    for (SuperuserApp superuserApp : SuperuserApp.values()) {
      String free = superuserApp.free;

      // Both entries that share the settings package reach this branch; `foundPrivacyGuard` makes
      // the version check run only for the first of them.
      if (free.equals(SuperuserApp.PRIVACY_GUARD.free)) {
        if (!foundPrivacyGuard) {
          foundPrivacyGuard = true;
          SuCheck suCheck = SuCheck.getInstance();

          // The second space-separated word of the su version is taken as a package name. For
          // example, "x com.android.settings" yields EMBEDED_SUPERUSER, and a second word ending
          // in "-su" on API 21 or later yields PRIVACY_GUARD. A version such as "x " splits into
          // one word, and the resulting index error is swallowed by the catch.
          if (!TextUtils.isEmpty(suCheck.version) && suCheck.version.contains(" ")) {
            try {
              String suPkg = suCheck.version.split(" ")[1];

              if (suPkg.equals(SuperuserApp.PRIVACY_GUARD.free)) {
                return SuperuserApp.EMBEDED_SUPERUSER;
              } else if (suPkg.endsWith("-su") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return SuperuserApp.PRIVACY_GUARD;
              }
            } catch (Exception ignored) {
            }
          }
        }
      } else {
        try {
          // A package that isn't installed throws NameNotFoundException; the exception is ignored
          // and the loop moves to the next entry.
          PackageInfo info = pm.getPackageInfo(free, 0);
          if (info != null) {
            return superuserApp;
          }
        } catch (PackageManager.NameNotFoundException ignored) {
          // Ignored
        }
      }
    }

    // No known app matched.
    return null;
  }

  /**
   * Creates an instance of {@code RootCheck} with root access information for the current device.
   */
  @WorkerThread
  public static RootCheck newInstance() {
    long startTime = System.currentTimeMillis();
    // Output containing uid=0 shows that the command really ran as root, which is how
    // `accessGranted` is decided below.
    CommandResult shellResult = Shell.SU.run("id");

    String stdout = shellResult.getStdout();
    boolean accessGranted = stdout.contains("uid=0");
    SuperuserApp installedSuperuserApp = getInstalledSuperuserApp();
    SuCheck suCheck = SuCheck.getInstance();
    boolean isSeLinuxEnforcing = Shell.SU.isSELinuxEnforcing();
    int rootAccessEntry = getRootAccessEntry();
    int accessLevel;

    // A set root access property is used as is; otherwise the level comes from the su checks.
    if (rootAccessEntry == ACCESS_UNKNOWN) {
      // A granted shell wins. Otherwise an executable su that did not give root counts as DENIED,
      // and no usable su counts as NONE.
      if (accessGranted) {
        accessLevel = ACCESS_GRANTED;
      } else if (suCheck.isExecutable) {
        accessLevel = ACCESS_DENIED;
      } else {
        accessLevel = ACCESS_NONE;
      }
    } else {
      accessLevel = rootAccessEntry;
    }

    // The time span covers all of the checks above, including any wait on the su request.
    long endTime = System.currentTimeMillis();
    return new RootCheck(accessLevel, installedSuperuserApp, suCheck, accessGranted, isSeLinuxEnforcing, stdout, startTime, endTime);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(accessLevel);
    // -1 marks a missing app. The reader indexes `SuperuserApp.values()` by this ordinal, so the
    // parceled value only means the same app while the enum keeps its order.
    dest.writeInt(superuserApp == null ? -1 : superuserApp.ordinal());
    dest.writeParcelable(suCheck, flags);
    dest.writeByte(accessGranted ? (byte) 1 : 0);
    dest.writeByte(isSeLinuxEnforcing ? (byte) 1 : 0);
    dest.writeString(stdout);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
  }

  /**
   * Creates an instance of {@code rootCheck} from a parcel.
   *
   * @param in the parcel from which to read info about {@code rootCheck}.
   */
  protected RootCheck(Parcel in) {
    // Reads each field in exactly the order `writeToParcel` wrote it; any change to one side must
    // be made on the other.
    accessLevel = in.readInt();
    int tmpSuperuserApp = in.readInt();
    superuserApp = tmpSuperuserApp == -1 ? null : SuperuserApp.values()[tmpSuperuserApp];
    suCheck = in.readParcelable(SuCheck.class.getClassLoader());
    accessGranted = in.readByte() != 0;
    isSeLinuxEnforcing = in.readByte() != 0;
    stdout = in.readString();
    startTime = in.readLong();
    endTime = in.readLong();
  }

  public static final Creator<RootCheck> CREATOR = new Creator<RootCheck>() {
    @Override
    public RootCheck createFromParcel(Parcel in) {
      return new RootCheck(in);
    }

    @Override
    public RootCheck[] newArray(int size) {
      return new RootCheck[size];
    }
  };

  /**
   * Gets the saved instance of root check.
   */
  @WorkerThread
  public static RootCheck getInstance() {
    // The first call blocks while `newInstance` runs on the calling thread. Later calls return the
    // same snapshot, which is never refreshed.
    return RootCheckHolder.rootCheck;
  }

  /**
   * Gets the "persist.sys.root_access" property, or {@link #ACCESS_UNKNOWN} if it is not set.
   *
   * @return property value
   */
  public static int getRootAccessEntry() {
    return SystemProperties.getInt("persist.sys.root_access", ACCESS_UNKNOWN);
  }

  /**
   * Initialization-on-demand holder to hold an instance of {@code RootCheck}.
   */
  @WorkerThread
  private static final class RootCheckHolder {
    /**
     * Class initialization runs this once, on first access, and the JVM makes that initialization
     * thread-safe.
     */
    static final RootCheck rootCheck = RootCheck.newInstance();
  }
}
