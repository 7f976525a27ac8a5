/*
 * Shows or hides a view, calling setVisibility only when the state differs, and returns the same
 * view.
 */
package com.tp.inappbilling.billing;

import android.view.View;

public final class ViewExtensionsKt {
    public static final View makeVisible(View view) {
        // The view is returned so calls can be chained.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static final View makeGone(View view) {
        if (view.getVisibility() != View.GONE) {
            // GONE also frees the view's layout space, unlike INVISIBLE.
            view.setVisibility(View.GONE);
        }
        return view;
    }
}
