package com.tp.inappbilling.ui.overlay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tp.inappbilling.R;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.SaleOffUtils;

/**
 * The sale-off promo banner at the top of an activity. It slides in on show and goes on an upward
 * swipe; if it is still up when the timeout runs out, the listener is told and the banner goes.
 */
public final class OverlayController extends SwipeDismissOverlay {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout;
    private OverlayListener listener;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            OverlayListener overlayListener = OverlayController.this.listener;
            if (overlayListener != null) {
                overlayListener.onOverlayTimeout(OverlayController.this);
            }
            dismiss();
        }
    };

    public OverlayController(Activity activity) {
        super(activity);
    }

    /**
     * Milliseconds the banner may stay up before the listener is told; 0 or less means no timeout.
     */
    public void setTimeout(int ms) {
        this.timeout = ms;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewGroup createContainer() {
        return (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.iap_promo_overlay, null, false);
    }

    /**
     * Runs on every real show (not for a show queued behind a dismissal): fills the texts and starts
     * the timeout.
     */
    @Override
    public void fillContent(ViewGroup viewGroup) {
        TextView messageView = viewGroup.findViewById(R.id.promoMessage);
        Integer percent = null;
        try {
            percent = SaleOffUtils.calculateDiscountPercent(BillingManager.getInstance().getSkuDetailsLiveData().getValue());
        } catch (Exception e) {
            // BillingManager is not initialized: the plain message is shown.
        }
        if (messageView != null) {
            if (percent != null && percent > 0) {
                messageView.setText(getActivity().getString(R.string.iap_promo_overlay_discount, percent));
            } else {
                messageView.setText(R.string.iap_promo_overlay_message);
            }
        }
        handler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * The banner starts to go: a pending timeout no longer applies.
     */
    @Override
    public void onHide() {
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(timeoutTask);
        listener = null;
    }

    public interface OverlayListener {
        void onOverlayTimeout(SwipeDismissOverlay overlay);
    }
}
