package com.jrummyapps.android.fileproperties.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.fragments.AppDetailsFragment;
import com.jrummyapps.android.fileproperties.fragments.ChecksumsFragment;
import com.jrummyapps.android.fileproperties.fragments.FileGroupFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePropertiesFragment;
import com.jrummyapps.android.fileproperties.fragments.LargeFilesFragment;
import com.jrummyapps.android.fileproperties.fragments.PermissionsFragment;
import com.jrummyapps.android.files.FileIntents;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the properties of the file in the extra com.jrummyapps.FILE, one page per tab: the details
 * and permissions of any file, checksums of a file, app details of an APK, and file types and large
 * files of a folder.
 */
public class FilePropertiesActivity extends RadiantAppCompatActivity {

  private final List<Integer> titles = new ArrayList<>();
  private LocalFile file;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    file = FileIntents.getFileFromIntent(getIntent());
    if (file == null) {
      finish();
      return;
    }
    setContentView(R.layout.fileproperties__activity);
    setTitle(file.name);

    titles.add(R.string.properties);
    if (file.isDirectory()) {
      titles.add(R.string.file_types);
      titles.add(R.string.large_files);
    } else {
      if (file.getFileType() == FileType.APK) {
        titles.add(R.string.app_details);
      }
      titles.add(R.string.checksums);
    }
    titles.add(R.string.permissions);

    ViewPager viewPager = findViewById(R.id.pager);
    viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
    // Every page stays alive: the folder pages wait for the analysis the properties page starts.
    viewPager.setOffscreenPageLimit(titles.size());
    TabLayout tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);
  }

  private final class PagesAdapter extends FragmentPagerAdapter {

    PagesAdapter(FragmentManager fm) {
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
      int title = titles.get(position);
      if (title == R.string.file_types) {
        return FileGroupFragment.newInstance(file);
      } else if (title == R.string.large_files) {
        return LargeFilesFragment.newInstance(file);
      } else if (title == R.string.app_details) {
        return AppDetailsFragment.newInstance(file);
      } else if (title == R.string.checksums) {
        return ChecksumsFragment.newInstance(file);
      } else if (title == R.string.permissions) {
        return PermissionsFragment.newInstance(file);
      }
      return FilePropertiesFragment.newInstance(file, null);
    }

    @Override
    public int getCount() {
      return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(titles.get(position));
    }
  }
}
