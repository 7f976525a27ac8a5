// Stand-in for the maker's exit-ads launcher exit.ads.launcher, which no registry serves here.
package exit.ads.launcher.config;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's exit-ads launcher library (exit.ads.launcher), which no registry serves
 * here: what the launcher is started with. Only the host activity is kept; the app's feedback and
 * search URLs, its preferences and storage base are taken and not kept, as the stand-in shows no
 * ads.
 */
public final class LaunchConfig {

    private Activity activity;

    private LaunchConfig() {
    }

    public static LaunchConfig newInstance() {
        return new LaunchConfig();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFeedbackUrl(String feedbackUrl) {
    }

    public void setSearchUrl(String searchUrl) {
    }

    public void setPreferences(SharedPreferences preferences) {
    }

    public void setStorage(String storage) {
    }
}
