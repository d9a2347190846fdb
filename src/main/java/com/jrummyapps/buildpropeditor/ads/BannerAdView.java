/*
 * Hosts the shared SDK banner inside a frame. After inflation it adds ad_banner_view as its own
 * child and makes the dismiss button start the premium purchase. setup hides the frame when ads
 * are not allowed; otherwise it shows the frame and registers the view with AdsManager, which
 * calls onBannerLoaded either immediately or once a banner loads.
 */
package com.jrummyapps.buildpropeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.buildpropeditor.R;
import com.jrummyapps.buildpropeditor.billing.InAppBilling;

public class BannerAdView extends FrameLayout implements AdsManager.BannerLoadedListener {

  public BannerAdView(@NonNull Context context) {
    super(context);
  }

  public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onBannerLoaded(View banner) {
    FrameLayout bannerPlaceholder = findViewById(R.id.bannerPlaceholder);
    // The placeholder comes from ad_banner_view, which is only added in onFinishInflate, so a
    // banner delivered before then is dropped.
    if (bannerPlaceholder == null) return;

    bannerPlaceholder.removeAllViews();
    // A view can have only one parent, so the banner is detached from any previous host before it
    // is added here; addView would otherwise throw.
    if (banner.getParent() != null) {
      ((ViewGroup) banner.getParent()).removeView(banner);
    }
    bannerPlaceholder.addView(banner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    AdsManager.showBanner();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // attachToRoot is true, so the layout's views become children of this frame.
    LayoutInflater.from(getContext()).inflate(R.layout.ad_banner_view, this, true);
    // The cast requires the view's context to be an Activity; any other context throws
    // ClassCastException when the button is tapped.
    findViewById(R.id.buttonDismiss).setOnClickListener(
        v -> InAppBilling.getInstance().purchasePremium((Activity) getContext()));
  }

  /**
   * Must be called after inflation, so that a banner delivered immediately finds its placeholder.
   */
  public void setup() {
    if (!AdsManager.canShowAds()) {
      setVisibility(GONE);
    } else {
      setVisibility(VISIBLE);
      AdsManager.onBannerLoaded(this);
    }
  }
}
