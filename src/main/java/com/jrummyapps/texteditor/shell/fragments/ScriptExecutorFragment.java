/*
 * Runs a shell script file from a screen that shows its source in a chosen colour theme, takes
 * arguments and a root switch, and streams the script's output into a terminal view. A tap on the
 * floating button reveals the terminal, and when that animation ends runScript starts a
 * ScriptRunner on a new thread tagged with commandCode. Output lines and the finish signal return
 * as EventBus events on the main thread, and only events carrying the current commandCode are
 * used. The running and outputShown flags decide which menu items show, and the fields are kept
 * across recreation in the saved-instance bundle.
 */
package com.jrummyapps.texteditor.shell.fragments;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.widget.TwoDScrollView;
import com.jrummyapps.android.animations.EmptyAnimatorListener;
import com.jrummyapps.android.animations.Technique;
import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.android.fileicons.FileIcon;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.fragments.RadiantFragment;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.util.BitmapUtils;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.android.widget.fab.FloatingActionButton;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.jrummyapps.texteditor.helpers.EditorPrefs;
import com.jrummyapps.texteditor.helpers.SaveFileTask;
import com.jrummyapps.texteditor.shell.activities.ScriptExecutorActivity;
import com.jrummyapps.texteditor.shell.dialogs.EditParamsDialog;
import com.jrummyapps.texteditor.shell.utils.ScriptRunner;
import com.jrummyapps.texteditor.syntaxhighlighter.ColorTheme;
import com.jrummyapps.texteditor.syntaxhighlighter.Themes;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScriptExecutorFragment extends RadiantFragment implements EditParamsDialog.EditParamsListener {

  /**
   * Matches a bracket, one digit, a semicolon, any digits and "m", such as "[1;32m"; the digit
   * before the semicolon is read as the bold flag and the rest picks the colour.
   */
  private static final Pattern BEGIN_COLOR_CODE = Pattern.compile("\\[\\d;(\\d*)m");
  private static final Pattern END_COLOR_CODE = Pattern.compile("\\[0m");

  /**
   * Begin and end codes are paired in the order found: each loop pass advances both matchers by
   * one, and the loop stops when either runs out. The k-th begin code is thus paired with the k-th
   * end code, and every copy of that pair's text in the string is replaced at once. For example
   * "[1;31mERR[0m" splits into "[1" and "31m", bold is true, and it becomes "<font
   * color='red'>ERR</font>".
   */
  private static String convertAnsiToHtml(String text) {
    Matcher beginTagMatcher = BEGIN_COLOR_CODE.matcher(text);
    Matcher endTagMatcher = END_COLOR_CODE.matcher(text);
    String html = text;
    while (beginTagMatcher.find() && endTagMatcher.find()) {
      String beginTagString = text.substring(beginTagMatcher.start(), beginTagMatcher.end());
      boolean bold = beginTagString.startsWith("[1;");
      String[] beginTagParts = beginTagString.split(";");
      String endTagString = text.substring(endTagMatcher.start(), endTagMatcher.end());
      String beginHtmlTag = "";
      switch (beginTagParts[1]) {
        case "30m": // black
          beginHtmlTag = "<font color='" + (bold ? "gray" : "black") + "'>";
          break;
        case "31m": // red
          beginHtmlTag = "<font color='" + (bold ? "red" : "maroon") + "'>";
          break;
        case "32m": // green
          beginHtmlTag = "<font color='" + (bold ? "lime" : "green") + "'>";
          break;
        case "33m": // yellow
          beginHtmlTag = "<font color='" + (bold ? "yellow" : "olive") + "'>";
          break;
        case "34m": // blue
          beginHtmlTag = "<font color='" + (bold ? "blue" : "navy") + "'>";
          break;
        case "35m": // magenta
          beginHtmlTag = "<font color='" + (bold ? "fuchsia" : "purple") + "'>";
          break;
        case "36m": // cyan
          beginHtmlTag = "<font color='" + (bold ? "cyan" : "teal") + "'>";
          break;
        case "37m": // white
          beginHtmlTag = "<font color='" + (bold ? "white" : "silver") + "'>";
          break;
        case "0m": // reset
          beginHtmlTag = "<font color='black'>";
          break;
        // An unknown colour skips this pair without replacing it, but both matchers have already
        // moved on, so the next pass looks at the following begin and end codes.
        default:
          continue;
      }
      html = html.replace(beginTagString, beginHtmlTag).replace(endTagString, "</font>");
    }
    return html;
  }

  /**
   * The file and its text go into the arguments bundle so that onRestoreInstanceState can read
   * them back when there is no saved state, including after the framework recreates the fragment.
   */
  public static ScriptExecutorFragment newInstance(LocalFile file, String content) {
    ScriptExecutorFragment fragment = new ScriptExecutorFragment();
    Bundle args = new Bundle();
    args.putParcelable("com.jrummyapps.FILE", file);
    args.putString("content", content);
    fragment.setArguments(args);
    return fragment;
  }

  private boolean scrollLock;
  /**
   * True from the FAB tap until the stop action or the finish event for the current commandCode;
   * it decides which menu items are visible.
   */
  boolean running;
  private String content;
  private LocalFile file;
  private String params;
  private String themeId;
  /**
   * Random tag passed to each ScriptRunner; events carrying any other code are ignored, so a fresh
   * value cuts off a run that has been stopped.
   */
  int commandCode;
  ScriptRunner runner;
  boolean outputShown;
  /**
   * HTML built from all lines of the current run, each ending in "<br>"; it is rendered whole each
   * time rather than appended to the view.
   */
  String output;
  /**
   * Set while a render is queued, so a burst of lines causes one setText instead of one per line.
   */
  boolean outputPending;

  /**
   * Queues one render 25 ms later. The runnable reads output when it runs, so lines appended
   * during the delay are shown in that same pass. While a render is queued, later calls return at
   * once and rely on it.
   */
  private void setOutput() {
    if (outputPending) {
      return;
    }
    outputPending = true;
    final TextView outputView = getViewById(R.id.output);
    if (outputView == null) {
      return;
    }
    outputView.postDelayed(new Runnable() {
      @Override
      public void run() {
        outputView.setText(Html.fromHtml(output));
        outputPending = false;
        scrollTerminalToBottom();
      }
    }, 25L);
  }

  /**
   * Moves to the theme after the current one: the loop leaves index one past the match. If the
   * current theme is last, or no id matches, index is 0. With three themes and the current one at
   * position 2, index becomes 3, equals the size and wraps to 0.
   */
  void applyColorTheme() {
    int index = 0;
    for (int i = 0; i < Themes.THEMES.size(); i++) {
      if (Themes.THEMES.get(i).getId().equals(themeId)) {
        index = i + 1;
      }
    }
    if (index == Themes.THEMES.size()) {
      index = 0;
    }
    ColorTheme themeObj = Themes.THEMES.get(index);
    CodeEditText codeEditText = getViewById(R.id.codeeditor);
    codeEditText.setColorTheme(themeObj.getTheme(getActivity()));
    themeId = themeObj.getId();
  }

  /**
   * Builds "sh <path> [params]", with the path as returned for the root shell, and starts the
   * runner on its own thread so the shell does not block the UI. The current commandCode lets the
   * events it posts be matched to this run.
   */
  void runScript() {
    boolean runAsRoot = ((Switch) getViewById(R.id.switch_run_as_root)).isChecked();
    StringBuilder command = new StringBuilder("sh ");
    command.append(RootTools.getPathForRootShell(file));
    if (!TextUtils.isEmpty(params)) {
      command.append(' ').append(params);
    }
    runner = ScriptRunner.newInstance(runAsRoot, commandCode, command.toString());
    new Thread(runner).start();
  }

  /**
   * Posted so the scroll happens after the new text has been laid out and the child's height is
   * final; nothing scrolls while scroll lock is on.
   */
  void scrollTerminalToBottom() {
    final TwoDScrollView terminal = getViewById(R.id.terminal);
    if (!scrollLock && terminal != null) {
      terminal.post(new Runnable() {
        @Override
        public void run() {
          terminal.smoothScrollTo(0, terminal.getChildAt(0).getHeight());
        }
      });
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Registration here is paired with the unregister in onDestroy; the onEvent handlers are only
    // called between the two.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.editor__script_executor, menu);
    getRadiant().tint(menu).forceIcons().apply(getActivity());
    // These visibility rules match onPrepareOptionsMenu; both read only running and outputShown.
    menu.findItem(R.id.action_stop).setVisible(running);
    menu.findItem(R.id.menu_item_progress).setVisible(running);
    menu.findItem(R.id.action_scroll_lock).setVisible(running);
    menu.findItem(R.id.action_copy_output).setVisible(!running && outputShown);
    menu.findItem(R.id.action_run_again).setVisible(!running && outputShown);
    MenuItem stop = menu.findItem(R.id.action_stop);
    stop.getActionView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Killing the runner happens off the main thread. A new commandCode makes later events
        // from the killed run fail the code checks in the onEvent handlers, so its trailing output
        // is not added.
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            ScriptRunner scriptRunner = runner;
            if (scriptRunner != null) {
              scriptRunner.kill();
            }
            runner = null;
            commandCode = new Random().nextInt(Integer.MAX_VALUE);
          }
        };
        // Cleared on the main thread before the kill starts so the menu rebuilt just below already
        // shows the stopped state.
        running = false;
        new Thread(runnable).start();
        getActivity().invalidateOptionsMenu();
      }
    });
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ScriptRunner.CommandResultEvent event) {
    // A finish event from an earlier, stopped run carries an old code and does not change the
    // state of the current run.
    if (event.commandCode == commandCode) {
      running = false;
      runner = null;
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.action_bookmark) {
      Drawable drawable = FileIcon.getInstance().getDrawable(file);
      Intent shortcutIntent = new Intent(getActivity(), ScriptExecutorActivity.class);
      shortcutIntent.putExtra("path", file.getAbsolutePath());
      shortcutIntent.setData(Uri.fromFile(file));
      shortcutIntent.setAction("com.jrummyapps.action.SCRIPT_EXECUTOR");
      // Shortcut request for the launcher: the inner intent reopens ScriptExecutorActivity on this
      // file's path, and the file's icon drawable is turned into a bitmap for the shortcut icon.
      Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.name);
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapUtils.drawableToBitmap(drawable));
      getActivity().sendBroadcast(addIntent);

      Snackbar snackbar = Snackbar.make(getViewById(R.id.coordinator_layout), R.string.created_shortcut_message,
          Snackbar.LENGTH_LONG);
      // The snackbar text colour is forced to white here; the same is done for the copy snackbar
      // below.
      TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
      text.setTextColor(Color.WHITE);
      snackbar.show();
    } else if (itemId == R.id.action_scroll_lock) {
      scrollLock = !scrollLock;
      item.setChecked(scrollLock);
    } else if (itemId == R.id.action_copy_output) {
      // Copies the rendered text of the output view, so the clipboard receives plain text without
      // the HTML font tags.
      String output = ((TextView) getViewById(R.id.output)).getText().toString();
      ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("output", output);
      clipboard.setPrimaryClip(clip);

      Snackbar clipboardSnackbar = Snackbar.make(getViewById(R.id.coordinator_layout), R.string.copied_to_clipboard,
          Snackbar.LENGTH_LONG);
      TextView clipboardText = clipboardSnackbar.getView().findViewById(R.id.snackbar_text);
      clipboardText.setTextColor(Color.WHITE);
      clipboardSnackbar.show();
    } else if (itemId == R.id.action_run_again) {
      // Resets to the state before a run: output is cleared, outputShown set false and the FAB
      // shown, then the terminal is hidden. The menu is rebuilt only when the hide animation ends.
      final View terminal = getViewById(R.id.terminal);
      final FloatingActionButton fab = getViewById(R.id.fab);
      TextView outputView = getViewById(R.id.output);
      outputView.setText("");
      outputShown = false;
      output = "";
      fab.show();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        int bottomMargin = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin;
        int rightMargin = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).rightMargin;
        // Same centre as the reveal in onViewCreated: in from the terminal's bottom-right by the
        // FAB's margins plus 28dp, so the terminal shrinks back toward the button.
        int circleCenterY = terminal.getTop() + terminal.getBottom() - bottomMargin - ResUtils.dpToPx(28);
        int circleCenterX = terminal.getLeft() + terminal.getRight() - rightMargin - ResUtils.dpToPx(28);
        Animator animator =
            ViewAnimationUtils.createCircularReveal(terminal, circleCenterX, circleCenterY, Math.max(terminal.getWidth(), terminal.getHeight()), 0);
        animator.setDuration(500);
        animator.addListener(new EmptyAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            getViewById(R.id.terminal).setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
          }
        });
        animator.start();
      } else {
        // Older platforms have no circular reveal, so a fade-out is played and does the same work
        // when it ends.
        Technique.FADE_OUT.getComposer().onEnd(new Technique.AnimatorCallback() {
          @Override
          public void call(Technique.SimpleAnimator animation) {
            getViewById(R.id.terminal).setVisibility(View.GONE);
            getActivity().invalidateOptionsMenu();
          }
        }).playOn(terminal);
      }
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    menu.findItem(R.id.action_stop).setVisible(running);
    menu.findItem(R.id.menu_item_progress).setVisible(running);
    menu.findItem(R.id.action_scroll_lock).setVisible(running);
    menu.findItem(R.id.action_copy_output).setVisible(!running && outputShown);
    menu.findItem(R.id.action_run_again).setVisible(!running && outputShown);
    super.onPrepareOptionsMenu(menu);
  }

  /**
   * Called from onViewCreated, not by the framework. With a bundle it reads back every field saved
   * in onSaveInstanceState under the same keys and re-shows the terminal if output was on screen.
   * Without one it reads the file and text from the arguments, takes the theme from the editor
   * preferences and draws a new commandCode.
   */
  public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
    ColorTheme themeObj = null;
    CodeEditText codeEditText = getViewById(R.id.codeeditor);
    if (savedInstanceState != null) {
      file = savedInstanceState.getParcelable("file");
      content = savedInstanceState.getString("content");
      params = savedInstanceState.getString("params");
      themeId = savedInstanceState.getString("theme_id");
      commandCode = savedInstanceState.getInt("code");
      running = savedInstanceState.getBoolean("is_running");
      scrollLock = savedInstanceState.getBoolean("scroll_lock");
      outputShown = savedInstanceState.getBoolean("output_view");
      output = savedInstanceState.getString("output");
      // A saved theme id that matches no entry leaves themeObj null, and the editor's theme is
      // then left as it is.
      for (ColorTheme theme : Themes.THEMES) {
        if (TextUtils.equals(theme.getId(), themeId)) {
          themeObj = theme;
          break;
        }
      }
      if (outputShown) {
        FloatingActionButton fab = getViewById(R.id.fab);
        fab.hide();
        View terminal = getViewById(R.id.terminal);
        terminal.setVisibility(View.VISIBLE);
        TextView outputView = getViewById(R.id.output);
        outputView.setText(Html.fromHtml(output));
      }
    } else {
      file = getArguments().getParcelable("com.jrummyapps.FILE");
      content = getArguments().getString("content");
      themeObj = EditorPrefs.getInstance().getColorTheme();
      themeId = themeObj.getId();
      commandCode = new Random().nextInt(Integer.MAX_VALUE);
    }
    // The editor may be absent, and themeObj stays null after a restore that found no match;
    // either skips setting the theme.
    if (codeEditText != null && themeObj != null) {
      codeEditText.setColorTheme(themeObj.getTheme(getActivity()));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Every key written here must match the one read in onRestoreInstanceState, or that field
    // comes back empty or default.
    super.onSaveInstanceState(outState);
    outState.putParcelable("file", file);
    outState.putString("content", content);
    outState.putString("params", params);
    outState.putString("theme_id", themeId);
    outState.putInt("code", commandCode);
    outState.putBoolean("is_running", running);
    outState.putBoolean("scroll_lock", scrollLock);
    outState.putBoolean("output_view", outputShown);
    outState.putString("output", output);
  }

  /**
   * Called by the parameters dialog and from onViewCreated; null or empty text shows the
   * placeholder string instead of blank text.
   */
  @Override
  public void onSetParams(String params) {
    TextView param = getViewById(R.id.params);
    this.params = params;
    if (TextUtils.isEmpty(params)) {
      param.setText(R.string.no_parameters);
    } else {
      param.setText(params);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    ImageButton paint = getViewById(R.id.btn_paint);
    ImageButton edit = getViewById(R.id.btn_edit);
    paint.setColorFilter(getRadiant().subMenuItemColor(), PorterDuff.Mode.SRC_IN);
    edit.setColorFilter(getRadiant().subMenuItemColor(), PorterDuff.Mode.SRC_IN);
    // Must run before the two calls after it, since they read the params and content fields it
    // fills in.
    onRestoreInstanceState(savedInstanceState);
    onSetParams(params);
    setContent(content);
    // The run-as-root card is only shown where root is available; runScript still reads the switch
    // when the card is hidden.
    getViewById(R.id.cardview_runasroot).setVisibility(RootTools.isRootAvailable() ? View.VISIBLE : View.GONE);

    paint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        applyColorTheme();
      }
    });
    edit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        // The file is passed under the same extra key that newInstance uses.
        intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
        startActivity(intent);
      }
    });
    getViewById(R.id.params).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EditParamsDialog.show(getActivity(), params);
      }
    });
    getViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final View terminal = getViewById(R.id.terminal);
        final FloatingActionButton fab = getViewById(R.id.fab);
        // Clears the previous run's output and sets the flags before the animation, so the menu
        // shows the stop item at once; the script itself starts only when the reveal or fade ends.
        output = "";
        running = true;
        outputShown = true;
        getActivity().invalidateOptionsMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          int bottomMargin = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin;
          int rightMargin = ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).rightMargin;
          int circleCenterY = terminal.getTop() + terminal.getBottom() - bottomMargin - ResUtils.dpToPx(28);
          int circleCenterX = terminal.getLeft() + terminal.getRight() - rightMargin - ResUtils.dpToPx(28);
          // Reveal grows from radius 0 to the terminal's larger side, centred near the FAB.
          Animator animator =
              ViewAnimationUtils.createCircularReveal(terminal, circleCenterX, circleCenterY, 0, Math.max(terminal.getWidth(), terminal.getHeight()));
          animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
              runScript();
            }
          });
          animator.start();
        } else {
          Technique.FADE_IN.getComposer().onEnd(new Technique.AnimatorCallback() {
            @Override
            public void call(Technique.SimpleAnimator animation) {
              runScript();
            }
          }).playOn(terminal);
        }
        // Made visible right after the animation starts so the reveal or fade is seen on the
        // terminal.
        terminal.setVisibility(View.VISIBLE);
        fab.hide();
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return  inflater.inflate(R.layout.editor__shell_script, container, false);
  }

  /**
   * The text is stored even when the editor view does not exist yet; onViewCreated later passes
   * the stored text to this method.
   */
  public void setContent(String content) {
    this.content = content;
    CodeEditText editText = getViewById(R.id.codeeditor);
    if (editText != null) {
      editText.setText(content);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ScriptRunner.ReadLineEvent event) {
    // Lines from other runs and null lines are dropped. The raw text is escaped first, so its own
    // '<', '>' and '&' show as they are; the colour codes hold none of them.
    if (event.commandCode == commandCode && event.line != null) {
      // A stdout line "[1;32mOK[0m" becomes "<font color='lime'>OK</font>"; on stderr the whole
      // line is also wrapped in a red font tag.
      String line = convertAnsiToHtml(TextUtils.htmlEncode(event.line));
      if (event.isStderr) {
        line = "<font color='red'>" + line + "</font>";
      }
      output += line + "<br>";
      setOutput();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SaveFileTask event) {
    // A save of this same file from the editor replaces the shown source with the saved text.
    if(event.file.equals(file)) {
      setContent(event.content);
    }
  }
}
