/*
 * Shows and edits the Unix permission bits, owner and group of one file. Twelve checkboxes (read,
 * write, execute and a special bit for owner, group and others) are kept in step with a symbolic
 * string and its octal form: setPermissions pushes a string into the boxes, and each box change
 * rebuilds the string through getPermissions. The apply buttons start ChmodTask or ChownTask,
 * whose PermissionChangeEvent comes back over EventBus and is reported in a snackbar. The owner
 * and group pickers need the uid list that UidLoader builds in the background on first creation
 * and posts on the bus.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.dialogs.UidPickerDialog;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.fileproperties.tasks.ChmodTask;
import com.jrummyapps.android.fileproperties.tasks.ChownTask;
import com.jrummyapps.android.fileproperties.tasks.PermissionChangeTask;
import com.jrummyapps.android.files.AndroidFilesystemConfig;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionsFragment extends RadiantSupportFragment
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private LocalFile file;
  private Button buttonSelectOwner;
  private Button buttonSelectGroup;
  private Button buttonChmod;
  private Button buttonChown;
  private CheckBox checkOwnerSpecial;
  private CheckBox checkOwnerRead;
  private CheckBox checkOwnerWrite;
  private CheckBox checkOwnerExecute;
  private CheckBox checkGroupSpecial;
  private CheckBox checkGroupRead;
  private CheckBox checkGroupWrite;
  private CheckBox checkGroupExecute;
  private CheckBox checkOtherSpecial;
  private CheckBox checkOtherRead;
  private CheckBox checkOtherWrite;
  private CheckBox checkOtherExecute;
  private CheckBox checkChmodRecursive;
  private CheckBox checkChownRecursive;
  private TextView textOwner;
  private TextView textGroup;
  private TextView textOctal;
  private TextView textPerm;
  /**
   * permissions, owner and group hold the values read in onRestoreInstanceState until
   * onViewCreated pushes them into the views; owner and group then follow picker choices and are
   * what ChownTask receives.
   */
  private String permissions;
  private String owner;
  private String group;
  /**
   * Candidate owners and groups; null until UidLoader's list arrives or is restored, and while
   * null the owner and group buttons do nothing.
   */
  private ArrayList<Uid> uids;

  /**
   * Builds the 9-character symbolic string from the boxes, three characters per class in owner,
   * group, others order. The execute slot also carries the special bit: for owner and group it is
   * 's' with execute set and 'S' without, for others 't' and 'T'. For example owner read, write,
   * execute and special give "rws", and group read alone gives "r--".
   */
  private String getPermissions() {
    StringBuilder sb = new StringBuilder();
    if (checkOwnerRead.isChecked()) sb.append('r');
    else sb.append('-');
    if (checkOwnerWrite.isChecked()) sb.append('w');
    else sb.append('-');
    if (checkOwnerExecute.isChecked()) {
      if (checkOwnerSpecial.isChecked()) {
        sb.append('s');
      } else {
        sb.append('x');
      }
    } else if (checkOwnerSpecial.isChecked()) {
      sb.append('S');
    } else {
      sb.append('-');
    }
    if (checkGroupRead.isChecked()) sb.append('r');
    else sb.append('-');
    if (checkGroupWrite.isChecked()) sb.append('w');
    else sb.append('-');
    if (checkGroupExecute.isChecked()) {
      if (checkGroupSpecial.isChecked()) {
        sb.append('s');
      } else {
        sb.append('x');
      }
    } else if (checkGroupSpecial.isChecked()) {
      sb.append('S');
    } else {
      sb.append('-');
    }
    if (checkOtherRead.isChecked()) sb.append('r');
    else sb.append('-');
    if (checkOtherWrite.isChecked()) sb.append('w');
    else sb.append('-');
    if (checkOtherExecute.isChecked()) {
      if (checkOtherSpecial.isChecked()) {
        sb.append('t');
      } else {
        sb.append('x');
      }
    } else if (checkOtherSpecial.isChecked()) {
      sb.append('T');
    } else {
      sb.append('-');
    }
    return sb.toString();
  }

  public static PermissionsFragment newInstance(LocalFile file) {
    PermissionsFragment fragment = new PermissionsFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__permissions, container, false);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Read here because, when saved state exists, onRestoreInstanceState leaves file untouched and
    // this instance may be a new one.
    file = getArguments().getParcelable("file");
    // Runs before any view lookup, so it only fills fields; pushing them into the views waits
    // until the end of this method.
    onRestoreInstanceState(savedInstanceState);
    ObservableScrollView observableScrollView = view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), observableScrollView, null);

    checkOwnerSpecial = view.findViewById(R.id.permissions_owner_special);
    checkOwnerRead = view.findViewById(R.id.permissions_owner_read);
    checkOwnerWrite = view.findViewById(R.id.permissions_owner_write);
    checkOwnerExecute = view.findViewById(R.id.permissions_owner_execute);

    checkGroupSpecial = view.findViewById(R.id.permissions_group_special);
    checkGroupRead = view.findViewById(R.id.permissions_group_read);
    checkGroupWrite = view.findViewById(R.id.permissions_group_write);
    checkGroupExecute = view.findViewById(R.id.permissions_group_execute);

    checkOtherSpecial = view.findViewById(R.id.permissions_others_special);
    checkOtherRead = view.findViewById(R.id.permissions_others_read);
    checkOtherWrite = view.findViewById(R.id.permissions_others_write);
    checkOtherExecute = view.findViewById(R.id.permissions_others_execute);

    checkChmodRecursive = view.findViewById(R.id.cb_recursive_chmod);
    checkChownRecursive = view.findViewById(R.id.cb_recursive_chown);

    buttonChmod = view.findViewById(R.id.button_apply_chmod);
    buttonChown = view.findViewById(R.id.button_apply_chown);
    buttonSelectOwner = view.findViewById(R.id.button_owner);
    buttonSelectGroup = view.findViewById(R.id.button_group);

    textOctal = view.findViewById(R.id.text_octal);
    textPerm = view.findViewById(R.id.text_perm);
    textOwner = view.findViewById(R.id.text_owner);
    textGroup = view.findViewById(R.id.text_group);

    // The recursive options are shown only for directories.
    checkChmodRecursive.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
    checkChownRecursive.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

    // Listeners are attached before setPermissions runs below, so each box it ticks also triggers
    // onCheckedChanged.
    checkOwnerSpecial.setOnCheckedChangeListener(this);
    checkOwnerRead.setOnCheckedChangeListener(this);
    checkOwnerWrite.setOnCheckedChangeListener(this);
    checkOwnerExecute.setOnCheckedChangeListener(this);

    checkGroupSpecial.setOnCheckedChangeListener(this);
    checkGroupRead.setOnCheckedChangeListener(this);
    checkGroupWrite.setOnCheckedChangeListener(this);
    checkGroupExecute.setOnCheckedChangeListener(this);

    checkOtherSpecial.setOnCheckedChangeListener(this);
    checkOtherRead.setOnCheckedChangeListener(this);
    checkOtherWrite.setOnCheckedChangeListener(this);
    checkOtherExecute.setOnCheckedChangeListener(this);

    buttonSelectOwner.setOnClickListener(this);
    buttonSelectGroup.setOnClickListener(this);
    buttonChmod.setOnClickListener(this);
    buttonChown.setOnClickListener(this);

    textPerm.setTypeface(Typeface.MONOSPACE);
    textOctal.setTypeface(Typeface.MONOSPACE);

    // Must follow the lookups above, since these calls write into those views; null permissions
    // leave the boxes as the layout defines them.
    setPermissions(permissions);
    setOwner(owner);
    setGroup(group);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the boxes' current state rather than the field, so unapplied edits survive recreation.
    outState.putString("permissions", getPermissions());
    outState.putString("owner", owner);
    outState.putString("group", group);
    outState.putParcelableArrayList("uids", uids);
  }

  /**
   * With no saved state this is the first creation: it starts UidLoader and reads the file's
   * current permissions, owner and group, returning early if the file or its FilePermission is
   * missing. With saved state it takes all four values from the bundle, and UidLoader is not
   * started again.
   */
  public void onRestoreInstanceState(@Nullable Bundle state) {
    if (state == null) {
      new UidLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      file = getArguments().getParcelable("file");

      if (file == null || file.getFilePermission() == null) {
        return;
      }

      FilePermission filePermission = file.getFilePermission();
      permissions = filePermission.permissions;
      owner = filePermission.getUidName();
      group = filePermission.getGidName();
    } else {
      permissions = state.getString("permissions");
      owner = state.getString("owner");
      group = state.getString("group");
      uids = state.getParcelableArrayList("uids");
    }
  }

  /**
   * Accepts a 10-character string whose first character, the file type, is dropped, or a bare
   * 9-character one; other lengths or characters outside the allowed set throw
   * IllegalArgumentException, and null is ignored.
   */
  private void setPermissions(String permissions) {
    if (permissions == null) {
      return;
    }

    if (!permissions.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + permissions);
    }

    int len = permissions.length();
    String permString;

    if (len == 10) {
      permString = permissions.substring(1);
    } else if (len == 9) {
      permString = permissions;
    } else {
      throw new IllegalArgumentException("Invalid length. Expected 9 or 10, got " + len + " '" + permissions + "'");
    }

    // Index i of the 9-character string maps to checkBoxes[i]; the special boxes are handled apart
    // because they share the execute positions.
    CheckBox[] checkBoxes = new CheckBox[]{
        checkOwnerRead, checkOwnerWrite, checkOwnerExecute,
        checkGroupRead, checkGroupWrite, checkGroupExecute,
        checkOtherRead, checkOtherWrite, checkOtherExecute
    };

    for (int i = 0, limit = permString.length(); i < limit; i++) {
      char ch = permString.charAt(i);
      switch (ch) {
        case 's':
        case 't':
        case 'S':
        case 'T':
          // A special letter at an execute position ticks that class's special box, and the
          // execute box is ticked only for the lowercase forms, so "rwS" gives read and write with
          // special but no execute. This method only ever ticks special boxes, never clears them.
          checkBoxes[i].setChecked(Character.isLowerCase(ch));
          switch (i) {
            case 2:
              checkOwnerSpecial.setChecked(true);
              break;
            case 5:
              checkGroupSpecial.setChecked(true);
              break;
            case 8:
              checkOtherSpecial.setChecked(true);
              break;
          }
          break;
        case 'r':
          checkBoxes[i].setChecked(true);
          break;
        case 'w':
        case 'x':
          checkBoxes[i].setChecked(true);
          break;
        // '-' clears the box; the other allowed letters, such as 'd' or 'l', match no case and
        // leave their box as it was.
        case '-':
          checkBoxes[i].setChecked(false);
          break;
      }
    }

    // The type letter comes from the file, so the displayed string is 10 characters long again.
    // A file without a FilePermission has no type letter, as in onCheckedChanged.
    if (file.getFilePermission() != null) {
      textPerm.setText(file.getFilePermission().type + permString);
    }
    textOctal.setText(FilePermission.toOctalString(permString));
  }

  /**
   * Keeps the field and the label together; the label lookup happens in onViewCreated, so this
   * must run after it.
   */
  public void setOwner(String owner) {
    this.owner = owner;
    textOwner.setText(owner);
  }

  public void setGroup(String group) {
    this.group = group;
    textGroup.setText(group);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Recomputes both displays from all boxes on every change, so the text matches the boxes
    // whichever one changed.
    String perms = getPermissions();
    textOctal.setText(FilePermission.toOctalString(perms));

    if (file != null && file.getFilePermission() != null) {
      textPerm.setText(file.getFilePermission().type + perms);
    }
  }

  @Override
  public void onClick(View v) {
    // 117 ('u') picks the owner, 103 ('g') picks the group
    if (v == buttonSelectOwner) {
      if (uids != null) UidPickerDialog.show(getActivity(), uids, 117);
    } else if (v == buttonSelectGroup) {
      if (uids != null) UidPickerDialog.show(getActivity(), uids, 103);
    } else if (v == buttonChmod) {
      // The mode given to ChmodTask is whatever the octal label shows, kept current by
      // onCheckedChanged and setPermissions.
      String octalPerms = textOctal.getText().toString();
      boolean isRecursive = checkChmodRecursive.isChecked();
      new ChmodTask(file, octalPerms, isRecursive).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (v == buttonChown) {
      boolean isRecursive = checkChownRecursive.isChecked();
      // Uses the owner and group fields, which the picker updates through setOwner and setGroup.
      new ChownTask(file, isRecursive, owner, group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ArrayList<Uid> uids) {
    // Delivered from UidLoader's post; kept for the pickers and for saving in the instance state.
    this.uids = uids;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PermissionChangeTask.PermissionChangeEvent event) {
    // Events for other files are ignored, since each instance shows one file.
    if (file.equals(event.file)) {
      if (event.success) {
        try {
          // Any exception while making, styling or showing the snackbar falls back to a toast with
          // the same message.
          Snackbar successSnackBar = Snackbar.make(getView(), R.string.changes_applied_successfully, Snackbar.LENGTH_LONG);
          TextView textView = successSnackBar.getView().findViewById(R.id.snackbar_text);
          textView.setTextColor(Color.WHITE);
          successSnackBar.show();
        } catch (Exception e) {
          Toasts.show(R.string.changes_applied_successfully);
        }
      } else {
        try {
          Snackbar errorSnackBar = Snackbar.make(getView(), R.string.error_changing_permissions, Snackbar.LENGTH_LONG);
          TextView textView = errorSnackBar.getView().findViewById(R.id.snackbar_text);
          textView.setTextColor(Color.WHITE);
          errorSnackBar.show();
        } catch (Exception e) {
          Toasts.show(R.string.error_changing_permissions);
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UidPickerDialog.SelectUidEvent event) {
    // Codes match those passed in onClick; any other value is ignored.
    switch (event.ownership){
      case 117:
        setOwner(event.uid.name);
        break;
      case 103:
        setGroup(event.uid.name);
        break;
    }
  }

  /**
   * Static, so it holds no reference to the fragment; its result reaches the fragment only through
   * the EventBus post in onPostExecute.
   */
  private static class UidLoader extends AsyncTask<Void, Void, ArrayList<Uid>> {

    @Override
    protected ArrayList<Uid> doInBackground(Void... voids) {
      ArrayList<Uid> uids = new ArrayList<>();

      // System ids come first, in the SparseArray's ascending key order.
      SparseArray<String> systemIds = AndroidFilesystemConfig.getSystemIds();

      for (int i = 0, count = systemIds.size(); i < count; i++) {
        uids.add(new Uid(systemIds.keyAt(i), systemIds.valueAt(i)));
      }

      List<ApplicationInfo> packages = App.getContext().getPackageManager().getInstalledApplications(0);
      // Sorted by uid, ascending, so the app entries follow in numeric order.
      Collections.sort(packages, new Comparator<ApplicationInfo>() {
        @Override
        public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
          if (lhs.uid > rhs.uid) {
            return +1;
          } else if (lhs.uid < rhs.uid) {
            return -1;
          } else {
            return 0;
          }
        }
      });
      for (ApplicationInfo appInfo : packages) {
        // Skips apps whose uid is already a system id; apps that share a uid each still add their
        // own entry.
        if (systemIds.get(appInfo.uid) == null) {
          String uidName = AndroidFilesystemConfig.getNameForUid(appInfo.uid);
          Uri packageUri = Uri.parse("pkg:" + appInfo.packageName);
          uids.add(new Uid(appInfo.uid, uidName, packageUri));
        }
      }

      return uids;
    }

    @Override
    protected void onPostExecute(ArrayList<Uid> uids) {
      EventBus.getDefault().post(uids);
    }
  }
}
