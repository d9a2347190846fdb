/*
 * Builds a sheet view that lists the activities able to handle either an open intent or a share
 * intent, and reports the user's choice through IntentPickerCallback. A Builder collects the
 * intents, the starting sheet type, pinned top apps and the last-used components, and the view
 * keeps that same Builder as its shared, mutable state. On attach, and again after the toggle
 * button switches sheet type, setSheetView queries the package manager and splits the results into
 * a top block and the rest. Each block is sorted and handed to AppListAdapter, which is wrapped in
 * a sectioned adapter. Tapping a row either selects it or launches it at once, and the action
 * button launches the selected row.
 */
package com.jrummyapps.android.files.opener;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jrummyapps.android.animations.Technique;
import com.jrummyapps.android.filepicker.R;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.AppUtils;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.view.ViewFinder;
import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.android.widget.astickyheader.PinnedSectionListView;
import com.jrummyapps.android.widget.astickyheader.SimpleSectionedListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A sheet view to select an Activity to open a specific file Uri.
 */
@SuppressLint("ViewConstructor")
public class FileIntentPickerSheetView extends FrameLayout {

  /**
   * Sheet types stored in Builder.sheetViewType; the toggle button flips between exactly these two
   * values, and 0 is also what a new Builder starts with.
   */
  public static final int SHEET_VIEW_OPEN_WITH = 0;
  public static final int SHEET_VIEW_SHARE_WITH = 1;

  /**
   * Shared state for every handler: the current sheet type is read and written here, and
   * populateAppList adds entries to its top-app lists.
   */
  final Builder builder;
  final SimpleSectionedListAdapter listAdapter;
  /**
   * Set in initViews. It decides whether the first image button fires onNfc on the share sheet,
   * and whether that button's icon is swapped.
   */
  boolean hasNfc;

  /**
   * Orders the top block and the remaining apps separately. The list is only sorted when it is
   * populated, so a new comparator takes effect on the next population.
   */
  private Comparator<ResolveInfo> comparator = new NameComparator();
  /**
   * Null means every queried activity is kept.
   */
  private Filter filter;

  /**
   * Inflation must come before initViews, which looks up views in the inflated layout; the list
   * itself stays empty until onAttachedToWindow.
   */
  public FileIntentPickerSheetView(Builder builder) {
    super(builder.context);
    this.builder = builder;
    inflate(getContext(), R.layout.fp_intent_picker_sheet_view, this);
    listAdapter = new SimpleSectionedListAdapter(getContext(), new AppListAdapter(getContext()),
        R.layout.fp_list_item_header_small, R.id.text);
    initViews();
  }

  protected void initViews() {
    PinnedSectionListView listview = findViewById(android.R.id.list);
    ImageButton openAs = findViewById(R.id.imagebutton1);
    ImageButton info = findViewById(R.id.imagebutton2);
    ImageButton changeSheet = findViewById(R.id.imagebutton3);
    hasNfc = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);

    listview.setAdapter(listAdapter);

    Radiant radiant = Radiant.getInstance(getContext());
    listview.setPinnedBackgroundColor(radiant.backgroundColor());
    openAs.setColorFilter(radiant.subMenuItemColor());
    info.setColorFilter(radiant.subMenuItemColor());
    changeSheet.setColorFilter(radiant.subMenuItemColor());

