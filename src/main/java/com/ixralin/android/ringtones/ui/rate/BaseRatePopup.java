package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixralin.android.ringtones.R;

/**
 * Base of the simple popups shown after feedback. A subclass calls initViews and initEvents from
 * onFinishInflate with the action number it reports. The action button (btn_popup_action) sends
 * onAction with no data and the close button (btn_close_popup) sends onClose. Either button may be
 * missing from the layout, and both do nothing until setCallback is called.
 */
public abstract class BaseRatePopup extends LinearLayout {
    protected RateCallback callback;
    protected View actionButton;
    protected View closeButton;
    /**
     * The number passed to initViews, or 0 before it runs.
     */
    protected int popupAction;

    public BaseRatePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks up the two buttons. Must run after inflation, so the views exist.
     */
    protected void initViews(int action) {
        popupAction = action;
        actionButton = findViewById(R.id.btn_popup_action);
        closeButton = findViewById(R.id.btn_close_popup);
    }

    /**
     * Wires the buttons found by initViews to the callback with the given action number.
     */
    protected void initEvents(final int action) {
        if (actionButton != null) {
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAction(action, null);
                    }
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClose(action);
                    }
                }
            });
        }
    }
}
