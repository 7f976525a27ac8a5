// Stand-in for the Adjust SDK (adjust-android), which no registry serves here.
package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK, which no registry serves here: ad revenue from a source
 * (e.g. "admob_sdk"), with amount and currency.
 */
public class AdjustAdRevenue {

    private final String source;
    private Double revenue;
    private String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