    openAs.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // On the share sheet this button does nothing without NFC; on the open sheet it always
        // calls onOpenAs.
        if (builder.sheetViewType == SHEET_VIEW_SHARE_WITH) {
          if (hasNfc) {
            builder.callback.onNfc();
          }
        } else if (builder.sheetViewType == SHEET_VIEW_OPEN_WITH) {
          builder.callback.onOpenAs();
        }
      }
    });
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        builder.callback.onInfo();
      }
    });
    changeSheet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Flipping the type here starts the animated transition in setSheetView rather than
        // repopulating at once.
        setSheetView(builder.sheetViewType == SHEET_VIEW_OPEN_WITH ? SHEET_VIEW_SHARE_WITH : SHEET_VIEW_OPEN_WITH);
      }
    });
    findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        builder.callback.onCancel();
      }
    });
    findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Nothing happens until a row has been selected; the row handler below sets the selection
        // and enables this button.
        AppListAdapter adapter = (AppListAdapter) listAdapter.getBaseAdapter();
        if (adapter.selectedItem != null) {
          if (builder.sheetViewType == SHEET_VIEW_SHARE_WITH) {
            builder.callback.onShare(builder.shareIntent, adapter.selectedItem);
          } else {
            builder.callback.onOpen(builder.openIntent, adapter.selectedItem, true);
          }
        }
      }
    });
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo info = (ResolveInfo) listAdapter.getItem(position);
        AppListAdapter adapter = (AppListAdapter) listAdapter.getBaseAdapter();
        SparseArray<SimpleSectionedListAdapter.Section> sections = listAdapter.getSections();
        // A row launches at once when it is already the selected one, or when its position is
        // before the first section's key, which sits after the top apps. Any other tap only
        // selects and highlights it.
        if (adapter.selectedItem == info || (sections.size() >= 1 && sections.keyAt(0) > position)) {
          if (builder.sheetViewType == SHEET_VIEW_OPEN_WITH) {
            builder.callback.onOpen(builder.openIntent, info, false);
          } else if (builder.sheetViewType == SHEET_VIEW_SHARE_WITH) {
            builder.callback.onShare(builder.shareIntent, info);
          }
        } else {
          adapter.selectedItem = info;
          // Redraws the rows so the old highlight clears and the new one, matched by reference in
          // getView, appears.
          listAdapter.notifyDataSetChanged();
          findViewById(R.id.button2).setEnabled(true);
        }
      }
    });
  }

  /**
   * Returns the package manager's matches for the intent, minus those the Filter rejects; the
   * returned list is edited in place through its iterator.
   */
  protected List<ResolveInfo> queryActivities(Intent intent) {
    PackageManager packageManager = getContext().getPackageManager();
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
    if (filter != null) {
      Iterator<ResolveInfo> iterator = resolveInfos.iterator();
      while (iterator.hasNext()) {
        if (!filter.include(iterator.next())) {
          iterator.remove();
        }
      }
    }
    return resolveInfos;
  }

  /**
   * Example: the query returns A, B from this app's package, and C matching the last-used
   * component, with topApps empty. topApps becomes [B, C], the rest is [A], each is sorted, and
   * the header goes after the two top apps. topApps is the Builder's own list and keeps these
   * additions, so entries already in it (matched by package and activity name) are not added
   * twice.
   */
  protected void populateAppList(Intent intent, List<ResolveInfo> topApps) {
    List<ResolveInfo> activityResolveInfos = queryActivities(intent);
    ComponentName componentName = null;
    // Which last-used component applies depends on the sheet being shown.
    if (builder.sheetViewType == SHEET_VIEW_OPEN_WITH) {
      componentName = builder.lastOpenedWith;
    } else if (builder.sheetViewType == SHEET_VIEW_SHARE_WITH) {
      componentName = builder.lastSharedWith;
    }

    String packageName = getContext().getPackageName();
    // Apps from this package and the last used component go to the top
    for (ResolveInfo resolveInfo : activityResolveInfos) {
      // Skips results that are neither from this app's package nor an exact package-and-class
      // match for the last-used component; a null component leaves only the package test.
      if (!resolveInfo.activityInfo.packageName.equals(packageName) && (componentName == null ||
          !resolveInfo.activityInfo.packageName.equals(componentName.getPackageName()) ||
          !resolveInfo.activityInfo.name.equals(componentName.getClassName()))) {
        continue;
      }
      boolean contains = false;
      for (ResolveInfo topApp : topApps) {
        if (topApp.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName) &&
            topApp.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
          contains = true;
          break;
        }
      }
      if (!contains) {
        topApps.add(resolveInfo);
      }
    }

    // Removes everything now in topApps from the general list, so no activity appears in both
    // blocks.
    Iterator<ResolveInfo> infoIterator = activityResolveInfos.iterator();
    while (infoIterator.hasNext()) {
      ResolveInfo resolveInfo = infoIterator.next();
      boolean remove = false;
      for (ResolveInfo topApp : topApps) {
        if (topApp.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName) &&
            topApp.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
          remove = true;
          break;
        }
      }
      if (remove) {
        infoIterator.remove();
      }
    }

    Collections.sort(topApps, comparator);
    Collections.sort(activityResolveInfos, comparator);
    List<ResolveInfo> apps = new ArrayList<>(topApps.size() + activityResolveInfos.size());

    // The header sits after the top apps. With no top apps the sections are cleared, so no header
    // remains from a previous population.
    if (!topApps.isEmpty()) {
      apps.addAll(topApps);
      SimpleSectionedListAdapter.Section section = new SimpleSectionedListAdapter.Section(topApps.size(),
          getContext().getString(R.string.use_a_different_app));
      listAdapter.setSections(section);
    } else {
      listAdapter.getSections().clear();
    }
    apps.addAll(activityResolveInfos);
    ((AppListAdapter) listAdapter.getBaseAdapter()).setApps(apps);
    // The empty message depends only on the general list, so it shows whenever nothing remains
    // outside the top block.
    findViewById(R.id.empty_text).setVisibility(activityResolveInfos.isEmpty() ? VISIBLE : GONE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The Builder's type equals itself here, so this populates the list and labels directly, with
    // no animation.
    setSheetView(builder.sheetViewType);
  }


  @SuppressWarnings("ConstantConditions")
  protected void setSheetView(@SheetView int sheetViewType) {
    // On a type change, the new type is stored first and the current content is animated out over
    // 500 ms. The toggle is disabled so it can't be pressed mid-transition. The end callback on
    // button2's zoom-out animates everything back in, then calls this method again with the
    // now-equal type, which takes the else branch to repopulate and relabel.
    if (sheetViewType != builder.sheetViewType) {
      builder.sheetViewType = sheetViewType;
      Technique.AnimatorCallback onEnd = new Technique.AnimatorCallback() {
        @Override public void call(Technique.SimpleAnimator animator) {
          Technique.FADE_IN_UP.getComposer().duration(500).playOn(findViewById(android.R.id.list));
          Technique.FADE_IN.getComposer().duration(500).playOn(findViewById(R.id.title));
          Technique.ZOOM_IN.getComposer().duration(500).playOn(findViewById(R.id.button2));
          // Without NFC the button serves only the open sheet's "open as".
          if (hasNfc || builder.sheetViewType == SHEET_VIEW_OPEN_WITH) {
            Technique.ZOOM_IN.getComposer().duration(500).playOn(findViewById(R.id.imagebutton1));
          }
          Technique.ZOOM_IN.getComposer().duration(500).onEnd(new Technique.AnimatorCallback() {
            @Override public void call(Technique.SimpleAnimator animator) {
              // The toggle becomes usable again only after its own zoom-in finishes.
              findViewById(R.id.imagebutton3).setEnabled(true);
            }
          }).playOn(findViewById(R.id.imagebutton3));
          setSheetView(builder.sheetViewType);
        }
      };
      Technique.FADE_OUT_DOWN.getComposer().duration(500).playOn(findViewById(android.R.id.list));
      Technique.FADE_OUT.getComposer().duration(500).playOn(findViewById(R.id.title));
      Technique.ZOOM_OUT.getComposer().duration(500).onEnd(onEnd).playOn(findViewById(R.id.button2));
      Technique.ZOOM_OUT.getComposer().duration(500).playOn(findViewById(R.id.imagebutton3));
      Technique.ZOOM_OUT.getComposer().duration(500).playOn(findViewById(R.id.imagebutton1));
      findViewById(R.id.imagebutton3).setEnabled(false);
    } else {
      // Equal type: loads the list for the matching intent and sets the title, action label and
      // toggle icon; the first image button's icon changes only when NFC exists.
      if (sheetViewType == SHEET_VIEW_OPEN_WITH) {
        populateAppList(builder.openIntent, builder.openWithTopApps);
        ((TextView) findViewById(R.id.title)).setText(R.string.open_with);
        ((Button) findViewById(R.id.button2)).setText(R.string.always);
        ((ImageButton) findViewById(R.id.imagebutton3)).setImageResource(R.drawable.ic_share_variant_white_24dp);
        if (hasNfc) {
          ((ImageButton) findViewById(R.id.imagebutton1)).setImageResource(R.drawable.ic_open_in_new_white_24dp);
        }
      } else if (sheetViewType == SHEET_VIEW_SHARE_WITH) {
        populateAppList(builder.shareIntent, builder.shareWithTopApps);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_using);
        ((Button) findViewById(R.id.button2)).setText(R.string.share);
        ((ImageButton) findViewById(R.id.imagebutton3)).setImageResource(R.drawable.ic_open_in_browser_white_24dp);
        if (hasNfc) {
          ((ImageButton) findViewById(R.id.imagebutton1)).setImageResource(R.drawable.ic_nfc_white_24dp);
        }
      }
    }
  }

  /**
   * Returns this for chaining; takes effect on the next population.
   */
  public FileIntentPickerSheetView setComparator(Comparator<ResolveInfo> comparator) {
    this.comparator = comparator;
    return this;
  }

  public FileIntentPickerSheetView setFilter(Filter filter) {
    this.filter = filter;
    return this;
  }

  private static class NameComparator implements Comparator<ResolveInfo> {

    /**
     * Names come from the shared AppNames instance, and the comparison ignores case, so "camera"
     * and "Camera" tie.
     */
    private final AppUtils.AppNames names = AppUtils.AppNames.getInstance();

    @Override
    public int compare(ResolveInfo lhs, ResolveInfo rhs) {
      return names.getAppName(lhs).compareToIgnoreCase(names.getAppName(rhs));
    }
  }

  /**
   * Flat app list behind the sectioned adapter; setApps replaces its whole contents.
   */
  private static class AppListAdapter extends BaseAdapter {

    private final ArrayList<ResolveInfo> apps = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Picasso picasso;
    /**
     * Compared by reference with each row, so it is highlighted only while it is one of the
     * ResolveInfo objects currently in apps.
     */
    private ResolveInfo selectedItem;

    AppListAdapter(Context context) {
      inflater = LayoutInflater.from(context);
      picasso = Picasso.get();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewFinder viewFinder;

      // New rows get a fresh ViewHolder; recycled rows reuse the one taken from their tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.dp_list_item_iconic, null, false);
        viewFinder = new ViewHolder(convertView);
      } else {
        viewFinder = (ViewHolder) convertView.getTag();
      }

      ResolveInfo resolveInfo = getItem(position);

      if (resolveInfo == selectedItem) {
        // The selected row gets the theme accent color at 60% alpha; all others are transparent,
        // so a recycled row never keeps an old highlight.
        convertView.setBackgroundColor(Colors.adjustAlpha(Radiant.getInstance(parent.getContext()).accentColor(), .6f));
      } else {
        convertView.setBackgroundColor(Color.TRANSPARENT);
      }

      String appName = AppUtils.AppNames.getInstance().getAppName(resolveInfo);

      // The icon is loaded through a "cmp:" URI, such as "cmp:pkg.name/pkg.name.Activity", which
      // AppIconRequestHandler answers.
      Uri iconUri = Uri.parse(Schemes.SCHEME_COMPONENT + ":" + resolveInfo.activityInfo.packageName
          + "/" + resolveInfo.activityInfo.name);
      picasso.load(iconUri).into(viewFinder.imageView(R.id.image));

      viewFinder.setText(R.id.title, appName);

      return convertView;
    }

    public void setApps(List<ResolveInfo> apps) {
      this.apps.clear();
      this.apps.addAll(apps);
      notifyDataSetChanged();
    }

    @Override
    public ResolveInfo getItem(int position) {
      return apps.get(position);
    }

    @Override
    public int getCount() {
      return apps.size();
    }

    @Override
    public long getItemId(int position) {
      // Ids are positions, so they change whenever the list is replaced.
      return position;
    }
  }

  /**
   * Return true to keep an activity; it is applied to every query result before the split into
   * blocks.
   */
  public interface Filter {

    boolean include(ResolveInfo resolveInfo);
  }

  /**
   * onOpen gets always=true from the open sheet's action button and false from a direct tap on a
   * row; the share sheet's action button calls onShare.
   */
  public interface IntentPickerCallback {

    void onOpenAs();

    void onOpen(Intent openIntent, ResolveInfo app, boolean always);

    void onShare(Intent shareIntent, ResolveInfo app);

    void onInfo();

    void onNfc();

    void onCancel();
  }

  /**
   * Configuration read by the view. The view keeps and changes this object itself, so its later
   * changes to sheetViewType and the top-app lists show through the Builder.
   */
  public static class Builder {

    final Context context;
    final List<ResolveInfo> openWithTopApps = new ArrayList<>();
    final List<ResolveInfo> shareWithTopApps = new ArrayList<>();
    @SheetView
    int sheetViewType;
    Intent openIntent;
    Intent shareIntent;
    ComponentName lastOpenedWith;
    ComponentName lastSharedWith;
    /**
     * Must be set before any button or row is tapped, since every handler calls it directly.
     */
    private IntentPickerCallback callback;

    public Builder(Context context) {
      this.context = context;
    }

    /**
     * Appends the apps; duplicates passed in here are kept.
     */
    public Builder addOpenWithTopApp(ResolveInfo... apps) {
      openWithTopApps.addAll(Arrays.asList(apps));
      return this;
    }

    public Builder addShareWithTopApp(ResolveInfo... apps) {
      shareWithTopApps.addAll(Arrays.asList(apps));
      return this;
    }

    public FileIntentPickerSheetView create() {
      return new FileIntentPickerSheetView(this);
    }

    public Builder setCallback(IntentPickerCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder setLastOpenedWith(ComponentName lastOpenedWith) {
      this.lastOpenedWith = lastOpenedWith;
      return this;
    }

    public Builder setLastSharedWith(ComponentName lastSharedWith) {
      this.lastSharedWith = lastSharedWith;
      return this;
    }

    public Builder setOpenIntent(Intent openIntent) {
      this.openIntent = openIntent;
      return this;
    }

    public Builder setShareIntent(Intent shareIntent) {
      this.shareIntent = shareIntent;
      return this;
    }

    public Builder setSheetView(@SheetView int sheetViewType) {
      this.sheetViewType = sheetViewType;
      return this;
    }
  }

  /**
   * Marker for sheet-type ints; it declares no members or allowed values of its own.
   */
  public @interface SheetView {
    // intentionally empty
  }
}
