/*
 * Base activity that drives Google sign-in and the billing login states through dialogs, and shows
 * a banner ad only while the user is not subscribed. onCreate starts the sign-in client and the
 * billing observers. onResume calls refreshAds, which checks subscription, the hidden and loaded
 * flags and connectivity before calling loadBanner. loadBanner either posts a newly built adaptive
 * banner into its container or reuses the fixed AdManagerAdView from the layout; both paths report
 * load results, log paid revenue and hide the banner on failure. A subscription destroys the
 * banner, and a return to free clears the flags and requests the banner again.
 */
package com.ixralin.android.ringtones;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.NetworkChecker;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.UiState;
import com.tp.inappbilling.signin.GoogleSignInHelper;
import com.tp.inappbilling.signin.SignInCallback;
import com.tp.inappbilling.ui.ErrorFragment;
import com.tp.inappbilling.ui.LoadingController;

public abstract class AdsBaseActivity extends BaseActivity {

    /**
     * Holds whichever banner view loadBanner used last: one built in code for the adaptive path,
     * or the one found in the fixed layout. Pause, resume and destroy act on it.
     */
    private AdManagerAdView adManagerView = null;
    private View gmsAdsLayout = null;
    private boolean bannerHidden;
    /**
     * Outer ad layout that is shown and hidden as a whole. It stays null until findAdViews runs,
     * and refreshAds calls findAdViews lazily.
     */
    protected View adLayout = null;
    private boolean adRequested; // đã từng kích hoạt request
    private boolean bannerLoaded; // đã load thành công ít nhất 1 lần
    private boolean bannerListenerSet = false; // đảm bảo chỉ set listener 1 lần
    /**
     * Recomputed on each loadBanner from the stored ad style. When true, a failed load is logged
     * as a fail-to-show event and the banner is hidden, instead of going through
     * retryBannerOrHide.
     */
    private boolean isAdmobValidate;
    /**
     * Read once in findAdViews from preferences. It makes loadBanner prefer the adaptive container
     * over the fixed layout, but only when that container exists.
     */
    private boolean useAdaptiveBanner;
    private ViewGroup adContainer;
    private ViewGroup adaptiveBannerContainer;


    /**
     * Does nothing when canSignIn is false, so signInHelper is not created here in that case. On
     * success the flow hands off to the billing server login; on failure it shows a toast and
     * closes the loading dialog.
     */
    private void initLoginFlow() {
        if (!canSignIn())
            return;
        signInHelper = new GoogleSignInHelper(this, AppUtils.signInClientId);
        signInHelper.setSignInCallback(new SignInCallback() {
            @Override
            public void onSignInSuccess() throws InterruptedException {
                BillingManager.getInstance().loginServer();
            }

            @Override
            public void onSignInFailure(Throwable th) {
                Toast.makeText(AdsBaseActivity.this, R.string.title_login_failed, Toast.LENGTH_SHORT).show();
                loadingController.hideDialog();
            }
        });
        // Initialize sign in client
        signInHelper.createSignInClient();

        // The observer is bound to this activity's lifecycle, so it gets values only while the
        // activity is started. handleSignInAccount uses loadingController, which
        // observeBillingState assigns right after this method in onCreate.
        BillingManager.getInstance().getAccountLiveData().observe(this, loggedInAccount -> handleSignInAccount(loggedInAccount));
    }

