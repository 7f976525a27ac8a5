package com.ixralin.android.ringtones.ui.rate;

import android.os.Bundle;

/**
 * Receives the steps of the rating and feedback popups. The action numbers are the popup types of
 * BaseActivity.showRatingDialog: 1 invite, 2 rate, 3 store prompt, 4 feedback, 5 hard to use,
 * 6 thank you, 7 request ringtone, 8 request or search.
 */
public interface RateCallback {
    /**
     * A popup finished its step. data may be null; the rate (2) and feedback (4, 5) steps put
     * their results in it.
     */
    void onAction(int action, Bundle data);

    /**
     * A popup was closed without finishing its step.
     */
    void onClose(int action);
}
