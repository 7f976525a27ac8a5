/*
 * Shows an invite in the dialog_invite_cut_when_show_inter_fail layout, spanning the screen width
 * and full height. btn_yes is labelled open or install depending on whether the invited app is
 * installed, and either label approves. img_close, an outside touch or any other finish declines.
 * Each outcome is logged to EventTracker and TpMonitor with the "afterdown" source and broadcast
 * as confirmInviteCut with isApproved.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

public class DialogConfirmInviteAppCut extends BaseConfirmDialog {

    private void onInstallClicked(View v) {
        sendResult(true);
    }

    private void onCloseClicked(View v) {
        sendResult(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_invite_cut_when_show_inter_fail;
    }

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        // Logging happens here because the base calls buildResultIntent at most once per dialog,
        // so exactly one install or skip is recorded.
        final android.content.Intent intent = new android.content.Intent("confirmInviteCut");
        EventTracker tracker = EventTracker.getInstance();
        if (isApproved) {
            tracker.logEvent("e2_invite_app_install");
            TpMonitor.getInstance().reportInvite("install", "afterdown");
        } else {
            tracker.logEvent("e2_invite_app_skip");
            TpMonitor.getInstance().reportInvite("skip", "afterdown");
        }
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);

        setFinishOnTouchOutside(true);
        // Runs after super.onCreate, so positiveButton is already bound. The layout must contain
        // btn_yes.
        setPositiveText(AppUtils.isInviteAppInstalled(this) ? R.string.invite_cut_btn_open :
                R.string.invite_cut_install);

        // Replaces the base ResultClickListener on btn_yes. Both listeners approve, but this one
        // does not depend on the button id.
        findViewById(R.id.btn_yes).setOnClickListener(this::onInstallClicked);
        findViewById(R.id.img_close).setOnClickListener(this::onCloseClicked);
    }
}
