/*
 * Shared base for the app's screens. It sets up a portrait full-screen window, the navigation
 * drawer and bottom tabs, the VIP and sale-off buttons, the chain of rating and feedback dialogs,
 * and the permission checks needed before system ringtone settings can be written. Subclasses
 * supply their layout through setupContent, which onCreate calls before it registers broadcast
 * receivers and looks up the toolbar and drawer. Dialog activities report back through named
 * broadcasts, which inner receivers turn into actions such as resetting default tones or opening
 * the store. State crosses screens through static fields, the application object, AppPreferences
 * and UserSession.
 */
package com.ixralin.android.ringtones;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixralin.android.ringtones.adapter.AppAdapter;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.applist.AppListCallback;
import com.ixralin.android.ringtones.applist.AppListLoader;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.dialogs.DialogConfirmResetRingtone;
import com.ixralin.android.ringtones.dialogs.DialogContactPermissionConfirm;
import com.ixralin.android.ringtones.dialogs.DialogPermissionConfirm;
import com.ixralin.android.ringtones.model.App;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.scheduler.NotificationScheduler;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.service.ServiceController;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.ui.rate.FeedbackAppLayout;
import com.ixralin.android.ringtones.ui.rate.FeedbackHardToUseLayout;
import com.ixralin.android.ringtones.ui.rate.InviteRateAppLayout;
import com.ixralin.android.ringtones.ui.rate.PopupFeedbackThankyou;
import com.ixralin.android.ringtones.ui.rate.PopupToRequestOrSearch;
import com.ixralin.android.ringtones.ui.rate.PopupToRequestRing;
import com.ixralin.android.ringtones.ui.rate.RateAppLayout;
import com.ixralin.android.ringtones.ui.rate.RateAppOnStoreLayout;
import com.ixralin.android.ringtones.ui.rate.RateCallback;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.prefs.UserSession;
import com.tp.inappbilling.signin.GoogleSignInHelper;
import com.tp.inappbilling.ui.ErrorFragment;
import com.tp.inappbilling.ui.LoadingController;
import com.tp.inappbilling.ui.overlay.Overlay;
import com.tp.inappbilling.ui.overlay.OverlayController;
import com.tp.inappbilling.ui.overlay.SwipeDismissOverlay;
import com.tp.inappbilling.billing.SaleOffUtils;
import com.tp.inappbilling.billing.TierCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.launcher.util.AppLauncher;

