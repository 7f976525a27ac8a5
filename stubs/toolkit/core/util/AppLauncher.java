// Stand-in for the maker's toolkit library toolkit.core.util, which no registry serves here.
package toolkit.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the maker's toolkit library (toolkit.core.util), which no registry serves here:
 * {@link #openApp} starts the launch intent of an installed package, or opens the package's store
 * page when it is not installed.
 */
public final class AppLauncher {

    private static final String TAG = "AppLauncher";

    private AppLauncher() {
    }

    /** Returns true when an activity was started. */
    public static boolean openApp(Context context, String packageName) {
        if (context == null || packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        String pkg = packageName.trim();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "Cannot open " + pkg + ": " + e);
            return false;
        }
    }
}
