/*
 * Binds the views of the in-app purchase activity layout for data binding. The static table gives
 * each view id a slot, and the public constructor has mapBindings walk the inflated tree into a
 * 58-slot array. The private constructor then casts each slot and hands it to the superclass,
 * keeping the root FrameLayout itself. mDirtyFlags records whether a rebind is pending:
 * invalidateAll sets it and schedules a rebind, executeBindings clears it, and hasPendingBindings
 * reads it. The layout has no variables, so rebinding never changes a view.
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
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public class ActivityIapBindingImpl extends ActivityIapBinding {

    /**
     * Null because the layout includes no other bound layouts, so mapBindings has none to resolve.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Shared by every instance and filled once when the class loads; only read afterwards.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Slot 0, the layout root; kept here rather than passed to the superclass.
     */
    private final FrameLayout rootContainer;

    // Maps view ids to their slots in the bindings array.
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because mapBindings places the root in slot 0; each id needs a distinct
        // slot below the array size of 58.
        sViewsWithIds.put(R.id.closeAction, 1);
        sViewsWithIds.put(R.id.widget3, 2);
        sViewsWithIds.put(R.id.tvBenefits1, 3);
        sViewsWithIds.put(R.id.bottomWidgetLine, 4);
        sViewsWithIds.put(R.id.centerWidgetLine, 5);
        sViewsWithIds.put(R.id.group, 6);
        sViewsWithIds.put(R.id.tvBottomWidgetLegal, 7);
        sViewsWithIds.put(R.id.tvOffersDaily, 8);
        sViewsWithIds.put(R.id.tvBenefits2, 9);
        sViewsWithIds.put(R.id.tvBottomWidgetHeading, 10);
        sViewsWithIds.put(R.id.tvBenefits4, 11);
        sViewsWithIds.put(R.id.widget5, 12);
        sViewsWithIds.put(R.id.tvCenterWidgetHeading, 13);
        sViewsWithIds.put(R.id.tvBuy, 14);
        sViewsWithIds.put(R.id.centerDivider, 15);
        sViewsWithIds.put(R.id.widget4, 16);
        sViewsWithIds.put(R.id.widget1, 17);
        sViewsWithIds.put(R.id.imgBackDrop, 18);
        sViewsWithIds.put(R.id.tvBenefits5, 19);
        sViewsWithIds.put(R.id.tvBottomWidgetDesc, 20);
        sViewsWithIds.put(R.id.widget8, 21);
        sViewsWithIds.put(R.id.widget2, 22);
        sViewsWithIds.put(R.id.imgFeature, 23);
        sViewsWithIds.put(R.id.tvUnlockDesc, 24);
        sViewsWithIds.put(R.id.tvUnlockWeekly, 25);
        sViewsWithIds.put(R.id.tvOffersSubHeading, 26);
        sViewsWithIds.put(R.id.closeActionTop, 27);
        sViewsWithIds.put(R.id.tvBottomWidgetPrice, 28);
        sViewsWithIds.put(R.id.tvBottomWidgetSubHeading, 29);
        sViewsWithIds.put(R.id.bottomUnlockAction, 30);
        sViewsWithIds.put(R.id.bottomOffersAction, 31);
        // Slot 32 becomes the first view argument of the superclass constructor, cast to
        // LinearLayout, so the view with this id must be one.
        sViewsWithIds.put(R.id.container, 32);
        sViewsWithIds.put(R.id.widget6, 33);
        sViewsWithIds.put(R.id.tvBenefits3, 34);
        sViewsWithIds.put(R.id.tvCenterWidgetSubHeading, 35);
        sViewsWithIds.put(R.id.closeActionBottom, 36);
        sViewsWithIds.put(R.id.tvSaleOffCountdown, 37);
        sViewsWithIds.put(R.id.tvAutoRenew, 38);
        sViewsWithIds.put(R.id.viewMonth, 39);
        sViewsWithIds.put(R.id.rdbMonth, 40);
        sViewsWithIds.put(R.id.viewYear, 41);
        sViewsWithIds.put(R.id.rdbYear, 42);
        sViewsWithIds.put(R.id.text1, 43);
        sViewsWithIds.put(R.id.groupSaleOff, 44);
        sViewsWithIds.put(R.id.tvYearlyPrice, 45);
        sViewsWithIds.put(R.id.tvYearSave, 46);
        sViewsWithIds.put(R.id.viewSaleOffPrice, 47);
        sViewsWithIds.put(R.id.tvSaleRate, 48);
        sViewsWithIds.put(R.id.tvSaleOffPrice, 49);
        sViewsWithIds.put(R.id.tvMonthlyPrice, 50);
        sViewsWithIds.put(R.id.leftIcon, 51);
        sViewsWithIds.put(R.id.groupNoel, 52);
        sViewsWithIds.put(R.id.descriptionText, 53);
        sViewsWithIds.put(R.id.rightIcon, 54);
        sViewsWithIds.put(R.id.legalText, 55);
        sViewsWithIds.put(R.id.rootLayout, 56);
        // Highest slot, 57; this is why the array holds 58 entries.
        sViewsWithIds.put(R.id.viewContainerIAP, 57);
    }
    /**
     * All bits set at first, so the binding counts as pending until the first executeBindings; the
     * constructor's invalidateAll then narrows it to 1.
     */
    private long mDirtyFlags = -1L;

    public ActivityIapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 58 is the root slot 0 plus the 57 id slots 1 to 57. Adding a mapped id means raising
        // this count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 58, sIncludes, sViewsWithIds));
    }

    /**
     * Only reached through the public constructor, which supplies the array already filled by
     * mapBindings.
     */
    private ActivityIapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must be the slot assigned to that view's id above, or the cast fails or the
        // wrong view lands in a field. For example, slot 36 (closeActionBottom) becomes the
        // closeActionBottom field, and slot 27 (closeActionTop) goes to the dropped closeActionTop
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
                , (TextView) bindings[37]
                , (TextView) bindings[38]
                , (View) bindings[39]
                , (View) bindings[40]
                , (View) bindings[41]
                , (View) bindings[42]
                , (TextView) bindings[43]
                , (View) bindings[44]
                , (TextView) bindings[45]
                , (TextView) bindings[46]
                , (View) bindings[47]
                , (TextView) bindings[48]
                , (TextView) bindings[49]
                , (TextView) bindings[50]
                , (ImageView) bindings[51]
                , (View) bindings[52]
                , (TextView) bindings[53]
                , (View) bindings[54]
                , (TextView) bindings[55]
                , (View) bindings[56]
                , (View) bindings[57]
        );
        // Slot 0 holds the root, which mapBindings finds by its layout tag; the cast fails if the
        // root is not a FrameLayout.
        this.rootContainer = (FrameLayout) bindings[0];
        // Clears that layout tag once mapping is done.
        this.rootContainer.setTag(null);
        // Attaches this binding to the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, which lands in executeBindings.
        invalidateAll();
    }

    /**
     * Runs on the scheduled rebind; with no variables there is nothing to copy into views, so it
     * only resets the flags to 0.
     */
    @Override
    protected void executeBindings() {
        // Locks on this so a flag set by invalidateAll on another thread is not lost against this
        // reset.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    /**
     * True from construction or invalidateAll until executeBindings runs; for example, right after
     * invalidateAll the flags are 1, so this returns true.
     */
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
        // Called outside the lock; it schedules a pass that ends in executeBindings rather than
        // running it now.
        requestRebind();
    }

}
