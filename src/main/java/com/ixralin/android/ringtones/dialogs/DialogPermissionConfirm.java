/*
 * Permission prompt in the default layout with one item: the set-ringtone or storage explanation,
 * depending on API level. Allow and Deny broadcast CloseDetailActivity with SendFrom and
 * isApproved, and any close without a click counts as Deny.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Build;
import android.os.Bundle;

import com.ixralin.android.ringtones.R;

public class DialogPermissionConfirm extends BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.permission_require;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // On Q and later the set-ringtone text is shown; on earlier releases the storage text is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setFirstTitle(R.string.permission_set_ring_title);
            setFirstDescription(R.string.permission_set_ringtone);
        } else {
            setFirstTitle(R.string.permission_storage_title);
            setFirstDescription(R.string.permission_storage);
        }

        // Needs btn_yes and btn_no in the layout, bound earlier by super.onCreate.
        setPositiveText(R.string.allow);
        setNegativeText(R.string.deny);
    }


}
