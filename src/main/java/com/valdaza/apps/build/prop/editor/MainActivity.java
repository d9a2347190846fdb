/*
 * Main screen of the editor, extended with launch analytics, push-topic subscription, billing, ads
 * and link handling. A link string travels as an intent extra built by linkIntent, for example
 * from a notification tap, and openLink shows it in a viewer app. That happens in onCreate for a
 * fresh start, or in onNewIntent when an instance already on top is reused. Billing is started in
 * onCreate with this activity as its listener and torn down in onDestroy. onPremiumPurchased hides
 * the banner that onStart looks up.
 */
package com.valdaza.apps.build.prop.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jrummyapps.android.analytics.Analytics;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.box.BusyBox;
import com.jrummyapps.android.util.ThreadUtils;
import com.jrummyapps.buildpropeditor.activities.BuildPropEditorActivity;
import com.jrummyapps.buildpropeditor.ads.AdsManager;
import com.jrummyapps.buildpropeditor.ads.BannerAdView;
import com.jrummyapps.buildpropeditor.analytics.IvoryAnalytics;
import com.jrummyapps.buildpropeditor.billing.InAppBilling;
import com.jrummyapps.buildpropeditor.remoteconfig.RemoteConfig;
import com.safedk.android.utils.Logger;

public class MainActivity extends BuildPropEditorActivity implements InAppBilling.Listener {

    private static final String EXTRA_URI_KEY = "extra_web_link";

    private BannerAdView bannerAdView;

    /**
     * Only a SUCCESS result counts as available, and onCreate subscribes to the messaging topic
     * only in that case.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        return googleApiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP drops any activities above an existing MainActivity and hands it
     * this intent through onNewIntent instead of creating a second instance.
     */
    public static Intent linkIntent(@NonNull Context context, @NonNull String link) {
        return new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_URI_KEY, link);
    }

    /**
     * Only a non-null extra becomes an ACTION_VIEW intent; when no installed app can resolve the
     * URI, nothing is started, so startActivity never runs without a handler.
     */
    private void openLink(@Nullable Intent intent) {
        String link = intent.getStringExtra(EXTRA_URI_KEY);
        if (link != null) {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse(link));
            if (linkIntent.resolveActivity(getPackageManager()) != null) {
                logAndStartActivity(this, linkIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on a fresh creation, so recreation after a rotation does
        // not log the launch event again.
        if (savedInstanceState == null) sendAnalytics();
        if (getIntent() != null) openLink(getIntent());
        if (isPlayServicesAvailable()) FirebaseMessaging.getInstance().subscribeToTopic("main");
        // The second argument registers this activity as the listener that receives
        // onPremiumPurchased.
        InAppBilling.getInstance().initialize(this, this);

        IvoryAnalytics ivoryAnalytics = IvoryAnalytics.getInstance();
        ivoryAnalytics.initialize();
        Analytics.add(ivoryAnalytics);

        RemoteConfig.init();
        AdsManager.initializeAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the initialize call in onCreate.
        InAppBilling.getInstance().destroy();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) openLink(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_purchase_premium_version) {
            Analytics.newEvent("request_purchase_premium").log();
            InAppBilling.getInstance().purchasePremium(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPremiumPurchased() {
        // The field stays null until onStart assigns it, so a purchase callback that arrives
        // earlier changes nothing.
        if (bannerAdView != null) bannerAdView.setVisibility(View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The purchase item is visible only while ads can still be shown.
        menu.findItem(R.id.action_purchase_premium_version).setVisible(AdsManager.canShowAds());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is looked up and set up again on every start, not just once.
        bannerAdView = findViewById(R.id.adContainer);
        bannerAdView.setup();
    }

    public static void logAndStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped after the log line instead of being passed to startActivity.
        if(intent == null) return;
        activity.startActivity(intent);
    }

    /**
     * The root check, the BusyBox version lookup and the file inspection run on a background
     * thread, so the event is logged after onCreate has returned.
     */
    private void sendAnalytics() {
        ThreadUtils.runOnBackgroundThread(() -> {
            Analytics.EventBuilder event = Analytics.newEvent("bpe_launched_app");
            event.put("has_su", String.valueOf(RootTools.isRootAvailable()));
            event.put("busybox_version", BusyBox.getInstance().getVersion());
            event.put("sdk_int", Build.VERSION.SDK_INT);
            LocalFile buildPropFile = new LocalFile("/system/build.prop");
            // The existence flag is sent as the string "true" or "false"; owner and mode details
            // are added only when getFilePermission returns a value.
            if (buildPropFile.exists()) {
                event.put("build.prop exists", "true");
                FilePermission filePermission = buildPropFile.getFilePermission();
                if (filePermission != null) {
                    event.put("permissions", filePermission.permissions);
                    event.put("uid", filePermission.uid);
                    event.put("gid", filePermission.gid);
                }
            } else {
                event.put("build.prop exists", "false");
            }
            event.log();
        });
    }
}
