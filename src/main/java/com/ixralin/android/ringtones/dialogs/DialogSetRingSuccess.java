/*
 * Shows the dialog_set_ring_success card with close and test buttons. The test button broadcasts
 * CloseDetailActivity with isApproved true. Close and back send false; both close the dialog.
 * Non-subscribers get a full-height card, and an AdMob native ad is requested for it. Its
 * container is revealed on load and the outcome is reported to EventTracker and TpMonitor.
 * Subscribers get a wrap-content card with 30-pixel side margins, a different background and no
 * ad. Closing any other way broadcasts nothing.
 */
package com.ixralin.android.ringtones.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.tp.inappbilling.billing.BillingManager;

public class DialogSetRingSuccess extends AppCompatActivity {
    /** The loaded native ad, destroyed with the dialog. */
    private NativeAd nativeAd;

    private void bindNativeAd(NativeAd nativeAd) {
        // The ad is kept before the view lookup so onDestroy can release it even when the layout
        // has no nativeAd view.
        this.nativeAd = nativeAd;
        final NativeAdView adView = findViewById(R.id.nativeAd);
        if (adView == null) return;
        AdHelper.bindNativeAd(nativeAd, adView, null);
    }

    private void loadNativeAd() {
        // Subscribers skip both the ad request and the divider hiding below.
        if (BillingManager.getInstance().isSubscribed()) return;
        AdLoader.Builder builder = new AdLoader.Builder(this,
                getString(R.string.admod_ad_native_set_ring_success_id));

        // The divider is hidden as soon as a request starts, whether or not an ad arrives.
        final View dividerRow = findViewById(R.id.divider_row);
        if (dividerRow != null) {
            dividerRow.setVisibility(View.GONE);
        }

        builder.forNativeAd(this::bindNativeAd);
        builder.withNativeAdOptions(AdHelper.createNativeAdOptions());

        // Failure reports the ad error code. Success reveals layout_native_ads, which stays in its
        // layout-defined state otherwise.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AppUtils.log("load native failed: " + loadAdError.getMessage());
                EventTracker.getInstance().logEvent("e1_native_fail_to_show");
                TpMonitor.getInstance().reportAds("native", "fail", loadAdError.getCode());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                final View root = findViewById(R.id.layout_native_ads);
                if (root == null) return;
                root.setVisibility(View.VISIBLE);
                EventTracker.getInstance().logEvent("e1_native_showed");
                TpMonitor.getInstance().reportAds("native", "success", 9999);
            }
        }).build().loadAd(AdHelper.createAdRequest());
    }

    private void closeWithResult(boolean approved) {
        final Intent intent = new Intent("CloseDetailActivity");
        // SendFrom uses the class literal, so a subclass would still report this name.
        intent.putExtra("SendFrom", DialogSetRingSuccess.class.getSimpleName());
        intent.putExtra("isApproved", approved);
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called. closeWithResult already finishes after broadcasting the decline.
        closeWithResult(false);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad's resources; it is null when no ad loaded or the user is a subscriber.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_set_ring_success);
        getWindow().setGravity(Gravity.CENTER);
        View layoutRoot = findViewById(R.id.layoutRoot);
        layoutRoot.getWidth();

        // Subscribers get WRAP_CONTENT instead.
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Margin values in LayoutParams are pixels, not dp. The cast requires the parent to supply
        // MarginLayoutParams.
        if (BillingManager.getInstance().isSubscribed()) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    layoutRoot.getLayoutParams();
            lp.leftMargin = 30;
            lp.rightMargin = 30;

            layoutRoot.setLayoutParams(lp);
            layoutRoot.setBackgroundResource(R.drawable.bg_dialog_set_ringtone_vip);
        }

        // Full width always. The height is MATCH_PARENT, or WRAP_CONTENT for subscribers.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        loadNativeAd();

        View btnClose = findViewById(R.id.btnClose);
        // Each missing view returns early and skips everything after it. Without btnClose, the
        // test button and the title gradient are never set up.
        if (btnClose == null) return;
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithResult(false);
            }
        });

        TextView btnTest = findViewById(R.id.btnTestRingtone);
        if (btnTest == null) return;
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithResult(true);
            }
        });


        TextView textView = findViewById(R.id.txt_congratulations);
        if (textView == null) return;
        float widthOfText = textView.getPaint().measureText(textView.getText().toString());
        int[] colors = new int[]{Color.parseColor("#FF5C67"), Color.parseColor("#FF22A2")};
        // The gradient runs from (0,0) to (text width, text size), and MIRROR reflects it past
        // those bounds across the title.
        Shader textShader = new LinearGradient(0, 0, widthOfText, textView.getTextSize(),
                colors, null, Shader.TileMode.MIRROR);
        textView.getPaint().setShader(textShader);

    }
}
