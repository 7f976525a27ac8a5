package com.tp.inappbilling;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.internal.play_billing.zzd;
import com.ixralin.android.ringtones.MainActivity;
import com.ixralin.android.ringtones.TestServer;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.model.PurchaseInfo;
import com.tp.inappbilling.prefs.UserSession;
import com.tp.inappbilling.room.BillingDatabase;
import com.tp.inappbilling.room.dao.ItemDao;
import com.tp.inappbilling.ui.DismissibleDialog;
import com.tp.inappbilling.ui.IAPActivity;
import com.tp.inappbilling.ui.ViewIAPInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import contentserver.ReceivedPost;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase module's jobs (J24-J28) from their entry points, against the billing backend of the
 * content server stand-in (unpaid unless a test grants) and the real Play Billing library, which
 * here finds no Play Store unless a test installs {@link PlayStore}.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private static final String DEVICE = "purchase-test-device";
    private static final String YEARLY = "com.tp.produce.one_year";
    private ContentServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /**
     * Each test has a new application, but BillingManager and its database, repository and session
     * are process singletons: those of an earlier test's application are replaced, as a new
     * process would make them. The start-up sync (unpaid) has finished, and the database listener
     * has read the table, when a test begins.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.initWorkManager();
        server = TestServer.get();
        server.revokeSubscriptions();
        server.clearReceivedPosts();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", DEVICE);
        if (billing() == null || billing().getApp() != app) {
            TestServer.newProcessSingletons();
            BillingManager.initialize(app, AppUtils.billingAppId, app.getString(R.string.app_name));
        }
        assertTrue(waitFor(() -> billing().isSubscribedLiveData().getValue() != null
                && billing().getSubscribedLiveData().getValue() != null));
    }

    @After
    public void tearDown() {
        TestServer.endTest();
    }

    private static BillingManager billing() {
        try {
            return BillingManager.getInstance();
        } catch (Exception notYet) {
            return null;
        }
    }

    static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 10000);
    }

    static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return false;
    }

    private static ItemDao dao() {
        return BillingDatabase.provider.getDatabase(RuntimeEnvironment.getApplication()).subscriptionDao();
    }

    @SuppressWarnings("unchecked")
    private static List<PurchaseInfo> rows() {
        try {
            return (List<PurchaseInfo>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> dao().getAll(c));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private int billingPosts(String op) {
        int n = 0;
        for (ReceivedPost p : server.receivedPosts(ReceivedPost.BILLING)) {
            if (p.getPath().endsWith("/" + op)) n++;
        }
        return n;
    }

    private static MainActivity startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The start-up config and sync write the sale and purchase state too: let them finish.
        TestServer.settle();
        return c.get();
    }

    /** Installs the Play Store and connects the billing client again, as the app does at start. */
    private PlayStore connectPlay() {
        PlayStore play = PlayStore.install(app);
        billing().initBillingClient();
        assertTrue(waitFor(() -> billing().checkSubscriptionReady()));
        return play;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    /** J24: the drawer's sign-in finds no Google account: the sign-in error, the loading goes. */
    @Test
    public void signInWithNoAccountShowsTheLoginError() {
        MainActivity main = startMain();
        main.findViewById(R.id.menuLoginLogout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.title_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, billingPosts("signin"));
    }

    /**
     * J24: the codes of a sync become login-state dialogs: 512 (expired) the "VIP expired" dialog,
     * whose button goes to the purchase gate; 521 the "get VIP" error.
     */
    @Test
    public void syncCodesShowTheLoginStateDialogs() {
        server.answerBillingError("getsubcription", 512);
        UserSession.getInstance(app).setLastLoadTime(System.currentTimeMillis() - 2 * 3600_000L);
        MainActivity main = startMain();
        assertTrue(waitFor(() -> dialog(main, "vip_expired") != null));
        View expired = dialog(main, "vip_expired").requireView();
        assertEquals(main.getString(R.string.vip_expired_msg), ((TextView) expired.findViewById(R.id.thirdText)).getText().toString());
        expired.findViewById(R.id.secondText).performClick();
        assertEquals("Google Billing is currently not available", ShadowToast.getTextOfLatestToast());

        server.answerBillingError("getsubcription", 521);
        billing().loadUserSubscription();
        assertTrue(waitFor(() -> dialog(main, "get_vip_error") != null));
        View error = dialog(main, "get_vip_error").requireView();
        assertEquals(main.getString(R.string.get_vip_error_msg), ((TextView) error.findViewById(R.id.thirdText)).getText().toString());
    }

    /**
     * J25: the VIP button reaches the gate, which refuses while Play billing is unavailable; with
     * Play's prices it opens the purchase screen, which shows them and buys the chosen plan.
     */
    @Test
    public void vipButtonOpensThePurchaseScreenOnlyWithPlayBilling() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnVip).performClick();
        assertEquals("Google Billing is currently not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PlayStore play = connectPlay();
        main.findViewById(R.id.btnVip).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IAPActivity.class.getName(), next.getComponent().getClassName());
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("$2.00", text(iap, R.id.tvMonthlyPrice));
        assertEquals("$12.00", text(iap, R.id.tvYearlyPrice));
        assertEquals("Save 50%", text(iap, R.id.tvYearSave));
        iap.findViewById(R.id.rootLayout).performClick();
        assertEquals(YEARLY, play.buyAsked);
        // Play refuses here: the screen closes.
        assertTrue(waitFor(iap::isFinishing));
    }

    /**
     * J26: a pending sale alert on a resumed screen shows the promo overlay 4 s later; a tap leaves
     * it, a swipe up takes it away, and its 10 s timeout then opens nothing.
     */
    @Test
    public void saleOverlayShowsAndGoesOnASwipe() {
        UserSession session = UserSession.getInstance(app);
        session.setIapViewed(true);
        session.setSaleOffPending(true);
        MainActivity main = startMain();
        // The config's sale switch (the stand-in's config has it off).
        session.setSaleOff(true);
        assertNull(main.findViewById(R.id.promoMessage));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        View overlay = (View) main.findViewById(R.id.promoMessage).getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(session.isSaleOffScheduled());

        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 240));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 240));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The purchase screens' dialogs: back closes a dialog and its screen, unless the dialog turns
     * back dismissal off; then both stay.
     */
    @Test
    public void backOnADialogClosesItsScreenOnlyWhenBackDismissIsOn() {
        ActivityController<ViewIAPInfoActivity> screen = Robolectric.buildActivity(ViewIAPInfoActivity.class).setup();
        ViewIAPInfoActivity info = screen.get();
        DismissibleDialog kept = new DismissibleDialog(info) {
            @Override
            public boolean isBackDismissEnabled() {
                return false;
            }
        };
        kept.show();
        kept.onBackPressed();
        assertTrue(kept.isShowing());
        assertFalse(info.isFinishing());
        kept.dismiss();

        DismissibleDialog plain = new DismissibleDialog(info);
        plain.show();
        plain.onBackPressed();
        assertFalse(plain.isShowing());
        assertTrue(info.isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * J27: a subscriber's VIP button opens the purchase info of the subscription the server holds;
     * a confirmed cancel has the server cancel it, and the row is kept as cancelled.
     */
    @Test
    public void purchaseInfoShowsTheSubscriptionAndCancelsIt() {
        long expiry = System.currentTimeMillis() + 30L * 24 * 3600_000L;
        // Not bought through Play (no token): the app offers its own cancel.
        server.grantSubscription(DEVICE, YEARLY, expiry, "");
        MainActivity main = startMain();
        connectPlay();
        assertTrue(waitFor(() -> billing().isSubscribed()));
        main.findViewById(R.id.btnVip).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewIAPInfoActivity.class.getName(), next.getComponent().getClassName());

        ViewIAPInfoActivity info = Robolectric.buildActivity(ViewIAPInfoActivity.class, next).setup().get();
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(expiry));
        assertTrue(waitFor(() -> text(info, R.id.tvExpired).equals(info.getString(R.string.expires, date))));
        View cancel = info.findViewById(R.id.btnCancelSubs);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        ShadowLooper.idleMainLooper();
        dialog(info, "dialog_confirm_cancel").requireView().findViewById(R.id.secondaryText).performClick();
        assertTrue(waitFor(info::isFinishing));
        assertEquals(info.getString(R.string.cancel_subscription_success), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> !billing().isSubscribed()));
        PurchaseInfo row = rows().get(0);
        assertEquals("3", row.getStatus());
        assertFalse(row.getActive());
    }

    /**
     * J28: the main screen's hourly reload fetches the subscription the server holds for this
     * device into the database; it makes the app subscribed and ad-free.
     */
    @Test
    public void syncStoresTheServersSubscriptionAndMakesTheAppSubscribed() {
        long expiry = System.currentTimeMillis() + 30L * 24 * 3600_000L;
        server.grantSubscription(DEVICE, YEARLY, expiry);
        UserSession.getInstance(app).setLastLoadTime(System.currentTimeMillis() - 2 * 3600_000L);
        startMain();
        assertTrue(waitFor(() -> billing().isSubscribed()));
        PurchaseInfo row = rows().get(0);
        assertEquals(YEARLY, row.getSku());
        assertEquals(expiry, row.getExpiredTime());
        assertTrue(UserSession.getInstance(app).isSubscribed());
        assertTrue(AppPreferences.getInstance().isRemoveAds());
        List<ReceivedPost> posts = server.receivedPosts(ReceivedPost.BILLING);
        ReceivedPost fetch = posts.get(posts.size() - 1);
        assertTrue(fetch.getPath().endsWith("/getsubcription"));
        assertEquals(DEVICE, fetch.field("androidId"));
        assertEquals(AppUtils.billingAppId, fetch.field("appId"));
    }

    /**
     * J28: a pending row is verified with the server; 522 (the server already holds the purchase)
     * ends its pending state, so it is verified once and then counts, also after a reconnect.
     */
    @Test
    public void pendingPurchaseTheServerAlreadyHoldsIsVerifiedOnce() throws Exception {
        server.answerBillingError("purchase", 522);
        // A reconnect, whose reload (521) leaves the rows as they are.
        server.answerBillingError("getsubcription", 521);
        billing().initBillingClient();
        PurchaseInfo pending = new PurchaseInfo(YEARLY, true, "play-token-1", false);
        pending.setPending(true);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> dao().insert(pending, c));
        assertTrue(waitFor(() -> rows().size() == 1 && !rows().get(0).getPending()));
        assertFalse(waitFor(() -> billingPosts("purchase") > 1, 1000));
        assertEquals(1, billingPosts("purchase"));
        ReceivedPost verify = null;
        for (ReceivedPost p : server.receivedPosts(ReceivedPost.BILLING)) {
            if (p.getPath().endsWith("/purchase")) verify = p;
        }
        assertEquals("play-token-1", verify.field("purchaseToken"));
        assertEquals(YEARLY, verify.field("sku"));
        assertTrue(waitFor(() -> billing().isSubscribed()));
    }

    /**
     * J28: when the server has no subscription and Play reports no purchases, a local
     * subscription that is still active and unexpired is kept: VIP is not lost.
     */
    @Test
    public void failedSyncKeepsAnActiveLocalSubscription() {
        server.grantSubscription(DEVICE, YEARLY, System.currentTimeMillis() + 30L * 24 * 3600_000L);
        PlayStore play = connectPlay();
        assertTrue(waitFor(() -> billing().isSubscribed()));
        server.revokeSubscriptions();
        int queries = play.purchaseQueries;
        billing().loadUserSubscription();
        assertTrue(waitFor(() -> play.purchaseQueries > queries));
        assertFalse(waitFor(() -> rows().isEmpty(), 1000));
        assertTrue(billing().isSubscribed());
    }

    /**
     * The Play Store's billing service, bound by the real Play Billing 4.0.0 library in place of
     * com.android.vending: every billing API level is supported, the three subscriptions have
     * prices, nothing was bought, and a purchase is refused. The library talks to it through its
     * in-app billing interface, which 4.0.0 ships under the obfuscated name zzd (methods zza-zzm).
     */
    static final class PlayStore extends Binder implements zzd {
        final Map<String, String> skus = new LinkedHashMap<>();
        volatile int purchaseQueries;
        volatile String buyAsked;

        PlayStore() {
            attachInterface(this, "com.android.vending.billing.IInAppBillingService");
            sku("com.tp.produce.one_month", "$2.00", 2000000);
            sku(YEARLY, "$12.00", 12000000);
            sku("com.tp.produce.sale.one_year", "$6.00", 6000000);
        }

        static PlayStore install(Application app) {
            PlayStore play = new PlayStore();
            ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
            shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
            shadowOf(app).setComponentNameAndServiceForBindService(name, play);
            return play;
        }

        void sku(String id, String price, long micros) {
            skus.put(id, "{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price
                    + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"title\":\"VIP\"}");
        }

        @Override public IBinder asBinder() { return this; }

        // isBillingSupported, for every API level and type.
        @Override public int zzb(int api, String pkg, String type) { return 0; }
        @Override public int zzc(int api, String pkg, String type, Bundle extra) { return 0; }

        // getSkuDetails: the details of the asked ids that are on sale.
        @Override public Bundle zzk(int api, String pkg, String type, Bundle query) { return details(query); }
        @Override public Bundle zzl(int api, String pkg, String type, Bundle query, Bundle extra) { return details(query); }

        // getPurchases: none.
        @Override public Bundle zzi(int api, String pkg, String type, String token) { return purchases(); }
        @Override public Bundle zzj(int api, String pkg, String type, String token, Bundle extra) { return purchases(); }

        // getBuyIntent: the product asked for is noted, and the purchase refused.
        @Override public Bundle zzf(int api, String pkg, String sku, String type, String payload) { buyAsked = sku; return unavailable(); }
        @Override public Bundle zzg(int api, String pkg, String sku, String type, String payload, Bundle extra) { buyAsked = sku; return unavailable(); }

        // Consuming, acknowledging, history and plan changes are not offered.
        @Override public int zza(int api, String pkg, String token) { return 3; }
        @Override public Bundle zzd(int api, String pkg, String token, Bundle extra) { return unavailable(); }
        @Override public Bundle zze(int api, String pkg, String token, Bundle extra) { return unavailable(); }
        @Override public Bundle zzh(int api, String pkg, String a, String b, Bundle extra) { return unavailable(); }
        @Override public Bundle zzm(int api, String pkg, String a, String b, Bundle extra) { return unavailable(); }

        private Bundle details(Bundle query) {
            ArrayList<String> list = new ArrayList<>();
            for (String id : query.getStringArrayList("ITEM_ID_LIST")) {
                if (skus.containsKey(id)) list.add(skus.get(id));
            }
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", 0);
            out.putStringArrayList("DETAILS_LIST", list);
            return out;
        }

        private Bundle purchases() {
            purchaseQueries++;
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", 0);
            out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return out;
        }

        private static Bundle unavailable() {
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", 3);
            return out;
        }
    }
}
