/*
 * Yes/no sheet anchored to the bottom of the screen, with its own layout, window animations and an
 * HTML-styled message. The answer is broadcast as confirmWatchAds with isApproved and
 * inviteRewarded set to false. Closing without a click counts as a decline.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.WindowManager;

import com.ixralin.android.ringtones.R;

public class DialogConfirmWatchAds extends com.ixralin.android.ringtones.dialogs.BaseConfirmDialog {

    @Override
    protected android.content.Intent buildResultIntent(boolean isApproved) {
        final android.content.Intent intent = new android.content.Intent("confirmWatchAds");
        intent.putExtra("isApproved", isApproved);
        // False marks this dialog's answers. DialogInviteRewarded sends the same action with true,
        // so receivers tell the two apart by this extra.
        intent.putExtra("inviteRewarded", false);
        return intent;
    }

    @Override
    protected int getSecondMessageResId() {
        return R.string.watch_ads_confirm_ring;
    }


    @Override
    public void finish() {
        // Goes through the base finish, which may broadcast a decline first. Then the hide
        // animation replaces the default exit transition.
        super.finish();
        overridePendingTransition(R.anim.anim_hide_watch_ads, 0);
    }

    private Spanned toSpannedHtml(String message) {
        // The two-argument Html.fromHtml exists from API 24 (N). Older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = getResources().getDisplayMetrics().widthPixels;
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.style_dialog_watch_ads);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);


        // Overwrites the plain text the base set in onCreate with the parsed HTML version. The
        // dialog_invite_watch_ads layout must contain second_message.
        secondMessage.setText(
                toSpannedHtml(getBaseContext().getString(getSecondMessageResId()))
        );
    }

    @Override
    public void setContentView(int layoutResId) {
        // Ignores the requested id, so the base always inflates dialog_invite_watch_ads whatever
        // getLayoutResId returns.
        super.setContentView(R.layout.dialog_invite_watch_ads);
    }
}
