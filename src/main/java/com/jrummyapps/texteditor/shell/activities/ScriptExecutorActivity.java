/*
 * Resolves the script file from the launching intent, reads its text and shows it in a
 * ScriptExecutorFragment, finishing at once when no file is found. It also relays parameters from
 * EditParamsDialog, which reports to its activity, on to the fragment in the content view.
 */
package com.jrummyapps.texteditor.shell.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.jrummyapps.android.files.FileIntents;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.util.FileUtils;
import com.jrummyapps.texteditor.shell.dialogs.EditParamsDialog;
import com.jrummyapps.texteditor.shell.fragments.ScriptExecutorFragment;

import java.io.IOException;

/**
 * Hosts ScriptExecutorFragment for the script in the intent: the com.jrummyapps.FILE or PATH
 * extra, or the data URI a home-screen shortcut carries.
 */
public class ScriptExecutorActivity extends RadiantAppCompatActivity implements EditParamsDialog.EditParamsListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocalFile file = FileIntents.getFileFromIntent(getIntent());
    // Without a file there is nothing to run, so no fragment is added.
    if (file == null) {
      finish();
      return;
    }
    setTitle(file.name);
    // After recreation the fragment manager restores the fragment.
    if (savedInstanceState == null) {
      String content;
      try {
        // The text is read once, on first creation, and handed to the fragment.
        content = FileUtils.readFileToString(file);
      } catch (IOException e) {
        // Not readable by the app: read it as root.
        content = ShellCommand.cat(file);
      }
      getFragmentManager().beginTransaction()
          .add(android.R.id.content, ScriptExecutorFragment.newInstance(file, content))
          .commit();
    }
  }

  @Override
  public void onSetParams(String params) {
    Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
    // A fragment that doesn't implement the listener gets nothing, and the parameters are dropped.
    if (fragment instanceof EditParamsDialog.EditParamsListener) {
      ((EditParamsDialog.EditParamsListener) fragment).onSetParams(params);
    }
  }
}
