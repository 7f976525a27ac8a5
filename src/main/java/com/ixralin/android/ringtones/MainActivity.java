/*
 * Hosts the app's home screen: it inflates the main content, shows the home list, starts ad
 * loading and routes a launch key from the intent to search or the purchase page. Static flags
 * outlive the activity, so first-launch work, the update dialog and the offline dialog run once
 * per process until an exit resets them. Preferences record first and last open times, defaults
 * and counters across launches. An exit runs through the back button: the exit ad launcher reports
 * back through sendBroadcast, and an EXIT_APP action makes onDestroy release shared resources.
 */
package com.ixralin.android.ringtones;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.ads.AppOpenAdManager;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.data.ApiClient;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.fragments.HomeListFragment;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.scheduler.NotificationScheduler;
import com.ixralin.android.ringtones.service.ServiceController;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.tp.inappbilling.analytics.AnalyticsManager;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.SaleOffUtils;
import com.tp.inappbilling.prefs.UserSession;
import exit.ads.launcher.AppLauncher;
import exit.ads.launcher.config.LaunchConfig;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class MainActivity extends AdsBaseActivity {

    /**
     * Set only by an intercepted EXIT_APP broadcast; onDestroy reads it to decide whether to run
     * full shutdown, then clears it.
     */
    public static boolean exitApp;
    private static boolean showRater = true;
    /**
     * Static, so it stays false after the first setupContent until an exit in onDestroy sets it
     * back to true.
     */
    private static boolean firstLaunch = true;
    /**
     * Once true, showContentFragment stops rechecking the network for the rest of the process.
     */
    private static boolean networkAvailable = false;
    /**
     * Keeps the update dialog to one showing per process, even when the version check runs again.
     */
    private static boolean updateDialogShown = false;
    private static boolean homeDialogShown = false;

    /**
     * Warms the repository caches off the main thread; the activity is held weakly and is used
     * only to stop early once it has been collected.
     */
    private static class DataPreloadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<MainActivity> activityRef;

        DataPreloadTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MainActivity activity = activityRef.get();
            if (activity == null) return null;

            // The application instance, not the activity, is passed on, so the repository does not
            // keep the activity alive.
            MainApplication app = MainApplication.getInstance();
            RingtoneRepository.init(app);
            RingtoneRepository.getPopularRingtones();
            RingtoneRepository.getTopRingtones();
            RingtoneRepository.getRequestedRingtones();
            RingtoneRepository.getCollections();
            return null;
        }
    }

    /**
     * The timer's interval equals its length, so onTick does nothing and onFinish runs once, after
     * 5 seconds.
     */
    private void scheduleVersionCheck() {
        new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // A fresh remote value is cached in preferences; an empty one falls back to the
                // last cached value, so the check still works offline.
                String versionData = FirebaseRemoteConfig.getInstance().getString("latest_version_app");
                if (!AppUtils.isEmpty(versionData)) {
                    AppPreferences.getInstance().put("latest_version_app", versionData);
                } else {
                    versionData = AppPreferences.getInstance().getStringOrEmpty("latest_version_app");
                }
                if (!AppUtils.isEmpty(versionData)) {
                    try {
                        int versionCode = 0;
                        boolean isRequired = false;
                        // Expected form is "<number>_<flag>"; a value without "_" is a plain,
                        // optional update. A non-numeric first part throws, and the catch below
                        // logs it, so no dialog appears.
                        String[] parts = versionData.split("_");
                        if (parts.length > 0) {
                            versionCode = Integer.parseInt(parts[0]);
                            // Example: "41_required" gives versionCode 41 and a required dialog;
                            // "41" alone gives an optional one; any value of 39 or less shows
                            // nothing.
                            isRequired = parts.length > 1 && parts[1].contains("required");
                        }
                        if (!updateDialogShown && versionCode > 39) {
                            updateDialogShown = true;
                            showUpdateDialog(isRequired);
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }
        }.start();
    }

    /**
     * The stored count only advances while it is 3 or less. Stored 0 logs nothing and becomes 1;
     * stored 1, 2 and 3 each log their numbered event and advance; from 4 on, nothing happens.
     */
    private void trackReopenCount() {
        int reopenCount = AppPreferences.getInstance().getInt("count_reopen_app", 0);
        if (reopenCount <= 3) {
            if (reopenCount != 0) {
                EventTracker.getInstance().logEvent("e2_reopen_app_" + reopenCount);
                TpMonitor.getInstance().reportReopen(reopenCount);
                if (reopenCount == 1) {
                    AnalyticsManager.getSharedInstance().trackEvent("wwl7nn");
                } else if (reopenCount == 2) {
                    AnalyticsManager.getSharedInstance().trackEvent("6m2qrw");
                } else if (reopenCount == 3) {
                    AnalyticsManager.getSharedInstance().trackEvent("hzrih5");
                }
            }
            AppPreferences.getInstance().put("count_reopen_app", reopenCount + 1);
        }
    }

    private void preloadData() {
        // The thread-pool executor lets the preload run in parallel with any other AsyncTasks
        // instead of queueing behind them.
        new DataPreloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void openSearch(String searchKey) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("keySearch", searchKey);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.show_search, R.anim.hide_search);
        startActivity(intent, options.toBundle());
        // Opening a search from a launch key also counts as an app open.
        countOpenApp();
    }

    private void saveDefaultRingtoneUris() {
        try {
            AppPreferences prefs = AppPreferences.getInstance();
            // A FirstOpenTime of zero or less means this is the first open, so the system defaults
            // are captured before the app changes any of them.
            if (prefs.getLong("FirstOpenTime", 0L) <= 0L) {
                // The defaults are saved so they can be restored later.
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                // A null URI leaves its key unset, so a later restore can tell that no default was
                // saved.
                if (uri != null) {
                    prefs.put("defaultRingtoneURI", uri.toString());
                }

                uri = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (uri != null) {
                    prefs.put("defaultNotificationURI", uri.toString());
                }

                uri = RingtoneManager.getActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_ALARM);
                if (uri != null) {
                    prefs.put("defaultAlarmURI", uri.toString());
                }

            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void recordOpenTime() {
        try {
            AppPreferences prefs = AppPreferences.getInstance();
            // The user is marked new only on the first open; recordOpenTime runs after
            // saveDefaultRingtoneUris, so both see the same unset FirstOpenTime.
            if (!prefs.isNewUserFlag() && prefs.getLong("FirstOpenTime", 0L) <= 0L) {
                prefs.put("IsNewUser", true);
                prefs.setNewUser(true);
            }

            if (prefs.getLong("FirstOpenTime", 0L) <= 0L) {
                prefs.put("FirstOpenTime", System.currentTimeMillis());
            }

            prefs.put("LastOpenTime", System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            // yyMMdd dates compare as plain strings; the daily count resets on the first open of
            // each new calendar day, not 24 hours after the last reset.
            String todayDate = (new SimpleDateFormat("yyMMdd")).format(calendar.getTime());
            String currentDay = prefs.getStringOrEmpty("TODAY");
            if (!todayDate.equals(currentDay)) {
                prefs.put("TODAY", todayDate);
                AppUtils.resetDailyCount();
            }

            // The version check is scheduled only on a first launch, because setupContent calls
            // recordOpenTime only then.
            scheduleVersionCheck();
        } catch (Exception e) {
            AppUtils.logException(e, "error");
        }

    }


    private void showContentFragment() {
        try {
            // networkAvailable is static. Once a network check succeeds, later resumes skip this
            // block entirely.
            if (!networkAvailable) {
                networkAvailable = NetworkChecker.checkNetwork(this.getApplicationContext(), false);
                // Offline after the check has already run once, the downloaded-ringtones screen
                // opens once per process, and only if there are saved items. Otherwise the home
                // list is rebuilt and toastCount is set to 1, so the next offline result takes the
                // first branch.
                if (!networkAvailable && NetworkChecker.toastCount >= 1) {
                    if (!homeDialogShown && AppUtils.getItems().size() > 0) {
                        homeDialogShown = true;
                        openDownloadedRingtones();
                    }
                } else {
                    NetworkChecker.toastCount = 1;
                    HomeListFragment fragment = new HomeListFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(com.ixralin.android.ringtones.R.id.containerList, fragment);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void showExitAd() {
        AppPreferences prefs = AppPreferences.getInstance();
        LaunchConfig adsBundle = LaunchConfig.newInstance();
        adsBundle.setActivity(this);
        adsBundle.setFeedbackUrl(ServerConfig.getInstance().feedbackUrl().getLabel());
        adsBundle.setSearchUrl(ServerConfig.getInstance().searchUrl("%s").getLabel());
        adsBundle.setPreferences(prefs.getPreferences());
        String storage = ServerConfig.getInstance().getStorage();
        adsBundle.setStorage(storage);

        // The spinner stays visible until a CLOSE_WAIT broadcast hides it in sendBroadcast.
        findViewById(com.ixralin.android.ringtones.R.id.progress_loading_home).setVisibility(View.VISIBLE);
        AppLauncher launcher = AppLauncher.create(adsBundle);
        launcher.setOnPaidEventListener(value -> {
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
            // Revenue arrives in micros: 1,500,000 micros reports as 1.5 in the given currency,
            // both to Adjust and to the local cache.
            adjustAdRevenue.setRevenue(value.getValueMicros() / 1000000.0, value.getCurrencyCode());
            Adjust.trackAdRevenue(adjustAdRevenue);
            AppPreferences.getInstance().addTroasCache(value.getValueMicros() / 1000000.00, value.getCurrencyCode());
        });
        // Users who removed ads still get the launcher flow, but without ads.
        launcher.setShowAds(!AppPreferences.getInstance().isRemoveAds());
        launcher.show();
    }

    public static void setShowRater(boolean show) {
        showRater = show;
    }

    private void countOpenApp() {
        // Only counts up to 2 are stored. From stored 1 the count becomes 2, which is saved and
        // logged; from stored 2 it becomes 3, which is neither saved nor logged, so the event
        // fires once.
        int count = AppPreferences.getInstance().getInt("count_time_open_app", 0);
        count++;
        if (count <= 2) {
            AppPreferences.getInstance().put("count_time_open_app", count);
        }

        if (count == 2) {
            String log = "fb_open_time_" + count;
            EventTracker.getInstance().logEventValue(log, 1);
            AppUtils.logDebug(">>>>>>>>>>>>>>>>>>>>" + "COUNT_OPEN_APP_NTF: " + count);
        }
    }

    private void showToastOnUi(int strId, int duration) {
        // Posted to the UI thread, so it can be called from the permission callback or any
        // background thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(MainActivity.this.getApplicationContext(), strId, duration).show();
                } catch (Exception e) {
                    AppUtils.logException(e, MainActivity.class.getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    @Override
    protected boolean canSignIn() {
        return true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The filter is reset to HOME on every resume, since other screens may have changed it.
        MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.HOME);
        this.showContentFragment();
        this.updateVipState();
    }

    public void showUpdateDialog(boolean isRequired) {
        try {
            // The package comes from remote config first, with the cached copy as fallback; if
            // both are empty, the app's own package is opened.
            String pkg = FirebaseRemoteConfig.getInstance().getString("update_pkg_name_key");
            if (!AppUtils.isEmpty(pkg)) {
                AppPreferences.getInstance().put("update_pkg_name_key", pkg);
            } else {
                pkg = AppPreferences.getInstance().getStringOrEmpty("update_pkg_name_key");
            }

            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(com.ixralin.android.ringtones.R.layout.warning_dialog_layout);
            TextView title = dialog.findViewById(com.ixralin.android.ringtones.R.id.txt_title_dialog_update);
            String text = this.getString(com.ixralin.android.ringtones.R.string.title_dialog_update_app, this.getString(com.ixralin.android.ringtones.R.string.app_name));
            // A required update can't be cancelled and has no skip button, and its update button
            // does not dismiss the dialog, so it stays open after the store link opens.
            if (isRequired) {
                dialog.setCancelable(false);
                title.setText(com.ixralin.android.ringtones.R.string.title_dialog_app_die);
                dialog.findViewById(com.ixralin.android.ringtones.R.id.btn_skip).setVisibility(View.GONE);
            } else {
                dialog.setCancelable(true);
                title.setText(Html.fromHtml(text));
            }

            View updateButton = dialog.findViewById(com.ixralin.android.ringtones.R.id.btn_update);
            if (updateButton != null) {
                String finalPkg = pkg;
                dialog.findViewById(com.ixralin.android.ringtones.R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String url = AppUtils.isEmpty(finalPkg) ? MainActivity.this.getPackageName() : finalPkg;
                        AppLauncher.openLink(dialog.getContext(), url);
                        if (!isRequired) {
                            dialog.dismiss();
                        }

                    }
                });
            }

            View skipButton = dialog.findViewById(com.ixralin.android.ringtones.R.id.btn_skip);
            if (skipButton != null) {
                dialog.findViewById(com.ixralin.android.ringtones.R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    @Override
    protected void setupContent(Bundle saveInstanceState) {
        this.setContentView(com.ixralin.android.ringtones.R.layout.activity_main);

        // Preferences are initialized before anything below reads them.
        AppPreferences.getInstance().initialize();
        AppPreferences.getInstance().updateSession();

        // Default ringtones are saved before the open time is recorded, because both check that
        // FirstOpenTime is still unset.
        if (firstLaunch) {
            this.saveDefaultRingtoneUris();
            this.recordOpenTime();
        }

        // Checked again on every creation, unlike showContentFragment, which stops once this is
        // true.
        networkAvailable = NetworkChecker.checkNetwork(this, true);
        String searchKey = this.getIntent().getStringExtra("onSearchKey");
        AppUtils.logDebug("JohnD: Main " + searchKey);
        // Launch keys: noel1 and noel3 search "#Christmas", noel4 and sale_off open the purchase
        // page, starting the sale countdown when SaleOffUtils allows it, and any other non-empty
        // key is searched as entered.
        if (searchKey != null) {
            try {
                if (!TextUtils.isEmpty(searchKey)) {
                    if (searchKey.equals("noel1")) {
                        this.openSearch("#Christmas");
                    } else if (searchKey.equals("noel2")) {
                        // nothing to open for this key
                    } else if (searchKey.equals("noel3")) {
                        this.openSearch("#Christmas");
                    } else if (searchKey.equals("noel4")) {
                        if (SaleOffUtils.startSaleOffCountdown(this)) {
                            this.startSaleOffCountdown();
                        }

                        BillingManager.getInstance().openIapPage(this, false, true);
                    } else if (searchKey.equals("sale_off")) {
                        if (SaleOffUtils.startSaleOffCountdown(this)) {
                            this.startSaleOffCountdown();
                        }

                        BillingManager.getInstance().openIapPage(this, false, true);
                    } else {
                        this.openSearch(searchKey);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, "JohnD: Main ");
            }
        }

        ViewStub stub = findViewById(com.ixralin.android.ringtones.R.id.content_container);
        stub.setLayoutResource(com.ixralin.android.ringtones.R.layout.content_main);
        // The stub is inflated before the fragment transaction below.
        stub.inflate();

        RingtoneController.getInstance();
        System.currentTimeMillis();

        // The test-device configuration is set before MobileAds.initialize, so it applies to the
        // first requests.
        MobileAds.setRequestConfiguration((new RequestConfiguration.Builder()).setTestDeviceIds(Arrays.asList("FC4B18E58574A8D81AB82EE4F6112958", "1A74C2CFD1C592DB17916C5B72EDFBEB", "9F47DC2617BC25DC52AE5CEF9556E94A")).build());

        AdHelper.getInterstitialManager(this);
        // Interstitial and rewarded loads wait for the SDK's initialization callback.
        MobileAds.initialize(this, initializationStatus -> {
            AdHelper.requestInterstitialLoad();
            AdHelper.getRewardedAdManager().loadAd();
        });

        AppPreferences.getInstance().putValue("showAppOpenAds", false);
        HomeListFragment fragment = new HomeListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.ixralin.android.ringtones.R.id.containerList, fragment);
        transaction.commit();

        this.highlightBottomTab(com.ixralin.android.ringtones.R.id.icon_home_action);
        if (firstLaunch) {
            // Posted to the handler so the preload starts after setupContent returns; firstLaunch
            // is cleared right after, so it runs once per process.
            new Handler().post(() -> preloadData());
            firstLaunch = false;
            EventTracker.getInstance().logEventValue(AppUtils.FIRST_LAUNCH_EVENT, 1);
        }

        NotificationScheduler.scheduleNotifySaleOff(this, StartActivity.class);
        this.bindVipViews();
        MainApplication.getInstance().setUseTimerActive(true);

        //send reopen app event (n time)
        this.trackReopenCount();
        AppOpenAdManager.getInstance();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.updateVipState();
    }

    /**
     * Pausing playback comes first, so audio stops whatever back does next.
     */
    @Override
    public void onBackPressed() {
        RingtoneController.getInstance().pause();
        final DrawerLayout mDrawerLayout = findViewById(com.ixralin.android.ringtones.R.id.drawer_layout);
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (MainApplication.getInstance().isNetworkEnabled()) {
            MainApplication.getInstance().setNetworkEnabled(false);
            this.showExitAd();
        }

    }

    @Override
    public void onClick(View view) {
        this.onTabSelected(view.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Long lastCheck = UserSession.Companion.getInstance(this).getLastLoadTime();
        if (lastCheck != null) {
            // A subscription refresh runs only when the last load is more than 3,600,000 ms (one
            // hour) old; a null time means no load was recorded, and nothing is refreshed.
            long delta = System.currentTimeMillis() - lastCheck;
            if (delta > 1000L * 60L * 60L) {
                BillingManager.getInstance().loadUserSubscription();
            }
        }

    }

    @Override
    public void onDestroy() {
        // Full shutdown runs only after EXIT_APP; firstLaunch is set back so the next creation
        // repeats the first-launch work.
        if (exitApp) {
            exitApp = false;
            firstLaunch = true;
            try {
                AppPreferences.getInstance().putValue("FirstOpen", false);
                ApiClient.clearCaches();
                AppUtils.clearAppCache();
                RingtoneController.getInstance().release();
                String supportOpenWeb = AppPreferences.getInstance().getStringOrEmpty("supportOpenWeb");
                // The stored value is opened only when its trimmed text starts with "http" or
                // "com.".
                if (supportOpenWeb != null && (supportOpenWeb.trim().startsWith("http") || supportOpenWeb.trim().startsWith("com."))) {
                    AppLauncher.openLink(this, supportOpenWeb);
                }

                AdHelper.destroyAds();
                ServiceController.getInstance().stop();
                MainActivity.this.getMainApplication().onForegroundChanged(false);
                TpMonitor.getInstance().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every destroy, so the exit flow in onBackPressed is available again for the next
        // instance.
        MainApplication.getInstance().setNetworkEnabled(true);
        MainActivity.this.getMainApplication().setAdsEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        RingtoneController.getInstance().pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 111 is handled. A denied first result, no result (a dismissed
        // request), or no permission to write system settings ends in the permission-denied toast.
        if (requestCode == 111 && Build.VERSION.SDK_INT >= 23) {
            boolean granted = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }

            if (granted) {
                // If a grant arrives but the inherited needsRingtoneReset flag is off, the
                // callback ends silently with no toast.
                if (!needsRingtoneReset) {
                    return;
                }

                if (Settings.System.canWrite(this)) {
                    this.resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
                    return;
                }
            }

            this.showToastOnUi(com.ixralin.android.ringtones.R.string.permission_denied, Toast.LENGTH_LONG);
        }

    }

    /**
     * Overridden so the exit ad flow can signal this activity directly; EXIT_APP only sets the
     * flag and is never passed to super.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        if (intent.getAction().equals("EXIT_APP")) {
            exitApp = true;
            return;
        } else if (intent.getAction().equals("CLOSE_WAIT")) {
            findViewById(com.ixralin.android.ringtones.R.id.progress_loading_home).setVisibility(View.GONE);
            // The showRater extra decides both the banner and whether back presses may start the
            // exit ad again; the rater is shown only when it is false.
            showRater = intent.getBooleanExtra("showRater", false);
            MainApplication.getInstance().setNetworkEnabled(showRater);
            if (!showRater) {
                this.hideBanner();
            } else {
                this.showBannerIfAllowed();
            }

            AppUtils.setRaterVisible(this, !showRater);
            setShowRater(showRater);
        }

        super.sendBroadcast(intent);
    }
}
