/*
 * Yes/no dialog in the default layout whose title and message depend on the
 * confirm_setting_success extra. "alarm" and "notify" pick their own strings, and any other value
 * picks the ringtone strings. The answer is broadcast as CloseDetailActivity with SendFrom and
 * isApproved.
 */
package com.ixralin.android.ringtones.dialogs;

import android.view.View;

import com.ixralin.android.ringtones.R;

public class DialogSettingRingtoneSuccess extends BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        // The launching intent must carry this extra. getStringExtra returns null when it is
        // missing, and equals would then throw a NullPointerException.
        String categorySelected = getIntent().getStringExtra("confirm_setting_success");
        if (categorySelected.equals("alarm")) {
            return R.string.msg_popup_set_alarm_succes;
        } else if (categorySelected.equals("notify")) {
            return R.string.msg_popup_set_notifi_succes;
        } else return R.string.msg_popup_set_ringtone_succes;
    }

    @Override
    protected int getFirstMessageResId() {
        // The view is made visible from inside the getter, which base onCreate calls after
        // setContentView.
        findViewById(R.id.first_message).setVisibility(View.VISIBLE);
        String categorySelected = getIntent().getStringExtra("confirm_setting_success");
        if (categorySelected.equals("alarm")) {
            return R.string.title_popup_set_alarm_succes;
        } else if (categorySelected.equals("notify")) {
            return R.string.title_popup_set_notifi_succes;
        } else return R.string.title_popup_set_ringtone_succes;
    }

}
