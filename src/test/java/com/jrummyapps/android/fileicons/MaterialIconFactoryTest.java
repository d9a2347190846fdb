/*
 * Checks that the circle icon factory maps files and file types to a drawable resource and a
 * color, and that it caches one drawable per type until cleared. Each test instance sets up the
 * theme with TestRadiant.init() and then builds its own factory. The folder case is compared
 * against that theme's primary color.
 */
package com.jrummyapps.android.fileicons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.radiant.TestRadiant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialIconFactoryTest {

  /**
   * Field initializers run in declaration order, so the theme is set up before the factory is
   * constructed.
   */
  private final Radiant radiant = TestRadiant.init();
  private final CircleIconFactory factory = new CircleIconFactory();

  @Test
  public void picksTheIconAndColorOfAFilesType() {
    assertEquals(R.drawable.ic_file_pdf_box_white_24dp, factory.getDrawableRes(new LocalFile("/sdcard/a.pdf")));
    assertEquals(0xFFEA4C3A, factory.getColor(new LocalFile("/sdcard/a.pdf")));
    assertEquals(R.drawable.ic_file_document_box_white_24dp, factory.getDrawableRes(new LocalFile("/system/build.prop")));
    assertEquals(R.drawable.ic_file_white_24dp, factory.getDrawableRes(new LocalFile("/sdcard/a.unknownext")));
    // The application's cache directory is a real, existing directory, so the folder case runs on
    // a path that exists.
    LocalFile folder = new LocalFile(RuntimeEnvironment.getApplication().getCacheDir());
    assertEquals(R.drawable.ic_folder_white_24dp, factory.getDrawableRes(folder));
    // Folders take the theme's primary color.
    assertEquals(radiant.primaryColor(), factory.getColor(folder));
  }

  @Test
  public void eachTypeKeepsItsOwnCachedDrawableUntilCleared() {
    // JAR uses the same icon resource as ZIP, but the next lines require separate cached
    // drawables, so the cache is keyed by file type and not by resource.
    assertEquals(R.drawable.ic_zip_white_24dp, factory.getDrawableRes(FileType.JAR));
    assertSame(factory.getDrawable(FileType.ZIP), factory.getDrawable(FileType.ZIP));
    assertNotSame(factory.getDrawable(FileType.ZIP), factory.getDrawable(FileType.JAR));
    // A jar file drawn after an archive file, whose icon it shares, keeps the jar's color.
    factory.getDrawable(new LocalFile("/sdcard/a.gz"));
    assertEquals(0xFF3E2723, ((ShapeDrawable) factory.getDrawable(new LocalFile("/sdcard/a.jar"))).getPaint().getColor());
    assertNotSame(factory.getDrawable(FileType.ZIP), factory.getDrawable(FileType.PDF));

    Drawable zip = factory.getDrawable(FileType.ZIP);
    // After clearCache, the same type yields a new drawable instance.
    factory.clearCache();
    assertNotSame(zip, factory.getDrawable(FileType.ZIP));
  }
}
