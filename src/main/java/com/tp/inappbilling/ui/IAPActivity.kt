/*
 * Shows a subscription screen offering a monthly and a yearly plan, with an optional sale price
 * and countdown for the yearly plan. Product details arrive through BillingManager's live data.
 * Each emission stores three SkuDetails and calls showPrices, which picks the sale or regular
 * yearly layout from the session's sale flag. The chosen plan is held in an ObservableField whose
 * callback keeps the two plan cards' selected states in step. Tapping the purchase area buys the
 * product that matches the selection and the flag, logs events, and closes the screen on success
 * or failure.
 */
package com.tp.inappbilling.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.Observer
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.tp.inappbilling.R
import com.tp.inappbilling.analytics.AnalyticsManager
import com.tp.inappbilling.billing.BillingManager
import com.tp.inappbilling.billing.BottomOffsetSpan
import com.tp.inappbilling.billing.FirebaseEventLogger
import com.tp.inappbilling.billing.OutlinedTextSpan
import com.tp.inappbilling.billing.ProductInfoSource
import com.tp.inappbilling.billing.SaleOffUtils
import com.tp.inappbilling.billing.TierCode
import com.tp.inappbilling.billing.ViewExtensionsKt.makeGone
import com.tp.inappbilling.billing.ViewExtensionsKt.makeVisible
import com.tp.inappbilling.databinding.ActivityIapBinding
import com.tp.inappbilling.prefs.UserSession
import java.util.HashMap
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IAPActivity : AppCompatActivity() {


    private lateinit var binding: ActivityIapBinding
    /**
     * Filled by product id from the latest live-data emission; null before the first one or when
     * that id is absent from the map, and the price methods skip any part whose details are null.
     */
    private var monthlySku: SkuDetails? = null
    private var yearlySku: SkuDetails? = null
    private var saleSku: SkuDetails? = null


    enum class BillingPeriod { MONTHLY, YEARLY }
    /**
     * Holds the running timer so onPause can cancel it; startSaleCountdown stores it only after
     * start() has been called.
     */
    private var saleCountdown: CountDownTimer? = null

    /**
     * Null when the intent carries no extras; every use compares with true, so a missing flag
     * counts the same as false.
     */
    private val fromUserLazy by lazy { intent.extras?.getBoolean("from_user", false) }
    private lateinit var loadingController: LoadingController

    private fun cancelSaleCountdown() {
        saleCountdown?.cancel()
        saleCountdown = null
    }

    private fun startSaleCountdown() {
        val endTime = SaleOffUtils.getCountdownEndTime(this)
        if (UserSession.getInstance(this).isSaleOffActive() != true || endTime == null) return
        // The time left may already be zero or negative once the end has passed; the platform
        // timer then calls onFinish straight away, which switches to regular prices. For example,
        // an end 90,500 ms away gives about 90 ticks, one per second.
        val remaining = endTime - System.currentTimeMillis()
        object : CountDownTimer(remaining, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Each tick rewrites the countdown label with the milliseconds still left.
                SaleOffUtils.formatCountdown(binding.tvSaleOffCountdown, millisUntilFinished)
            }

            override fun onFinish() {
                // When the sale runs out, the yearly card is redrawn in its regular layout, which
                // also hides the sale group.
                showPrices(false)
            }
        }.start().also { saleCountdown = it }
    }

    /**
     * Nullable logger instance; every call through it uses ?., so logging is skipped when it is
     * null.
     */
    private var analytics = FirebaseEventLogger.getInstance()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first because the purchase click and the lifecycle methods all call into it.
        loadingController = LoadingController(this)



        binding = DataBindingUtil.setContentView(this, R.layout.activity_iap)
        setContentView(binding.root)
        // Must run after the binding exists, since it registers the plan callback, draws the title
        // and wires every view.
        setupClickListeners()
        // Prices are drawn whenever the observer receives a map, not here directly.
        observeSkus()
        showChristmasBanner()

        // Joins two string resources with a newline to form the auto-renew notice.
        binding.tvAutoRenew.text = "${getString(R.string.auto_renew_line_1)}\n${getString(R.string.auto_renew_line_2)}"

    }

    /**
     * Marks both the card and the radio button of the chosen plan as selected and clears the other
     * pair; a null value leaves the views unchanged.
     */
    private val planListener =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                when (planSelection.get()) {
                    BillingPeriod.MONTHLY -> {
                        binding.viewMonth.setSelected(true)
                        binding.rdbMonth.setSelected(true)
                        binding.viewYear.setSelected(false)
                        binding.rdbYear.setSelected(false)
                    }

                    BillingPeriod.YEARLY -> {
                        binding.viewMonth.setSelected(false)
                        binding.rdbMonth.setSelected(false)
                        binding.viewYear.setSelected(true)
                        binding.rdbYear.setSelected(true)
                    }

                    else -> {}
                }
            }
        }

    /**
     * Starts as YEARLY, so the yearly card shows as selected once setupClickListeners fires the
     * first notification.
     */
    private var planSelection = ObservableField<BillingPeriod>(BillingPeriod.YEARLY)

    private fun showProBadgeTitle() {
        val s = BillingManager.getInstance().appName
        // Example: a name "App" gives "App PRO⭐" of length 8; the colour covers indices 3 to 8
        // (space, PRO and star), while the half size and bottom offset cover only the star at 7 to
        // 8.
        val ss = SpannableString("$s PRO⭐")
        val color = Color.parseColor("#ffdd40")
        ss.setSpan(ForegroundColorSpan(color), s.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(RelativeSizeSpan(0.5f), s.length + 4, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(BottomOffsetSpan(20f), s.length + 4, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.text1.text = ss
    }

    private fun showRegularYearlyPrice() {
        // Hides the sale group so that only the regular yearly price is shown.
        makeGone(binding.groupSaleOff)

        yearlySku?.let { sku ->
            binding.tvYearlyPrice.text = sku.price

            val save = monthlySku?.let { monthly ->
                val m = sku.priceAmountMicros.toDouble()
                val y = monthly.priceAmountMicros.toDouble() * 12
                // Percent saved by paying yearly instead of twelve monthly payments. Example:
                // yearly 60 and monthly 10 give 100 - 60*100/120 = 50; a yearly price at or above
                // twelve months gives zero or less, and the label is cleared.
                100 - (m * 100 / y).roundToInt()
            } ?: 0

            binding.tvYearSave.text = if (save > 0)
                // The number is put in by replacing the literal "60" inside the resource text, so
                // that text must contain it.
                getString(R.string.save_subscribe_one_year).replace("60", save.toString())
            else
                ""
        }
    }

    private fun showSaleOffUI() {
        // Both regular prices are needed for the struck-through price and the saving, so nothing
        // is drawn until both have loaded.
        if (yearlySku == null || monthlySku == null) {
            return
        }

        // With no sale details loaded nothing changes, and the yearly card keeps whatever it
        // showed before.
        saleSku?.let {

            makeVisible(binding.groupSaleOff)

            val saleOne = "${it.price}/Year"
            val rawOne = "${yearlySku!!.price}/Year"
            // Sale and regular strings are joined by one space; the spans start at saleOne.length
            // + 1, so grey, strikethrough and the 0.8 size with the price font affect only the
            // regular part.
            val oneY = "$saleOne $rawOne"
            val oneYSpannable = SpannableString(oneY).apply {
                setSpan(ForegroundColorSpan(Color.parseColor("#5e646c")), saleOne.length + 1, oneY.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StrikethroughSpan(), saleOne.length + 1, oneY.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(object : RelativeSizeSpan(0.8f) {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.typeface = ResourcesCompat.getFont(this@IAPActivity, R.font.iap_price_font)
                        super.updateDrawState(ds)
                    }
                }, saleOne.length + 1, oneY.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            makeVisible(binding.viewSaleOffPrice)

            // Percent off compares the sale value with the regular yearly value; the 1.0 makes the
            // division fractional. For example, prices of 30 and 50 give (1 - 0.6) * 100 = 40,
            // shown as "40%\nOFF".
            val off = (1 - it.priceAmountMicros * 1.0 / yearlySku!!.priceAmountMicros) * 100
            binding.tvSaleRate.text = "${off.roundToInt()}%\nOFF"
            binding.tvSaleOffPrice.text = oneYSpannable
            // Two-line version for the yearly card: the sale price is red on the first line, and
            // after the newline the regular price is struck through at 0.7 size.
            val strike = "${it.price}\n${yearlySku!!.price}"
            val strikeSpannable = SpannableString(strike).apply {
                setSpan(ForegroundColorSpan(Color.parseColor("#f54c4c")), 0, it.price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StrikethroughSpan(), it.price.length + 1, strike.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(object : RelativeSizeSpan(0.7f) {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.typeface = ResourcesCompat.getFont(this@IAPActivity, R.font.iap_price_font)
                        super.updateDrawState(ds)
                    }
                }, it.price.length + 1, strike.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.tvYearlyPrice.text = strikeSpannable
            binding.tvYearSave.setBackgroundResource(R.drawable.bg_year_save_sale)

            // Same saving formula as the regular layout, but using the sale price. For example, a
            // sale price of 30 against a monthly price of 10 gives 100 - 25 = 75.
            val save = monthlySku?.let { monthly ->
                val m = it.priceAmountMicros.toDouble()
                val y = monthly.priceAmountMicros.toDouble() * 12
                100 - (m * 100 / y).roundToInt()
            } ?: 0
            binding.tvYearSave.text = if (save > 0)
                getString(R.string.save_subscribe_one_year).replace("60", save.toString())
            else
                ""
        }
    }

    /**
     * The monthly price is refreshed whenever it is known; the yearly card takes the layout the
     * caller asks for.
     */
    private fun showPrices(isShowingSale: Boolean) {
        monthlySku?.let {
            binding.tvMonthlyPrice.text = it.price
        }
        if (isShowingSale) {
            showSaleOffUI()
        } else {
            showRegularYearlyPrice()
        }
    }

    private fun showChristmasBanner() {
        // The banner group, description text and icon depend on the session flag; the else branch
        // loads the default icon and hides the group.
        if (UserSession.getInstance(this).isChristmasActive() == true) {
            Glide.with(this).load(R.drawable.img_iap_christmas).into(binding.leftIcon)
            makeVisible(binding.groupNoel)
            val padding = SpannableString("It's Christmas Time,\nIt's Sale Time")
            // The outline span covers the whole text; INCLUSIVE_INCLUSIVE also extends it to text
            // inserted at either end.
            padding.setSpan(OutlinedTextSpan(Color.WHITE, 8f), 0, padding.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            binding.descriptionText.text = padding
        } else {
            Glide.with(this).load(R.drawable.img_iap_default).into(binding.leftIcon)
            makeGone(binding.groupNoel)
        }
    }


    private fun setupClickListeners() {
        planSelection.addOnPropertyChangedCallback(planListener)
        // Fires the callback once now, so the initial YEARLY selection is drawn without a click.
        planSelection.notifyChange()

        showProBadgeTitle()

        // Read once during setup; the success handler uses this value for its event names, while
        // the product id is checked again at click time.
        val isShowingSale = UserSession.getInstance(this).isSaleOffActive() == true

        binding.viewYear.setOnClickListener {
            FirebaseEventLogger.getInstance()?.logEvent("e0_iap_choose_yearly", null)
            planSelection.set(BillingPeriod.YEARLY)
        }

        binding.viewMonth.setOnClickListener {
            planSelection.set(BillingPeriod.MONTHLY)
            analytics?.logEvent("e0_iap_choose_monthly", null)
        }

        binding.rightIcon.setOnClickListener {
            finish()
        }

        binding.legalText.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/policy")
                )
            )
        }


        binding.rootLayout.setOnClickListener {
            // Shows the loading dialog before starting the purchase; both result callbacks hide
            // it.
            loadingController.showDialog()

            analytics?.logEvent(
                "e0_iap_purchase_click_start_${
                    if (planSelection.get() == BillingPeriod.MONTHLY) "monthly"
                    else "yearly"
                }", null
            )

            AnalyticsManager.getSharedInstance().trackEvent(
                if (planSelection.get() == BillingPeriod.MONTHLY) "1wp87g" else "bvv0ny"
            )

            // Monthly always buys the one-month product; yearly buys the sale product while the
            // session's sale flag is active, and the regular yearly product otherwise.
            BillingManager.getInstance().buyProduct(
                this,
                if (planSelection.get() == BillingPeriod.MONTHLY)
                    "com.tp.produce.one_month"
                else
                    if (UserSession.getInstance(this).isSaleOffActive() == true)
                    "com.tp.produce.sale.one_year"
                else
                    "com.tp.produce.one_year",
                object : BillingManager.BuyResultListener {
                    override fun onStart() {
                        // Hides the plan container while the billing flow runs; INVISIBLE keeps
                        // its space in the layout.
                        binding.viewContainerIAP.visibility = View.INVISIBLE
                    }

                    override fun onSuccess() {
                        loadingController.hideDialog()
                        val context = application
                        analytics?.logEvent("e0_iap_purchase_success", null)
                        // Plan-specific and tier-specific events are logged only when the
                        // Application implements ProductInfoSource; the general success event is
                        // logged in every case.
                        if (context is ProductInfoSource) {
                            if (planSelection.get() == BillingPeriod.YEARLY) {
                                analytics?.logEvent(
                                    if (isShowingSale) "e0_iap_purchase_success_yearly_sale"
                                    else "e0_iap_purchase_success_yearly", null
                                )
                                AnalyticsManager.getSharedInstance()
                                    .trackEvent(if (isShowingSale) "oyney1" else "4yta5e")
                                when (context.getProductType()) {
                                    TierCode.DT01 -> analytics?.logEvent("e0_iap_purchase_success_yearly_user_1", null)
                                    TierCode.DT02 -> analytics?.logEvent("e0_iap_purchase_success_yearly_user_2", null)
                                    TierCode.DT03 -> analytics?.logEvent("e0_iap_purchase_success_yearly_user_3", null)
                                    else -> {}
                                }
                            } else if (planSelection.get() == BillingPeriod.MONTHLY) {
                                analytics?.logEvent("e0_iap_purchase_success_monthly", null)
                                AnalyticsManager.getSharedInstance().trackEvent("ah3za1")
                                when (context.getProductType()) {
                                    TierCode.DT01 -> analytics?.logEvent("e0_iap_purchase_success_monthly_user_1", null)
                                    TierCode.DT02 -> analytics?.logEvent("e0_iap_purchase_success_monthly_user_2", null)
                                    TierCode.DT03 -> analytics?.logEvent("e0_iap_purchase_success_monthly_user_3", null)
                                    else -> {}
                                }
                            }
                        }
                        // On success the screen closes after logging, so the events above are
                        // recorded first.
                        finish()
                    }

                    override fun onFailure(code: Int, message: String?) {
                        loadingController.hideDialog()
                        // Failure also closes the screen, with no message shown to the user.
                        finish()
                    }
                })
        }
    }


    private fun observeSkus() {
        BillingManager.getInstance().skuDetailsLiveData.observe(this, object : Observer<HashMap<String, SkuDetails>> {
            // Each emission replaces all three details, so a product missing from a later map
            // becomes null again.
            override fun onChanged(map: HashMap<String, SkuDetails>) {
                monthlySku = map["com.tp.produce.one_month"]
                yearlySku = map["com.tp.produce.one_year"]
                saleSku = map["com.tp.produce.sale.one_year"]

                // The sale flag is read at every emission, so the layout follows the current
                // session state.
                val isShowingSale = UserSession.getInstance(this@IAPActivity).isSaleOffActive() == true
                showPrices(isShowingSale)

            }
        })
    }


    /**
     * The countdown is restarted on every resume and cancelled on every pause, so at most one
     * timer runs while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        loadingController.setResumed(true)
        startSaleCountdown()
    }

    override fun onPause() {
        super.onPause()
        cancelSaleCountdown()
    }

    override fun onStop() {
        super.onStop()
        loadingController.setResumed(false)
    }

    override fun onDestroy() {
        // Runs before super and schedules the sale alert only when the screen was opened by the
        // user.
        if (fromUserLazy == true) SaleOffUtils.scheduleSaleOffAlert(this)
        super.onDestroy()

        // If the 5-second wait is still pending, cancelling it means the viewed flag is never set.
        countDownViewVip.cancel()

        loadingController.setResumed(false)
        // Removes the plan callback added in setupClickListeners.
        planSelection.removeOnPropertyChangedCallback(planListener)
        // Clears the purchase listener held by BillingManager, which refers to this activity's
        // views.
        BillingManager.getInstance().clearBuyListener()
    }

    companion object {
        fun createIntent(context: Context, fromUser: Boolean, fromUserFirst: Boolean) =
            Intent(context, IAPActivity::class.java).apply {
                // The extra written here is the one fromUserLazy reads back.
                putExtra("from_user", fromUser)
            }
    }

    // Unless opened by the user, sets the session flag after 5 seconds on screen.
    private val countDownViewVip: Job = MainScope().launch {
        if (fromUserLazy == true) return@launch
        // The job is launched on the main dispatcher when the activity object is built; onDestroy
        // cancels it, so leaving within five seconds leaves the flag unchanged.
        delay(5000L)
        UserSession.getInstance(this@IAPActivity).setIapViewed(true)
    }

}
