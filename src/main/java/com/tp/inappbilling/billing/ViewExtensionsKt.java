package com.tp.inappbilling.billing;

import android.view.View;

public final class ViewExtensionsKt {
    public static final View makeVisible(View view) {
        // 0 is View.VISIBLE. The view is returned so calls can be chained.
        if (view.getVisibility() != 0) {
            view.setVisibility(0);
        }
        return view;
    }

    public static final View makeGone(View view) {
        // 8 is View.GONE.
        if (view.getVisibility() != 8) {
            view.setVisibility(8);
        }
        return view;
    }
}
