/*
 * Rewarded-invite dialog in its own layout at 90 percent of the screen width. Any base yes/no
 * buttons it contains broadcast confirmWatchAds with isApproved and inviteRewarded set to true.
 * The purchase button tries to open the in-app purchase page, then closes the dialog.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.tp.inappbilling.billing.BillingManager;

public class DialogInviteRewarded extends BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("confirmWatchAds");
        intent.putExtra("isApproved", isApproved);
        intent.putExtra("inviteRewarded", true);
        return intent;
    }

    protected void startVipPurchase() {
        // The start time is noted and the view event logged only when openIapPage returns true.
        if (BillingManager.getInstance().openIapPage(this, true, false)) {
            MainApplication.getInstance().noteStartTime();
            EventTracker.getInstance().logEvent("e0_iap_view_vip_dialog_download");
        }
    }

    private class PurchaseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Disables the tapped view for 1000 ms, re-enabled on the main looper, so a rapid
            // double tap cannot start two purchases.
            v.setClickable(false);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> v.setClickable(true), 1000);
            startVipPurchase();
            // Goes through the base finish, so a purchase tap also broadcasts isApproved false
            // unless an answer was already sent.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a 1080-pixel-wide screen gives a 972-pixel window; the cast truncates any
        // fraction.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        getWindow().setWindowAnimations(R.style.style_dialog_watch_ads);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);


        TextView textView = findViewById(R.id.btn_purchase);
        if (textView != null) textView.setOnClickListener(new PurchaseClickListener());
    }

    @Override
    public void setContentView(int layoutResId) {
        // The argument is ignored, so the base always inflates dialog_invite_rewarded.
        super.setContentView(R.layout.dialog_invite_rewarded);
    }
}