    /**
     * Maps each login UiState to an error dialog and a fragment tag, and the dialog is shown at
     * the end. Branches that return early show their own dialog or none. The branches that use
     * signInHelper (email, failed, progress) first check canSignIn, the same check that gates its
     * creation.
     */
    private void handleBillingEvent(UiState uiState) {
        DialogFragment dialog;
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag;
        // Initial state: the primary button opens the in-app purchase page, and the secondary
        // button only dismisses.
        if (uiState instanceof UiState.Initial) {
            hideLoginProgress();
            dialog = ErrorFragment.newInstance(new ErrorFragment.ActionListener() {
                @Override
                public void onPrimaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                    BillingManager.getInstance().openIapPage(AdsBaseActivity.this, true, false);
                }

                @Override
                public void onSecondaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                }
            });
            tag = "vip_expired";
        } else if (uiState instanceof UiState.EmailAddress) {
            // Signs out first so that the primary button restarts sign-in from scratch. The email
            // from the state is passed to the dialog as its "email" argument, and this dialog is
            // shown here rather than at the end.
            if (!canSignIn())
                return;
            hideLoginProgress();
            signInHelper.signOut();
            ErrorFragment dialogFragment = ErrorFragment.newInstance(new ErrorFragment.ActionListener() {
                @Override
                public void onPrimaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                    signInHelper.startSignIn();
                }

                @Override
                public void onSecondaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("email", ((UiState.EmailAddress) uiState).getEmail());
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), "email_error");
            return;
        } else if (uiState instanceof UiState.Done) {
            // Done state: both buttons only dismiss the dialog.
            dialog = ErrorFragment.newInstance(new ErrorFragment.ActionListener() {
                @Override
                public void onPrimaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                }

                @Override
                public void onSecondaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                }
            });
            tag = "get_vip_error";
        } else if (uiState instanceof UiState.Failed) {
            // Failed state: same sign-out and retry as the email case, but the secondary button
            // also closes the loading dialog.
            if (!canSignIn())
                return;
            hideLoginProgress();
            signInHelper.signOut();
            dialog = ErrorFragment.newInstance(new ErrorFragment.ActionListener() {
                @Override
                public void onPrimaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                    signInHelper.startSignIn();
                }

                @Override
                public void onSecondaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                    loadingController.hideDialog();
                }
            });
            tag = "login_error";
        } else if (uiState instanceof UiState.Progress) {
            // Progress state: invites the user to sign in, without signing out or hiding the login
            // progress first.
            if (!canSignIn())
                return;
            dialog = ErrorFragment.newInstance(new ErrorFragment.ActionListener() {
                @Override
                public void onPrimaryClick(DialogFragment fragment) {
                    fragment.dismiss();
                    signInHelper.startSignIn();
                }

                @Override
                public void onSecondaryClick(DialogFragment fragment) {
                    fragment.dismiss();

                }
            });
            tag = "invite_login";
        } else if (uiState instanceof UiState.Cancelled) {
            // Cancelled only hides the login progress. Any other state is ignored.
            hideLoginProgress();
            return;
        } else {
            return;
        }
        dialog.show(fragmentManager, tag);
    }

    /**
     * A null account leaves the loading dialog as it is.
     */
    private void handleSignInAccount(GoogleSignInAccount loggedInAccount) {
        if (loggedInAccount == null)
            return;
        loadingController.hideDialog();
    }

    /**
     * Builds a fresh view on each call and replaces the container contents; the earlier view is
     * destroyed. Any exception is logged, and visibility stays as already set.
     */
    private void loadAdaptiveBanner() {
        // Tạo và cấu hình AdView mới
        try {
            if (adManagerView != null) {
                adManagerView.destroy();
            }
            adManagerView = new AdManagerAdView(this);
            // The unit id comes from getBannerUnitId, which subclasses may override. The
            // fixed-layout path never calls it.
            adManagerView.setAdUnitId(getBannerUnitId());
            adManagerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AppUtils.logDebug("loadAdaptiveBanner onAdFailedToLoad " + adError.getMessage());
                    TpMonitor.getInstance().reportAds("banner", "fail", adError.getCode());
                    // Without validation, the adaptive container is hidden and retryBannerOrHide
                    // decides what happens next. With validation, a failure hides the banner only
                    // if no load has succeeded yet, so a later failure leaves an earlier ad
                    // showing.
                    if (!isAdmobValidate) {
                        adaptiveBannerContainer.setVisibility(View.GONE);
                        retryBannerOrHide();
                    } else {
                        if (!bannerLoaded) {
                            // Track event banner fail to show
                            EventTracker.getInstance().logEvent("e1_banner_fail_to_show");
                            TpMonitor.getInstance().reportAds("banner", "fail", 9999);
                            hideBanner();
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Covers a subscription that arrived after the request was sent: the view is
                    // destroyed instead of being shown.
                    if (BillingManager.getInstance().isSubscribed()) {
                        AdsBaseActivity.this.destroyBannerView();
                        return;
                    }
                    AppUtils.logDebug("loadAdaptiveBanner onAdLoaded ");
                    // Track event banner show success
                    EventTracker.getInstance().logEvent("e1_banner_showed");
                    TpMonitor.getInstance().reportAds("banner", "success", 9999);
                    // Once this is set, refreshAds stops requesting banners until a return to the
                    // free tier clears it.
                    bannerLoaded = true;
                }
            });
            
            // Show the adaptive banner layout
            adLayout.setVisibility(View.VISIBLE);
            adaptiveBannerContainer.setVisibility(View.VISIBLE);
            
            // Add the new AdView to the container
            adaptiveBannerContainer.removeAllViews();
            adaptiveBannerContainer.addView(adManagerView);
            // The size is set only after the view has been added, and it is computed from the
            // container passed in.
            adManagerView.setAdSize(AdHelper.getAdaptiveBannerSize(this, adaptiveBannerContainer));
            // Revenue arrives in micros and is divided by one million, so 2500 micros becomes
            // 0.0025 in the reported currency. The value is sent to Adjust and also added through
            // addTroasCache.
            adManagerView.setOnPaidEventListener(adValue -> {
                AdjustAdRevenue revenue = new AdjustAdRevenue("admob_sdk");
                revenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                Adjust.trackAdRevenue(revenue);
                AppPreferences.getInstance().addTroasCache(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
            });
            adManagerView.loadAd(AdHelper.createAdRequest());
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
    }

    /**
     * Registers three lifecycle-bound pieces: the subscription observer, the login-state observer
     * that drives handleBillingEvent, and the LoadingController.
     */
    private void observeBillingState() {
        BillingManager.getInstance().getSubscribedLiveData().observe(this, isSub -> {
            // The remove-ads preference is written on every emission, before the banner is
            // destroyed or reloaded.
            AppPreferences.getInstance().setRemoveAds(isSub);
            if (isSub) {
                destroyBannerView();
            } else {
                bannerHidden = false;
                bannerLoaded = false; // cho phép load lại khi user chuyển trả phí -> free
                refreshAds(); // đảm bảo banner được yêu cầu lại
            }
        });
        BillingManager.getInstance().getLoginState().observe(this, uiState -> handleBillingEvent(uiState));
        loadingController = new LoadingController(this);
        getLifecycle().addObserver(loadingController);
    }

    /**
     * Loads only when loadBanner has never run in this activity. loadBanner sets adRequested
     * before it requests, so a failure from its own request leads to hideBanner.
     */
    private void retryBannerOrHide() {
        if (!adRequested) {
            loadBanner();
        } else {
            hideBanner();
        }
    }

    /**
     * Subscribed users get nothing. Otherwise it marks a request as made, hides adContainer and
     * reads the ad style. It then takes the adaptive path if that is enabled and its container
     * exists, or else the fixed layout path. When neither view is present, nothing is loaded.
     */
    private void loadBanner() {
        // Skip ads if user is subscribed
        if (BillingManager.getInstance().isSubscribed()) {
            return;
        }
        
        adRequested = true;
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        // Re-read on every call, so a style change applies to the next request and to its failure
        // callbacks.
        isAdmobValidate = "admob_validate".equals(AppPreferences.getInstance().getStyleAds());
        
        // Check if adaptive banner should be used
        if (useAdaptiveBanner && adaptiveBannerContainer != null) {
            // Show adaptive banner container
            adaptiveBannerContainer.setVisibility(View.VISIBLE);
            // Load adaptive banner
            adaptiveBannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the container's queue, so the view is built on a later main-thread
                    // turn, after the visibility change above has been applied.
                    loadAdaptiveBanner();
                }
            });
        } else if (gmsAdsLayout != null) {
            // The fixed path reuses the banner view declared in the layout, and no unit id is set
            // here.
            adManagerView = gmsAdsLayout.findViewById(R.id.admob_banner);
            gmsAdsLayout.setVisibility(View.VISIBLE);
            // The listener is attached only on the first load after creation or after
            // destroyBannerView.
            if (!bannerListenerSet) {
                bannerListenerSet = true;
                adManagerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AppUtils.logDebug("initAdViewAdmob onAdFailedToLoad " + adError.getMessage());
                        TpMonitor.getInstance().reportAds("banner", "fail", adError.getCode());
                        // Without validation the failure goes to retryBannerOrHide. With
                        // validation it is logged as a fail-to-show and the banner is hidden at
                        // once, even after an earlier success.
                        if (!isAdmobValidate) {
                            AdsBaseActivity.this.retryBannerOrHide();
                        } else {
                            // Track event banner fail to show
                            EventTracker.getInstance().logEvent("e1_banner_fail_to_show");
                            TpMonitor.getInstance().reportAds("banner", "fail", 9999);
                            AdsBaseActivity.this.hideBanner();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (BillingManager.getInstance().isSubscribed()) {
                            AdsBaseActivity.this.destroyBannerView();
                            return;
                        }

                        AppUtils.logDebug("initAdViewAdmob onAdLoaded ");
                        // Track event banner show success
                        EventTracker.getInstance().logEvent("e1_banner_showed");
                        TpMonitor.getInstance().reportAds("banner", "success", 9999);

                        bannerLoaded = true;
                        // On success both layouts are shown again, which undoes an earlier
                        // hideBanner on adLayout.
                        adLayout.setVisibility(View.VISIBLE);
                        gmsAdsLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Set on every load, replacing the previous paid listener. The micros conversion is
            // the same as on the adaptive path.
            adManagerView.setOnPaidEventListener(adValue -> {
                AdjustAdRevenue revenue = new AdjustAdRevenue("admob_sdk");
                revenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
                Adjust.trackAdRevenue(revenue);
                AppPreferences.getInstance().addTroasCache(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
            });
            adManagerView.loadAd(AdHelper.createAdRequest());
        }
    }

    /**
     * Sets the flag even when adLayout is null, so refreshAds stays idle until showBannerIfAllowed
     * or a return to the free tier clears it.
     */
    public void hideBanner() {
        bannerHidden = true;
        if (adLayout != null && adLayout.getVisibility() != View.GONE) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the ad views by id in the current content view, so it works only after the subclass
     * has set its layout. Any of them is null if that layout lacks the id.
     */
    protected void findAdViews() {
        adLayout = findViewById(R.id.layout_ad);
        gmsAdsLayout = findViewById(R.id.layout_gms_ads);
        adContainer = findViewById(R.id.adViewContainer);
        adaptiveBannerContainer = findViewById(R.id.adaptive_ad_view_banner);
        useAdaptiveBanner = AppPreferences.getInstance().isSupportAdaptiveBanner();
    }

    /**
     * Also calls hideBanner, which sets bannerHidden, so refreshAds will not reload until that
     * flag is cleared.
     */
    public void destroyBannerView() {
        // Nếu muốn load lại sau khi destroy, cần reset flag bannerListenerSet
        bannerListenerSet = false;
        if (adManagerView != null) {
            adManagerView.removeAllViews();
            adManagerView.destroy();
        }
        hideBanner();
    }

    public void refreshAds() {
        // Skip ads if user is subscribed
        if (BillingManager.getInstance().isSubscribed()) {
            // Looked up by id directly, because adLayout may still be null at this point.
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
            destroyBannerView();
            return; // Don't load ads for subscribed users
        }
        if (bannerHidden) return; // banner đã bị ẩn
        if (bannerLoaded) return; // đã có nội dung
        // The views are found lazily, on the first refresh that gets past the checks above.
        if (adLayout == null) {
            findAdViews();
        }
        if (NetworkChecker.isConnected(this)) {
            // With a connection, the banner is requested only when checkRandomStyle returns true;
            // otherwise the call does nothing.
            if (AppPreferences.getInstance().checkRandomStyle()) {
                loadBanner();
            }
        } else {
            // Going offline hides the banner and sets bannerHidden. Later refreshes then skip the
            // banner even after the connection returns, until the flag is cleared.
            hideBanner();
        }
    }

    /**
     * Clears bannerHidden, but makes adLayout visible only when online. It does not load a banner
     * itself; the next refreshAds does that if none has loaded yet.
     */
    public void showBannerIfAllowed() {
        bannerHidden = false;
        if (adLayout != null && NetworkChecker.isConnected(this) && adLayout.getVisibility() != View.VISIBLE) {
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-in is set up before the billing observers, and loadingController is assigned only
        // in the second call.
        initLoginFlow();
        observeBillingState();
    }

    @Override
    public void onDestroy() {
        // The null check is needed because initLoginFlow skips creating signInHelper when
        // canSignIn is false.
        if (signInHelper != null) {
            signInHelper.release();
        }
        destroyBannerView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adManagerView != null) {
            adManagerView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner paused in onPause refreshes again; refreshAds loads nothing once it has loaded.
        if (adManagerView != null) {
            adManagerView.resume();
        }
        refreshAds();
    }

    protected String getBannerUnitId() {
        return getString(R.string.admod_ad_list_banner_unit_id);
    }
}
