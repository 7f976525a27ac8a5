// Stand-in for the maker's exit-ads launcher exit.ads.launcher, which no registry serves here.
package exit.ads.launcher.config;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's exit-ads launcher library (exit.ads.launcher), which no registry serves
 * here: what the launcher is started with (the host activity, the app's feedback and search URLs,
 * its preferences and storage base).
 */
public final class LaunchConfig {

    private Activity activity;
    private String feedbackUrl;
    private String searchUrl;
    private SharedPreferences preferences;
    private String storage;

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

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }
}
