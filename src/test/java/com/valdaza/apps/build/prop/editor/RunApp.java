/*
 * Sets the device system properties before the activity is built, so they are in place when it
 * starts. It then drives the paused main looper by hand until loading visibly ends. After that it
 * reads the action bar and walks the drawer menu recursively. Each adapter row is rendered through
 * MainActivityTest.collectTexts and classed by how many texts it holds. The activity is torn down
 * at the end, so its lifecycle completes inside the test.
 */
package com.valdaza.apps.build.prop.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: {@code mvn -q test -Dtest=RunApp [-Dprop.file=PATH]}. Robolectric, the
 * host, starts the Application and then MainActivity on the property file (default: the sample
 * stubs/device/build.prop), with the device stand-in (stubs/device) as the root shell, runs the main
 * looper until the file is loaded, and prints what the screen shows: title, subtitle, drawer entries
 * and the rows under each category header. It creates none of the app's classes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

  @Test
  public void run() throws Exception {
    // Relative paths, the default included, resolve against the working directory, so the command
    // must be run from the folder that holds stubs.
    File file = new File(System.getProperty("prop.file", "stubs/device/build.prop")).getAbsoluteFile();
    System.setProperty("device.standin", new File("stubs/device").getAbsolutePath());
    System.setProperty("device.props", file.getPath());
    System.setProperty("device.log", new File("target/device.log").getAbsolutePath());

    // As the launcher starts it, with the file as the intent's path extra.
    Intent intent = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .putExtra("com.jrummyapps.PATH", file.getPath());
    // setup() runs create, start, postCreate, resume and visible, so the views exist before the
    // loop below reads them.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    MainActivity activity = controller.get();

    ListView list = activity.findViewById(android.R.id.list);
    View logo = activity.findViewById(R.id.svg);
    // Polls for at most 20 seconds in 50 ms steps, and each pass drains the main looper so posted
    // results get delivered. Either the list or the logo turning visible means loading has ended.
    // On timeout the output simply shows whatever is on screen.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (list.getVisibility() == View.VISIBLE || logo.getVisibility() == View.VISIBLE) break;
    }
    Thread.sleep(300); // the drawer's backups load in the background too
    shadowOf(Looper.getMainLooper()).idle();

    StringBuilder out = new StringBuilder("\n");
    ActionBar actionBar = activity.getSupportActionBar();
    out.append("Title:    ").append(actionBar.getTitle()).append('\n');
    out.append("Subtitle: ").append(actionBar.getSubtitle()).append('\n');
    out.append("Drawer:\n");
    printMenu(((NavigationView) activity.findViewById(R.id.navigation_drawer)).getMenu(), "  ", out);
    // A visible logo marks an empty result, and then no rows follow.
    out.append(logo.getVisibility() == View.VISIBLE ? "(no properties)\n" : "Properties:\n");
    ListAdapter adapter = list.getAdapter();
    // A null adapter prints the header with no rows under it.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      List<CharSequence> texts = new ArrayList<>();
      // Passing null as convertView builds a fresh view for every row.
      MainActivityTest.collectTexts(adapter.getView(i, null, list), texts);
      // One text marks a category header. Two or more mark a property row, printed as first =
      // second, and any further texts are dropped. A row with no text prints nothing.
      if (texts.size() == 1) {
        out.append("  [").append(texts.get(0)).append("]\n");
      } else if (texts.size() >= 2) {
        out.append("    ").append(texts.get(0)).append(" = ").append(texts.get(1)).append('\n');
      }
    }
    System.out.println(out);
    // Destroying the activity ends its lifecycle so it does not outlive the test.
    controller.pause().stop().destroy();
  }

  /**
   * Recurses into submenus, adding two spaces of indent per level. A hidden or untitled item is
   * skipped together with its whole submenu.
   */
  private static void printMenu(Menu menu, String indent, StringBuilder out) {
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (!item.isVisible() || item.getTitle() == null || item.getTitle().length() == 0) continue;
      out.append(indent).append(item.getTitle()).append('\n');
      if (item.hasSubMenu()) printMenu(item.getSubMenu(), indent + "  ", out);
    }
  }
}
