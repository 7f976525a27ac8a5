/*
 * Holds fixed billing settings in a singleton: the web client id that GoogleSignInHelper uses to
 * request ID tokens, and the product SKUs.
 */
package com.tp.inappbilling.billing;

/**
 * Global Billing Config.
 */
public final class BillingConfig {
    private static final String clientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static final BillingConfig INSTANCE = new BillingConfig();
    /**
     * SaleOffUtils.calculateDiscountPercent looks up the two yearly ids by the same strings.
     */
    private static final String[] skus = {
            "com.tp.produce.one_month",
            "com.tp.produce.one_year",
            "com.tp.produce.sale.one_year"};

    private BillingConfig() {
    }

    public final String getClientId() {
        return clientId;
    }

    public final String[] getSkus() {
        return skus;
    }
}
