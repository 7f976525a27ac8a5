/*
 * Permission prompt in the default layout listing two items. The first is the set-ringtone or
 * storage explanation, depending on API level; the second is contacts. The buttons read Allow and
 * Deny. The answer is broadcast as CloseDetailActivity with SendFrom set to the class's simple
 * name and with isApproved.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ixralin.android.ringtones.R;

public class DialogContactPermissionConfirm extends com.ixralin.android.ringtones.dialogs.BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    public int getSecondMessageResId() {
        // Base onCreate calls this getter after setContentView, so second_message can be found and
        // shown here. A call before the layout is set would find no view.
        findViewById(R.id.second_message).setVisibility(View.VISIBLE);
        return R.string.permission_require;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // Android 10 (Q) and later explain the set-ringtone permission. Earlier releases explain
        // storage access instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setFirstTitle(R.string.permission_set_ring_title);
            setFirstDescription(R.string.permission_set_ringtone);
        } else {
            setFirstTitle(R.string.permission_storage_title);
            setFirstDescription(R.string.permission_storage);
        }
        setSecondTitle(R.string.permission_contact_title);
        setSecondDescription(R.string.permission_contact);

        // Needs btn_yes and btn_no in the default layout, which the base bound during
        // super.onCreate.
        setPositiveText(R.string.allow);
        setNegativeText(R.string.deny);
    }


}
