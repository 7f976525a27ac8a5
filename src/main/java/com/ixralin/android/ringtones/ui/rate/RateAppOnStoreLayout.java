/*
 * Shows the step that asks the user to rate on the store: the rate button calls onAction(3, null)
 * and the close button calls onClose(3), both only after setCallback has supplied a callback.
 */
package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixralin.android.ringtones.R;

public class RateAppOnStoreLayout extends LinearLayout {
    private RateCallback callback;

    public RateAppOnStoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // No Bundle is passed, so the callback receives only the code.
        findViewById(R.id.btn_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAction(3, null);
                }
            }
        });

        findViewById(R.id.btn_close_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose(3);
                }
            }
        });
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }
}
