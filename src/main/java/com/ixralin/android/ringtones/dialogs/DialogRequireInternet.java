/*
 * Tells the user a network connection is needed. Yes opens the system Settings screen. No result
 * is ever broadcast, because buildResultIntent returns null.
 */
package com.ixralin.android.ringtones.dialogs;

import android.content.Intent;

import com.ixralin.android.ringtones.R;

public class DialogRequireInternet extends BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        return null;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.msg_toast_connect_network;
    }

    @Override
    protected void sendResult(boolean isApproved) {
        // Settings starts before super.sendResult finishes this dialog. A finish without a click
        // arrives here with false and opens nothing.
        if (isApproved) {
            Intent intent = new android.content.Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 1111);
        }
        super.sendResult(isApproved);
    }

}
