/*
 * Shows the same invite layout as DialogConfirmInviteAppCut at full width and height, with
 * outcomes tagged "interfail". btn_yes keeps the base listener and approves. img_close, an outside
 * touch or any other finish declines. buildResultIntent logs install or skip to EventTracker and
 * TpMonitor and broadcasts confirmInviteCut with isApproved.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

public class DialogInviteAppCutWhenInterShowFail extends com.ixralin.android.ringtones.dialogs.BaseConfirmDialog {

    private void onCloseClicked(View v) {
        sendResult(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_invite_cut_when_show_inter_fail;
    }

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        EventTracker tracker = EventTracker.getInstance();
        // Runs once per dialog because the base guard allows only one buildResultIntent call.
        if (isApproved) {
            tracker.logEvent("e2_invite_app_install");
            TpMonitor.getInstance().reportInvite("install", "interfail");
        } else {
            tracker.logEvent("e2_invite_app_skip");
            TpMonitor.getInstance().reportInvite("skip", "interfail");
        }
        final android.content.Intent intent = new android.content.Intent("confirmInviteCut");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(true);

        // Only the close icon gets a listener here. The btn_yes label stays as the layout defines
        // it.
        findViewById(R.id.img_close).setOnClickListener(this::onCloseClicked);
    }
}
