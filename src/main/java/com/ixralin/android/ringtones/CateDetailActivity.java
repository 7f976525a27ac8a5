/*
 * Hosts one category's ringtone list: it titles the screen from the launching intent's extras,
 * hands the same extras to a CategoryListFragment in the list container, and listens for a close
 * broadcast while alive. Leaving through the back button or the header back view stops and clears
 * the shared RingtoneController before an interstitial may show.
 */
package com.ixralin.android.ringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixralin.android.ringtones.ads.InterstitialAdManager;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.fragments.CategoryListFragment;

public class CateDetailActivity extends AdsBaseActivity {
    private CloseReceiver closeReceiver;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cate_detail);
        getSupportActionBar().hide();
        Bundle b = getIntent().getExtras();
        String defValue = getString(R.string.app_name);
        // With no extras the app name is the title; extras that lack KEY_CATEGORY_NAME give null,
        // which leaves the title empty.
        String categoryName = b != null ? b.getString("KEY_CATEGORY_NAME") : defValue;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.categoryName)).setText(categoryName);
        Fragment frag = new CategoryListFragment();
        // The fragment gets the same bundle, null included, so it reads the category id and flags
        // that the caller put there.
        frag.setArguments(b);

        // Add fragment
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.containerList, frag);
        trans.commit();

        // Close receiver
        closeReceiver = new CloseReceiver();
        // The receiver is unregistered in onDestroy; the null check there covers a setup that
        // never reached this line.
        registerReceiver(closeReceiver, new IntentFilter("CloseCollectionDetailActivity"));
    }

    @Override
    public void onBackPressed() {
        // Stop playback
        RingtoneController.getInstance().stopPlayback();
        RingtoneController.getInstance().clearRingtone();
        getMainApplication().setUpdateEnabled(false);
        // When the ad manager reports that it showed an ad, the activity is not finished here.
        if (!InterstitialAdManager.getInstance().tryShowAd(this)) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public String getBannerUnitId() {
        return getString(R.string.admod_ad_category_banner_unit_id);
    }

    // Close receiver
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendFrom = intent.getStringExtra("SendFrom");
            // Only broadcasts whose SendFrom extra equals "CateDetailActivity", ignoring case,
            // close this screen; other senders on the same action are ignored.
            if (CateDetailActivity.class.getSimpleName().equalsIgnoreCase(sendFrom)) {
                CateDetailActivity.this.finish();
            }
        }
    }
}
