/*
 * Binds the views of the VIP purchase dialog layout. The static table assigns slots 1 to 15, and
 * mapBindings fills a 16-slot array from the inflated tree. The private constructor casts each
 * slot to the type the superclass constructor expects at that position, keeping the root
 * RelativeLayout itself. The dirty flag only records whether a rebind is pending; executeBindings
 * clears it without touching any view.
 */
package com.tp.inappbilling.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public class DialogPurchaseVipBindingImpl extends DialogPurchaseVipBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Slot 0; the only view not passed to the superclass.
     */
    private final RelativeLayout rootLayout;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root RelativeLayout. Ids use slots 1 to 15.
        sViewsWithIds.put(R.id.grayLogo, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.titleProgress, 3);
        sViewsWithIds.put(R.id.titleText, 4);
        sViewsWithIds.put(R.id.messageText, 5);
        sViewsWithIds.put(R.id.footerText, 6);
        sViewsWithIds.put(R.id.captionText, 7);
        sViewsWithIds.put(R.id.footnoteText, 8);
        sViewsWithIds.put(R.id.leftIcon, 9);
        sViewsWithIds.put(R.id.loadingChangeUI, 10);
        sViewsWithIds.put(R.id.tvCounting, 11);
        sViewsWithIds.put(R.id.imgClose, 12);
        sViewsWithIds.put(R.id.btnVip, 13);
        sViewsWithIds.put(R.id.btnReward, 14);
        sViewsWithIds.put(R.id.btnVip3, 15);
    }
    /**
     * All bits set, so hasPendingBindings is true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public DialogPurchaseVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 16 is the root slot plus the 15 mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private DialogPurchaseVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass, not slot numbers: the first view passed is slot 7
        // (captionText). Slots 2 and 10 (progressBar, loadingChangeUI) must be ProgressBars, while
        // slots 13 to 15 (btnVip, btnReward, btnVip3) are taken as plain Views.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[8]
                , (AppCompatImageView) bindings[1]
                , (AppCompatImageView) bindings[9]
                , (AppCompatTextView) bindings[5]
                , (ProgressBar) bindings[2]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[3]
                , (ProgressBar) bindings[10]
                , (TextView) bindings[11]
                , (AppCompatImageView) bindings[12]
                , (View) bindings[13]
                , (View) bindings[14]
                , (View) bindings[15]
        );
        // A root that is not a RelativeLayout fails this cast.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view for later lookup.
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
     * Flag set under the lock, rebind scheduled outside it.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
