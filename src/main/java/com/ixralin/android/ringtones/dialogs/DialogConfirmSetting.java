/*
 * Yes/no dialog in the default layout showing setting_confirm_ring. It broadcasts
 * confirmSettingRingtone with isApproved, and closing without a click sends false.
 */
package com.ixralin.android.ringtones.dialogs;

import com.ixralin.android.ringtones.R;

public class DialogConfirmSetting extends BaseConfirmDialog {
    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("confirmSettingRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.setting_confirm_ring;
    }
}
