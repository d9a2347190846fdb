/*
 * Shows the properties of a property file in a list grouped by category, with a delayed progress
 * bar, swipe-to-refresh, a search filter and menu actions. A SystemPropertyLoader reads the file,
 * and its onComplete callback stores the full list in properties and fills the sectioned adapter.
 * Searching replaces only the adapter's list, so properties keeps the full set. Edit, add and
 * remove requests arrive as EventBus events and run on a background thread. Their result events
 * update both lists and rebuild the sections. onViewCreated binds the views before
 * onRestoreInstanceState starts the first load.
 */
package com.jrummyapps.buildpropeditor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaredrummler.android.util.HtmlBuilder;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.app.App;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.opener.FileIntentPickerDialog;
import com.jrummyapps.android.files.opener.FileIntentPickerSheetView;
import com.jrummyapps.android.radiant.fragments.RadiantFragment;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.commands.RebootCommand;
import com.jrummyapps.android.util.Strings;
import com.jrummyapps.android.util.ThreadUtils;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.android.widget.astickyheader.PinnedSectionListView;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter.Section;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.activities.BuildPropEditorActivity;
import com.jrummyapps.buildpropeditor.activities.SettingsActivity;
import com.jrummyapps.buildpropeditor.adapter.SystemPropertiesAdapter;
import com.jrummyapps.buildpropeditor.ads.AdsManager;
import com.jrummyapps.buildpropeditor.design.Logo;
import com.jrummyapps.buildpropeditor.dialogs.AddSystemPropertyDialog;
import com.jrummyapps.buildpropeditor.dialogs.EditSystemPropertyDialog;
import com.jrummyapps.buildpropeditor.dialogs.EditSystemPropertyErrorDialog;
import com.jrummyapps.buildpropeditor.dialogs.SystemPropertyDialog;
import com.jrummyapps.buildpropeditor.events.OnBuildPropRestoredEvent;
import com.jrummyapps.buildpropeditor.events.OnEditSystemProperty;
import com.jrummyapps.buildpropeditor.events.RequestAddSystemPropertyEvent;
import com.jrummyapps.buildpropeditor.events.RequestEditSystemPropertyEvent;
import com.jrummyapps.buildpropeditor.events.RequestLoadBuildPropEvent;
import com.jrummyapps.buildpropeditor.events.RequestRemoveSystemPropertyEvent;
import com.jrummyapps.buildpropeditor.models.SystemProperty;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyCreator;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyEdit;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyLoader;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyRemover;
import com.jrummyapps.buildpropeditor.utils.SystemPropertyUtils;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuildPropEditorFragment extends RadiantFragment implements SystemPropertyLoader.OnCompleteListener,
    SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
    SearchView.OnQueryTextListener {

  private static final String TAG = "BuildPropEditorFragment";
  /**
   * Delay in milliseconds before the progress bar appears; a load that completes sooner never
   * shows it, because onComplete cancels the runnable and clears isLoading.
   */
  private static final int PROGRESS_DELAY_TIME = 500;

  /**
   * Animated logo shown by showSvgIcon when there are no properties to list.
   */
  AnimatedSvgView svgView;

  PinnedSectionListView listView;
  CircularProgressBar progressBar;
  SwipeRefreshLayout swipeRefreshLayout;

  LocalFile file;
  /**
   * Full property list from the last load; a search filter never replaces it, and the create and
   * remove handlers update it directly.
   */
  ArrayList<SystemProperty> properties;
  SimpleSectionedListAdapter adapter;

  /**
   * Item from the last tap, kept in a field so selectItem can still reach it after an interstitial
   * ad is dismissed.
   */
  private Object currentItem;

  /**
   * Checks isLoading when it runs rather than when it is posted, so a load that has already
   * completed leaves the progress bar hidden.
   */
  private final Runnable showProgressDelayed = new Runnable() {
    @Override
    public void run() {
      if (isLoading) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }
  };

  boolean isLoading;

  /**
   * Starts an asynchronous load of file and hides the list until onComplete fills it; file and the
   * views must already be set.
   */
  private void loadProperties() {
    isLoading = true;
    App.getHandler().postDelayed(showProgressDelayed, PROGRESS_DELAY_TIME);
    listView.setVisibility(View.GONE);
    new SystemPropertyLoader(file).setListener(this).load();
  }

  /**
   * Builds one Section per distinct category at the index of its first property, e.g. categories
   * [A, A, B] give headers at 0 (A) and 2 (B). A category seen again later gets no second header,
   * so the list is expected to be grouped by category; null properties does nothing.
   */
  private void loadPropsIntoListView() {
    if (properties == null) {
      return;
    }

    ArrayList<String> sections = new ArrayList<>();
    ArrayList<Section> sectionList = new ArrayList<>();
    int N = properties.size();
    for (int i = 0; i < N; i++) {
      SystemProperty property = properties.get(i);
      if (!sections.contains(property.category)) {
        sections.add(property.category);
        sectionList.add(new SimpleSectionedListAdapter.Section(i, property.category));
      }
    }
    ((SystemPropertiesAdapter) adapter.getBaseAdapter()).setProperties(properties);
    adapter.setSections(sectionList.toArray(new Section[sectionList.size()]));

    listView.setAdapter(adapter);
    progressBar.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);
  }

  /**
   * Stores the file in the arguments under the key that onRestoreInstanceState reads when there is
   * no saved state.
   */
  public static BuildPropEditorFragment newInstance(LocalFile file) {
    BuildPropEditorFragment fragment = new BuildPropEditorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_buildprop, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister call in onDestroy, so the event handlers below stay subscribed
    // for the fragment's whole lifetime.
    EventBus.getDefault().register(this);
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Drops a pending progress runnable so it cannot run after the fragment is destroyed.
    App.getHandler().removeCallbacks(showProgressDelayed);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final RequestLoadBuildPropEvent event) {
    Analytics.newEvent("bpe_loaded_property_file").put("file", event.file.path).log();
    this.file = event.file;
    setFilenameAsSubtitle();
    loadProperties();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(RequestEditSystemPropertyEvent event) {
    // Runs the rename or value change off the main thread; the builder takes the event's file, the
    // original property and the new name and value.
    ThreadUtils.runOnBackgroundThread(
        SystemPropertyEdit.newSystemPropertyEdit()
            .file(event.file)
            .property(event.property)
            .newName(event.name)
            .newValue(event.value)
            .build()
    );
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(RequestAddSystemPropertyEvent event) {
    // Writes the new key and value off the main thread; onCreatedSystemProperty handles the
    // SystemPropertyCreator.Result it posts.
    ThreadUtils.runOnBackgroundThread(
        SystemPropertyCreator.newSystemPropertyCreator()
            .file(event.file)
            .key(event.name)
            .val(event.value)
            .build()
    );
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(RequestRemoveSystemPropertyEvent event) {
    // Uses the fragment's own file rather than a file from the event.
    ThreadUtils.runOnBackgroundThread(
        SystemPropertyRemover.newSystemPropertyRemover()
            .file(file)
            .property(event.property)
            .build()
    );
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(OnEditSystemProperty event) {
    // Reacts only when the event's file has the same path as the file shown. On success it just
    // redraws the adapter without reloading; on failure it shows an error dialog.
    if (event.file != null && file.path.equals(event.file.getAbsolutePath())) {
      if (event.success) {
        adapter.notifyDataSetChanged();
      } else {
        new EditSystemPropertyErrorDialog().show(getFragmentManager(), "EditSystemPropertyErrorDialog");
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(OnBuildPropRestoredEvent event) {
    // On a restore of the shown file, shows a toast, closes the navigation drawer if it is open,
    // then reloads the restored contents.
    if (file.equals(event.file)) {
      Analytics.newEvent("bpe_restored_backup").put("file", this.file.path).log();
      Toasts.show(R.string.restore_complete);
      if (getActivity() instanceof BuildPropEditorActivity) {
        BuildPropEditorActivity activity = (BuildPropEditorActivity) getActivity();
        if (activity.getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
          activity.toggle();
        }
      }
      loadProperties();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.buildprop_menu, menu);
    final MenuItem searchItem = menu.findItem(R.id.action_search);
    final SearchView searchView = (SearchView) searchItem.getActionView();
    searchView.setOnQueryTextListener(this);

    // Collapses the search action view as soon as the query field loses focus.
    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          searchItem.collapseActionView();
        }
      }
    });

    EditText searchText = searchView.findViewById(R.id.search_src_text);
    if (searchText != null) {
      // The text uses full white or black to suit the action bar; the hint uses the same colour at
      // alpha 127 of 255, about half opacity.
      int hintTextColor = getRadiant().isDarkActionBar() ? Color.WHITE : Color.BLACK;
      searchText.setHintTextColor(ColorUtils.setAlphaComponent(hintTextColor, 127));
      searchText.setTextColor(hintTextColor);
    }

    // Rebooting needs root, so the item is hidden when root is unavailable.
    if (!RootTools.isRootAvailable()) {
      menu.findItem(R.id.action_reboot).setVisible(false);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    // Edit, new, properties and share run their action through an AdsManager DismissAction.
    // Settings and reboot act at once, and unknown items fall through to super.
    if (itemId == R.id.action_edit) {
      AdsManager.onEditClicked(new AdsManager.DismissAction() {
        @Override
        public void execute() {
          openTextEditor();
        }
      });
    } else if (itemId == R.id.action_new) {
      AdsManager.onNewClicked(new AdsManager.DismissAction() {
        @Override
        public void execute() {
          AddSystemPropertyDialog.show(getActivity(), file);
        }
      });
    } else if (itemId == R.id.action_settings) {
      startActivity(new Intent(getActivity(), SettingsActivity.class));
    } else if (itemId == R.id.action_properties) {
      AdsManager.onPropertiesClicked(new AdsManager.DismissAction() {
        @Override
        public void execute() {
          Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
          intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
          startActivity(intent);
        }
      });
    } else if (itemId == R.id.action_share) {
      AdsManager.onShareClicked(new AdsManager.DismissAction() {
        @Override
        public void execute() {
          FileIntentPickerDialog.newBuilder(file).setSheetView(FileIntentPickerSheetView.SHEET_VIEW_SHARE_WITH).show(getActivity());
        }
      });
    } else if (itemId == R.id.action_reboot) {
      // Reboots the device through a root command.
      RebootCommand.REBOOT_SYSTEM.execute();
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Opens the current file in the text editor, passed under the same extra key used for file
   * properties.
   */
  private void openTextEditor() {
    Intent intent = new Intent(getActivity(), TextEditorActivity.class);
    intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
    startActivity(intent);
  }

  @Override
  public void onRefresh() {
    loadProperties();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The views must be bound here, before onRestoreInstanceState at the end can load into them.
    swipeRefreshLayout = getViewById(R.id.swipe_refresh_layout);
    listView = getViewById(android.R.id.list);
    progressBar = getViewById(R.id.progress_bar);
    svgView = getViewById(R.id.svg);

    // Wraps a SystemPropertiesAdapter in a sectioned adapter that inflates category headers from
    // the given layout and view id.
    adapter = new SimpleSectionedListAdapter(getActivity(),
        new SystemPropertiesAdapter(),
        R.layout.item_system_property_header,
        R.id.subtitle);

    svgView.setGlyphStrings(Logo.GLYPHS);
    svgView.setTraceColors(Logo.COLORS);
    svgView.setFillColors(Logo.COLORS);
    svgView.setViewportSize(512, 512);
    svgView.setTraceResidueColor(0x39000000);
    svgView.rebuildGlyphData();

    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeColors(getRadiant().primaryColor(), getRadiant().primaryColorLight());

    listView.setShadowVisible(false);
    listView.setFastScrollEnabled(true);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setPinnedBackgroundColor(getRadiant().backgroundColor());

    // A null bundle means a first creation, so the file comes from the arguments and a fresh load
    // starts.
    onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onComplete(SystemPropertyLoader loader) {
    isLoading = false;
    swipeRefreshLayout.setRefreshing(false);
    App.getHandler().removeCallbacks(showProgressDelayed);
    properties = loader.getProperties();
    loadPropsIntoListView();
    showSvgIcon(properties.isEmpty(), true);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Positions include section headers, so the item may be a header instead of a SystemProperty;
    // selectItem checks the type.
    currentItem = adapter.getItem(position);
    showItemInterstitials();
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    // Long-pressing a property opens its action dialog; returning true consumes the press even on
    // a header.
    Object item = adapter.getItem(position);
    if (item instanceof SystemProperty) {
      SystemPropertyDialog.show(getActivity(), (SystemProperty) item, file);
    }
    return true;
  }

  /**
   * When ads can show, the edit dialog waits until the interstitial is dismissed; otherwise it
   * opens at once.
   */
  private void showItemInterstitials() {
    if (AdsManager.canShowAds()) {
      AdsManager.onItemClicked(new AdsManager.DismissAction() {
        @Override
        public void execute() {
          selectItem();
        }
      });
    } else {
      selectItem();
    }
  }

  private void selectItem() {
    Activity activity = getActivity();
    // The activity is checked because this may run after an ad, once the fragment could be
    // detached.
    if (currentItem instanceof SystemProperty && activity != null) {
      EditSystemPropertyDialog.show(activity, (SystemProperty) currentItem, file);
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit handling to the SearchView; filtering already happens as the
    // text changes.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // An empty query shows the full list again.
    if (TextUtils.isEmpty(newText)) {
      setProperties(properties);
      return true;
    }
    ArrayList<SystemProperty> props = new ArrayList<>();
    if (properties != null) {
      for (SystemProperty property : properties) {
        // Keeps a property when its key or value contains the query, ignoring case; e.g. "SDK"
        // matches the key ro.build.version.sdk.
        if (Strings.containsIgnoreCase(property.key, newText) || Strings.containsIgnoreCase(property.getValue(), newText)) {
          props.add(property);
        }
      }
    }
    setProperties(props);
    return true;
  }

  /**
   * Shows the given list in the adapter without touching properties; null counts as empty.
   * Sections follow the same first-index rule as loadPropsIntoListView, and an empty result shows
   * the logo on its final frame without animating.
   */
  void setProperties(ArrayList<SystemProperty> props) {
    if (props == null) {
      props = new ArrayList<>();
    }

    ArrayList<String> sections = new ArrayList<>();
    ArrayList<Section> sectionList = new ArrayList<>();
    int N = props.size();
    for (int i = 0; i < N; i++) {
      SystemProperty property = props.get(i);
      if (!sections.contains(property.category)) {
        sections.add(property.category);
        sectionList.add(new SimpleSectionedListAdapter.Section(i, property.category));
      }
    }

    ((SystemPropertiesAdapter) adapter.getBaseAdapter()).setProperties(props);
    adapter.setSections(sectionList.toArray(new Section[sectionList.size()]));
    adapter.notifyDataSetChanged();

    showSvgIcon(props.isEmpty(), false);
  }

  /**
   * show makes the logo visible and either plays it or jumps to its finished frame; false hides
   * it.
   */
  private void showSvgIcon(boolean show, boolean animate) {
    if (show) {
      if (svgView.getVisibility() != View.VISIBLE) {
        svgView.setVisibility(View.VISIBLE);
      }
      if (animate) {
        svgView.start();
      } else {
        svgView.setToFinishedFrame();
      }
    } else {
      if (svgView.getVisibility() != View.GONE) {
        svgView.setVisibility(View.GONE);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCreatedSystemProperty(SystemPropertyCreator.Result result) {
    if (result.property == null) {
      return;
    }
    SystemPropertiesAdapter baseAdapter = (SystemPropertiesAdapter) adapter.getBaseAdapter();
    // Both lists are searched because, during a search, the adapter may hold a filtered list that
    // differs from properties.
    List<ArrayList<SystemProperty>> lists = new ArrayList<>(2);
    lists.add(baseAdapter.getProperties());
    lists.add(properties);
    // Update the value of an existing entry with the same key in each list
    boolean found = false;
    for (ArrayList<SystemProperty> list : lists) {
      for (SystemProperty property : list) {
        if (property.getKey().equals(result.property.getKey())) {
          property.setValue(result.property.getValue());
          adapter.notifyDataSetChanged();
          found = true;
          break;
        }
      }
    }
    if (!found) {
      // A new key is added only to the full list; setProperties below then shows it.
      properties.add(result.property);
    }
    Collections.sort(properties, new SystemPropertyUtils.NameComparator());
    // Collections.sort is stable, so sorting by name and then by category leaves names in order
    // within each category. e.g. [net.b, ro.a, net.a] becomes net.a, net.b, ro.a.
    Collections.sort(properties, new SystemPropertyUtils.CategoryComparator());
    // Shows the full sorted list, which replaces any active search filter.
    setProperties(properties);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRemovedSystemProperty(SystemPropertyRemover.Result result) {
    ((SystemPropertiesAdapter) adapter.getBaseAdapter()).getProperties().remove(result.property);
    // The property is removed from both the adapter's list and the full list, since they can
    // differ during a search.
    properties.remove(result.property);
    setProperties(properties);
  }

  /**
   * Without saved state, reads the file from the arguments and loads it. With saved state,
   * restores the file and properties.
   */
  public void onRestoreInstanceState(@Nullable Bundle inState) {
    if (inState == null) {
      file = getArguments().getParcelable("com.jrummyapps.FILE");
      setFilenameAsSubtitle();
      loadProperties();
      return;
    }

    properties = inState.getParcelableArrayList("BuildPropEditorFragment#properties");
    Parcelable listInState = inState.getParcelable("BuildPropEditorFragment#list");
    file = inState.getParcelable("BuildPropEditorFragment#file");
    setFilenameAsSubtitle();

    // Saved list state means a list was on screen. It is rebuilt from the saved properties without
    // rereading the file, and its scroll position is restored; otherwise a full reload runs.
    if (listInState == null) {
      loadProperties();
    } else {
      loadPropsIntoListView();
      listView.onRestoreInstanceState(listInState);
      progressBar.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("BuildPropEditorFragment#file", file);
    outState.putParcelableArrayList("BuildPropEditorFragment#properties", properties);
    // Stores null when the view was never created, so a later restore takes the reload path.
    outState.putParcelable("BuildPropEditorFragment#list",
        listView == null ? null : listView.onSaveInstanceState());
  }

  /**
   * Shows the file path, in small text, as the action bar subtitle for either a support or a
   * framework action bar; does nothing without a file.
   */
  private void setFilenameAsSubtitle() {
    if (file == null) {
      return;
    }
    if (getActivity() instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) actionBar.setSubtitle(new HtmlBuilder().small(file.path).build());
    } else if (getActivity() != null) {
      android.app.ActionBar actionBar = getActivity().getActionBar();
      if (actionBar != null) {
        actionBar.setSubtitle(new HtmlBuilder().small(file.path).build());
      }
    }
  }

}
