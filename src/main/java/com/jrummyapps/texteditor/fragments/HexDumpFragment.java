/*
 * Shows a precomputed hex dump as a scrolling list, with one HTML-formatted string per row and the
 * file name as the action bar subtitle. newInstance packs the file and the lines into the fragment
 * arguments. onViewCreated unpacks both, styles the list and attaches HexDumpAdapter, which
 * renders each row from its HTML. The print and properties menu actions use the file field, which
 * is only assigned in onViewCreated. Print pulls a tag-stripped copy of every row back out of the
 * adapter.
 */
package com.jrummyapps.texteditor.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.android.util.HtmlBuilder;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.Radiant;
import com.jrummyapps.android.util.Colors;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.util.TypefaceUtils;
import com.jrummyapps.android.view.ViewHolder;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.printer.PrintHelper;

import java.util.ArrayList;
import java.util.List;

public class HexDumpFragment extends ListFragment {

  /**
   * Read from the arguments in onViewCreated and null until then, so both menu actions depend on
   * the view having been created first.
   */
  private LocalFile file;

  /**
   * The framework keeps the arguments bundle when it re-creates the fragment, so both values are
   * read back from it rather than held only in fields.
   */
  public static HexDumpFragment newInstance(LocalFile file, ArrayList<String> lines) {
    HexDumpFragment fragment = new HexDumpFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("com.jrummyapps.FILE", file);
    bundle.putStringArrayList("lines", lines);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, the framework does not call this fragment's onCreateOptionsMenu or
    // onOptionsItemSelected.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.add(Menu.NONE, R.id.action_print, Menu.NONE, R.string.print)
        .setIcon(R.drawable.ic_printer_white_24dp)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menu.add(Menu.NONE, R.id.action_properties, Menu.NONE, R.string.properties)
        .setIcon(R.drawable.ic_information_white_24dp)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.action_print) {
      // Prints plain text: getAllText strips the color tags that getView renders and joins the
      // rows with newlines.
      PrintHelper.printStringDocument(getActivity(), file.name, ((HexDumpAdapter) getListView().getAdapter()).getAllText());
      return true;
    } else if (itemId == R.id.action_properties) {
      Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      startActivity(intent);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    file = getArguments().getParcelable("com.jrummyapps.FILE");
    ListView listView = getListView();
    int padding = ResUtils.dpToPx(5f);
    listView.setPadding(padding, padding, padding, padding);
    // With no divider and a zero divider height, consecutive rows render as one continuous block;
    // the transparent selector hides tap highlighting.
    listView.setDivider(null);
    listView.setSelector(android.R.color.transparent);
    listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    listView.setDividerHeight(0);
    HexDumpAdapter adapter = new HexDumpAdapter(getActivity(), getArguments().getStringArrayList("lines"));
    listView.setAdapter(adapter);
    listView.setFastScrollEnabled(true);
    setListShown(true);
    // The name is wrapped in small-text markup, and the built result goes to whichever action bar
    // is found.
    HtmlBuilder htmlBuilder = new HtmlBuilder();
    htmlBuilder.small(file.name);
    if (getActivity() instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setSubtitle(htmlBuilder.build());
        // Returning here keeps the platform action bar below from also being set when the support
        // action bar is in use.
        return;
      }
    }
    android.app.ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.setSubtitle(htmlBuilder.build());
    }
  }

  private class HexDumpAdapter extends ArrayAdapter<String> {

    private HexDumpAdapter(Context context, List<String> lines) {
      super(context, R.layout.editor__list_item_hexdump_line, lines);
    }

    /**
     * Joins every row through getText, each followed by '\n', so three rows give three lines with
     * a trailing newline.
     */
    String getAllText() {
      StringBuilder builder = new StringBuilder();
      for (int i = 0, size = getCount(); i < size; i++) {
        builder.append(getText(i)).append('\n');
      }
      return builder.toString();
    }

    /**
     * Colors are looked up from the current Radiant theme on every call. Only font tags whose
     * color string exactly matches the accent or primary color are removed, and any other markup
     * stays in the returned text. The replaceAll patterns are regular expressions built from those
     * hex strings.
     */
    public String getText(int position) {
      Radiant radiant = Radiant.getInstance(getActivity());
      final String secondaryColor = Colors.toHex(radiant.accentColor());
      final String primaryColor = Colors.toHex(radiant.primaryColor());
      String line = getItem(position);
      return line.replaceAll("<font color='" + secondaryColor + "'>", "")
          .replaceAll("<font color='" + primaryColor + "'>", "")
          .replaceAll("</font>", "");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        // New rows get the monospaced Courier Prime typeface so hex columns line up, plus a 20sp
        // text size on tablets; recycled rows keep these settings.
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.editor__list_item_hexdump_line, parent, false);
        holder = new ViewHolder(convertView);
        TextView textView1 = holder.find(android.R.id.text1);
        textView1.setTypeface(TypefaceUtils.get("fonts/Courier-Prime.ttf"));
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
          textView1.setTextSize(20f);
        }
      } else {
        // A recycled row gets its holder back from the view's tag instead of looking up its views
        // again.
        holder = (ViewHolder) convertView.getTag();
      }
      TextView textView = holder.find(android.R.id.text1);
      // Each row is parsed as HTML so that its font tags show as colors.
      textView.setText(Html.fromHtml(getItem(position)));
      return convertView;
    }
  }
}
