// Stand-in for the Adjust SDK (adjust-android), which no registry serves here.
package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK, which no registry serves here: it accepts the app's
 * calls (start, session resume/pause, events, ad revenue) and sends nothing.
 */
public final class Adjust {

    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
    }
}
