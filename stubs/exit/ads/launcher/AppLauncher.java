// Stand-in for the maker's exit-ads launcher exit.ads.launcher, which no registry serves here.
package exit.ads.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.OnPaidEventListener;

import exit.ads.launcher.config.LaunchConfig;

/**
 * Stand-in for the maker's exit-ads launcher library (exit.ads.launcher), which no registry serves
 * here. The real library shows ads while the user leaves the app; this one shows none (so no paid
 * event is ever reported) and goes straight to what the host waits for: {@link #show()} posts, on
 * the main looper, the "CLOSE_WAIT" broadcast (extra "showRater" false: the app is leaving, so the
 * host hides its spinner and banner), then "EXIT_APP" (the host tears down in onDestroy), both
 * through the host activity's sendBroadcast, and finishes the activity.
 * {@link #openLink} opens a URL, or a bare package name's Play Store page.
 */
public final class AppLauncher {

    public static final String ACTION_CLOSE_WAIT = "CLOSE_WAIT";
    public static final String ACTION_EXIT_APP = "EXIT_APP";
    public static final String EXTRA_SHOW_RATER = "showRater";

    private final LaunchConfig config;

    private AppLauncher(LaunchConfig config) {
        this.config = config;
    }

    public static AppLauncher create(LaunchConfig config) {
        return new AppLauncher(config != null ? config : LaunchConfig.newInstance());
    }

    /** No ad is shown, so no paid event comes: the listener is not kept. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    /** No ad is shown either way. */
    public void setShowAds(boolean showAds) {
    }

    public void show() {
        final Activity activity = config.getActivity();
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing()) {
                return;
            }
            Intent closeWait = new Intent(ACTION_CLOSE_WAIT);
            closeWait.setPackage(activity.getPackageName());
            closeWait.putExtra(EXTRA_SHOW_RATER, false);
            activity.sendBroadcast(closeWait);

            Intent exitApp = new Intent(ACTION_EXIT_APP);
            exitApp.setPackage(activity.getPackageName());
            activity.sendBroadcast(exitApp);

            activity.finish();
        });
    }

    /** Opens a URL with ACTION_VIEW; a bare package name opens its Play Store page. True when started. */
    public static boolean openLink(Context context, String link) {
        return app.launcher.util.AppLauncher.openUrl(context, link);
    }
}
