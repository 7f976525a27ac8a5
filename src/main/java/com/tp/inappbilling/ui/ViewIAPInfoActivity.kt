/*
 * Shows the expiry date of the latest stored subscription and lets the user cancel it after a
 * confirmation dialog. onCreate inflates the data-bound layout, loads the subscription from
 * BillingManager on the IO dispatcher and fills the views back on the main thread. The back button
 * finishes the screen, and the cancel button opens IAPConfirmCancelDialog, whose confirm action
 * calls cancelSubscription. The loading controller is told when the screen resumes and stops, and
 * it is destroyed together with the activity.
 */
package com.tp.inappbilling.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.tp.inappbilling.R
import com.tp.inappbilling.billing.BillingManager
import com.tp.inappbilling.databinding.ActivityIapInfoBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewIAPInfoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIapInfoBinding
    private lateinit var loadingController: LoadingController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first, because onResume, onStop and onDestroy all use this lateinit field.
        loadingController = LoadingController(this)
        // Window features have to be requested before any content view is set, so this call must
        // stay ahead of the layout inflation.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_iap_info)
        setContentView(binding.root)
        bindViewIAPInfo()
        setupClickListeners()
    }

    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, ViewIAPInfoActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The resumed flag is cleared in both onStop and onDestroy, so it is false whenever the
        // screen is not in front; a loading dialog still up goes with the screen.
        loadingController.destroy()
    }

    override fun onResume() {
        super.onResume()
        loadingController.setResumed(true)
    }

    override fun onStop() {
        super.onStop()
        loadingController.setResumed(false)
    }

    private fun bindViewIAPInfo() {
        MainScope().launch {
            // Runs the subscription lookup off the main thread. A null result skips the apply
            // block and leaves every view as the layout defines it.
            val currentSubscription = withContext(Dispatchers.IO) {
                BillingManager.getInstance().getLastedSubscription()
            }
            currentSubscription?.apply {
                try {
                    // An expiredTime of 0 hides the cancel button and returns early, which also
                    // skips the token check below.
                    if (expiredTime == 0L) {
                        binding.btnCancelSubs.visibility = View.GONE
                        return@launch
                    }
                    // expiredTime is read as milliseconds since the epoch, formatted as
                    // day/month/year in the device locale and placed into the R.string.expires
                    // template.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    binding.tvExpired.text =
                        String.format(getString(R.string.expires), dateFormat.format(Date(expiredTime)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This line still runs when the formatting above throws. The button is visible
                // only when purchaseToken is empty.
                binding.btnCancelSubs.visibility = if (purchaseToken.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun showCancelDialog() {
        // The lambda passed to create is what runs on confirm, so cancellation starts only from
        // this callback.
        IAPConfirmCancelDialog.create {
            cancelSubscription()
        }.show(supportFragmentManager, "dialog_confirm_cancel")
    }
    private fun cancelSubscription() {
        // Both callbacks hide the dialog. Only success also finishes the screen, so after an error
        // the user stays here and can try again.
        loadingController.showDialog()
        BillingManager.getInstance().cancelSubscription(
            onSuccess = {
                Toast.makeText(
                    this,
                    R.string.cancel_subscription_success,
                    Toast.LENGTH_SHORT
                ).show()
                loadingController.hideDialog()
                finish()
            },
            onError = {
                Toast.makeText(
                    this,
                    R.string.cancel_subscription_failed,
                    Toast.LENGTH_SHORT
                ).show()
                loadingController.hideDialog()
            }
        )
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnCancelSubs.setOnClickListener { showCancelDialog() }
    }
}
