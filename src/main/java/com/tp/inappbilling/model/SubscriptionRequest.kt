package com.tp.inappbilling.model

/**
 * Body of the purchase and cancel calls of the billing server. purchaseToken and sku are empty
 * for a cancel; idToken is null without a signed-in Google account.
 */
data class SubscriptionRequest(
    val planId: String,
    val appId: String,
    val androidId: String?,
    val purchaseToken: String,
    val packageName: String,
    val sku: String?,
    val idToken: String?
)
