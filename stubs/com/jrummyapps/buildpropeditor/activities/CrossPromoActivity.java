/*
 * Stand-in for the cross-promotion screen (an ad screen for other apps, served by an ad SDK that is not
 * available here): a plain screen that says so.
 */
package com.jrummyapps.buildpropeditor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.jrummyapps.buildpropeditor.R;

public class CrossPromoActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView textView = new TextView(this);
    textView.setGravity(Gravity.CENTER);
    textView.setText(R.string.cross_promo_unavailable);
    setContentView(textView);
  }
}
