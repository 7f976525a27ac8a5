package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Popup suggesting a ringtone request after a "could not find content" feedback. The action
 * button sends action 7, which opens the request form, and close reports onClose(7).
 */
public class PopupToRequestRing extends BaseRatePopup {
    public PopupToRequestRing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 7 is this popup's type in BaseActivity.showRatingDialog and the action that opens
        // RequestRingtoneActivity.
        initViews(7);
        initEvents(7);
    }
}
