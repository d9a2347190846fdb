/*
 * Starts TextEditorActivity with a plain intent carrying no data, then finishes at once so this
 * activity does not stay in the back stack.
 */
package com.jrummyapps.texteditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The text editor's own launcher entry, off until the settings turn it on: opens the text editor
 * with no file and closes.
 */
public class LauncherActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startActivity(new Intent(this, TextEditorActivity.class));
    finish();
  }
}
