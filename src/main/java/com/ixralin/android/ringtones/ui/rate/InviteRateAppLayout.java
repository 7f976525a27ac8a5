/*
 * Shows the first invitation of the rate flow: a message with the app name in bold, plus like and
 * dislike buttons. Like reports an invite-like event and calls onAction(1, null); dislike reports
 * a not-now event and an invite-dislike event, then calls onClose(1). Neither button reports or
 * calls anything until setCallback has supplied a callback.
 */
package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

public class InviteRateAppLayout extends ConstraintLayout {
    private RateCallback callback;

    public InviteRateAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The app name is wrapped in <b> before formatting. Newlines become <br/> because
        // Html.fromHtml would otherwise collapse them into spaces.
        String appName = "<b>" + getResources().getString(R.string.app_name) + "</b>";
        String content = getResources().getString(R.string.dialog_invite_rate_title, appName);
        content = content.replace("\n", "<br/>");
        TextView textView = (TextView)findViewById(R.id.txt_invite_msg);
        textView.setText(Html.fromHtml(content));

        findViewById(R.id.btn_like_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    TpMonitor.getInstance().reportEvent("e2_rate_popup_invite_like");
                    EventTracker.getInstance().trackEvent("e2_rate_popup_invite_like");
                    callback.onAction(1, null);
                }
            }
        });

        findViewById(R.id.btn_dislike_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {

                    // Dislike counts as both a not-now and a dislike, so both event pairs are sent
                    // before closing.
                    TpMonitor.getInstance().reportEvent("e2_rate_popup_not_now");
                    EventTracker.getInstance().trackEvent("e2_rate_popup_not_now");
                    TpMonitor.getInstance().reportEvent("e2_rate_popup_invite_dislike");
                    EventTracker.getInstance().trackEvent("e2_rate_popup_invite_dislike");
                    callback.onClose(1);
                }
            }
        });
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
