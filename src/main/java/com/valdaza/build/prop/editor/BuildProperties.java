/*
 * Shows one of the property files at fixed system paths in a screen with a sliding side menu. On
 * create it builds the static editor and helper objects, then picks the file to open: the intent's
 * data path if that file exists, else /system/build.prop. The options menu is built from a list of
 * existing property paths between two string-resource entries, plus search, display-mode, sort,
 * text-editor and reboot items, and each selection is routed by item id. Static fields expose the
 * latest activity, editor and helper through a(), b() and c(). Editor callbacks for file and
 * display-mode changes call g(), as do several menu items.
 */
package com.valdaza.build.prop.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.valdaza.build.prop.editor.b.a;
import com.valdaza.build.prop.editor.b.q;
import com.valdaza.dialogs.SimpleDialog;
import com.valdaza.file.manager.texteditor.TextEditor;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BuildProperties extends SlidingActivity {

	// property file paths
	private static final String[] BUILD_PROP_PATHS = { "/system/build.prop", "/system/default.prop", "/default.prop", "/data/local.prop" };

	/**
	 * Set in onCreate and never cleared here, so c() reaches the most recently created activity;
	 * before the first onCreate it is null and c() returns false.
	 */
	private static BuildProperties instance;

	static com.valdaza.build.prop.editor.c.a helper;
	static a editor;

	SharedPreferences prefs;

	private List<String> fileEntries;

	private Handler handler = new Handler();

	Dialog dialog;

	/**
	 * A file change and a display-mode change both call g(); the undo and save notifications are
	 * ignored.
	 */
	private com.valdaza.build.prop.editor.b.i listener = new com.valdaza.build.prop.editor.b.i() {
		@Override
		public void onFileChanged(File file) {
			g();
		}

		@Override
		public void onFileChangesUndone() {}

		@Override
		public void onFileChangesSaved() {}

		@Override
		public void onDisplayModeChanged(com.valdaza.build.prop.editor.b.h displayMode) {
			g();
		}
	};

	public static com.valdaza.build.prop.editor.c.a a() {
		return helper;
	}

	public static a b() {
		return editor;
	}

	/**
	 * Lets code without an activity reference call g() on the current instance; the boolean
	 * reports whether an instance existed.
	 */
	public static boolean c() {
		if (instance != null) {
			instance.g();
			return true;
		}
		return false;
	}

	private void showErrorDialog() {
		new SimpleDialog(this, com.valdaza.file.manager.h.h.a()).setCanceledOnTouchOutside(false)
				.setCancelable(false).setIcon(k.j).setTitle(o.o).setMessage(o.n)
				.setPositiveButton(o.i, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Builds a new list on each call. Example: if only /system/build.prop and /default.prop exist,
	 * the list is [label o.b, "/system/build.prop", "/default.prop", label o.c], which the menu
	 * maps to item ids 999 to 1002.
	 */
	private void loadFileEntries() {
		fileEntries = new ArrayList<String>();
		fileEntries.add(getString(o.b));
		for (String path : BUILD_PROP_PATHS) {
			if (new File(path).exists())
				fileEntries.add(path);
		}
		fileEntries.add(getString(o.c));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so both requests come
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(o.K);
		super.onCreate(savedInstanceState);
		setContentView(m.c);

		instance = this;

		// Every onCreate replaces the static editor and helper; helper has to exist before
		// setBehindContentView, which takes its view from helper.a().
		editor = new a(this);
		helper = new com.valdaza.build.prop.editor.c.a(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setBehindContentView(helper.a());

		h();
		SlidingMenu slidingMenu = f();
		slidingMenu.c(j.b);
		slidingMenu.b(k.m);
		slidingMenu.a(j.a);
		slidingMenu.a(0.25f);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Default file; the intent's data path replaces it only when that path names an existing
		// file.
		String path = "/system/build.prop";

		Uri data = getIntent().getData();
		if (data != null && data.getPath() != null) {
			File buildProp = new File(data.getPath());
			if (buildProp.exists())
				path = data.getPath();
		}

		editor.a(listener);
		editor.a(path);
		helper.b();

		// Must run before the menu is built, because onCreateOptionsMenu reads fileEntries.size()
		// and a null list would throw there.
		loadFileEntries();

		// Rebuilding the options menu 200 ms after onCreate checks editor.a() again, which decides
		// whether the text-editor item appears.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				supportInvalidateOptionsMenu();
			}
		}, 200);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 9 is the search item; its action view is an EditText, and searchWatcher sends that
		// text to helper.a on every change.
		MenuItem searchItem = menu.add(Menu.NONE, 9, 0, getString(o.H));
		searchItem.setIcon(k.h).setActionView(m.e)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		final EditText searchText = (EditText) searchItem.getActionView();
		searchText.addTextChangedListener(searchWatcher);
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchText.requestFocus();
				showKeyboard(searchText);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clear the search query and hide the keyboard
				hideKeyboard(searchText);
				// Clearing the text fires searchWatcher with an empty string, so helper.a("") also
				// runs on collapse.
				searchText.setText("");
				return true;
			}
		});

		// Submenu listing the property files that can be opened
		SubMenu fileOptions = menu.addSubMenu(getString(o.v));
		fileOptions.setIcon(k.g);
		// File entries get ids 999 + index; onOptionsItemSelected subtracts 999 to find the entry,
		// so no other item may use an id of 999 or above.
		for (int i = 0; i < fileEntries.size(); i++) {
			fileOptions.add(Menu.NONE, i + 999, Menu.NONE, fileEntries.get(i));
		}
		fileOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(Menu.NONE, 1, Menu.NONE, getString(o.r)).setIcon(k.c).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, 10, Menu.NONE, getString(o.s)).setIcon(k.d).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// The text-editor item (id 4) exists only when editor.a() returns a file.
		if (editor.a() != null) {
			menu.add(Menu.NONE, 4, Menu.NONE, getString(o.g)).setIcon(k.e).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		SubMenu modeOptions = menu.addSubMenu(getString(o.J));
		modeOptions.add(Menu.NONE, 3, Menu.NONE, getString(o.p));
		modeOptions.add(Menu.NONE, 2, Menu.NONE, getString(o.q));
		modeOptions.setIcon(k.f);
		modeOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		SubMenu sortOptions = menu.addSubMenu(getString(o.I));
		sortOptions.add(Menu.NONE, 5, Menu.NONE, getString(o.x));
		sortOptions.add(Menu.NONE, 6, Menu.NONE, getString(o.y));
		sortOptions.add(Menu.NONE, 7, Menu.NONE, getString(o.z));
		sortOptions.add(Menu.NONE, 8, Menu.NONE, getString(o.A));
		sortOptions.setIcon(k.i);
		sortOptions.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(Menu.NONE, 12, Menu.NONE, getString(o.t)).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(Menu.NONE, 11, Menu.NONE, getString(o.j)).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item ids from 999 up select an entry of the file list
		if (item.getItemId() >= 999) {
			int selectedIndex = item.getItemId() - 999;
			try {
				String path = fileEntries.get(selectedIndex);
				// Entries are matched by their text. The o.b label calls editor.c(), the o.c label
				// opens a dialog built by fileManager, and any other text is passed to editor.a as
				// a path.
				if (path.equals(getString(o.b))) {
					editor.c();
				} else if (path.equals(getString(o.c))) {
					com.valdaza.file.manager.f.a fileManager = new com.valdaza.file.manager.f.a(this);
					// The chosen file's absolute path goes to editor.a. Selection and cancel both
					// dismiss the dialog field, which is assigned below before show().
					fileManager.a(new com.valdaza.file.manager.f.a.OnSelectionChangedListener() {
						@Override
						public void onSelectionChanged(File file) {
							BuildProperties.this.dialog.dismiss();
							editor.a(file.getAbsolutePath());
						}
					});
					fileManager.a(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							BuildProperties.this.dialog.dismiss();
						}
					});
					dialog = fileManager.a(0);
					dialog.show();
				} else {
					editor.a(path);
				}
				return true;
			} catch (IndexOutOfBoundsException e) {}
		}

		switch (item.getItemId()) {
			// Home, 10 and 12 all call g().
			case android.R.id.home:
			case 10:
			case 12:
				g();
				return true;
			case 1:
				editor.b();
				return true;
			case 2:
				editor.a(com.valdaza.build.prop.editor.b.h.SIMPLE_LIST);
				return true;
			case 3:
				editor.a(com.valdaza.build.prop.editor.b.h.DETAILED_LIST);
				return true;
			case 4:
				Intent textEditor = new Intent(this, TextEditor.class);
				textEditor.setData(Uri.parse("file://" + editor.a()));
				startActivity(textEditor);
				return true;
			// Ids 5 to 8 pick the sort order passed to editor.a: name ascending, name descending,
			// value ascending, value descending.
			case 5:
				editor.a(q.NAME_ASC);
				return true;
			case 6:
				editor.a(q.NAME_DESC);
				return true;
			case 7:
				editor.a(q.VALUE_ASC);
				return true;
			case 8:
				editor.a(q.VALUE_DESC);
				return true;
			case 11:
				com.valdaza.b.i.a(com.valdaza.b.j.Reboot);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (editor != null) {
			File currentFile = editor.a();
			if (currentFile != null)
				editor.a(currentFile.getAbsolutePath());
			else
				editor.c();
		}
	}

	/**
	 * Each change passes the whole current text, not just the edited part, to helper.a.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			helper.a(s.toString());
		}
		@Override
		public void afterTextChanged(Editable s) {}
	};

	private void showKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	private void hideKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

}
