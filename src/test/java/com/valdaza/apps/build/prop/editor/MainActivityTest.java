/*
 * Drives MainActivity under Robolectric, first through the jobs a user starts and then through the
 * rules behind them. Each test writes a property file with writeFile, starts the activity on it
 * through start or startOnFile, and polls with waitFor. Polling is needed because loading, saving,
 * backups and dialogs finish asynchronously. The helpers rows, backupTitles and menuItem read the
 * screen back as strings and menu items for the assertions. Prefs and system properties outlive a
 * single test, so setUp points backups at a temporary folder and tearDown destroys the activity
 * and removes every key a test may set.
 */
package com.valdaza.apps.build.prop.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.AppStore;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.material.navigation.NavigationView;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.FileIntents;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.picker.FilePickerDialog;
import com.jrummyapps.android.prefs.Prefs;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.buildpropeditor.activities.CrossPromoActivity;
import com.jrummyapps.buildpropeditor.activities.SettingsActivity;
import com.jrummyapps.buildpropeditor.ads.AdsManager;
import com.jrummyapps.buildpropeditor.billing.InAppBilling;
import com.jrummyapps.buildpropeditor.fragments.BuildPropEditorFragment;
import com.jrummyapps.buildpropeditor.models.BuildPropBackup;
import com.jrummyapps.buildpropeditor.remoteconfig.RemoteConfig;
import com.jrummyapps.buildpropeditor.utils.DeviceNameHelper;
import com.jrummyapps.buildpropeditor.utils.PropBackupUtils;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each job as a user starts it from MainActivity, on a property file the test writes. The device
 * stand-in is the root shell only where a test sets it; without it root is unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Gives each test a fresh root that is deleted afterwards; the backup folder, the device log and
   * extra files all live inside it.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Set only by start(Intent), so it stays null when a test never starts the activity, which
   * tearDown checks before tearing down.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  /**
   * Stays null until writeFile or a test assigns it. writeFile only picks its default path while
   * this is null, so a test can preset another location first.
   */
  private File file;

  @Before public void setUp() throws IOException {
    // Backups go to a per-test folder, so the drawer's backup count starts at zero and no backup
    // leaks into another test.
    Prefs.getInstance().save(PropBackupUtils.PREF_BUILD_PROP_BACKUP_DIR, temp.newFolder("backups").getPath());
    // With automatic backup on load turned off, opening a file adds no drawer entries that the
    // backup-counting tests would have to expect.
    Prefs.getInstance().save(PropBackupUtils.PREF_CREATE_BACKUP_ON_LOAD, false);
  }

  @After public void tearDown() {
    // The activity is torn down before its preferences are removed. Idling the looper runs any
    // work the teardown posted now, not during the next test.
    if (controller != null) controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    // Removes every preference a test may set, including the premium flag. The purchase answer and
    // the Shell properties are reset too, so later tests start without purchase or root.
    Prefs.getInstance().remove(PropBackupUtils.PREF_BUILD_PROP_BACKUP_DIR);
    Prefs.getInstance().remove(PropBackupUtils.PREF_CREATE_BACKUP_ON_LOAD);
    Prefs.getInstance().remove(InAppBilling.PREF_PREMIUM_VERSION);
    AppStore.setAnswerPurchased(false);
    System.clearProperty(Shell.PROPERTY_DEVICE_STANDIN);
    System.clearProperty(Shell.PROPERTY_DEVICE_PROPS);
    System.clearProperty(Shell.PROPERTY_DEVICE_LOG);
  }

  // ---- the jobs

  @Test public void startsOnTheIntentFileLogsTheLaunchAndOpensLinks() throws Exception {
    // Registers a viewer for the link, so the view intent resolves to an activity in the shadow
    // package manager.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a"));
    ResolveInfo viewer = new ResolveInfo();
    viewer.activityInfo = new ActivityInfo();
    viewer.activityInfo.packageName = "com.example.browser";
    viewer.activityInfo.name = "Browser";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
    writeFile("ro.build.id=ABC");

    // The path extra picks the file, which is shown as the action bar subtitle. The web link extra
    // makes the launch start a viewer for that link.
    start(new Intent().putExtra(FileIntents.INTENT_EXTRA_PATH, file.getPath()).putExtra("extra_web_link", "https://example.com/a"));

    assertEquals(file.getPath(), activity.getSupportActionBar().getSubtitle().toString());
    assertEquals(Uri.parse("https://example.com/a"), shadowOf(activity).getNextStartedActivity().getData());
    // The analytics event may be logged after startup, so it is polled for.
    waitFor(() -> loggedToIvory("bpe_launched_app"));

    // Delivers a link to the already running activity, which must start a view intent again, not
    // only on first launch.
    controller.newIntent(MainActivity.linkIntent(activity, "https://example.com/a"));
    assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test public void listsPropertiesUnderCategoryHeadersAndRefreshes() throws Exception {
    // Three keys give five rows: one header per category followed by its keys, with the two dalvik
    // keys sharing one header.
    start("ro.product.model=Pixel", "dalvik.vm.heapsize=512m", "dalvik.vm.heapstartsize=8m");
    assertEquals(List.of("[Build info]", "ro.product.model = Pixel",
        "[Dalvik VM]", "dalvik.vm.heapsize = 512m", "dalvik.vm.heapstartsize = 8m"), rows());

    // Rewrites the file behind the activity's back. onRefresh rereads it, and the new value only
    // shows after the background load, hence waitFor.
    writeFile("ro.product.model=Pixel 3");
    fragment().onRefresh();
    waitFor(() -> rows().contains("ro.product.model = Pixel 3"));
  }

  @Test public void emptyFileShowsTheLogo() throws Exception {
    start();
    // With no properties the logo view is shown instead of the list; start's wait accepts either.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.svg).getVisibility());
  }

  @Test public void tapEditsThePropertyInTheFile() throws Exception {
    start("ro.product.model=Pixel");
    // Position 1 is the first property, because position 0 is its category header.
    list().performItemClick(null, 1, 0);
    AlertDialog dialog = dialog("EditSystemPropertyDialog");
    ((TextView) dialog.findViewById(R.id.value)).setText("Nexus");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Both the file on disk, in key=value form, and the visible row, in the spaced form rows()
    // builds, must change.
    waitFor(() -> read().contains("ro.product.model=Nexus") && rows().contains("ro.product.model = Nexus"));
  }

  @Test public void editOfASystemFileWithoutRootShowsTheErrorDialog() throws Exception {
    // Because file is preset, writeFile keeps this path instead of the external storage default.
    file = new File(temp.getRoot(), "build.prop"); // outside the storages: a system file
    start("ro.product.model=Pixel");
    list().performItemClick(null, 1, 0);
    AlertDialog dialog = dialog("EditSystemPropertyDialog");
    ((TextView) dialog.findViewById(R.id.value)).setText("Nexus");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> fragmentShown("EditSystemPropertyErrorDialog"));
    // The failed edit must leave the file exactly as written, including the trailing newline
    // writeFile adds.
    assertEquals("ro.product.model=Pixel\n", read());
  }

  @Test public void newItemAddsAPropertyToTheFileAndList() throws Exception {
    writeFile("ro.product.model=Pixel");
    useDeviceStandIn(); // its getprop lists the device's keys: the name's suggestions
    startOnFile();
    shadowOf(activity).clickMenuItem(R.id.action_new);
    AlertDialog dialog = dialog("AddSystemPropertyDialog");
    AutoCompleteTextView name = (AutoCompleteTextView) dialog.findViewById(R.id.name);
    // Only requires some suggestion to exist, since the count depends on the keys in the test's
    // file.
    assertTrue(name.getAdapter().getCount() > 0);
    name.setText("ro.product.brand");
    ((TextView) dialog.findViewById(R.id.value)).setText("google");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> read().contains("ro.product.brand=google") && rows().contains("ro.product.brand = google"));
  }

  @Test public void longPressRemovesThePropertyAfterConfirmation() throws Exception {
    start("ro.product.model=Pixel", "ro.product.brand=google", "dalvik.vm.heapsize=512m");
    // Rows are sorted by key within a category: test 428 shows the brand key before the model key.
    // So position 1 here is the brand row even though the model key was written first. The
    // listener is called directly with a null view.
    list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
    // Entry 1 of the property's action list is the one that leads to the removal confirmation.
    dialog("SystemPropertyDialog").getListView().performItemClick(null, 1, 0);
    dialog("ConfirmRemovePropertyDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> !read().contains("ro.product.brand") && !rows().contains("ro.product.brand = google"));
    // each header stays above its own category's rows
    assertEquals(List.of("[Build info]", "ro.product.model = Pixel", "[Dalvik VM]", "dalvik.vm.heapsize = 512m"), rows());
  }

  @Test public void drawerLoadsAnotherFile() throws Exception {
    start("ro.product.model=Pixel");
    // The files submenu has the picker entry at position 0, then fixed paths. It has three entries
    // only when the host really has /default.prop, so the size check follows the host file system.
    Menu files = drawerMenu(R.id.item_files);
    assertEquals("/system/build.prop", files.getItem(1).getTitle().toString());
    assertEquals(new File("/default.prop").exists(), files.size() == 3);
    File other = temp.newFile("default.prop");
    Files.write(other.toPath(), "ro.debuggable=1\n".getBytes(StandardCharsets.UTF_8));

    // Item 0 opens the FilePickerDialog. The test then hands it a file directly instead of
    // browsing.
    activity.onNavigationItemSelected(files.getItem(0));
    FilePickerDialog picker = (FilePickerDialog) fragment("FilePickerDialog");
    picker.onFilePicked(new LocalFile(other));
    waitFor(() -> rows().contains("ro.debuggable = 1"));
    // The subtitle must follow the newly loaded file.
    assertEquals(other.getPath(), activity.getSupportActionBar().getSubtitle().toString());
  }

  @Test public void drawerBackupsFollowCreatedAndDeletedBackupsAndTheFolder() throws Exception {
    writeFile("ro.product.model=Pixel");
    // A backup is made while the preference points at the elsewhere folder, and then the
    // preference is restored. The editor starts with an empty drawer, and that backup appears only
    // once Settings switches the folder back.
    String backups = Prefs.getInstance().get(PropBackupUtils.PREF_BUILD_PROP_BACKUP_DIR);
    String elsewhere = temp.newFolder("elsewhere").getPath();
    Prefs.getInstance().save(PropBackupUtils.PREF_BUILD_PROP_BACKUP_DIR, elsewhere);
    PropBackupUtils.backup(file);
    Prefs.getInstance().save(PropBackupUtils.PREF_BUILD_PROP_BACKUP_DIR, backups);
    startOnFile();
    assertTrue(backupTitles().isEmpty());

    // Item 0 of the backups submenu creates a backup of the current file.
    activity.onNavigationItemSelected(drawerMenu(R.id.item_backups).getItem(0));
    waitFor(() -> backupTitles().size() == 1);
    // findItem looks items up by id, not position. Backup entries get ids from 1, while the create
    // entry has id 0, which backupTitles relies on.
    activity.onNavigationItemSelected(drawerMenu(R.id.item_backups).findItem(1));
    // Entry 1 of the backup's action list deletes it, emptying the drawer.
    dialog("BuildPropBackupDialog").getListView().performItemClick(null, 1, 0);
    waitFor(() -> backupTitles().isEmpty());

    // the user picks another backup folder in Settings, which covers the editor meanwhile
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    // Pausing and stopping the editor matches Settings covering it. The later restart and resume
    // are when the drawer is expected to reread the backup folder.
    controller.pause().stop();
    ActivityController<SettingsActivity> settings =
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    // Choosing the elsewhere folder is expected to save it as the backup directory. The one backup
    // made there earlier should then appear after resume.
    settings.get().onDirectorySelected(new LocalFile(new File(elsewhere)));
    settings.pause().stop().destroy();
    controller.restart().resume();
    waitFor(() -> backupTitles().size() == 1);
  }

  @Test public void menuOpensEditorPropertiesShareAndSettings() throws Exception {
    start("ro.product.model=Pixel");
    // Each click records one started activity and getNextStartedActivity consumes it, so each
    // check must follow its own click in this order.
    shadowOf(activity).clickMenuItem(R.id.action_edit);
    Intent editor = shadowOf(activity).getNextStartedActivity();
    assertEquals(TextEditorActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(file.getPath(), FileIntents.getFileFromIntent(editor).getPath());
    shadowOf(activity).clickMenuItem(R.id.action_properties);
    assertEquals(FilePropertiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.action_share);
    // Share opens an app chooser dialog instead of starting an activity directly.
    assertTrue(fragmentShown("FileIntentPickerDialog"));
  }

  @Test public void shareSheetShowsEachAppsIcon() throws Exception {
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // Registers one app that accepts text/plain send intents, with a solid red icon. The chooser
    // should list exactly one entry, whose icon can then be checked by pixel colour.
    ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
    pm.addActivityIfNotPresent(mail);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("text/plain");
    pm.addIntentFilterForActivity(mail, filter);
    pm.addActivityIcon(mail, new ColorDrawable(Color.RED));
    start("ro.product.model=Pixel");
    shadowOf(activity).clickMenuItem(R.id.action_share);

    ListView apps = ((DialogFragment) fragment("FileIntentPickerDialog")).getDialog().findViewById(android.R.id.list);
    // The app list fills asynchronously.
    waitFor(() -> apps.getAdapter().getCount() == 1);
    // The test keeps this one row view and waits for the image load to fill its ImageView.
    ImageView icon = apps.getAdapter().getView(0, null, apps).findViewById(R.id.image);
    // Picasso hands its results over in batches, 200 ms apart on the test's clock.
    waitFor(() -> {
      // Each pass advances the looper's clock by 200 ms, so a batch arrives within a pass or two.
      // waitFor's real-time sleep does not move that clock.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      return icon.getDrawable() instanceof BitmapDrawable;
    });
    // A red ColorDrawable drawn into a bitmap gives a red first pixel, showing the registered icon
    // was the one rendered.
    assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
  }

  @Test public void rebootIsOfferedOnlyWithRootAndRunsTheDevicesReboot() throws Exception {
    start("ro.product.model=Pixel");
    // Root is absent before useDeviceStandIn sets its properties. The first activity is destroyed
    // before the second start with root.
    assertFalse(menuItem(R.id.action_reboot).isVisible());
    controller.pause().stop().destroy();

    File log = useDeviceStandIn();
    startOnFile();
    assertTrue(menuItem(R.id.action_reboot).isVisible());
    shadowOf(activity).clickMenuItem(R.id.action_reboot);
    // readQuietly is only reached once the log exists. The newline before the command requires it
    // to start a line after earlier log output.
    waitFor(() -> log.exists() && readQuietly(log).contains("\nreboot"));
  }

  @Test public void withoutRootTheRootDialogNamesTheDevice() throws Exception {
    start("ro.product.model=Pixel");
    // The dialog appears some time after startup without root, so it is polled for.
    waitFor(() -> fragmentShown("RootCheckDialog"));
    TextView message = dialog("RootCheckDialog").findViewById(android.R.id.message);
    // The message must include the name DeviceNameHelper reports.
    assertTrue(message.getText().toString().contains(DeviceNameHelper.getSingleton().getName()));
  }

  @Test public void bannerAndPremiumItemStayUntilAPurchaseAnswersPaid() throws Exception {
    start("ro.product.model=Pixel");
    View banner = activity.findViewById(R.id.adContainer);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertTrue(menuItem(R.id.action_purchase_premium_version).isVisible());
    // Remote config must be ready with the prestitial on, so the ad state below is not just config
    // still loading.
    assertTrue(RemoteConfig.isReady() && RemoteConfig.prestitialEnabled());

    // Without a paid answer, the purchase attempt leaves ads on and the banner visible.
    shadowOf(activity).clickMenuItem(R.id.action_purchase_premium_version);
    assertTrue(AdsManager.canShowAds());
    assertEquals(View.VISIBLE, banner.getVisibility());

    // Once AppStore answers purchased, the banner's dismiss button is expected to find the
    // purchase, hide the banner and turn ads off.
    AppStore.setAnswerPurchased(true);
    banner.findViewById(R.id.buttonDismiss).performClick();
    assertFalse(AdsManager.canShowAds());
    assertEquals(View.GONE, banner.getVisibility());
    // The options menu is rebuilt on a later looper pass. idleFor(0) runs that pass before the
    // premium item is read.
    activity.invalidateOptionsMenu();
    idleFor(0);
    assertFalse(menuItem(R.id.action_purchase_premium_version).isVisible());
  }

  @Test public void pushMessageBecomesANotificationThatOpensTheLink() {
    // create() runs the service's lifecycle up to onCreate, so it can post notifications through
    // its own NotificationManager.
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "News")
        .addData("message", "Read this").addData("web_link", "https://example.com/n").build());

    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(0);
    assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    // getSavedIntent unwraps the PendingIntent. It must target MainActivity with the same link
    // extra the launch test starts from.
    Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("https://example.com/n", intent.getStringExtra("extra_web_link"));

    // a second message before the first was tapped opens its own link
    service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "More")
        .addData("web_link", "https://example.com/m").build());
    // The second message is read from id 0 again, so it replaces the first notification. Its
    // pending intent must carry the new link, not the extras of the first message.
    notification = shadowOf(manager).getNotification(0);
    intent = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals("https://example.com/m", intent.getStringExtra("extra_web_link"));
  }

  @Test public void subscribesToTheMainTopicOnlyWithPlayServices() throws Exception {
    // The FirebaseMessaging instance is shared, so any subscription left by another test is
    // cleared first.
    FirebaseMessaging.getInstance().unsubscribeFromTopic("main");
    start("ro.product.model=Pixel");
    assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("main"));
    controller.pause().stop().destroy();

    PackageInfo playServices = new PackageInfo();
    // A package under the Play Services name is expected to make the services look available on
    // the second start.
    playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    startOnFile();
    assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("main"));
  }

  @Test public void promoItemOpensTheCrossPromotion() throws Exception {
    start("ro.product.model=Pixel");
    NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
    activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.action_promo));
    assertEquals(CrossPromoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  // ---- the rules

  @Test public void backupMenuIdsMapToTheBackupList() throws Exception {
    writeFile("ro.product.model=Pixel");
    // This backup exists before start, so the drawer shows it as soon as the activity loads.
    BuildPropBackup first = PropBackupUtils.backup(file);
    startOnFile();
    waitFor(() -> backupTitles().size() == 1);
    Thread.sleep(1100); // backups are named by the second
    activity.onNavigationItemSelected(drawerMenu(R.id.item_backups).getItem(0));
    waitFor(() -> backupTitles().size() == 2);

    // Menu ids follow backup order: id 1 opens the earlier backup and id 2 the one just created,
    // which must be a different, existing file.
    assertEquals(first.propFile, backupOpenedBy(1).propFile);
    BuildPropBackup second = backupOpenedBy(2);
    assertFalse(first.propFile.equals(second.propFile));
    assertTrue(second.propFile.exists());
  }

  @Test public void addingAKeyTheFileHoldsUpdatesItsOneRow() throws Exception {
    // Adding a key the file already holds replaces its value instead of adding a row. The category
    // keeps its two keys, sorted with brand before model.
    start("ro.product.model=Pixel", "ro.product.brand=google");
    shadowOf(activity).clickMenuItem(R.id.action_new);
    AlertDialog dialog = dialog("AddSystemPropertyDialog");
    ((TextView) dialog.findViewById(R.id.name)).setText("ro.product.brand");
    ((TextView) dialog.findViewById(R.id.value)).setText("zenith");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> rows().contains("ro.product.brand = zenith"));
    assertEquals(List.of("[Build info]", "ro.product.brand = zenith", "ro.product.model = Pixel"), rows());
  }

  @Test public void searchMatchesKeyOrValueIgnoringCaseAndAnEmptyQueryShowsAll() throws Exception {
    start("ro.product.model=Pixel", "ro.product.brand=google", "dalvik.vm.heapsize=512m");
    // Each query filters rows by key or value, ignoring case, and keeps the header of each
    // matching key's category. The third query matches only a value, not a key.
    searchView().setQuery("HEAP", false);
    assertEquals(List.of("[Dalvik VM]", "dalvik.vm.heapsize = 512m"), rows());
    searchView().setQuery("MODEL", false);
    assertEquals(List.of("[Build info]", "ro.product.model = Pixel"), rows());
    searchView().setQuery("Google", false);
    assertEquals(List.of("[Build info]", "ro.product.brand = google"), rows());
    searchView().setQuery("nothing like it", false);
    // A query matching nothing hides the list and shows the logo.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.svg).getVisibility());
    searchView().setQuery("", false);
    // An empty query brings back all five rows: two headers and three keys.
    assertEquals(5, rows().size());
  }

  @Test public void prestitialShowsAtMostOnce() throws Exception {
    start("ro.product.model=Pixel");
    List<String> emitted = Ivory_Java.Instance.Events.GetEmittedEvents();
    // A loaded interstitial is expected to trigger exactly one prestitial event.
    Ivory_Java.Instance.Ads.SimulateInterstitialLoaded("interstitial");
    assertEquals(1, Collections.frequency(emitted, "show_prestitial"));
    // Recreating the activity must not show it again. idleFor gives the recreated activity 100 ms
    // of real time and then a looper pass.
    controller.recreate();
    idleFor(100);
    assertEquals(1, Collections.frequency(emitted, "show_prestitial"));
  }

  // ---- helpers

  /** Writes the property file; by default a user's copy on the storage, which needs no root. */
  private void writeFile(String... lines) throws IOException {
    if (file == null) file = new File(Environment.getExternalStorageDirectory(), "build.prop");
    file.getParentFile().mkdirs();
    // Lines are joined with newlines and end with one. So start() with no lines writes a lone
    // newline, which is an empty property list.
    Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
  }

  /** Makes the device stand-in the device: its su the root shell, its getprop on the test's file. */
  private File useDeviceStandIn() {
    // The log path is returned so a test can wait for commands written to it.
    File log = new File(temp.getRoot(), "device.log");
    // stubs/device is resolved against the working directory. tearDown clears all three properties
    // so later tests run without root.
    System.setProperty(Shell.PROPERTY_DEVICE_STANDIN, new File("stubs/device").getAbsolutePath());
    // file must already be set, because its path becomes this property.
    System.setProperty(Shell.PROPERTY_DEVICE_PROPS, file.getPath());
    System.setProperty(Shell.PROPERTY_DEVICE_LOG, log.getPath());
    return log;
  }

  private String read() {
    return readQuietly(file);
  }

  private static String readQuietly(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // IO failures become AssertionError, so callers, including BooleanSupplier lambdas, need no
      // checked-exception handling.
      throw new AssertionError(e);
    }
  }

  private void start(String... lines) throws IOException {
    writeFile(lines);
    startOnFile();
  }

  /** Starts MainActivity on the test's file, as a file manager's intent does. */
  private void startOnFile() {
    start(new Intent().putExtra(FileIntents.INTENT_EXTRA_PATH, file.getPath()));
  }

  /** Starts MainActivity as Android does and runs the main looper until the file is shown. */
  private void start(Intent intent) {
    // setup() runs create, start, post-create, resume and makes the activity visible.
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    // Returns once either the list or the logo is visible, meaning the load finished.
    waitFor(() -> list().getVisibility() == View.VISIBLE || activity.findViewById(R.id.svg).getVisibility() == View.VISIBLE);
  }

  /**
   * Polls every 20 ms for up to 15000 ms of wall time. Each pass idles the main looper before
   * checking, so results posted by background threads are delivered. Background work keeps running
   * during the sleep. A condition still false after the deadline fails the test.
   */
  private static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * Sleeps in real time first so background work can post its results, then runs whatever the main
   * looper has queued.
   */
  private static void idleFor(long millis) throws InterruptedException {
    Thread.sleep(millis);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean loggedToIvory(String event) {
    // The logged list is copied first, so the loop walks a snapshot.
    for (String logged : new ArrayList<>(Ivory_Java.Instance.Analytics.GetLoggedEvents())) {
      // Requiring a space after the name stops an event whose name merely starts with the same
      // text from matching.
      if (logged.startsWith(event + " ")) return true;
    }
    return false;
  }

  private BuildPropEditorFragment fragment() {
    // The editor fragment lives in content_frame of the platform FragmentManager.
    return (BuildPropEditorFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
  }

  private android.app.Fragment fragment(String tag) {
    // Idling and executing pending transactions makes a dialog shown by a just-posted call
    // findable by its tag.
    shadowOf(Looper.getMainLooper()).idle();
    activity.getFragmentManager().executePendingTransactions();
    return activity.getFragmentManager().findFragmentByTag(tag);
  }

  private boolean fragmentShown(String tag) {
    return fragment(tag) != null;
  }

  private AlertDialog dialog(String tag) {
    DialogFragment fragment = (DialogFragment) fragment(tag);
    assertNotNull(tag + " not shown", fragment);
    return (AlertDialog) fragment.getDialog();
  }

  private ListView list() {
    return activity.findViewById(android.R.id.list);
  }

  /** The list as the screen shows it: "[header]" and "key = value" rows. */
  private List<String> rows() {
    List<String> rows = new ArrayList<>();
    ListView list = list();
    // The adapter is checked on every pass, so a list without one yields no rows.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      List<CharSequence> texts = new ArrayList<>();
      collectTexts(list.getAdapter().getView(i, null, list), texts);
      // A row with a single text is a header, so a header titled Build info becomes [Build info].
      // Otherwise the first two texts, in collectTexts' view order, are the key and the value.
      rows.add(texts.size() == 1 ? "[" + texts.get(0) + "]" : texts.get(0) + " = " + texts.get(1));
    }
    return rows;
  }

  /**
   * Walks the view tree depth-first in child order and gathers every TextView's text. Views that
   * are neither TextView nor ViewGroup are skipped.
   */
  static void collectTexts(View view, List<CharSequence> texts) {
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  private MenuItem menuItem(int id) {
    shadowOf(Looper.getMainLooper()).idle();
    // Idles first so menu changes queued by invalidateOptionsMenu apply before the toolbar's item
    // is read.
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
  }

  private SearchView searchView() {
    return (SearchView) menuItem(R.id.action_search).getActionView();
  }

  private Menu drawerMenu(int id) {
    NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
    // Returns the submenu under the drawer item with this id, such as the files or backups group.
    return drawer.getMenu().findItem(id).getSubMenu();
  }

  /** The titles of the drawer's backups (the entries after "create backup"). */
  private List<String> backupTitles() {
    List<String> titles = new ArrayList<>();
    Menu backups = drawerMenu(R.id.item_backups);
    for (int i = 0; i < backups.size(); i++) {
      MenuItem item = backups.getItem(i);
      // Skips id 0, the create-backup entry; backup entries carry non-zero ids.
      if (item.getItemId() != 0) titles.add(item.getTitle().toString());
    }
    return titles;
  }

  private BuildPropBackup backupOpenedBy(int id) {
    // findItem looks items up by id. The backup argument is read before the dialog is dismissed,
    // and pending transactions run so the next call can show the dialog under the same tag.
    activity.onNavigationItemSelected(drawerMenu(R.id.item_backups).findItem(id));
    DialogFragment dialog = (DialogFragment) fragment("BuildPropBackupDialog");
    BuildPropBackup backup = dialog.getArguments().getParcelable("backup");
    dialog.dismiss();
    activity.getFragmentManager().executePendingTransactions();
    return backup;
  }
}
