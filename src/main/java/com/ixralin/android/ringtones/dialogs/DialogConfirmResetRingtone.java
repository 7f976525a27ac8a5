/*
 * Yes/no dialog in the default layout showing msg_confirm_reset_ringtone. The answer is broadcast
 * as confirmResetRingtone with isApproved, and closing without a click counts as no.
 */
package com.ixralin.android.ringtones.dialogs;

import com.ixralin.android.ringtones.R;

public class DialogConfirmResetRingtone extends BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("confirmResetRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.msg_confirm_reset_ringtone;
    }
}
