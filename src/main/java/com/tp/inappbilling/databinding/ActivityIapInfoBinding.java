/*
 * Holds the views of one inflated layout so callers can reach them without lookups. The static
 * table maps each view id to a slot, mapBindings fills an array from the root, and the constructor
 * copies the slots into fields. No expressions are bound, so one dirty flag only tracks whether a
 * rebind is pending. invalidateAll sets the flag, executeBindings clears it and hasPendingBindings
 * reads it, each under the instance lock.
 */
package com.tp.inappbilling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

/**
 * Binding of activity_iap_info (ViewIAPInfoActivity): the back and cancel buttons and the expiry
 * text. The root is a LinearLayout tagged "layout/activity_iap_info_0".
 */
public class ActivityIapInfoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    // Maps view ids to their slots in the bindings array. Slot 0 is the root.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnBack, 1);
        sViewsWithIds.put(R.id.tvExpired, 2);
        sViewsWithIds.put(R.id.btnCancelSubs, 3);
    }

    public final View btnBack;
    public final View btnCancelSubs;
    public final TextView tvExpired;
    private final LinearLayout rootContainer;
    /**
     * Starts nonzero, so a rebind counts as pending from construction on.
     */
    private long mDirtyFlags = -1L;

    public ActivityIapInfoBinding(DataBindingComponent bindingComponent, View root) {
        // 4 is the root slot plus the three mapped ids. It must grow whenever an id is added to
        // the table above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityIapInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, since the binding observes no variables.
        super(bindingComponent, root, 0);
        this.btnBack = (View) bindings[1];
        this.tvExpired = (TextView) bindings[2];
        this.btnCancelSubs = (View) bindings[3];
        this.rootContainer = (LinearLayout) bindings[0];
        // The root's layout tag is cleared once the views are mapped; setRootTag then ties the
        // root view to this binding.
        this.rootContainer.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, which only resets the flag.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }
}
