/*
 * VIP upsell dialog whose visible buttons depend on one of three screen types and whose clicks are
 * forwarded to a VipDialogListener. newInstance sets the screen type, listener and a countdown
 * flag. On MH402 with the flag set, updateButtons posts a five-second countdown that then switches
 * the screen to MH403 and redraws the buttons. Closing, tapping the first VIP handler or
 * cancelling stops any countdown and tells the listener. The view is inflated in onCreateView, and
 * listeners are wired in onViewCreated after the window is sized.
 */
package com.tp.inappbilling.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.tp.inappbilling.R
import com.tp.inappbilling.databinding.DialogPurchaseVipBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PurchaseVipDialog : DialogFragment() {

    private lateinit var binding: DialogPurchaseVipBinding

    private var listener: VipDialogListener? = null
    var screenType: ScreenType = ScreenType.MH402
    /**
     * Cleared as soon as the countdown is scheduled, so a later updateButtons call on MH402 does
     * not schedule a second one.
     */
    private var pendingCountdown = false
    /**
     * Holds the running countdown so close, VIP and cancel can stop it; null until one is
     * scheduled.
     */
    private var countdownJob: Job? = null

    companion object {
        @JvmStatic
        fun newInstance(screenType: ScreenType, pendingCountdown: Boolean?, listener: VipDialogListener?): PurchaseVipDialog {
            return PurchaseVipDialog().apply {
                this.screenType = screenType
                this.listener = listener
                this.pendingCountdown = pendingCountdown ?: false
            }
        }
    }

    interface VipDialogListener {
        fun onVipClicked(dialog: DialogFragment)
        fun onRewardClicked(dialog: DialogFragment)
        fun onCloseClicked(dialog: DialogFragment)
    }

    enum class ScreenType {
        MH402, MH403, MH404
    }

    private fun cancelCountdown() {
        // Also hides the indicator when no countdown ever started; binding must already be
        // inflated.
        countdownJob?.cancel()
        binding.loadingChangeUI.visibility = View.GONE
        binding.tvCounting.visibility = View.GONE
    }

    private fun scheduleMH403() {
        pendingCountdown = false
        // Launched in the view lifecycle scope, so the countdown also stops when the view is
        // destroyed; the loop shows 5, 4, 3, 2, 1 one second apart, about five seconds in total.
        countdownJob = viewLifecycleOwner.lifecycleScope.launch {
            binding.loadingChangeUI.visibility = View.VISIBLE
            binding.tvCounting.visibility = View.VISIBLE
            for (i in 5 downTo 1) {
                binding.tvCounting.text = i.toString()
                delay(1000)
            }
            binding.loadingChangeUI.visibility = View.GONE
            binding.tvCounting.visibility = View.GONE
            screenType = ScreenType.MH403
            updateButtons()
        }
    }

    private fun setUpListeners() {

        // Only MH402 dims the close icon; the other types keep the layout's alpha.
        if (screenType == ScreenType.MH402) {
            binding.imgClose.alpha = 0.9F
        }

        binding.imgClose.setOnClickListener {
            cancelCountdown()
            listener?.onCloseClicked(this)
        }
        // This first btnVip handler also stops the countdown; the MH403 and MH404 branches of
        // updateButtons replace or bypass it with handlers that only notify the listener.
        binding.btnVip.setOnClickListener {
            cancelCountdown()
            listener?.onVipClicked(this)
        }
        updateButtons()
    }

    private fun updateButtons() {
        when (screenType) {
            ScreenType.MH402 -> {
                // schedule progress indicator 5 seconds and screen changes to MH403
                if (pendingCountdown) {
                    // Posted to the view's queue, so the countdown starts after setUpListeners
                    // returns; if view is null, nothing is scheduled.
                    view?.post { scheduleMH403() }
                }
                binding.btnVip.visibility = View.VISIBLE
                binding.btnReward.visibility = View.GONE
                binding.btnVip3.visibility = View.GONE
            }

            ScreenType.MH403 -> {
                binding.btnVip.visibility = View.VISIBLE
                binding.btnReward.visibility = View.VISIBLE
                binding.btnVip3.visibility = View.GONE

                binding.btnVip.setOnClickListener {
                    listener?.onVipClicked(this)
                }
                binding.btnReward.setOnClickListener {
                    listener?.onRewardClicked(this)
                }
            }

            ScreenType.MH404 -> {
                binding.btnVip.visibility = View.GONE
                binding.btnReward.visibility = View.VISIBLE
                binding.btnVip3.visibility = View.VISIBLE
                binding.btnReward.setOnClickListener {
                    listener?.onRewardClicked(this)
                }
                binding.btnVip3.setOnClickListener {
                    listener?.onVipClicked(this)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set width to 95% of screen
        val screenWidth = resources.displayMetrics.widthPixels
        // Example: a 1080-pixel-wide screen gives a window 1026 pixels wide.
        val desiredWidth = (screenWidth * 0.95f).toInt()
        dialog?.window?.setLayout(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog?.setCanceledOnTouchOutside(true)
        setUpListeners()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling, by an outside touch or by back, is reported to the listener as a close after
        // any countdown is stopped.
        cancelCountdown()
        listener?.onCloseClicked(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the style and the no-title flag apply to
        // it.
        setStyle(STYLE_NO_TITLE, R.style.dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_purchase_vip, container, false)
        return binding.root
    }
}
