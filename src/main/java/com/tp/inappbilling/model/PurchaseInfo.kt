package com.tp.inappbilling.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * One subscription row of the `subscriptions` table (BillingDatabase_Impl, SubscriptionDaoImpl),
 * and the `data` of the billing server's replies.
 *
 * Constructor order is the table's column order, which SubscriptionDaoImpl reads by position.
 * The names the purchase code uses are mapped onto the table's columns: [id] is `primaryKey`,
 * [pending] is `isLocalPurchase` (a purchase recorded on this device and not yet verified by the
 * server), [active] is `isEntitlementActive`, [expiredTime] is `activeUntilMillisec` (epoch ms, 0
 * when unknown) and [status] is `cancelReason` (the server's status code, "3" once cancelled).
 * The JSON names of the server are the same names.
 */
@Entity(tableName = "subscriptions")
data class PurchaseInfo(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "primaryKey")
    var id: Int = 0,
    var subscriptionStatusJson: String? = null,
    @ColumnInfo(name = "isLocalPurchase")
    var pending: Boolean = false,
    var email: String? = null,
    var sku: String? = "",
    var purchaseToken: String = "",
    @ColumnInfo(name = "isEntitlementActive")
    var active: Boolean = false,
    var willRenew: Boolean = false,
    @ColumnInfo(name = "activeUntilMillisec")
    var expiredTime: Long = 0L,
    var isFreeTrial: Boolean = false,
    var isGracePeriod: Boolean = false,
    var isAccountHold: Boolean = false,
    var isPaused: Boolean = false,
    var autoResumeTimeMillis: Long = 0L,
    @ColumnInfo(name = "cancelReason")
    var status: String = ""
) {
    /**
     * Set for purchases that Google Play reports as acknowledged, and by the server's 522 answer.
     * Not stored: the table has no column for it; what the sync reads back is [pending].
     */
    @Ignore
    @SerializedName("acknowledged")
    var acknowledged: Boolean = false

    /**
     * A row made from a Google Play purchase.
     */
    constructor(sku: String?, active: Boolean, purchaseToken: String, acknowledged: Boolean) :
            this(sku = sku, active = active, purchaseToken = purchaseToken) {
        this.acknowledged = acknowledged
    }
}
