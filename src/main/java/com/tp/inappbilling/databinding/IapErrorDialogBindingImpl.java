/*
 * Binds the views of the IAP error dialog layout. mapBindings fills an 11-slot array, and the
 * private constructor hands each slot to IapErrorDialogBinding by parameter position. The dirty
 * flag tracks only whether a rebind, which changes no view, is pending.
 */
package com.tp.inappbilling.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public class IapErrorDialogBindingImpl extends IapErrorDialogBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root. Ids use slots 1 to 10.
        sViewsWithIds.put(R.id.versionIcon, 1);
        // Slots 2 and 3 become the itemDescText and subscriptionIcon fields, not fields named
        // after these ids.
        sViewsWithIds.put(R.id.tvBuyDaily, 2);
        sViewsWithIds.put(R.id.tvBuyWeekly, 3);
        sViewsWithIds.put(R.id.itemTitleText, 4);
        sViewsWithIds.put(R.id.itemDescText, 5);
        sViewsWithIds.put(R.id.firstText, 6);
        sViewsWithIds.put(R.id.secondText, 7);
        sViewsWithIds.put(R.id.thirdText, 8);
        sViewsWithIds.put(R.id.fourthText, 9);
        sViewsWithIds.put(R.id.fifthText, 10);
    }
    /**
     * All bits set until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public IapErrorDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 11 is the root slot plus the 10 mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private IapErrorDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root in slot 0 is passed third and becomes itemView; for example, slot 5 (the
        // itemDescText id) goes first and ends in the descText field.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[4]
                , (ConstraintLayout) bindings[0]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[1]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[9]
                , (AppCompatTextView) bindings[10]
        );
        // itemView is the root, so its layout tag is cleared here.
        this.itemView.setTag(null);
        setRootTag(root);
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
        // Reads the flag under the same lock used by invalidateAll and executeBindings.
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
