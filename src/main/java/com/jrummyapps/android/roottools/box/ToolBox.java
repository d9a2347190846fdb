package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * A representation of {@code toolbox}.
 */
public class ToolBox extends UtilityBox {

  /**
   * Singleton instance of {@code ToolBox}.
   */
  private static final ToolBox INSTANCE = new ToolBox();

  /**
   * Creates a representation of the {@code toolbox} binary.
   */
  private ToolBox() {
    super("toolbox");
  }

  /**
   * Creates a representation of {@code toolbox}.
   *
   * @param file the file representation of {@code ToolBox}.
   */
  private ToolBox(File file) {
    super(file);
  }

  /**
   * Creates an instance of {@code ToolBox} from a parcel.
   *
   * @param in the parcel from which to read info about {@code ToolBox}.
   */
  protected ToolBox(Parcel in) {
    super(in);
  }

  /**
   * Gets an instance of {@code ToolBox}.
   */
  public static ToolBox getInstance() {
    return INSTANCE;
  }

  /**
   * Creates an instance of {@code ToolBox} from the supplied {@code path}.
   */
  public static ToolBox newInstance(@NonNull String path) {
    // The UtilityBox constructor turns the path into an absolute one.
    return new ToolBox(new File(path));
  }

  /**
   * Gets the set of applets, taken from the names of the symlinks to {@code toolbox}.
   */
  @NonNull
  @WorkerThread
  @Override
  public synchronized Set<String> getApplets() {
    // Nothing is executed. Applets are the names of files beside this binary that resolve to it.
    // The result is cached, including an empty set when the directory cannot be read.
    if (applets == null) {
      applets = new TreeSet<>();

      for (LocalFile symlink : getSymlinks()) {
        // The link's own file name is the applet, so a link "ls" pointing at toolbox adds "ls".
        applets.add(symlink.name);
      }
    }

    return applets;
  }

  public static final Parcelable.Creator<ToolBox> CREATOR = new Parcelable.Creator<ToolBox>() {
    @Override
    public ToolBox createFromParcel(Parcel in) {
      return new ToolBox(in);
    }

    @Override
    public ToolBox[] newArray(int size) {
      return new ToolBox[size];
    }
  };
}
