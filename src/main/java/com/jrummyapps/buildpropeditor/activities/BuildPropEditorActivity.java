/*
 * Hosts the build.prop editor fragment inside a navigation drawer whose menu lists prop files to
 * open and the backups of the current file. The shared field file holds the path being edited;
 * drawer picks, the file picker and incoming RequestLoadBuildPropEvent posts all change it, and
 * loadBackupItems rebuilds the backup submenu from it. The backups list and the menu item ids are
 * kept aligned, so backup item id n opens backups.get(n - 1). EventBus delivers backup, deletion,
 * load, location and root-check events only between onStart and onStop.
 */
package com.jrummyapps.buildpropeditor.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.jrummyapps.android.activity.RadiantDrawerActivity;
import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.animations.Technique;
import com.jrummyapps.android.files.FileIntents;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.picker.FilePickerDialog;
import com.jrummyapps.android.permiso.Permiso;
import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.ThreadUtils;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.ads.AdsManager;
import com.jrummyapps.buildpropeditor.dialogs.BuildPropBackupDialog;
import com.jrummyapps.buildpropeditor.dialogs.RootCheckDialog;
import com.jrummyapps.buildpropeditor.events.OnBackupLocationChangedEvent;
import com.jrummyapps.buildpropeditor.events.OnBuildPropBackupEvent;
import com.jrummyapps.buildpropeditor.events.OnDeleteBackupEvent;
import com.jrummyapps.buildpropeditor.events.RequestLoadBuildPropEvent;
import com.jrummyapps.buildpropeditor.fragments.BuildPropEditorFragment;
import com.jrummyapps.buildpropeditor.models.BuildPropBackup;
import com.jrummyapps.buildpropeditor.utils.DeviceNameHelper;
import com.jrummyapps.buildpropeditor.utils.PropBackupUtils;
import com.jrummyapps.buildpropeditor.utils.RootChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuildPropEditorActivity extends RadiantDrawerActivity implements FilePickerDialog.OnFileSelectedListener, NavigationView.OnNavigationItemSelectedListener {

  private static final String EXTRA_ROOT_DIALOG_SHOWN = "extraRootDialogShown";

  /**
   * Backups of the current file in menu order; index i belongs to menu item id i + 1.
   */
  protected final ArrayList<BuildPropBackup> backups = new ArrayList<>();
  private NavigationView navigationView;
  /**
   * Highest backup item id assigned so far; onEventMainThread(OnBuildPropBackupEvent) increments
   * it to give a new backup the next id.
   */
  int lastBackupId;
  LocalFile file;
  /**
   * Set once the no-root dialog has appeared, and kept across recreation so the root check is not
   * run again.
   */
  private boolean rootDialogShown;

  /**
   * Finds the on-screen view of a drawer item by matching its title text, using the recursive
   * overload below.
   */
  private View findView(MenuItem item) {
    return findView(navigationView, item);
  }

  private void loadBackupItems() {
    final Menu menu = navigationView.getMenu();
    MenuItem backupItem = menu.findItem(R.id.item_backups);
    final SubMenu subMenu = backupItem.getSubMenu();
    // Clearing first lets this run again after a delete, a file change or a backup-location change
    // without duplicating entries.
    subMenu.clear();

    // Id 0 in this group is the create-backup action in onNavigationItemSelected.
    subMenu.add(R.id.group_prop_backups, 0, 0, R.string.create_backup)
            .setIcon(R.drawable.ic_refresh_white_24dp);

    // Listing backups reads storage, so it runs on the thread pool; onPostExecute runs on the main
    // thread, where the menu may be changed.
    new AsyncTask<Void, Void, ArrayList<BuildPropBackup>>() {
      @Override protected ArrayList<BuildPropBackup> doInBackground(Void... params) {
        return PropBackupUtils.getBackups(file.path);
      }
      @Override protected void onPostExecute(ArrayList<BuildPropBackup> backups) {
        if (backups != null && !backups.isEmpty()) {
          BuildPropEditorActivity.this.backups.clear();
          BuildPropEditorActivity.this.backups.addAll(backups);
          // Ids start at 1, so with three backups the items get ids 1, 2 and 3 and lastBackupId
          // ends at 3.
          for (int i = 0; i < BuildPropEditorActivity.this.backups.size(); i++) {
            lastBackupId = i + 1;
            subMenu
                    .add(R.id.group_prop_backups, lastBackupId, 0, BuildPropEditorActivity.this.backups.get(i).date)
                    .setIcon(R.drawable.ic_file_document_box_white_24dp);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    // Disabled, empty item placed after the backup entries
    subMenu
            .add(R.id.group_prop_backups, 0, lastBackupId + 999, "")
            .setEnabled(false);
  }

  /**
   * Rebuilds the file submenu; ids 0, 1 and 2 are matched in onNavigationItemSelected, and the
   * titles of ids 1 and 2 are used as the paths to load.
   */
  private void loadFileItems() {
    final Menu menu = navigationView.getMenu();
    MenuItem fileItem = menu.findItem(R.id.item_files);
    SubMenu subMenu = fileItem.getSubMenu();
    subMenu.clear();

    subMenu.add(R.id.group_prop_files, 0, 0, R.string.action_select_file)
            .setIcon(R.drawable.ic_folder_white_24dp);
    subMenu.add(R.id.group_prop_files, 1, 0, "/system/build.prop")
            .setIcon(R.drawable.ic_file_document_box_white_24dp);

    // The /default.prop entry appears only when that file exists on the device.
    if (new File("/default.prop").exists()) {
      subMenu.add(R.id.group_prop_files, 2, 0, "/default.prop")
              .setIcon(R.drawable.ic_file_document_box_white_24dp);
    }
  }

  /**
   * Tints checked items red and all others with the default color, then checks the promo item so
   * that its icon shows red; item text color is set to null rather than given this list.
   */
  private void setPromoIconColor() {
    // The empty state set matches any state, so it has to come last as the fallback.
    int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_checked},
            new int[]{}
    };

    int[] colors = new int[]{
            ContextCompat.getColor(this, R.color.color_icon_default),
            ContextCompat.getColor(this, R.color.color_icon_red),
            ContextCompat.getColor(this, R.color.color_icon_default),
    };

    ColorStateList csl = new ColorStateList(states, colors);
    navigationView.setItemTextColor(null);
    navigationView.setItemIconTintList(csl);
    navigationView.getMenu().findItem(R.id.action_promo).setChecked(true);
  }

  /**
   * When ads may show, the backup runs as a callback from AdsManager; otherwise it runs at once.
   */
  private void showBackupInterstitials() {
    if (AdsManager.canShowAds()) {
      AdsManager.onBackupClicked(() -> createBackup());
    } else {
      createBackup();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On a fresh start the file comes from the launching intent, defaulting to /system/build.prop,
    // and the editor fragment is added; after recreation the fragment manager restores the
    // fragment, so only the saved fields are read back.
    if (savedInstanceState == null) {
      file = FileIntents.getFileFromIntent(getIntent(), new LocalFile("/system/build.prop"));
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Fragment fragment = BuildPropEditorFragment.newInstance(file);
      fragmentTransaction.add(R.id.content_frame, fragment);
      fragmentTransaction.commit();
    } else {
      file = savedInstanceState.getParcelable("file");
      rootDialogShown = savedInstanceState.getBoolean(EXTRA_ROOT_DIALOG_SHOWN);
    }

    navigationView = findViewById(R.id.navigation_drawer);
    navigationView.inflateMenu(R.menu.buildprop_navigation_view);
    navigationView.setNavigationItemSelectedListener(this);
    navigationView.setBackgroundColor(getRadiant().backgroundColor());
    // The menu has to be inflated before the submenus below can be filled.
    setPromoIconColor();

    loadFileItems();
    loadBackupItems();

    // Skipped once the dialog has shown; the result comes back as a RootCheck event.
    if (!rootDialogShown) {
      RootChecker.execute();
    }
  }

  /**
   * Appends the new backup without reloading: the pre-increment gives the item the id that matches
   * its position after backups.add, so with ids 1 to 3 present it gets id 4 and lands at index 3.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final OnBuildPropBackupEvent event) {
    final Menu menu = navigationView.getMenu();
    MenuItem backupItem = menu.findItem(R.id.item_backups);
    SubMenu subMenu = backupItem.getSubMenu();
    final MenuItem item = subMenu.add(R.id.group_prop_backups, ++lastBackupId, 0, event.backup.date)
            .setIcon(R.drawable.ic_file_document_box_white_24dp);
    // Posting waits until the drawer has laid out the new item's view, which playTechnique has to
    // find by its title.
    navigationView.post(new Runnable() {
      @Override public void run() {
        playTechnique(item, Technique.PULSE);
      }
    });
    backups.add(event.backup);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventRootCheck(RootCheck event) {
    // Only a denied check shows the dialog; the flag is saved in onSaveInstanceState.
    if (!event.accessGranted) {
      RootCheckDialog.show(this, DeviceNameHelper.getSingleton().getName());
      rootDialogShown = true;
    }
  }

  @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();
    int group = item.getGroupId();

    // In the file group, id 0 opens a picker at the root behind an ad callback, and ids 1 and 2
    // load the path shown in the item title.
    if (group == R.id.group_prop_files) {
      if (id == 0) {
        AdsManager.onSelectFileClicked(() -> FilePickerDialog.show(this, new LocalFile("/")));
      } else if (id == 1 || id == 2) {
        String itemTitle = item.getTitle().toString();
        toggle();
        file = new LocalFile(itemTitle);
        // Subscribers to this event, including this activity's own handler, reload the editor and
        // the backup list for the new file.
        EventBus.getDefault().post(new RequestLoadBuildPropEvent(file));
      }
    } else if (group == R.id.group_prop_backups) {
      if (id == 0) {
        showBackupInterstitials();
      } else {
        // Backup ids start at 1, so id - 1 is the list index.
        BuildPropBackupDialog.show(this, backups.get(id - 1));
      }
    } else if (id == R.id.action_promo) {
      startActivity(new Intent(this, CrossPromoActivity.class));
    } else {
      // Unknown items return false, so the drawer does not show them as selected.
      return false;
    }
    return true;
  }

  /**
   * Does not set file itself; the posted event reaches
   * onEventMainThread(RequestLoadBuildPropEvent), which does.
   */
  @Override public void onPickedFile(LocalFile file) {
    if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
      toggle();
    }
    EventBus.getDefault().post(new RequestLoadBuildPropEvent(file));
    Analytics.newEvent("bpe_picked_file").put("file", file.path).log();
  }

  @Override public void onRequestPermissionsResult(int requestCode,
                                                   @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {
    // Permiso handles the permission requests it made; all others go to the superclass.
    if (Permiso.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      return;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Both values are read back in onCreate when the activity is recreated.
    outState.putParcelable("file", file);
    outState.putBoolean(EXTRA_ROOT_DIALOG_SHOWN, rootDialogShown);
  }

  @Override public void onStart() {
    super.onStart();
    // Subscriptions last only while the activity is started, so events posted while it is stopped
    // are missed unless they are sticky.
    EventBus.getDefault().register(this);
  }

  @Override protected void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  void playTechnique(MenuItem item, Technique technique) {
    View view = findView(item);
    if (view != null) {
      technique.playOn(view);
    }
  }

  /**
   * Depth-first search that returns the first TextView whose text equals the item title, or null;
   * items with equal titles resolve to the first match.
   */
  private View findView(ViewGroup view, MenuItem item) {
    for (int i = 0; i < view.getChildCount(); i++) {
      View child = view.getChildAt(i);
      if (child instanceof TextView) {
        if (((TextView) child).getText().toString().equals(item.getTitle().toString())) {
          return child;
        }
      } else if (child instanceof ViewGroup) {
        View result = findView((ViewGroup) child, item);
        if (result != null) return result;
      }
    }
    return null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(OnDeleteBackupEvent event) {
    loadBackupItems();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(RequestLoadBuildPropEvent event) {
    // Replacing file before reloading makes the backup list match the newly loaded file.
    file = event.file;
    loadBackupItems();
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(OnBackupLocationChangedEvent event) {
    // Posted sticky by the settings screen, which stops this activity; taken when it starts again.
    EventBus.getDefault().removeStickyEvent(event);
    loadBackupItems();
  }

  /**
   * The backup runs on a background thread, and an IOException is only logged; a new backup item
   * is added only by the OnBuildPropBackupEvent handler.
   */
  private void createBackup() {
    ThreadUtils.runOnBackgroundThread(new Runnable() {
      @Override public void run() {
        try {
          PropBackupUtils.backup(file);
        } catch (IOException e) {
          Jot.e(e);
        }
      }
    });
  }

}
