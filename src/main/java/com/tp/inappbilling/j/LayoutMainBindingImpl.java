package com.tp.inappbilling.j;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.ResourceIds;

public class LayoutMainBindingImpl extends LayoutMainBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout rootContainer;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root view, so ids start at 1. Every slot must be unique and
        // below the array size passed to mapBindings.
        sViewsWithIds.put(ResourceIds.closeAction, 1);
        sViewsWithIds.put(ResourceIds.widget3, 2);
        sViewsWithIds.put(ResourceIds.tvBenefits1, 3);
        sViewsWithIds.put(ResourceIds.bottomWidgetLine, 4);
        sViewsWithIds.put(ResourceIds.centerWidgetLine, 5);
        sViewsWithIds.put(ResourceIds.group, 6);
        sViewsWithIds.put(ResourceIds.tvBottomWidgetLegal, 7);
        sViewsWithIds.put(ResourceIds.tvOffersDaily, 8);
        sViewsWithIds.put(ResourceIds.tvBenefits2, 9);
        sViewsWithIds.put(ResourceIds.tvBottomWidgetHeading, 10);
        sViewsWithIds.put(ResourceIds.tvBenefits4, 11);
        sViewsWithIds.put(ResourceIds.widget5, 12);
        sViewsWithIds.put(ResourceIds.tvCenterWidgetHeading, 13);
        sViewsWithIds.put(ResourceIds.tvBuy, 14);
        sViewsWithIds.put(ResourceIds.centerDivider, 15);
        sViewsWithIds.put(ResourceIds.widget4, 16);
        sViewsWithIds.put(ResourceIds.widget1, 17);
        sViewsWithIds.put(ResourceIds.imgBackDrop, 18);
        sViewsWithIds.put(ResourceIds.tvBenefits5, 19);
        sViewsWithIds.put(ResourceIds.tvBottomWidgetDesc, 20);
        sViewsWithIds.put(ResourceIds.widget8, 21);
        sViewsWithIds.put(ResourceIds.widget2, 22);
        sViewsWithIds.put(ResourceIds.imgFeature, 23);
        sViewsWithIds.put(ResourceIds.tvUnlockDesc, 24);
        sViewsWithIds.put(ResourceIds.tvUnlockWeekly, 25);
        sViewsWithIds.put(ResourceIds.tvOffersSubHeading, 26);
        sViewsWithIds.put(ResourceIds.closeActionTop, 27);
        sViewsWithIds.put(ResourceIds.tvBottomWidgetPrice, 28);
        sViewsWithIds.put(ResourceIds.tvBottomWidgetSubHeading, 29);
        sViewsWithIds.put(ResourceIds.bottomUnlockAction, 30);
        sViewsWithIds.put(ResourceIds.bottomOffersAction, 31);
        sViewsWithIds.put(ResourceIds.container, 32);
        sViewsWithIds.put(ResourceIds.widget6, 33);
        sViewsWithIds.put(ResourceIds.tvBenefits3, 34);
        sViewsWithIds.put(ResourceIds.tvCenterWidgetSubHeading, 35);
        sViewsWithIds.put(ResourceIds.closeActionBottom, 36);
    }
    /**
     * -1 sets every bit, so the binding reports pending work from construction until
     * executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public LayoutMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 37 is the root slot 0 plus the 36 id slots 1 to 36. Adding a mapped id means raising
        // this count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }

    private LayoutMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must be the slot assigned to that view's id above, or the cast fails or the
        // wrong view lands in a field. For example, slot 36 (closeActionBottom) becomes the
        // closeActionBottom field, and slot 27 (closeActionTop) goes to the dropped beaconIcon
        // argument. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[32]
                , (Group) bindings[31]
                , (Group) bindings[30]
                , (View) bindings[4]
                , (Guideline) bindings[15]
                , (View) bindings[5]
                , (AppCompatImageView) bindings[1]
                , (AppCompatImageView) bindings[36]
                , (AppCompatImageView) bindings[27]
                , (LinearLayout) bindings[6]
                , (ImageView) bindings[18]
                , (ImageView) bindings[23]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[9]
                , (AppCompatTextView) bindings[34]
                , (AppCompatTextView) bindings[11]
                , (AppCompatTextView) bindings[19]
                , (AppCompatTextView) bindings[20]
                , (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[28]
                , (AppCompatTextView) bindings[29]
                , (AppCompatTextView) bindings[14]
                , (AppCompatTextView) bindings[13]
                , (AppCompatTextView) bindings[35]
                , (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[26]
                , (AppCompatTextView) bindings[24]
                , (AppCompatTextView) bindings[25]
                , (View) bindings[17]
                , (View) bindings[22]
                , (ConstraintLayout) bindings[2]
                , (View) bindings[33]
                , (ConstraintLayout) bindings[16]
                , (ConstraintLayout) bindings[12]
                , (ConstraintLayout) bindings[21]
        );
        // Slot 0 always holds the root, so this cast fails if the layout's root stops being a
        // FrameLayout.
        this.rootContainer = (FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so the first frame runs executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so executing only clears the dirty flags and
        // hasPendingBindings becomes false.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that executeBindings and invalidateAll use to write
        // them.
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means pending. With no variables, one bit is enough.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
