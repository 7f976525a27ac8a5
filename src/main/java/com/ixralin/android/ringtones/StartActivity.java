/*
 * Shows a splash with a spinner, then hands off to MainActivity with an optional search key.
 * setupContent parses an app-link URI into searchKey. onResume starts a single four-second
 * SplashTimer; when it ends, finish is called, after a subscription check for remove-ads users.
 * The overridden finish does the handoff: it cancels the timer, marks a push message opened, may
 * open another app and falls back to the "onSearchKey" extra. launchMain then lets a notification
 * action override the key before it starts MainActivity, and notification tags are logged to both
 * trackers on the way.
 */
package com.ixralin.android.ringtones;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Window;

import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.service.PushService;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.tp.inappbilling.billing.BillingManager;

import java.util.Arrays;
import java.util.List;

import push.client.tracker.PushTracker;
import toolkit.core.util.AppLauncher;

public class StartActivity extends BaseActivity {
    private SplashTimer countDownTimer;
    private ProgressDialog progressDialog;
    private String searchKey = "";

    private void parseDeepLink() {
        Intent appLinkIntent = getIntent();
        if (appLinkIntent != null) {
            Uri appLinkData = appLinkIntent.getData();
            if (appLinkData != null) {
                String link = String.valueOf(appLinkIntent.getData());
                // The patterns are checked in this order. A match needs an index above 0, which
                // holds for a full URI, where the path follows the scheme and host.
                List<String> listCheckLink = Arrays.asList(
                        "/tim-kiem/",
                        "/bai-hat/",
                        "/danh-muc/",
                        "/top-news",
                        "/top-downloads"
                );

                for (String head : listCheckLink) {
                    int start = link.indexOf(head);
                    if (start > 0) {
                        // The two top lists map to fixed keys and ignore the rest of the link; the
                        // other patterns turn the remaining path into words.
                        if (head.equals("/top-news")) {
                            searchKey = "topnew";
                        } else if (head.equals("/top-downloads")) {
                            searchKey = "topdown";
                        } else {
                            // Everything after the pattern becomes the key: for
                            // "my_song-live.html", the steps below give "my song live".
                            searchKey = link.substring(start + head.length());

                            // ".html" is removed before dots become spaces, so the extension never
                            // turns into a trailing word.
                            searchKey = searchKey.replace(".html", "");
                            searchKey = searchKey.replace("_", " ");
                            searchKey = searchKey.replace("-", " ");
                            searchKey = searchKey.replace("%20", " ");
                            searchKey = searchKey.replace("+", " ");

                            // dots become spaces first, then double spaces are collapsed
                            String target = ".";
                            // For "a..b", the first pass gives "a  b", which still holds a double
                            // space, so the next pass gives "a b" and the loop ends.
                            while (true){
                                String nextKey = searchKey.replace(target, " ");
                                searchKey = nextKey;
                                if(!nextKey.contains("  ")){
                                    break;
                                }
                                target = "  ";
                            }
                        }
                        // Stops at the first pattern found, so later patterns cannot overwrite the
                        // key.
                        break;
                    }
                }
            }
        }
    }

    /**
     * A notification's "local_notify_action" replaces searchKey; without that extra, the key from a
     * deep link or "onSearchKey" is kept.
     */
    private void handleNotification() {
        Intent intent = getIntent();
        String action = intent.getStringExtra("local_notify_action");
        if (!TextUtils.isEmpty(action)) searchKey = action;
        String tag = intent.getStringExtra("notify_tracking_tag");

        // Any tagged notification logs the shared open event; a tag not listed logs only that one.
        if (tag != null) {

            EventTracker.getInstance().logEvent("e3_noti_open_all");

            switch (tag) {
                case "notify_after_10m":
                    EventTracker.getInstance().logEvent("e3_noti_open_10m");
                    TpMonitor.getInstance().reportNotificationOpen("10m");
                    break;

                case "notify_after_7d_setting_ringtone":
                    EventTracker.getInstance().logEvent("e3_noti_open_setting");
                    TpMonitor.getInstance().reportNotificationOpen("setting");
                    break;

                case "notify_saturday":
                    EventTracker.getInstance().logEvent("e3_noti_open_saturday");
                    TpMonitor.getInstance().reportNotificationOpen("saturday");
                    break;

                case "notify_install":
                    EventTracker.getInstance().logEvent("e3_noti_open_install");
                    TpMonitor.getInstance().reportNotificationOpen("install");
                    break;

                case "notify_d1":
                    EventTracker.getInstance().logEvent("e3_noti_open_D1");
                    TpMonitor.getInstance().reportNotificationOpen("D1");
                    break;
                case "notify_d2":
                    EventTracker.getInstance().logEvent("e3_noti_open_D2");
                    TpMonitor.getInstance().reportNotificationOpen("D2");
                    break;

                case "noel1":
                    EventTracker.getInstance().logEvent("e3_noti_open_noel1");
                    TpMonitor.getInstance().reportNotificationOpen("noel1");
                    break;
                case "noel2":
                    EventTracker.getInstance().logEvent("e3_noti_open_noel2");
                    TpMonitor.getInstance().reportNotificationOpen("noel2");
                    break;
                case "noel3":
                    EventTracker.getInstance().logEvent("e3_noti_open_noel3");
                    TpMonitor.getInstance().reportNotificationOpen("noel3");
                    break;
                case "noel4":
                    EventTracker.getInstance().logEvent("e3_noti_open_noel4");
                    TpMonitor.getInstance().reportNotificationOpen("noel4");
                    break;
            }
        }
    }

