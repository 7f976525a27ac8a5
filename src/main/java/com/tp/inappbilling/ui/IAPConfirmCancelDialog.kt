/*
 * Confirmation dialog for cancelling a subscription: it shows a fixed description, then fills a
 * second line with the latest subscription's expiry date, and runs a caller-supplied action only
 * when the secondary button is pressed. Instances come from create, which stores the action. The
 * view is inflated by data binding in onCreateView and wired in onViewCreated. onStart then
 * restyles the window as a centred, wrap-sized box.
 */
package com.tp.inappbilling.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.tp.inappbilling.R
import com.tp.inappbilling.billing.BillingManager
import com.tp.inappbilling.databinding.DialogConfirmCancelIapBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class IAPConfirmCancelDialog : DialogFragment() {

    private lateinit var binding: DialogConfirmCancelIapBinding
    /**
     * Set only by create; while null, the secondary button neither runs anything nor dismisses.
     */
    private var callback: (() -> Unit)? = null

    private fun setUpUI() {
        binding.description1.text = getString(R.string.iap_description_confirm_cancel)
        // The lookup runs in a MainScope coroutine, so its result is applied on the main thread
        // after the fixed text is set; if no subscription comes back, the second line keeps its
        // layout text.
        MainScope().launch {
            val lastedSubscription = BillingManager.getInstance().getLastedSubscription()
            if (lastedSubscription != null) {
                try {
                    val date = Date(lastedSubscription.expiredTime)
                    // expiredTime is read as epoch milliseconds and shown as dd/MM/yyyy in the
                    // device's default locale and time zone.
                    val dateString = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)
                    // The date is placed into the string resource by String.format; a failure here
                    // or in date formatting is only printed, and description2 stays as it was.
                    binding.description2.text = String.format(getString(R.string.iap_message_confirm_cancel), dateString)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        // The primary button only closes the dialog; the cancel action is reached only through the
        // secondary button.
        binding.primaryText.setOnClickListener {
            dismiss()
        }

        binding.secondaryText.setOnClickListener {
            callback?.let {
                it()
                dismiss()
            }
        }
    }

    companion object {
        fun create(callback: () -> Unit): IAPConfirmCancelDialog {
            return IAPConfirmCancelDialog().apply {
                this.callback = callback
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart, when the dialog and its window exist; the decor view background is
        // cleared before the dialog background drawable, centring and wrap-content size are
        // applied.
        dialog?.window?.run {
            decorView.setBackgroundResource(android.R.color.transparent)
            setBackgroundDrawableResource(R.drawable.dialog_background)
            setGravity(Gravity.CENTER)
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpUI()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_confirm_cancel_iap, container, false)
        return binding.root
    }
}
