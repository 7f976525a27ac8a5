// Stand-in for the Kotlin extensions of com.android.billingclient:billing-ktx 4.0.0 (not served):
// suspend wrappers over the callback calls of the real BillingClient 4.0.0.
package com.android.billingclient.api

import kotlinx.coroutines.CompletableDeferred

/**
 * The result of querySkuDetails: the response and the details, null when the query failed.
 */
data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?
)

/**
 * The result of queryPurchasesAsync: the response and the purchases, empty when there are none.
 */
data class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)

/**
 * Suspends until querySkuDetailsAsync reports. A client that is not connected reports at once.
 */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult {
    val deferred = CompletableDeferred<SkuDetailsResult>()
    querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
        deferred.complete(SkuDetailsResult(billingResult, skuDetailsList))
    }
    return deferred.await()
}

/**
 * Suspends until queryPurchasesAsync(skuType, listener) reports. A client that is not connected
 * reports at once.
 */
suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult {
    val deferred = CompletableDeferred<PurchasesResult>()
    queryPurchasesAsync(skuType) { billingResult, purchases ->
        deferred.complete(PurchasesResult(billingResult, purchases))
    }
    return deferred.await()
}
