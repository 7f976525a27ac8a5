/*
 * Turns an inflated root view and its layout resource id into the matching binding object of the
 * purchase module. getDataBinder first translates the resource id through layoutIds to a small
 * code, then checks the root's tag against the string expected for that layout, and only then
 * builds the binding. An unknown layout yields null, while a known layout whose root has a missing
 * or wrong tag throws.
 */
package com.tp.inappbilling;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.databinding.ActivityIapInfoBinding;
import com.tp.inappbilling.databinding.IapErrorDialogBindingImpl;
import com.tp.inappbilling.databinding.DialogConfirmCancelIapBindingImpl;
import com.tp.inappbilling.databinding.ActivityIapBindingImpl;
import com.tp.inappbilling.databinding.DialogPurchaseVipBindingImpl;

/**
 * The purchase module's mapper: its five data-binding layouts and their binding classes. The root
 * of each layout must carry the tag "layout/&lt;name&gt;_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only mean
     * an unknown layout; each code also needs a matching case in the switch below.
     */
    private static final int LAYOUT_ACTIVITYIAP = 1;
    private static final int LAYOUT_ACTIVITYIAPINFO = 2;
    private static final int LAYOUT_DIALOGCONFIRMCANCELIAP = 3;
    private static final int LAYOUT_DIALOGPURCHASEVIP = 4;
    private static final int LAYOUT_IAPERRORDIALOG = 5;

    /**
     * Maps a layout resource id to an internal code. A missing key reads as 0, which means the
     * layout is not handled here.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(5);

    static {
        // Filled once when the class loads; these five entries match the initial capacity of 5
        // given to the SparseIntArray.
        layoutIds.put(R.layout.activity_iap, LAYOUT_ACTIVITYIAP);
        layoutIds.put(R.layout.activity_iap_info, LAYOUT_ACTIVITYIAPINFO);
        layoutIds.put(R.layout.dialog_confirm_cancel_iap, LAYOUT_DIALOGCONFIRMCANCELIAP);
        layoutIds.put(R.layout.dialog_purchase_vip, LAYOUT_DIALOGPURCHASEVIP);
        layoutIds.put(R.layout.iap_error_dialog, LAYOUT_IAPERRORDIALOG);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, a view inflated from R.layout.dialog_purchase_vip gives 4 and goes on to
        // the tag check, while a layout this table does not hold gives 0 and returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // The tag is checked only after the layout is known, so an unknown layout with no tag
        // returns null instead of throwing.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case LAYOUT_ACTIVITYIAP:
                // Comparing from the literal means any tag that is not exactly this String, such
                // as the tag of another layout, throws IllegalArgumentException instead of
                // building the wrong binding.
                if ("layout/activity_iap_0".equals(tag)) {
                    return new ActivityIapBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_iap is invalid. Received: " + tag);
            case LAYOUT_ACTIVITYIAPINFO:
                if ("layout/activity_iap_info_0".equals(tag)) {
                    return new ActivityIapInfoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_iap_info is invalid. Received: " + tag);
            case LAYOUT_DIALOGCONFIRMCANCELIAP:
                if ("layout/dialog_confirm_cancel_iap_0".equals(tag)) {
                    return new DialogConfirmCancelIapBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_confirm_cancel_iap is invalid. Received: " + tag);
            case LAYOUT_DIALOGPURCHASEVIP:
                if ("layout/dialog_purchase_vip_0".equals(tag)) {
                    return new DialogPurchaseVipBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_purchase_vip is invalid. Received: " + tag);
            case LAYOUT_IAPERRORDIALOG:
                if ("layout/iap_error_dialog_0".equals(tag)) {
                    return new IapErrorDialogBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for iap_error_dialog is invalid. Received: " + tag);
            // Reached only by a code in layoutIds that has no case here, and returns null as for
            // an unknown layout.
            default:
                return null;
        }
    }

    /**
     * None of the module's layouts is a merge layout, so several roots never form a binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array, an unknown layout, or a first root that has a tag all return
        // null; the length test runs before views[0] is read, so an empty array never throws.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        // Only an untagged first root of a known layout gets here.
        throw new RuntimeException("view must have a tag");
    }
}
