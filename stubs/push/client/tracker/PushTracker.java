// Stand-in for the maker's push tracker push.client.tracker, which no registry serves here.
package push.client.tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's push tracking client (push.client.tracker), which no registry serves
 * here and whose host is unknown. {@link #sync(Context)} is called when the app is opened from a
 * push; the stand-in sends nothing and counts the syncs in its own preferences.
 */
public final class PushTracker {

    static final String PREFS_NAME = "push_tracker";
    static final String KEY_SYNC_COUNT = "sync_count";

    private PushTracker() {
    }

    public static void sync(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(KEY_SYNC_COUNT, prefs.getInt(KEY_SYNC_COUNT, 0) + 1)
                .apply();
    }
}
