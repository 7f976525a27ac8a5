package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Thank-you popup shown after feedback was sent. Both buttons only close it: the action button
 * sends action 6, which BaseActivity answers by dismissing the dialog, and close reports
 * onClose(6).
 */
public class PopupFeedbackThankyou extends BaseRatePopup {
    public PopupFeedbackThankyou(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 6 is this popup's type in BaseActivity.showRatingDialog.
        initViews(6);
        initEvents(6);
    }
}
