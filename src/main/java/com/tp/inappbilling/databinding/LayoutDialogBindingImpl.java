/*
 * Binds the views of the dialog layout. The static table assigns slots 1 to 13, and mapBindings
 * fills a 14-slot array from the inflated tree. The private constructor passes each slot to
 * LayoutDialogBinding by position, keeping the root FrameLayout itself. The dirty flag only
 * records whether a rebind is pending; executeBindings clears it.
 */
package com.tp.inappbilling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public class LayoutDialogBindingImpl extends LayoutDialogBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout rootContainer;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.closeAction, 1);
        sViewsWithIds.put(R.id.widget3, 2);
        sViewsWithIds.put(R.id.imgIcon, 3);
        sViewsWithIds.put(R.id.dialogDivider, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.group, 6);
        sViewsWithIds.put(R.id.tvBottomWidgetLegal, 7);
        sViewsWithIds.put(R.id.tvOffersDaily, 8);
        sViewsWithIds.put(R.id.tvBenefits2, 9);
        sViewsWithIds.put(R.id.widget6, 10);
        sViewsWithIds.put(R.id.tvPrice, 11);
        sViewsWithIds.put(R.id.btnCancel, 12);
        // Slot 13 is passed fourth, as materialButton, so this view becomes the closeAction field;
        // the closeAction id in slot 1 is passed third, a parameter the base class does not store.
        sViewsWithIds.put(R.id.closeActionBottom, 13);
    }
    private long mDirtyFlags = -1L;

    public LayoutDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is the root slot plus the 13 mapped ids; a new id needs this count raised.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private LayoutDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, slot 11 (tvPrice) is passed eighth, as bottomOffersAction, and becomes
        // priceText; slot 10 (widget6) is passed last and becomes widget1; slot 12 becomes
        // btnCancel.
        super(bindingComponent, root, 0
                , (TextView) bindings[12]
                , (Guideline) bindings[4]
                , (AppCompatImageView) bindings[1]
                , (AppCompatImageView) bindings[13]
                , (ImageView) bindings[3]
                , (LinearLayout) bindings[6]
                , (AppCompatTextView) bindings[9]
                , (AppCompatTextView) bindings[11]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[8]
                , (ConstraintLayout) bindings[2]
                , (View) bindings[10]
        );
        // Slot 0, the root; the cast fails if it is not a FrameLayout.
        this.rootContainer = (FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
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
