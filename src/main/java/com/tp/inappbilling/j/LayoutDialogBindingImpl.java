package com.tp.inappbilling.j;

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

import com.tp.inappbilling.ResourceIds;

public class LayoutDialogBindingImpl extends LayoutDialogBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout rootContainer;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root FrameLayout. Ids fill slots 1 to 13, and each must be unique.
        sViewsWithIds.put(ResourceIds.closeAction, 1);
        sViewsWithIds.put(ResourceIds.widget3, 2);
        sViewsWithIds.put(ResourceIds.imgIcon, 3);
        sViewsWithIds.put(ResourceIds.dialogDivider, 4);
        sViewsWithIds.put(ResourceIds.tvDescription, 5);
        sViewsWithIds.put(ResourceIds.group, 6);
        sViewsWithIds.put(ResourceIds.tvBottomWidgetLegal, 7);
        sViewsWithIds.put(ResourceIds.tvOffersDaily, 8);
        sViewsWithIds.put(ResourceIds.tvBenefits2, 9);
        sViewsWithIds.put(ResourceIds.widget6, 10);
        sViewsWithIds.put(ResourceIds.tvPrice, 11);
        sViewsWithIds.put(ResourceIds.btnCancel, 12);
        sViewsWithIds.put(ResourceIds.closeActionBottom, 13);
    }
    private long mDirtyFlags = -1L;

    public LayoutDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is the root slot plus the 13 mapped ids, and it must grow with the map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private LayoutDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices must match the slots above. For example, the closeAction field receives slot 13
        // (closeActionBottom), priceText receives slot 11 (tvPrice), and widget1 receives slot 10
        // (widget6).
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
        // The cast fails if the dialog root is not a FrameLayout.
        this.rootContainer = (FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions are bound, so this only clears the pending state set by
            // invalidateAll.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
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
