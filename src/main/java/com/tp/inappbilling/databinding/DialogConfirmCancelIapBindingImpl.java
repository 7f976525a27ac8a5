/*
 * Binds the views of the confirm-cancel dialog layout. mapBindings fills a 9-slot array, and the
 * private constructor passes each slot to DialogConfirmCancelIapBinding in its parameter order.
 * The dirty flag only tracks whether a rebind, which changes no view, is pending.
 */
package com.tp.inappbilling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public class DialogConfirmCancelIapBindingImpl extends DialogConfirmCancelIapBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, which becomes planView. Ids use slots 1 to 8.
        sViewsWithIds.put(R.id.tvBuyDaily, 1);
        sViewsWithIds.put(R.id.tvBuyWeekly, 2);
        sViewsWithIds.put(R.id.itemTitleText, 3);
        sViewsWithIds.put(R.id.itemDescText, 4);
        sViewsWithIds.put(R.id.description1, 5);
        sViewsWithIds.put(R.id.description2, 6);
        sViewsWithIds.put(R.id.primaryText, 7);
        sViewsWithIds.put(R.id.secondaryText, 8);
    }
    /**
     * Starts with all bits set, so the binding is pending until executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public DialogConfirmCancelIapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 9 is the root slot plus the 8 mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private DialogConfirmCancelIapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed out of id order to match the superclass parameters: bindings[4], the
        // itemDescText view, goes first and ends in the itemDescText field, while the root in slot
        // 0 becomes planView.
        super(bindingComponent, root, 0
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (ConstraintLayout) bindings[0]
                , (AppCompatTextView) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
        );
        // Clears the root's layout tag through planView once mapping is done.
        this.planView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * No variables to bind, so this only resets the flags.
     */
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

    /**
     * Sets the pending flag under the lock, then schedules the rebind outside it.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
