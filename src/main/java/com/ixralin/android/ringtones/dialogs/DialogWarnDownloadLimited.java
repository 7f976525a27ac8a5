/*
 * Notice dialog, centred at 95 percent of the screen width. Its only button closes it without
 * sending any result.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralin.android.ringtones.R;

public class DialogWarnDownloadLimited extends AppCompatActivity {
    private void onConfirmClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warn_download_limited);

        // For example, a 1080-pixel-wide screen gives a 1026-pixel window.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.btn_yes).setOnClickListener(this::onConfirmClicked);
    }
}