    /**
     * Synchronized and null-checked, so repeated onResume calls keep the first timer instead of
     * restarting the four seconds.
     */
    private synchronized void startCountdown() {
        if (this.countDownTimer == null)
            (this.countDownTimer = new SplashTimer(4 * 1000, 1000)).start();
    }

    private void launchMain() {
        // Runs first so that a notification action can override searchKey before it is put on the
        // intent.
        handleNotification();
        AppUtils.logMessage("JaneD: Splash " + searchKey);
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context, not
            // this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_main_activity, R.anim.hide_activity).toBundle();
            if (!TextUtils.isEmpty(searchKey)) {
                intent.putExtra("onSearchKey", searchKey);
            }
            startActivity(intent, bundle);
        } catch (Exception e) {
            AppUtils.logException(e);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(searchKey)) {
                intent.putExtra("onSearchKey", searchKey);
            }
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Cancelling keeps the timer from calling back once the handoff has begun.
        if (countDownTimer != null)
            countDownTimer.cancel();

        // A launch from a push message reports the message id and syncs the push tracker before
        // MainActivity starts.
        String idLastSent = getIntent().getStringExtra("idLastSent");
        if (idLastSent != null && idLastSent.isEmpty() == false) {
            PushService.markMessageOpened(idLastSent);
            PushTracker.sync(getApplicationContext());
        }

        String packageName = getIntent().getStringExtra("openApp");
        // Opens another app by package name; the handoff to MainActivity still follows.
        if (packageName != null && packageName.length() > 0)
            AppLauncher.openApp(this, packageName);

        // Used only when neither the deep link nor earlier code set a key. launchMain then
        // replaces it with the notification action, if the intent carries one.
        if (TextUtils.isEmpty(searchKey)) {
            searchKey = getIntent().getStringExtra("onSearchKey");
        }

        // Each call to finish runs this handoff and starts MainActivity before the splash itself
        // closes.
        launchMain();

        super.finish();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        // The spinner stays up for the whole splash and is cancelled in onDestroy.
        progressDialog = new ProgressDialog(this, R.style.LoadingDialogStyle);
        progressDialog.setProgress(10);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Parsed before the timer starts in onResume, so searchKey is set by the time finish reads
        // it.
        parseDeepLink();
        getMainApplication().onForegroundChanged(true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling a dialog that is still showing before the activity is destroyed keeps its
        // window from leaking.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Started before super.onResume; startCountdown ignores every call after the first.
        startCountdown();
        super.onResume();
    }

    private class SplashTimer extends CountDownTimer {
        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        private void onPurchaseChecked(boolean started, Boolean canceled) {
            // Either result finishes the splash. The timer is also cancelled only when remove-ads
            // was set at timer end and the value is true.
            if (canceled) {
                finish();
                if (started) {
                    cancel();
                }
            } else {
                finish();
            }
        }

        private void queryPurchaseThenFinish(boolean started) {
            AppPreferences appPref = AppPreferences.getInstance();
            // Only remove-ads users wait for the subscription state. The observer is bound to this
            // activity's lifecycle and calls onPurchaseChecked for each value it delivers.
            if (appPref.isRemoveAds()) {
                BillingManager.getInstance().getSubscribedLiveData().observe(StartActivity.this, canceled -> this.onPurchaseChecked(started, canceled));
            }
        }

        @Override
        public void onFinish() {
            // Without remove-ads, the splash finishes as soon as the four seconds end.
            // queryPurchaseThenFinish then skips observing if the preference is still unset.
            boolean started = AppPreferences.getInstance().isRemoveAds();
            if (!started) {
                finish();
                cancel();
            }

            queryPurchaseThenFinish(started);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
