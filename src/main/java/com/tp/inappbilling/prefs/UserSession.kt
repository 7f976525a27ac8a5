package com.tp.inappbilling.prefs

import android.content.Context

/**
 * The purchase module's flags, kept in the `iap_user_session` preferences file. One instance per
 * process, made from the application context.
 *
 * Some flags are read and written under other names, and those names share one stored value:
 * setSaleOff sets [getSaleOffEnabled], setChristmasNotify sets [isChristmasActive],
 * setSaleOffPending sets [isSaleOffScheduled], getSaleOffShown is [getCountdownRunning] (a sale
 * countdown was started and has not been consumed), and vipNotified / iapViewed / vipTopBarShown /
 * vipDialogShown are the one "the VIP purchase page was seen" flag.
 */
class UserSession private constructor(context: Context) : BasePreferences(context, "iap_user_session") {

    companion object {
        @Volatile
        private var instance: UserSession? = null

        @JvmStatic
        fun getInstance(context: Context): UserSession {
            return instance ?: synchronized(this) {
                instance ?: UserSession(context.applicationContext).also { instance = it }
            }
        }
    }

    private var subscribedPref by booleanPref("subscribed", false)
    private var showSaleOffPref by booleanPref("show_sale_off", true)
    private var saleOffEnabledPref by booleanPref("sale_off_enabled", false)
    private var christmasActivePref by booleanPref("christmas_active", false)
    private var lastLoadTimePref by longPref("last_load_time", 0L)
    private var countdownRunningPref by booleanPref("countdown_running", false)
    private var countdownStartTimePref by longPref("countdown_start_time", 0L)
    private var saleOffPendingPref by booleanPref("sale_off_pending", false)
    private var vipViewedPref by booleanPref("vip_viewed", false)

    /**
     * Whether the last sync found an active subscription.
     */
    fun isSubscribed(): Boolean = subscribedPref

    fun setSubscribed(value: Boolean) {
        subscribedPref = value
    }

    /**
     * True until a purchase arrives: a manual opening of the purchase page may then start the sale
     * countdown.
     */
    fun getShowSaleOff(): Boolean? = showSaleOffPref

    fun setShowSaleOff(value: Boolean) {
        showSaleOffPref = value
    }

    /**
     * The sale-off switch of the remote config.
     */
    fun getSaleOffEnabled(): Boolean? = saleOffEnabledPref

    fun setSaleOff(value: Boolean) {
        saleOffEnabledPref = value
    }

    /**
     * The Christmas switch of the remote config; the purchase page then shows its Christmas banner.
     */
    fun isChristmasActive(): Boolean? = christmasActivePref

    fun setChristmasNotify(value: Boolean) {
        christmasActivePref = value
    }

    /**
     * The sale price is on offer now: the switch is on and a sale countdown runs, started less
     * than 6 hours (21600000 ms) ago. (SaleOffUtils.isSaleOffActive is the other question: may a
     * new countdown start.)
     */
    fun isSaleOffActive(): Boolean? {
        val start = getCountdownStartTime() ?: return false
        return saleOffEnabledPref && countdownRunningPref && System.currentTimeMillis() - start < 21600000L
    }

    /**
     * Time (epoch ms) of the last subscription load, null before the first.
     */
    fun getLastLoadTime(): Long? = lastLoadTimePref.takeIf { it != 0L }

    fun setLastLoadTime(value: Long) {
        lastLoadTimePref = value
    }

    fun getCountdownRunning(): Boolean? = countdownRunningPref

    fun setCountdownRunning(value: Boolean?) {
        countdownRunningPref = value == true
    }

    /**
     * Start (epoch ms) of the last sale countdown, null when none was ever started.
     */
    fun getCountdownStartTime(): Long? = countdownStartTimePref.takeIf { it != 0L }

    fun setCountdownStartTime(value: Long) {
        countdownStartTimePref = value
    }

    fun getSaleOffShown(): Boolean? = getCountdownRunning()

    /**
     * A sale alert waits to be shown as the promo overlay (set by SaleOffInAppNotifyWorker, cleared
     * when the alert is sent to the screen).
     */
    fun isSaleOffScheduled(): Boolean? = saleOffPendingPref

    fun setSaleOffPending(value: Boolean?) {
        saleOffPendingPref = value == true
    }

    fun getVipNotified(): Boolean? = vipViewedPref

    fun setVipNotified(value: Boolean?) {
        vipViewedPref = value == true
    }

    fun setIapViewed(value: Boolean) {
        vipViewedPref = value
    }

    fun setVipTopBarShown(value: Boolean?) {
        vipViewedPref = value == true
    }

    fun setVipDialogShown(value: Boolean) {
        vipViewedPref = value
    }
}
