package com.ixralin.android.ringtones;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.ads.AppOpenAdManager;
import com.ixralin.android.ringtones.dialogs.DialogInviteAppCutWhenInterShowFail;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.ui.PurchaseVipDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J38: every ad load fails over the ads stand-in, and each screen goes on as its code says; a few cases hand an ad over. */
@RunWith(RobolectricTestRunner.class)
public class CrossJobsAdsTest extends CrossJobsHost {
    /** The e1_ads counts of one ad type and show state, by error code. */
    private static List<String> adReports(int mark, String type, String state) {
        List<JSONObject> reports = new ArrayList<>();
        for (JSONObject m : metrics(mark, "e1_ads")) {
            if (type.equals(tag(m, "adtype")) && state.equals(tag(m, "showstate"))) {
                reports.add(m);
            }
        }
        return counts(reports, "errorcode");
    }

    /** How many close broadcasts the session interstitial has sent so far. */
    private static long interstitialCloses() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "CloseDetailActivity".equals(i.getAction())
                        && "MainApplication".equals(i.getStringExtra("SendFrom")))
                .count();
    }

    /** An ad failing to show, as the SDK reports it. */
    private static final AdError SHOW_FAILED = new AdError(0, "Internal error.", MobileAds.ERROR_DOMAIN);

    /** An interstitial the test hands the stand-in to load; it keeps the callback the app sets. */
    private static class TestInterstitial extends AdManagerInterstitialAd {
        FullScreenContentCallback callback;
        final List<Activity> shownOn = new ArrayList<>();

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        @Override
        public void show(Activity activity) {
            shownOn.add(activity);
        }
    }

    /** An app-open ad the test reports loaded; it keeps the callback the app sets. */
    private static class TestAppOpenAd extends AppOpenAd {
        FullScreenContentCallback callback;
        final List<Activity> shownOn = new ArrayList<>();

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        @Override
        public void show(Activity activity) {
            shownOn.add(activity);
        }
    }

    @Test
    public void sessionInterstitialThatCannotShowGivesWayAndClosesDetail() {
        ActivityController<MainActivity> main = launchMain();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.put("supportInter", true);
        prefs.clearCache();
        int mark = monitoringMark();

        // With the fallback on (countInviteCut defaults to 3), the invite dialog takes the ad's place.
        DetailActivity detail = openFirstRow(main.get()).get();
        TestServer.nextStyleTurnShows();
        detail.onBackPressed();
        TestServer.pass(1_000);
        assertTrue(detail.isFinishing());
        assertEquals(DialogInviteAppCutWhenInterShowFail.class.getName(),
                nextStarted(detail).getComponent().getClassName());

        // Without it, the close broadcast ends detail at once, well before the 3 s load timer,
        // which then sends no second one.
        prefs.put("countInviteCut", 0);
        long closes = interstitialCloses();
        detail = openFirstRow(main.get()).get();
        TestServer.nextStyleTurnShows();
        detail.onBackPressed();
        TestServer.pass(1_000);
        assertTrue(detail.isFinishing());
        assertNull(nextStarted(detail));
        assertEquals(List.of("9999x2"), adReports(mark, "inter", "fail"));
        TestServer.pass(3_000);
        assertEquals(closes + 1, interstitialCloses());

        // A loaded ad that fails to show on screen closes detail as its dismiss would.
        TestInterstitial ad = new TestInterstitial();
        AdManagerInterstitialAd.nextLoad = ad;
        AdHelper.interstitialManager.refreshValidation();
        TestServer.settle();
        ActivityController<DetailActivity> shown = openFirstRow(main.get());
        TestServer.nextStyleTurnShows();
        shown.get().onBackPressed();
        TestServer.settle();
        assertEquals(List.of(main.get()), ad.shownOn);
        ad.callback.onAdFailedToShowFullScreenContent(SHOW_FAILED);
        TestServer.pass(3_500);
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    @Test
    public void rewardedAdThatCannotShowLetsTheDownloadProceed() {
        ActivityController<MainActivity> main = launchMain();
        int mark = monitoringMark();
        DetailActivity detail = openFirstRow(main.get()).get();
        View download = detail.findViewById(R.id.icon_set_download);
        download.performClick();
        TestServer.settle();
        PurchaseVipDialog vip = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof PurchaseVipDialog) {
                vip = (PurchaseVipDialog) f;
            }
        }
        assertTrue("a locked ringtone asks first", vip != null && download.isShown());
        vip.getView().findViewById(R.id.btnReward).performClick();
        TestServer.pass(3_000);
        assertFalse(download.isShown());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.icon_delete).getVisibility());
        assertEquals(List.of("9999x1"), adReports(mark, "rewarded", "fail"));
        // The detail's native ad failed too: three tries, then one report.
        assertEquals(List.of("3x1"), adReports(mark, "native", "fail"));
    }

    @Test
    public void loadedBannerIsResumedWhenTheScreenComesBack() {
        TestServer.nextStyleTurnShows();
        ActivityController<RequestRingtoneActivity> form = Robolectric.buildActivity(RequestRingtoneActivity.class).setup();
        TestServer.settle();
        AdManagerAdView banner = form.get().findViewById(R.id.admob_banner);
        assertNotNull("the banner was requested", banner.getAdListener());
        // The stand-in fills no banner: the test reports this one loaded.
        banner.getAdListener().onAdLoaded();
        form.pause().stop();
        assertTrue(banner.isPaused());
        form.restart().start().resume();
        TestServer.settle();
        assertFalse(banner.isPaused());
        form.pause().stop().destroy();
    }

    @Test
    public void bannerThatCannotLoadIsHiddenAndBackClosesCategoryDetail() {
        ActivityController<MainActivity> main = launchMain();
        main.get().findViewById(R.id.icon_category_action).performClick();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, nextStarted(main.get())).setup().get();
        TestServer.settle();
        category.findViewById(R.id.listTopNew).performClick();
        Intent open = nextStarted(category);
        int mark = monitoringMark();
        TestServer.nextStyleTurnShows();
        CateDetailActivity cateDetail = Robolectric.buildActivity(CateDetailActivity.class, open).setup().get();
        TestServer.settle();
        assertEquals(List.of("3x1"), adReports(mark, "banner", "fail"));
        assertEquals(View.GONE, cateDetail.findViewById(R.id.layout_ad).getVisibility());
        // No collection interstitial is loaded (this config has none), so back closes at once.
        cateDetail.onBackPressed();
        assertTrue(cateDetail.isFinishing());
    }

    /** The app's process as the system lists it, in front or not. */
    private static void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void appOpenAdThatCannotShowLeavesTheScreenAsItWas() {
        ActivityController<DetailActivity> detail = openFirstRow(launchMain().get());
        // Back from the write-settings screen (asked for before a ringtone is set): app-open ads are on.
        detail.get().checkAndRequestPermissions(222);
        Intent settings = Shadows.shadowOf(detail.get()).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(detail.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        int mark = monitoringMark();
        appInFront(false);
        detail.pause().stop();
        appInFront(true);
        detail.restart().start().resume();
        TestServer.pass(1_000);
        assertEquals(List.of("9999x1"), adReports(mark, "openad", "fail"));
        assertEquals(List.of("3x2"), adReports(mark, "openad", "loadfail"));
        assertFalse(detail.get().isFinishing());
        assertFalse(AppPreferences.getInstance().getBooleanOrFalse("showAppOpenAds"));
    }

    @Test
    public void appOpenAdShowsOnTheLiveScreenAndNotAgainAfterItFailedToShow() {
        // The home screen is made anew while the process lives on: the ad shows on the new one.
        launchMain().pause().stop().destroy();
        ActivityController<MainActivity> main = launchMain();
        TestAppOpenAd ad = new TestAppOpenAd();
        AppOpenAdManager.getInstance().onAdLoaded(ad);
        AdHelper.showAppOpen();
        assertEquals(List.of(main.get()), ad.shownOn);

        // It fails to show: it is dropped and a new one requested, so the next turn does not show it again.
        int mark = monitoringMark();
        ad.callback.onAdFailedToShowFullScreenContent(SHOW_FAILED);
        TestServer.settle();
        AdHelper.showAppOpen();
        TestServer.settle();
        assertEquals(1, ad.shownOn.size());
        assertEquals(List.of("9999x1"), adReports(mark, "openad", "fail"));

        // On the detail screen, which has no banner, the ad shows and closes without a crash.
        ActivityController<DetailActivity> detail = openFirstRow(main.get());
        TestAppOpenAd next = new TestAppOpenAd();
        AppOpenAdManager.getInstance().onAdLoaded(next);
        AdHelper.showAppOpen();
        assertEquals(List.of(detail.get()), next.shownOn);
        next.callback.onAdShowedFullScreenContent();
        next.callback.onAdDismissedFullScreenContent();
        TestServer.pass(1_000);
        assertFalse(detail.get().isFinishing());
    }
}
