// Stand-in for the Adjust SDK (adjust-android), which no registry serves here.
package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust attribution SDK, which no registry serves here: start settings (app
 * token and environment).
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
