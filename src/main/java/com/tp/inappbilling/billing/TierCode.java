package com.tp.inappbilling.billing;

/**
 * IAP type of product
 */
public enum TierCode {
    /**
     * Returned by ProductInfoSource.getProductType to group products by IAP type.
     */
    DT01,
    DT02,
    DT03
}
