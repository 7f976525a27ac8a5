/*
 * Sends Firebase Analytics events for purchase, acknowledge and connection failures and for API
 * load times. Every public log method goes through logEvent. logEvent starts a parameter set with
 * value 1 and lets a params function object such as AckFailureParams or ApiTimeParams add its
 * fields. It then writes a debug line listing the keys and sends the bundle. A single lazily
 * created instance is shared through the Companion.
 */
package com.tp.inappbilling.billing;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.google.firebase.ktx.Firebase;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import timber.log.Timber;

import java.util.Set;

/**
 * Use this logger to log events for in-app-purchase related features such as
 * order & acknowledge failures, time loading APIs.
 */
public final class FirebaseEventLogger {
    private static FirebaseEventLogger instance;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        public final FirebaseEventLogger getOrCreateInstance() {
            if (instance == null) {
                instance = new FirebaseEventLogger();
            }
            return instance;
        }
    }

    /**
     * The shared instance, as Companion.getOrCreateInstance returns it. Kotlin callers use this:
     * there FirebaseEventLogger.Companion names the nested class, not the static field.
     */
    public static FirebaseEventLogger getInstance() {
        return Companion.getOrCreateInstance();
    }

    public final void logAckFailure(Integer errorCode) {
        logEvent("e0_iap_ack_failure", new AckFailureParams(errorCode));
    }

    public final void logBuyFailure(Integer errorCode) {
        logEvent("e0_iap_buy_failure", new BuyFailureParams(errorCode));
    }

    public final void logEvent(String eventName, Function1<? super ParametersBuilder, Unit> block) {
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder params = new ParametersBuilder();
        // This is set before the block runs, so a block that writes value replaces the 1.
        params.param("value", 1L);
        // block may be null, and the event then carries only the value parameter.
        if (block != null) {
            block.invoke(params);
        }
        Set<String> keySet = params.getBundle().keySet();
        // A limit of -1 joins every key without truncation; this line is written before the event
        // is sent.
        Timber.d("IAPFirebase " + eventName + " " + CollectionsKt.joinToString(keySet, ", ", "", "", -1, "...", new BundleEntryFormatter(params)), new Object[0]);
        analytics.logEvent(eventName, params.getBundle());
    }

    public final void logConnectFailure() {
        logEvent("e0_iap_connect_billing_client_failure", null);
    }

    public final void logApiLoadTime(String apiName, long timeMs, String host) {
        String apiType;
        // Only purchase, getsubcription and signin are logged, as Purchase, GetVipInfo and Login;
        // a null or any other name logs nothing.
        if (apiName != null) {
            int hashCode = apiName.hashCode();
            // Each hash test is only a pre-filter; the equals call next to it confirms the name.
            if (hashCode != -902467678) {
                if (hashCode != 890523412) {
                    if (hashCode == 1743324417 && apiName.equals("purchase")) {
                        apiType = "Purchase";
                        logEvent("e0_iap_time_load_api", new ApiTimeParams(apiType, timeMs, host));
                    }
                } else if (apiName.equals("getsubcription")) {
                    apiType = "GetVipInfo";
                    logEvent("e0_iap_time_load_api", new ApiTimeParams(apiType, timeMs, host));
                }
            } else if (apiName.equals("signin")) {
                apiType = "Login";
                logEvent("e0_iap_time_load_api", new ApiTimeParams(apiType, timeMs, host));
            }
        }
    }
}
