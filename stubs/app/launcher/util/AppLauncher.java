// Stand-in for the maker's launcher library app.launcher.util, which no registry serves here.
package app.launcher.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the maker's app launcher library (app.launcher.util), which no registry serves
 * here: {@link #openUrl} starts an ACTION_VIEW intent for a URL; a bare package name (as the app
 * passes for "rate us") opens that package's Play Store page.
 */
public final class AppLauncher {

    private static final String TAG = "AppLauncher";

    private AppLauncher() {
    }

    /** Returns true when an activity was started. */
    public static boolean openUrl(Context context, String url) {
        if (context == null || url == null || url.trim().isEmpty()) {
            return false;
        }
        String target = url.trim();
        if (!target.contains(":")) {
            target = "https://play.google.com/store/apps/details?id=" + target;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "Cannot open " + target + ": " + e);
            return false;
        }
    }
}
