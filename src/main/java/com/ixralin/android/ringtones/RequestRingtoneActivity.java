/*
 * Collects a ringtone request (title, singer, email and a new-or-update type), checks it and posts
 * it as JSON to the request endpoint. initViews wires the form and fills in the email saved by the
 * last valid submit. clickSubmit checks the network and the fields, then stores the email. It
 * builds a RequestRing from the form plus app, language, device and push-token values and posts it
 * without waiting. The form is cleared and analytics are sent as soon as the post starts; the
 * success toast and finish wait for the server response on the UI thread.
 */
package com.ixralin.android.ringtones;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.model.RequestRing;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tracking.EventTracker;

import lib.net.callback.ResponseCallback;
import lib.net.http.HttpPoster;
import toolkit.core.util.NetworkUtils;

public class RequestRingtoneActivity extends AdsBaseActivity {

    private EditText nameEdit;
    private EditText singerEdit;
    private EditText emailEdit;
    private RadioGroup typeRadioGroup;
    private View nameErrorView;
    private View emailErrorView;

    private void initViews() {
        // The same asset font goes on both radio buttons and on the name and singer fields; the
        // email field keeps its layout font.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/UTMHelve_1.ttf");
        ((RadioButton) findViewById(R.id.radioButton_newring)).setTypeface(tf);
        ((RadioButton) findViewById(R.id.radioButton_update)).setTypeface(tf);

        nameEdit = findViewById(R.id.edt_name);
        singerEdit = findViewById(R.id.edt_siger);
        emailEdit = findViewById(R.id.edt_mail);

        nameEdit.setTypeface(tf);
        singerEdit.setTypeface(tf);

        typeRadioGroup = findViewById(R.id.radioGroup_seclect);
        nameErrorView = findViewById(R.id.name_error);
        emailErrorView = findViewById(R.id.email_error);

        TextView tvName = findViewById(R.id.tv_name);
        TextView tvSinger = findViewById(R.id.tv_singer);
        TextView tvMail = findViewById(R.id.tv_mail);
        // Tapping a label goes through onClick, which moves focus to the matching field.
        tvName.setOnClickListener(this);
        tvSinger.setOnClickListener(this);
        tvMail.setOnClickListener(this);

        // Fills in the email that clickSubmit saved after a valid submit, so a returning user need
        // not type it again.
        String oldMail = AppPreferences.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(oldMail)) {
            emailEdit.setText(oldMail);
        }
    }

    private String getRingType() {
        // Any state other than the new-ring button checked yields "update", including no
        // selection, where the id is -1.
        boolean newChecked = typeRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_newring;
        return newChecked ? "new" : "update";
    }

    private void clearForm() {
        nameEdit.setText("");
        singerEdit.setText("");
        nameEdit.requestFocus();
    }

    /**
     * Hands straight to the base class's back handling.
     */
    public void clickBack(View view) {
        super.onBackPressed();
    }

    public void clickSubmit(View view) {
        // An offline submit stops here with a toast, before any error state is touched.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_disconnected), Toast.LENGTH_LONG).show();
            return;
        }
        // Both error labels are hidden first, so only the checks that fail on this attempt show
        // again.
        emailErrorView.setVisibility(View.GONE);
        nameErrorView.setVisibility(View.GONE);

        // Both checks run even when the first fails, so both errors can show at once. The name is
        // checked last, so with both fields wrong, focus ends on the name field.
        boolean isValid = true;
        if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {
            emailErrorView.setVisibility(View.VISIBLE);
            emailEdit.requestFocus();
            findViewById(R.id.view_email).setBackgroundResource(R.color.colorViewError);
            isValid = false;
        }
        if (NetworkUtils.isBlank(nameEdit.getText().toString())) {
            nameErrorView.setVisibility(View.VISIBLE);
            findViewById(R.id.view_name).setBackgroundResource(R.color.colorViewError);
            nameEdit.requestFocus();
            isValid = false;
        }
        if (!isValid) {
            return;
        }

        // Saved only after the checks pass; initViews reads it back on the next visit.
        AppPreferences.getInstance().setUserEmail(emailEdit.getText().toString());
        String fcmToken = AppPreferences.getInstance().getString("FcmToken");
        String lang = ServerConfig.getInstance().getLanguage();
        String appId = AppUtils.appId;
        String mobiId = MainApplication.deviceKey;

        // Values are trimmed before they go into the request body.
        String title = nameEdit.getText() == null ? "" : nameEdit.getText().toString().trim();
        String singer = singerEdit.getText() == null ? "" : singerEdit.getText().toString().trim();
        String email = emailEdit.getText() == null ? "" : emailEdit.getText().toString().trim();


        RequestRing ring = new RequestRing();
        ring.setAppId(appId)
                .setLang(lang)
                .setMobileId(mobiId)
                .setFCMToken(fcmToken)
                .setTitle(title)
                .setSinger(singer)
                .setEmail(email)
                .setType(getRingType());
        Gson gson = new Gson();
        String data = gson.toJson(ring);

        // The post returns without waiting. runOnUiThread puts the toast and finish on the UI
        // thread, whichever thread delivers the response.
        HttpPoster.post(ServerConfig.getInstance().getApiConfig().getRequestRingtoneUrl(), data, new ResponseCallback() {
            private void showRequestSuccess() {
                Toast.makeText(RequestRingtoneActivity.this, getString(R.string.msg_after_request), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onResponse(String data) {
                AppUtils.logDebug("TP\u00a0Monitoring", "Result post status:\n" + data);
                runOnUiThread(this::showRequestSuccess);
            }
        });


        hasRequestedRingtone = true;

        // Runs right after the post starts, not after the response, so the name and singer fields
        // empty at once; the email stays for the next request.
        clearForm();

        // The report carries the application's stored email, passed through AppUtils.encrypt, not
        // the raw value.
        String oldMail = MainApplication.getInstance().getUserEmail();
        String encryptMail = AppUtils.encrypt(oldMail);

        EventTracker.getInstance().logEvent("e2_request_new_ringtone");
        TpMonitor.getInstance().reportNewRingtoneRequest(encryptMail);

    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        getSupportActionBar().hide();
        initViews();
        findAdViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                nameEdit.requestFocus();
                break;
            case R.id.tv_singer:
                singerEdit.requestFocus();
                break;
            case R.id.tv_mail:
                emailEdit.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public String getBannerUnitId() {
        return getString(R.string.admod_ad_req_banner_unit_id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A ringtone preview still playing is paused when this screen leaves the foreground.
        RingtoneController.getInstance().pause();
    }
}