/**
 * Abstract activity that every screen extends. It is the click target for bottom tabs, the
 * callback for the rating layouts, and the AppListCallback for the "more apps" loader started in
 * setupDrawerAndMenu.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, RateCallback, AppListCallback {
    /**
     * Listens on "confirmInviteCut", registered for every screen in onCreate. Only an approved
     * result opens the store; a denial or a missing extra does nothing.
     */
    private class InviteCutReceiver extends BroadcastReceiver {
        private InviteCutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isApproved", false)) {
                // The fixed campaign name is appended to the store referrer that openInviteInStore
                // builds.
                BaseActivity.this.openInviteInStore("R7_Sample");
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts to "sale_off_in_app"
     * while this screen is in front.
     */
    private class SaleOffReceiver extends BroadcastReceiver {
        private SaleOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The pending flag is cleared before the overlay is shown, so the same sale-off alert
            // is not replayed by a later broadcast.
            UserSession.Companion.getInstance(context).setSaleOffPending(Boolean.valueOf(false));
            BaseActivity.this.showPromoDialog();
        }
    }

    /**
     * Registered on "CloseDetailActivity" but only acts when the sender extra names
     * DialogPermissionConfirm (compared ignoring case); other senders on the same action are
     * ignored.
     */
    private class PermissionResultReceiver extends BroadcastReceiver {
        private PermissionResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("SendFrom");
            if (from != null && from.equalsIgnoreCase(DialogPermissionConfirm.class.getSimpleName())) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                TpMonitor.getInstance().reportEvent(isApproved ? "e2_permission_allow" : "e2_permission_deny");
                EventTracker.getInstance().logEvent(isApproved ? "e2_permission_allow" : "e2_permission_deny");
                // Permission checks are rerun only when a reset is waiting and the user approved.
                // resetRingtones sets needsRingtoneReset before it opens DialogPermissionConfirm,
                // which is what makes this condition true.
                if (BaseActivity.this.needsRingtoneReset && isApproved) {
                    BaseActivity.this.requestPermissionsIfNeeded();
                }
            }
        }
    }

    /**
     * Reacts to "confirmResetRingtone" only after the drawer's reset item has set
     * waitingResetConfirm, so a stray broadcast does not reset tones.
     */
    private class ResetRingtoneReceiver extends BroadcastReceiver {
        private ResetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            // The flag is cleared before the reset, so one approval leads to one reset; a second
            // approval broadcast finds the flag false and does nothing.
            if (BaseActivity.this.waitingResetConfirm && isApproved) {
                BaseActivity.this.waitingResetConfirm = false;
                // All three tone types are reset, each to its stored preference URI or to the
                // system default when none is stored.
                BaseActivity.this.resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }
        }
    }

    /**
     * Not registered for StartActivity or DetailActivity. It only records the request; the invite
     * dialog is shown later by showInviteDialogIfNeeded on the next resume.
     */
    private class ShowInviteReceiver extends BroadcastReceiver {
        private ShowInviteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The pending flag lives on the application object, so a broadcast caught by one
            // screen can make a different screen show the invite.
            BaseActivity.this.getMainApplication().setInvitePending(true);
            BaseActivity.this.feedbackType = intent.getStringExtra("TypeFeedbackKey");
        }
    }

    /**
     * Static, so it carries the last chosen tab across activity instances. -1 means unset, and
     * onCreate replaces it with the home tab. onTabSelected reads it to pick the slide direction.
     */
    private static int currentTabId = -1;
    /**
     * Read in onAction when feedback says no content was found: true leads to the request-ringtone
     * popup (type 7), false to the request-or-search popup (type 8).
     */
    public static boolean hasSearched = false;
    /**
     * Reported as 1 or 0 together with no-content feedback.
     */
    protected static boolean hasRequestedRingtone = false;
    protected LoadingController loadingController;
    private AlertDialog currentDialog;
    /**
     * Holds a PermissionResultReceiver, created in onCreate and registered there on
     * "CloseDetailActivity".
     */
    protected BroadcastReceiver closeDetailReceiver;
    protected String feedbackType = null;
    /**
     * Contact permissions used on API 29 and above, where storage permissions are not requested.
     */
    protected final String[] contactPermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * Below API 29 the contact request also includes storage, so one dialog covers both.
     */
    protected final String[] contactStoragePermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Created without a looper, so it posts to the looper of the thread that constructs the
     * activity. onDestroy removes showInviteRunnable from it so the dialog cannot appear after the
     * screen is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Posted 500 ms after showInviteDialogIfNeeded passes; it opens the first dialog of the rating
     * chain (type 1).
     */
    private Runnable showInviteRunnable = new Runnable() {
        @Override
        public void run() {
            BaseActivity.this.showRatingDialog(1, null);
        }
    };
    private ListView moreAppList;
    private ViewGroup moreAppContainer;
    private AppListLoader moreAppTask;
    private Toolbar topToolbar;
    private DrawerLayout drawerLayout;
    protected boolean needsRingtoneReset;
    private Overlay promoDialog;
    protected ProgressBar progressBar;
    protected View vipButton;
    protected TextView saleOffCountdownView;
    protected TextView saleRateView;
    protected View vipSaleOffButton;
    private CountDownTimer saleOffTimer;
    private BroadcastReceiver saleOffReceiver;
    protected GoogleSignInHelper signInHelper;
    protected boolean searchOpened = false;
    /**
     * Receivers added through registerReceiverTracked; onDestroy unregisters every entry and then
     * clears the set. Being a set, adding the same instance twice keeps one entry.
     */
    private Set<BroadcastReceiver> registeredReceivers = new HashSet<>();
    /**
     * Shared handler for the drawer's menu items. Whatever branch runs, the drawer is closed
     * afterwards, and an id with no branch only closes the drawer.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.menuPrivacyPolicy) {
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.POLICY);
                AppUtils.trackContentFilter();
                // Ads are turned off before leaving for the browser, so onStop does not flag an
                // app-open ad for the return.
                BaseActivity.this.getMainApplication().setAdsEnabled(false);
                AppLauncher.openUrl(BaseActivity.this, "https://privacy-policy.example/home");
            } else if (id == R.id.menuDownloadedRingtone) {
                BaseActivity.this.openDownloadedRingtones();
            } else if (id == R.id.menuRequestList) {
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.REQUESTLIST);
                AppUtils.trackContentFilter();
                BaseActivity.this.openCategoryList(id, BaseActivity.this.getString(R.string.top_request_list));
            } else if (id == R.id.menuRequestRingtone) {
                BaseActivity.this.openRequestRingtone();
            } else if (id == R.id.menuResetRingtone) {
                // Arms ResetRingtoneReceiver; the reset itself only happens if the confirm dialog
                // broadcasts an approval.
                BaseActivity.this.waitingResetConfirm = true;
                BaseActivity.this.startActivity(new Intent(BaseActivity.this, DialogConfirmResetRingtone.class));
            } else if (id == R.id.menuShareApp) {
                EventTracker.getInstance().logEvent("e2_share_app");
                TpMonitor.getInstance().reportEvent("e2_share_app");
                AppUtils.shareApp(BaseActivity.this);
            } else if (id == R.id.menuContactEmail) {
                EventTracker.getInstance().logEvent("e2_send_email");
                TpMonitor.getInstance().reportEvent("e2_send_email");
                BaseActivity.this.sendSupportEmail();
            } else if (id == R.id.menuLoginLogout) {
                BaseActivity.this.onLoginLogoutClick();
            } else if (id == R.id.menuMoreApp) {
                BaseActivity.this.startActivityWithAnim(MoreAppActivity.class, true);
            }
            // Looks the drawer up again by id instead of using the drawerLayout field.
            BaseActivity.this.closeDrawerAfterMenuClick();
        }
    };
    /**
     * Below API 29 these are requested together with code 111. hasPermissions skips
     * MODIFY_AUDIO_SETTINGS when checking, so only the other three decide the result.
     */
    protected final String[] writeStoragePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECEIVE_BOOT_COMPLETED"};
    /**
     * Set by the reset menu item and cleared by ResetRingtoneReceiver when it acts on an approval.
     */
    protected boolean waitingResetConfirm;

    /**
     * Used by onStop to tell leaving the app apart from switching between its own screens.
     */
    private boolean isAppInForeground() {
        try {
            // Any failure, including a null process list, counts as not in the foreground.
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                // A match needs both this app's uid and foreground importance; a process of this
                // app in the background does not count.
                if (process.uid == getApplicationInfo().uid && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fired 4 s after scheduleSaleOffBroadcast, so the scheduled flag is checked again at run time
     * and a cleared flag stops it.
     */
    private void sendSaleOffBroadcast() {
        // updateVipState runs several times per resume (onResumeFragments, onPostResume, the
        // subscribed LiveData), and each run schedules a send: only the first still finds the
        // alert pending, so the overlay is not shown again after it was swiped away.
        if (!Boolean.TRUE.equals(UserSession.Companion.getInstance(this).isSaleOffScheduled())) {
            return;
        }
        // Clears the pending flag before the broadcast goes out.
        UserSession.Companion.getInstance(this).setSaleOffPending(Boolean.valueOf(false));
        Intent intent = new Intent("sale_off_in_app");
        // Sent through the application context; SaleOffReceiver, registered while a screen is
        // resumed, picks it up and shows the promo overlay.
        getMainApplication().sendBroadcast(intent);
    }

    /**
     * Called from a delayed handler in onRestart; the call is posted to the UI thread before the
     * ad helper runs.
     */
    private void showAppOpenAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.showAppOpen();
            }
        });
    }

    /**
     * The top-bar flag and view events are recorded only when openIapPage returns true.
     */
    private void onVipButtonClick(View view) {
        if (BillingManager.getInstance().openIapPage(this, true, false)) {
            UserSession.Companion.getInstance(this).setVipTopBarShown(Boolean.valueOf(true));
            EventTracker.getInstance().logEvent("e0_iap_view_vip_top_bar");
            TpMonitor.getInstance().reportEvent("e0_iap_view_vip_top_bar");
        }
    }

    private void onSaleOffClick(View view) {
        if (BillingManager.getInstance().openIapPage(this, true, false)) {
            UserSession.Companion.getInstance(this).setVipTopBarShown(Boolean.valueOf(true));
            EventTracker.getInstance().logEvent("e0_iap_view_vip_top_bar");
            TpMonitor.getInstance().reportEvent("e0_iap_view_vip_top_bar");
        }
    }

    /**
     * Observer of the account LiveData. A non-null account fills name and email, switches the row
     * to log out and hides the progress bar started for sign-in; null restores the sign-in text
     * and icon and blanks name and email.
     */
    private void updateAccountViews(GoogleSignInAccount account) {
        TextView accountName = findViewById(R.id.user_name);
        TextView accountEmail = findViewById(R.id.user_email);
        TextView signInOutText = findViewById(R.id.tvLogin);
        ImageView signInOutIcon = findViewById(R.id.ivLogin);
        // The sign-in success event is logged every time a non-null account is delivered,
        // including redeliveries when the observer becomes active again.
        if (account != null) {
            hideProgressBar();
            signInOutText.setText(R.string.logout_app);
            accountName.setText(account.getDisplayName());
            accountEmail.setText(account.getEmail());
            EventTracker.getInstance().logEvent("e2_sign_in_success");
            signInOutIcon.setImageResource(R.drawable.ic_logout_app);
            return;
        }
        signInOutText.setText(R.string.login_sync_data);
        accountName.setText("");
        accountEmail.setText("");
        signInOutIcon.setImageResource(R.drawable.ic_login_app);
    }

    /**
     * Observer of the subscription LiveData used for tier tracking.
     */
    private void trackVipUserType(Boolean isSubscribed) {
        // Because && stops at the first false, openIapPage is only called once all the other
        // checks have passed, and the event is logged only if it returns true.
        if (isSubscribed.booleanValue() && !BillingManager.getInstance().isSubscribed() && AppPreferences.getInstance().isSecondOpen() && AppUtils.getTierCode(this) == TierCode.DT01 && BillingManager.getInstance().openIapPage(this, false, false)) {
            EventTracker.getInstance().logEvent("e0_view_vip_user_1");
        }
    }

    /**
     * Observer of the subscribed LiveData; it swaps the VIP icon, then either hides the sale-off
     * state for subscribers or recomputes it through updateVipState.
     */
    private void onVipStateChanged(Boolean isSubscribed) {
        if (this.vipButton != null) {
            ((ImageView) this.vipButton).setImageResource(isSubscribed.booleanValue() ? R.drawable.ic_vip_button : R.drawable.ic_go_vip_button);
        }
        // A subscriber never sees the sale-off button, and any running countdown is stopped.
        if (isSubscribed.booleanValue()) {
            updateVipButtons(false);
            cancelSaleOffTimer();
            return;
        }
        updateVipState();
    }

    /**
     * Observer of the SKU details map; a null discount means no sale can be shown, so the plain
     * VIP button is restored.
     */
    private void updateSaleOffRate(HashMap skuDetailsMap) {
        Integer discount = SaleOffUtils.calculateDiscountPercent(skuDetailsMap);
        if (discount == null) {
            updateVipButtons(false);
        } else {
            // The label reads as a negative percent, for example a discount of 30 becomes "-30%".
            this.saleRateView.setText("-" + discount.toString() + "%");
        }
    }

    /**
     * Opens the store listing with a referrer whose campaign is referName.
     */
    private void openInviteInStore(String referName) {
        try {
            Intent storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.cutringtone&referrer=utm_source%3Dexample%26utm_medium%3D=invitecut%26utm_campaign%3D" + referName));
            storeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(storeIntent);
        } catch (ActivityNotFoundException e1) {
            AppUtils.logError(e1, "ActivityNotFoundException: ");
            // When no app handles the market scheme, the same listing is opened as a web address
            // with the same flags.
            Intent linkIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.cutringtone&referrer=utm_source%3Dexample%26utm_medium%3D=invitecut%26utm_campaign%3D" + referName));
            linkIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(linkIntent);
        }
    }

    /**
     * Opens CateDetailActivity with the category name and id; the drawer's request list passes its
     * menu id as the id.
     */
    private void openCategoryList(int categoryId, String categoryName) {
        try {
            Intent intent = new Intent(this, CateDetailActivity.class);
            Bundle bundle = new Bundle();
            // Resets the static detail index before starting, so the new list starts at its first
            // item.
            DetailActivity.currentIndex = 0;
            bundle.putString("KEY_CATEGORY_NAME", categoryName);
            bundle.putInt("KEY_CATEGORY_ID", categoryId);
            // Always marks the list as the request list.
            bundle.putBoolean("KEY_REQUEST_LIST", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Playback is stopped before the request screen is opened so the current ringtone does not
     * keep playing behind it.
     */
    private void openRequestRingtone() {
        RingtoneController.getInstance().stopPlayback();
        startActivity(new Intent(getApplicationContext(), RequestRingtoneActivity.class));
    }

    /**
     * Builds a plain-text send intent with the support address and the stored user email in the
     * subject, shown through a chooser.
     */
    private void sendSupportEmail() {
        try {
            String userEmail = AppPreferences.getInstance().getUserEmail();
            Intent sendmailIntent = new Intent("android.intent.action.SEND");
            sendmailIntent.setType("text/plain");
            sendmailIntent.putExtra("android.intent.extra.EMAIL", new String[]{getString(R.string.email_contact)});
            sendmailIntent.putExtra("android.intent.extra.SUBJECT", "[" + userEmail + "] To support dept");
            sendmailIntent.putExtra("android.intent.extra.TEXT", "Hello, ");
            startActivity(Intent.createChooser(sendmailIntent, "Send mail..."));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses up to three apps for the drawer. Null gives an empty list and fewer than three are
     * returned as given; otherwise the passed list is shuffled in place and a view of its first
     * three is returned, e.g. five apps give three random ones.
     */
    private List<App> pickRandomApps(List<App> allApps) {
        if (allApps == null) {
            return new ArrayList<>();
        }
        if (allApps.size() < 3) {
            return allApps;
        }
        Collections.shuffle(allApps);
        return allApps.subList(0, 3);
    }

    /**
     * Needs topToolbar and drawerLayout to be set, which is why onCreate calls it only when both
     * were found.
     */
    private void setupDrawerAndMenu() {
        setSupportActionBar(this.topToolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.topToolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.LEFT_MENU);
                AppUtils.trackContentFilter();
            }
        };
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        this.moreAppContainer = findViewById(R.id.view_more_app);
        this.moreAppList = findViewById(R.id.rcvMoreAppMenu);
        // The loader reports back through showApps, which fills moreAppList and shows or hides
        // moreAppContainer.
        this.moreAppTask = new AppListLoader(this);
        findViewById(R.id.menuDownloadedRingtone).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuRequestRingtone).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuRequestList).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuResetRingtone).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuPrivacyPolicy).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuShareApp).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuContactEmail).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuLoginLogout).setOnClickListener(this.menuClickListener);
        findViewById(R.id.menuMoreApp).setOnClickListener(this.menuClickListener);
        // Without a connection the loader is never run, so showApps is not called and the
        // container keeps its layout visibility.
        if (NetworkChecker.isConnected(getApplicationContext())) {
            this.moreAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        View menuRequestList = findViewById(R.id.menuRequestList);
        if (menuRequestList != null) {
            // The request list item shows only with full data.
            menuRequestList.setVisibility(AppPreferences.getInstance().isFullData() ? View.VISIBLE : View.GONE);
        }
    }

    private void cancelSaleOffTimer() {
        if (this.saleOffTimer != null) {
            this.saleOffTimer.cancel();
        }
    }

    /**
     * Shows one dialog of the rating chain. Types 1 to 8 map to the invite, rate, store, feedback,
     * hard-to-use, thank-you, request-ring and request-or-search layouts, each wired to this
     * activity's onAction and onClose. The new dialog replaces currentDialog.
     */
    private void showRatingDialog(int type, Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = null;
        if (type == 1) {
            view = inflater.inflate(R.layout.dialog_invite_rate_app, null);
            ((InviteRateAppLayout) view).setCallback(this);
        } else if (type == 2) {
            view = inflater.inflate(R.layout.dialog_rate_app, null);
            ((RateAppLayout) view).setCallback(this);
        } else if (type == 3) {
            view = inflater.inflate(R.layout.dialog_invite_rate_store, null);
            ((RateAppOnStoreLayout) view).setCallback(this);
        } else if (type == 4) {
            view = inflater.inflate(R.layout.dialog_feedback_app, null);
            FeedbackAppLayout app = (FeedbackAppLayout) view;
            app.setCallback(this);
            app.setRateStatus(bundle);
        } else if (type == 6) {
            view = inflater.inflate(R.layout.popup_feedback_thank_you, null);
            ((PopupFeedbackThankyou) view).setCallback(this);
        } else if (type == 5) {
            view = inflater.inflate(R.layout.dialog_feedback_hard_to_use, null);
            ((FeedbackHardToUseLayout) view).setCallback(this);
        } else if (type == 8) {
            view = inflater.inflate(R.layout.pop_feedback_to_request_or_search, null);
            ((PopupToRequestOrSearch) view).setCallback(this);
        } else if (type == 7) {
            view = inflater.inflate(R.layout.popup_feedback_to_request_ring, null);
            ((PopupToRequestRing) view).setCallback(this);
        }
        builder.setView(view);
        this.currentDialog = builder.create();
        // Outside touches do not close it. Only the layout callbacks, via onAction or
        // onClose, do.
        this.currentDialog.setCanceledOnTouchOutside(false);
        // The animation style has to be set on the window before show for the invite dialog to use
        // it.
        if (type == 1) {
            this.currentDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        this.currentDialog.show();
        // The background is set after show; the invite dialog gets a transparent window and all
        // others the rounded dialog background.
        if (type == 1) {
            this.currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            this.currentDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog));
        }
        // Width is 85% of the screen, e.g. 1080 px gives 918 px.
        this.currentDialog.getWindow().setLayout((int) (((double) getResources().getDisplayMetrics().widthPixels) * 0.85d), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing unless the session says a sale-off is scheduled; the delayed send runs on the
     * main looper.
     */
    private void scheduleSaleOffBroadcast() {
        if (Boolean.TRUE.equals(UserSession.Companion.getInstance(this).isSaleOffScheduled())) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.sendSaleOffBroadcast();
                }
            }, 4000);
        }
    }

    /**
     * Lets code off the UI thread show a toast; a failure while showing is logged instead of
     * thrown.
     */
    private void showToastOnUi(int msg, int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(BaseActivity.this.getApplicationContext(), msg, duration).show();
                } catch (Exception e) {
                    AppUtils.logError(e, getClass().getSimpleName() + ".showToast() had an error");
                }
            }
        });
    }

    /**
     * Gives the selected tab its active icon and attaches this activity as click listener to the
     * other tabs. The selected tab gets no listener, so tapping the current tab does nothing.
     * Missing views are skipped.
     */
    protected void highlightBottomTab(int tabId) {
        int[] tabIds = new int[]{R.id.icon_home_action, R.id.icon_category_action, R.id.icon_search_action, R.id.icon_profile_action};
        int[] resIds = new int[]{R.drawable.icon_home_active, R.drawable.icon_category_active, R.drawable.icon_topbar_search, R.drawable.icon_user_active};
        for (int i = 0; i < 4; i++) {
            int id = tabIds[i];
            View iv = findViewById(id);
            if (iv != null) {
                if (tabId == id) {
                    ((ImageView) iv).setImageResource(resIds[i]);
                } else {
                    iv.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Subclasses override this to return false when they should not receive the sale-off broadcast
     * while resumed.
     */
    protected boolean shouldRegisterSaleOffReceiver() {
        return true;
    }

    /**
     * Returns false here, so the login or logout menu item does nothing unless a subclass
     * overrides this.
     */
    protected boolean canSignIn() {
        return false;
    }

    public void keepScreenOn() {
        if (AppPreferences.getInstance().isKeepScreenOn()) {
            // It is only applied while the preference is on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A null account value means signed out: the loading dialog is shown and sign-in starts.
     * Otherwise a confirmation dialog asks before signing out.
     */
    protected void onLoginLogoutClick() {
        if (canSignIn()) {
            if (BillingManager.getInstance().getAccountLiveData().getValue() == null) {
                showLoginProgress();
                this.signInHelper.startSignIn();
                EventTracker.getInstance().logEvent("e2_sign_in_click");
                TpMonitor.getInstance().reportEvent("e2_sign_in_click");
                return;
            }
            ErrorFragment.newInstance(new ErrorFragment.ActionListener() {
                @Override
                public void onSecondaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                }

                @Override
                public void onPrimaryClick(DialogFragment fragment) {
                    // Signing out also resets BillingManager, so the subscription state is not
                    // kept for the signed-out account.
                    BaseActivity.this.signInHelper.signOut();
                    BillingManager.getInstance().reset();
                    fragment.dismiss();
                    EventTracker.getInstance().logEvent("e2_sign_out_success");
                    TpMonitor.getInstance().reportEvent("e2_sign_out_success");
                    Toast.makeText(BaseActivity.this, R.string.logout_success_msg, Toast.LENGTH_SHORT).show();
                }
            }).show(getSupportFragmentManager(), "log_out");
        }
    }

    /**
     * Handles the top bar and bottom tabs and returns whether the caller should reset playback.
     * The synchronized block, together with searchOpened, lets the top bar open search only once
     * until onResume clears the flag.
     */
    protected boolean onTabSelected(int id) {
        boolean needResetPlay;
        synchronized (this) {
            needResetPlay = true;
            if (!this.searchOpened && id == R.id.layout_topbar) {
                this.searchOpened = true;
                RingtoneController.getInstance().stopPlayback();
                Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(searchIntent, ActivityOptions.makeCustomAnimation(this, R.anim.show_activity, R.anim.hide_activity).toBundle());
                return true;
            }
        }
        if (id == R.id.icon_home_action) {
            MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.HOME);
            needResetPlay = startActivityWithAnim(MainActivity.class, false);
        } else if (id == R.id.icon_category_action) {
            // The value passed on is the forward flag for the slide animation: category slides
            // forward only when coming from home, e.g. from profile it slides in reverse.
            if (currentTabId != R.id.icon_home_action) {
                needResetPlay = false;
            }
            needResetPlay = startActivityWithAnim(CategoryActivity.class, needResetPlay);
            RingtoneController.getInstance().pauseForScreenChange();
        } else if (id == R.id.icon_profile_action) {
            // Profile slides forward unless the last tab was search. Home is always opened with
            // the reverse slide.
            if (currentTabId == R.id.icon_search_action) {
                needResetPlay = false;
            }
            needResetPlay = startActivityWithAnim(UserActivity.class, needResetPlay);
            RingtoneController.getInstance().pauseForScreenChange();
        } else if (id == R.id.icon_search_action) {
            EventTracker.getInstance().logEvent("e2_search_open");
            TpMonitor.getInstance().reportEvent("e2_search_open");
            this.searchOpened = true;
            RingtoneController.getInstance().pauseForScreenChange();
            MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.SEARCH);
            Intent intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.show_activity, R.anim.hide_activity).toBundle());
        } else {
            // Any other id starts nothing, returns false and still becomes currentTabId.
            needResetPlay = false;
        }
        // The top-bar branch returns earlier, so opening search from the top bar does not change
        // the recorded tab.
        currentTabId = id;
        return needResetPlay;
    }

    /**
     * Opens the user screen; when an invite is pending, the stored feedback type goes with it.
     */
    protected void openDownloadedRingtones() {
        try {
            Intent intent = new Intent(this, UserActivity.class);
            if (getMainApplication().isInvitePending()) {
                intent.putExtra("TypeFeedbackKey", this.feedbackType);
            }
            startActivity(intent);
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Empty here; subclasses that show loading override it.
     */
    @Override
    public void hideLoading() {
    }

    /**
     * Receivers registered here are unregistered together in onDestroy.
     */
    public Intent registerReceiverTracked(BroadcastReceiver receiver, IntentFilter filter) {
        // Adds the receiver to the set first, so onDestroy unregisters it later.
        this.registeredReceivers.add(receiver);
        return registerReceiver(receiver, filter);
    }

    /**
     * Ads are turned off before leaving for the system screen, so onStop does not flag an app-open
     * ad.
     */
    protected void requestWriteSettingsPermission() {
        try {
            getMainApplication().setAdsEnabled(false);
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 222 is the same code checkAndRequestPermissions treats as a
            // write-settings request.
            startActivityForResult(intent, 222);
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Resets each default tone named by contentResolverKeys. needsRingtoneReset is set first and
     * stays set while permissions are missing, so onResume or PermissionResultReceiver can run the
     * reset again after the user grants them.
     */
    protected void resetRingtones(String... contentResolverKeys) {
        String ringtoneURI;
        getMainApplication().setAdsEnabled(false);
        this.needsRingtoneReset = true;
        // checkRingtonePermissions returns true when something is missing, so this block runs only
        // when every needed permission is in place.
        if (!checkRingtonePermissions()) {
            EventTracker.getInstance().logEvent("e2_reset_ringtone");
            TpMonitor.getInstance().reportEvent("e2_reset_ringtone");
            this.needsRingtoneReset = false;
            int messageId = R.string.reset_ringtone_success;
            for (String provider : contentResolverKeys) {
                try {
                    // An unknown key keeps the ringtone type and the default ringtone URI.
                    int audioType = RingtoneManager.TYPE_RINGTONE;
                    Uri ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
                    if (provider.equals("defaultNotificationURI")) {
                        audioType = RingtoneManager.TYPE_NOTIFICATION;
                        ringtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    } else if (provider.equals("defaultAlarmURI")) {
                        audioType = RingtoneManager.TYPE_ALARM;
                        ringtoneUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    }
                    // A stored non-empty URI replaces the system default; e.g. "defaultAlarmURI"
                    // with nothing stored sets the alarm type back to the default alarm alert URI.
                    ringtoneURI = AppPreferences.getInstance().getString(provider, "");
                    if (!TextUtils.isEmpty(ringtoneURI)) {
                        ringtoneUri = Uri.parse(ringtoneURI);
                    }
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), audioType, ringtoneUri);
                } catch (Exception e) {
                    AppUtils.logError(e);
                    // A SecurityException stops the loop and switches the toast to the denied
                    // message; other failures are logged and the next key is still tried.
                    if (e instanceof SecurityException) {
                        messageId = R.string.permission_denied;
                        break;
                    }
                }
            }
            // One toast for the whole call, shown after every key has been tried or the loop was
            // stopped.
            showToastOnUi(messageId, Toast.LENGTH_LONG);
        }
    }

    /**
     * The player is released and the current ringtone id set to -1 before the activity finishes.
     */
    @Override
    public void finish() {
        RingtoneController.getInstance().releasePlayer();
        RingtoneController.getInstance().setRingtoneId(-1);
        super.finish();
    }

    /**
     * Shows the invite dialog at most once per application session.
     */
    protected void showInviteDialogIfNeeded() {
        AppUtils.logDebug("runShowDialogInvite........................");
        // All four must hold: no rating stored under "rate_app_key", not shown yet, a pending
        // request from ShowInviteReceiver, and shouldShowInviteFor returning false for the stored
        // feedback type.
        if (!AppPreferences.getInstance().getBooleanOrFalse("rate_app_key") && !getMainApplication().isInviteShown() && getMainApplication().isInvitePending() && !AppUtils.shouldShowInviteFor(this.feedbackType)) {
            getMainApplication().setInvitePending(false);
            getMainApplication().setInviteShown(true);
            // The flags are flipped before posting, so a second resume inside the 500 ms delay
            // does not post a second dialog.
            this.handler.postDelayed(this.showInviteRunnable, 500);
        }
    }

    /**
     * Binds the VIP and sale-off views, their clicks, and observers on the account, subscription
     * and SKU LiveData. The observers are tied to this activity's lifecycle; any exception during
     * binding is logged and the rest is skipped.
     */
    protected void bindVipViews() {
        try {
            this.vipButton = findViewById(R.id.btnVip);
            this.saleOffCountdownView = (TextView) findViewById(R.id.tvSaleOffCountdown);
            this.saleRateView = (TextView) findViewById(R.id.tvSaleRate);
            this.vipSaleOffButton = findViewById(R.id.btnVipSaleOff);
            if (this.vipButton != null) {
                this.vipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.onVipButtonClick(v);
                    }
                });
            }
            if (this.vipSaleOffButton != null) {
                this.vipSaleOffButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.onSaleOffClick(v);
                    }
                });
            }
            // Three subscription-related LiveData streams are observed separately: account for the
            // drawer header, and two subscription streams for tracking and for the VIP buttons.
            BillingManager.getInstance().getAccountLiveData().observe(this, account -> updateAccountViews(account));
            BillingManager.getInstance().isSubscribedLiveData().observe(this, isSubscribed -> trackVipUserType(isSubscribed));
            BillingManager.getInstance().getSubscribedLiveData().observe(this, isSubscribed -> onVipStateChanged(isSubscribed));
            // The tier event is logged on every bind while collection is supported; tiers outside
            // the three codes log nothing.
            if (AppPreferences.getInstance().isSupportCollection()) {
                switch (AppUtils.getTierCode(this)) {
                    case DT01:
                        EventTracker.getInstance().logEvent("e0_iap_user_type_1");
                        break;
                    case DT02:
                        EventTracker.getInstance().logEvent("e0_iap_user_type_2");
                        break;
                    case DT03:
                        EventTracker.getInstance().logEvent("e0_iap_user_type_3");
                        break;
                    default:
                        break;
                }
            }
            // Registered last; each new SKU map refreshes the discount label.
            BillingManager.getInstance().getSkuDetailsLiveData().observe(this, skuDetailsMap -> updateSaleOffRate(skuDetailsMap));
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Stops playback, resets the detail index and starts cls in a new task with the forward or
     * reverse slide. Always returns true, which onTabSelected passes on as its result.
     */
    protected boolean startActivityWithAnim(Class cls, boolean forward) {
        DetailActivity.currentIndex = 0;
        RingtoneController.getInstance().stopPlayback();
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, ActivityOptions.makeCustomAnimation(this, forward ? R.anim.show_activity : R.anim.show_activity_reverse, R.anim.hide_activity).toBundle());
        return true;
    }

    /**
     * Request code 0 runs the full check: storage (below API 29) and write-settings access.
     */
    protected boolean requestPermissionsIfNeeded() {
        return checkAndRequestPermissions(0);
    }

    /**
     * Switches between the plain VIP button and the sale-off button. true is honoured only when a
     * discount can be computed from the current SKU map; otherwise the plain button and app name
     * are shown.
     */
    protected void updateVipButtons(boolean updateSaleOff) {
        if (SaleOffUtils.calculateDiscountPercent((HashMap) BillingManager.getInstance().getSkuDetailsLiveData().getValue()) == null) {
            updateSaleOff = false;
        }
        if (this.vipButton != null) {
            this.vipButton.setVisibility(updateSaleOff ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.tv_name_app).setVisibility(updateSaleOff ? View.GONE : View.VISIBLE);
        if (this.vipSaleOffButton != null) {
            this.vipSaleOffButton.setVisibility(updateSaleOff ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true when nothing had to be requested. Codes: 0 full check, 111 storage, 222 write
     * settings, 102 contacts. On API 29 and above only write settings blocks; contacts are
     * requested without changing the result. Below API 23 it always returns true.
     */
    public boolean checkAndRequestPermissions(int onSuccessEvent) {
        boolean needPermission = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 29) {
                if (Settings.System.canWrite(this)) {
                    // The contact request runs only when write settings are already allowed, so a
                    // single call never starts both.
                    if (onSuccessEvent == 102 && !checkContactPermissions(false, false)) {
                        ActivityCompat.requestPermissions(this, this.contactPermissions, 102);
                    }
                } else {
                    requestWriteSettingsPermission();
                    needPermission = true;
                }
            } else {
                // Storage is requested only for codes 0 and 111 when missing. For example, code 0
                // on API 26 with neither storage nor write settings starts both the storage
                // request and the settings screen and returns false.
                if ((onSuccessEvent != 111 && onSuccessEvent != 0) || hasStoragePermissions(this)) {
                    if (onSuccessEvent == 102 && !checkContactPermissions(false, false)) {
                        ActivityCompat.requestPermissions(this, this.contactStoragePermissions, 102);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, this.writeStoragePermissions, 111);
                    needPermission = true;
                }
                // Write settings are needed for codes 0, 222 and 102; code 111 asks for storage
                // only.
                if ((onSuccessEvent == 0 || onSuccessEvent == 222 || onSuccessEvent == 102) && !Settings.System.canWrite(this)) {
                    requestWriteSettingsPermission();
                    needPermission = true;
                }
            }
        }
        return !needPermission;
    }

    protected void showLoginProgress() {
        this.loadingController.showDialog();
    }

    /**
     * Moves the rating chain on from the result of the dialog that just closed. The current dialog
     * is dismissed first, so at most one is on screen.
     */
    @Override
    public void onAction(int rateAction, Bundle bundle) {
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
        }
        switch (rateAction) {
            // Action 1 comes from the invite dialog and leads to the star rating dialog.
            case 1:
                showRatingDialog(2, null);
                return;
            // Action 2 carries the star rating; five stars lead to the store prompt with an empty
            // bundle, fewer stars to the feedback form with the status and star count.
            case 2:
                boolean rateFiveStar = bundle.getBoolean("RateStarKey", false);
                Bundle nextBundle = new Bundle();
                if (rateFiveStar) {
                    EventTracker.getInstance().logEvent("e2_rate_popup_rate_5_star");
                    TpMonitor.getInstance().reportRatePopup(5);
                } else {
                    nextBundle.putString("RateStatusKey", bundle.getString("RateStatusKey"));
                    nextBundle.putInt("StarCountKey", bundle.getInt("StarCountKey"));
                    // Stores true for one to three stars and false for four, so only low ratings
                    // block a later invite.
                    AppPreferences.getInstance().put("rate_app_key", bundle.getInt("StarCountKey") < 4);
                    // Builds the event from the star count, e.g. three stars give
                    // "e2_rate_popup_rate_3_star".
                    String event = String.format("e2_rate_popup_rate%sstar", "_" + bundle.getInt("StarCountKey") + "_");
                    EventTracker.getInstance().logEvent(event);
                    TpMonitor.getInstance().reportRatePopup(bundle.getInt("StarCountKey"));
                }
                // Five stars leads to the store prompt, anything less to the feedback form
                showRatingDialog(rateFiveStar ? 3 : 4, nextBundle);
                return;
            // Rating on the store is recorded as done, which blocks later invites through
            // showInviteDialogIfNeeded.
            case 3:
                EventTracker.getInstance().logEvent("e2_rate_app_play_store");
                TpMonitor.getInstance().reportEvent("e2_rate_app_play_store");
                AppPreferences.getInstance().put("rate_app_key", Boolean.TRUE);
                AppLauncher.openUrl(this, getPackageName());
                return;
            // Action 4 sends the feedback and picks the follow-up; the email sent is always empty
            // here.
            case 4:
                String content = bundle.getString("FeedbackContentKey");
                String email = "";
                int endStarCount = bundle.getInt("FeedbackStarKey", 0);
                boolean difficultFlag = bundle.getBoolean("ClickFeedbackHardToUseKey", false);
                boolean notFindContent = bundle.getBoolean("ClickFeedbackDontFindContentKey", false);
                // Feedback with no type from ShowInviteReceiver is sent as "RateApp".
                if (TextUtils.isEmpty(this.feedbackType)) {
                    this.feedbackType = "RateApp";
                }
                RingtoneRepository.sendFeedback(content, email, this.feedbackType, endStarCount);
                // The thank-you dialog shows only when neither follow-up flag is set.
                if (!difficultFlag && !notFindContent) {
                    showRatingDialog(6, null);
                }
                // No-content takes priority over hard-to-use when both flags are set.
                if (notFindContent) {
                    MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.NOCONTENT);
                    EventTracker.getInstance().logEvent("e2_feedback_no_content");
                    TpMonitor.getInstance().reportNoContentFeedback(hasSearched ? 1 : 0, hasRequestedRingtone ? 1 : 0);
                    if (hasSearched) {
                        showRatingDialog(7, null);
                    } else {
                        showRatingDialog(8, null);
                    }
                    return;
                } else if (difficultFlag) {
                    showRatingDialog(5, null);
                    return;
                } else {
                    return;
                }
            case 5:
                showRatingDialog(6, null);
                return;
            // Both request popups lead to the request ringtone screen.
            case 7:
            case 8:
                openRequestRingtone();
                return;
            default:
                return;
        }
    }

    /**
     * Decides which VIP control to show for a user who is not subscribed. A vipNotified value
     * other than TRUE, including null, is written as false and nothing changes.
     */
    protected void updateVipState() {
        if (BillingManager.getInstance().isSubscribed()) {
            updateVipButtons(false);
            return;
        }
        UserSession prefs = UserSession.Companion.getInstance(this);
        Boolean bool = Boolean.TRUE;
        boolean vipNotified = bool.equals(prefs.getVipNotified());
        Boolean saleOffShown = prefs.getSaleOffShown();
        if (!vipNotified) {
            prefs.setVipNotified(Boolean.valueOf(false));
            return;
        }
        // Once the sale-off was shown, an expired countdown restores the plain button; otherwise
        // the countdown is started or resumed.
        if (bool.equals(saleOffShown)) {
            if (SaleOffUtils.consumeExpiredCountdown(this)) {
                updateVipButtons(false);
                return;
            }
            startSaleOffCountdown();
        } else {
            updateVipButtons(false);
            scheduleSaleOffBroadcast();
        }
    }

    /**
     * Returns true when write-settings access or storage (below API 29) is missing, and opens
     * DialogPermissionConfirm in that case. Below API 23 it returns false.
     */
    protected boolean checkRingtonePermissions() {
        boolean needPermission = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this) || !hasStoragePermissions(this)) {
                needPermission = true;
            }
            if (needPermission) {
                startActivity(new Intent(this, DialogPermissionConfirm.class));
            }
        }
        return needPermission;
    }

    /**
     * Any close action from a rating layout only dismisses the current dialog.
     */
    @Override
    public void onClose(int action) {
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
        }
    }

    /**
     * The promo overlay shows only for users who are not subscribed while a sale-off is active; a
     * failure while showing is logged.
     */
    protected void showPromoDialog() {
        if (!BillingManager.getInstance().isSubscribed() && SaleOffUtils.isSaleOffActive(this)) {
            try {
                this.promoDialog.show();
            } catch (Exception e) {
                AppUtils.logError(e);
            }
        }
    }

    /**
     * Clears the flag only while the preference is on, matching keepScreenOn.
     */
    public void clearKeepScreenOn() {
        if (AppPreferences.getInstance().isKeepScreenOn()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Initialises billing, locks portrait full screen, runs the subclass's setupContent, then
     * registers receivers and builds the drawer, the promo overlay and the crash handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing is initialised before setupContent, so subclass setup can already use
        // BillingManager.
        BillingManager.initialize(MainApplication.getInstance(), AppUtils.billingAppId, getString(R.string.app_name));
        try {
            // If setting the orientation throws, it is logged and creation continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (IllegalStateException e) {
            AppUtils.logError(e, "Error set screen orientation");
        }
        this.closeDetailReceiver = new PermissionResultReceiver();
        // Must run before the findViewById calls below, since the toolbar and drawer come from the
        // layout the subclass sets here.
        setupContent(savedInstanceState);
        registerReceiverTracked(this.closeDetailReceiver, new IntentFilter("CloseDetailActivity"));
        registerReceiverTracked(new ResetRingtoneReceiver(), new IntentFilter("confirmResetRingtone"));
        // Start and detail screens do not take invite requests.
        if (!((this instanceof StartActivity) || (this instanceof DetailActivity))) {
            registerReceiverTracked(new ShowInviteReceiver(), new IntentFilter("ShowDialogInviteReceiver"));
        }
        registerReceiverTracked(new InviteCutReceiver(), new IntentFilter("confirmInviteCut"));
        this.topToolbar = findViewById(R.id.top_toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // Screens without a toolbar or drawer skip the drawer and menu setup, so moreAppTask stays
        // null.
        if (!(this.topToolbar == null || this.drawerLayout == null)) {
            setupDrawerAndMenu();
        }
        // The promo overlay is built for every screen but only shown from showPromoDialog.
        OverlayController controller = new OverlayController(this);
        // When the timeout fires without a dismissal, the listener tries to open the IAP page and
        // records the top bar as shown if it opened.
        controller.setTimeout(10000);
        controller.setListener(new OverlayController.OverlayListener() {
            @Override
            public void onOverlayTimeout(SwipeDismissOverlay overlay) {
                if (BillingManager.getInstance().openIapPage(BaseActivity.this, true, true)) {
                    UserSession.Companion.getInstance(BaseActivity.this).setVipTopBarShown(Boolean.valueOf(true));
                }
            }
        });
        this.promoDialog = controller;
        // The instanceof check keeps the crash handler from being wrapped again each time another
        // screen is created.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultHandler instanceof CrashRestartHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler(defaultHandler));
        }
        // The first screen of a process starts with the home tab as current.
        if (currentTabId == -1) {
            currentTabId = R.id.icon_home_action;
        }
        AppUtils.init(this);
    }

    /**
     * Tears down in order: overlay, countdown, pending invite post, player, tracked receivers,
     * loader task, then the superclass.
     */
    @Override
    protected void onDestroy() {
        this.promoDialog.destroy();
        cancelSaleOffTimer();
        this.handler.removeCallbacks(this.showInviteRunnable);
        RingtoneController.getInstance().releasePlayer();
        // Each unregister has its own try, so one failure does not stop the rest.
        for (BroadcastReceiver receiver : this.registeredReceivers) {
            if (receiver != null) {
                try {
                    AppUtils.logDebug("unregisterReceiver " + receiver.getClass());
                    unregisterReceiver(receiver);
                } catch (Exception e) {
                    AppUtils.logError(e);
                }
            }
        }
        this.registeredReceivers.clear();
        // The loader is cancelled with interruption and dropped, so a late result is not delivered
        // to a destroyed screen.
        if (this.moreAppTask != null) {
            this.moreAppTask.cancel(true);
            this.moreAppTask = null;
        }
        super.onDestroy();
    }

    /**
     * Checks contacts and write settings together, opening the contact permission dialog when
     * asked and something is missing.
     */
    public boolean checkPermissionsWithPrompt(boolean showRequest) {
        return checkContactPermissions(showRequest, true);
    }

    /**
     * Playback is stopped and cleared, and ads are turned off so going back does not arm an
     * app-open ad in onStop.
     */
    @Override
    public void onBackPressed() {
        RingtoneController.getInstance().stopPlayback();
        RingtoneController.getInstance().clearRingtone();
        getMainApplication().setAdsEnabled(false);
        super.onBackPressed();
    }

    /**
     * Reruns per-resume work: clears reminders, re-enables ads, retries a waiting ringtone reset,
     * starts the service, may show the invite, and registers the sale-off receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        boolean isStartActivity = this instanceof StartActivity;
        // Reminders scheduled in onPause are cancelled while any screen other than the start
        // screen is open.
        if (!isStartActivity) {
            NotificationScheduler.cancelRemindOpenApp(MainApplication.getInstance());
            NotificationScheduler.cancelNotify10mAfterUsingApp(MainApplication.getInstance());
        }
        // Clears the search guard so the top bar can open search again.
        this.searchOpened = false;
        // Ads were turned off before leaving for external screens; coming back turns them on
        // again.
        getMainApplication().setAdsEnabled(true);
        getMainApplication().setActivityResumed(true);
        // A waiting reset gets one retry here: it runs if permissions are now granted, and the
        // flag is cleared either way.
        if (Build.VERSION.SDK_INT >= 23 && this.needsRingtoneReset) {
            if (Settings.System.canWrite(this) && hasStoragePermissions(getApplicationContext())) {
                resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }
            this.needsRingtoneReset = false;
        }
        ServiceController.getInstance().start();
        // Start and detail screens never show the invite dialog.
        if (!((this instanceof DetailActivity) || isStartActivity)) {
            showInviteDialogIfNeeded();
        }
        // A new receiver instance is registered on each resume, paired with the unregister in
        // onPause; it is not added to the tracked set.
        if (shouldRegisterSaleOffReceiver()) {
            this.saleOffReceiver = new SaleOffReceiver();
            registerReceiver(this.saleOffReceiver, new IntentFilter("sale_off_in_app"));
        }
    }

    /**
     * Schedules reminders, drops the sale-off receiver and pauses playback and the service before
     * the superclass and Adjust.
     */
    @Override
    protected void onPause() {
        if (!(this instanceof StartActivity)) {
            NotificationScheduler.scheduleNotifyWhenOpenApp(MainApplication.getInstance(), StartActivity.class);
            NotificationScheduler.scheduleNotify10mAfterUsingApp(MainApplication.getInstance(), StartActivity.class, !MainApplication.notificationsMuted);
        }
        // The field keeps its last receiver, so this depends on onResume having registered it
        // again before each pause.
        if (this.saleOffReceiver != null) {
            unregisterReceiver(this.saleOffReceiver);
        }
        // Pauses playback rather than releasing it, so the player is kept for the return.
        RingtoneController.getInstance().pause();
        ServiceController.getInstance().stop();
        super.onPause();
        Adjust.onPause();
    }

    /**
     * Shows an app-open ad after the app comes back, but only for users who are not subscribed on
     * screens other than the start screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        MainApplication.getInstance().setUseTimerActive(true);
        if (!BillingManager.getInstance().isSubscribed() && !(this instanceof StartActivity)) {
            // The flag is armed by onStop when the app left the foreground with ads enabled.
            boolean shouldShowOpenAd = AppPreferences.getInstance().getBooleanOrFalse("showAppOpenAds");
            if (AppPreferences.getInstance().isSupportAppOpenAds() && shouldShowOpenAd && !MainApplication.getInstance().isFullDataEnabled() && MainApplication.getInstance().isNetworkEnabled()) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.showAppOpenAd();
                    }
                }, 500);
                // Cleared immediately after the delayed show is posted, so one return shows at
                // most one ad.
                AppPreferences.getInstance().putValue("showAppOpenAds", false);
            }
        }
    }

    /**
     * Hides the promo overlay, and when the whole app left the foreground with ads enabled, stops
     * the usage timer and arms an app-open ad.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.promoDialog.dismiss();
        // Leaving for the browser, settings or back navigation turns ads off first, so those exits
        // do not arm the ad.
        if (!isAppInForeground() && getMainApplication().isAdsEnabled()) {
            MainApplication.getInstance().setUseTimerActive(false);
            AppPreferences.getInstance().putValue("showAppOpenAds", true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Five four-finger touches switch on the "atlc" system property
        if (event.getPointerCount() == 4) {
            // Each delivered event with exactly four pointers adds one, move events included, and
            // the counter is not reset here.
            AppUtils.touchCount++;
            if (AppUtils.touchCount >= 5) {
                AppUtils.atlcEnabled = true;
                System.setProperty("atlc", "true");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Safe to call on screens without a drawer, since the field may be null.
     */
    public void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected void showProgressBar() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used after every drawer menu click; it depends on R.id.drawer_layout being in the layout.
     */
    protected void closeDrawerAfterMenuClick() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the sale-off button and counts down to the stored end time. Subscribers, a missing end
     * time or one already passed restore the plain button instead.
     */
    protected void startSaleOffCountdown() {
        if (BillingManager.getInstance().isSubscribed()) {
            updateVipButtons(false);
            return;
        }
        Long countdownEnd = SaleOffUtils.getCountdownEndTime(this);
        // An end time that is already past is treated like no sale at all.
        if (countdownEnd == null || countdownEnd.longValue() < System.currentTimeMillis()) {
            updateVipButtons(false);
            return;
        }
        // Passing true still falls back to the plain button when no discount can be computed.
        updateVipButtons(true);
        long leftMillis = countdownEnd.longValue() - System.currentTimeMillis();
        // Ticks once per second from the time left. For example, an end 90,000 ms ahead gives
        // about 90 ticks. onFinish swaps back to the plain button. A timer from an earlier run
        // is cancelled first, so only one counts down.
        cancelSaleOffTimer();
        this.saleOffTimer = new CountDownTimer(leftMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SaleOffUtils.formatCountdown(BaseActivity.this.saleOffCountdownView, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                BaseActivity.this.updateVipButtons(false);
            }
        }.start();
    }

    /**
     * AppListLoader callback. A non-empty pick fills the drawer list and shows its container; an
     * empty or null list hides it.
     */
    @Override
    public void showApps(List<App> apps) {
        // The list is picked from the loader's own list, which is shuffled in place.
        List<App> appList = pickRandomApps(apps);
        if (appList.size() > 0) {
            this.moreAppList.setAdapter(new AppAdapter(this, appList));
            this.moreAppContainer.setVisibility(View.VISIBLE);
            return;
        }
        this.moreAppContainer.setVisibility(View.GONE);
    }

    /**
     * Creates a new Typeface from assets on every call, so callers that reuse it should keep the
     * result.
     */
    protected Typeface loadBoldFont() {
        return Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/UTMHelveBold_1.ttf");
    }

    protected Typeface loadRegularFont() {
        return Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/UTMHelve_1.ttf");
    }

    /**
     * Called from onCreate after window setup and before receiver registration; subclasses set
     * their layout here.
     */
    protected abstract void setupContent(Bundle bundle);

    /**
     * Falls back to the MainApplication singleton when getApplication returns null.
     */
    protected MainApplication getMainApplication() {
        MainApplication app = (MainApplication) getApplication();
        return app == null ? MainApplication.getInstance() : app;
    }

    /**
     * Returns true when the needed contact permissions are held; below API 23 it always returns
     * true.
     */
    protected boolean checkContactPermissions(boolean prompt, boolean includePhoneCheck) {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 29) {
                hasPermissions = hasPermissions(this, this.contactPermissions);
            } else {
                hasPermissions = hasPermissions(this, this.contactStoragePermissions);
            }
            // includePhoneCheck also requires write-settings access.
            if (hasPermissions && includePhoneCheck) {
                hasPermissions = Settings.System.canWrite(this);
            }
            // With prompt set and something missing, DialogContactPermissionConfirm is opened, but
            // the result is still false.
            if (prompt && !hasPermissions) {
                startActivity(new Intent(this, DialogContactPermissionConfirm.class));
            }
        }
        return hasPermissions;
    }

    /**
     * From API 29 storage is treated as granted, so only write settings decide ringtone checks
     * there.
     */
    protected boolean hasStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return hasPermissions(context, this.writeStoragePermissions);
    }

    /**
     * Returns true below API 23 or for a null context without checking anything.
     */
    protected boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            for (String permission : permissions) {
                // A missing grant fails the check unless it is MODIFY_AUDIO_SETTINGS, e.g.
                // writeStoragePermissions with only that one missing still passes.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && !permission.equals("android.permission.MODIFY_AUDIO_SETTINGS")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Pairs with showLoginProgress; loadingController must have been set by the subclass.
     */
    protected void hideLoginProgress() {
        this.loadingController.hideDialog();
    }

    /**
     * Also called when an account arrives, ending the progress shown during sign-in.
     */
    protected void hideProgressBar() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }
}
