/*
 * Resolves data-binding classes for this module's layouts. The static table maps each known layout
 * to a local index, and getDataBinder checks the root view's tag before it builds the binding.
 * collectDependencies adds the mappers of the base adapters library and of a billing module, so
 * lookups can also reach their layouts.
 */
package com.ixralin.android.ringtones;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixralin.android.ringtones.bindings.RingtoneSuccessDialogBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        // Index 1 is the only entry; any other layout id reads back as SparseIntArray's default of
        // 0.
        layoutIds.put(R.layout.dialog_set_ring_success, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.tp.inappbilling.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Zero means the layout is not registered here, so null leaves the lookup to the other
        // mappers.
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        } else if (localizedLayoutId == 1) {
            // The tag must match exactly; a wrong tag throws instead of binding the wrong view.
            if ("layout/dialog_set_ring_success_0".equals(tag)) {
                return new RingtoneSuccessDialogBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for dialog_set_ring_success is invalid. Received: " + tag);
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        // The root tag of the one mapped layout; any other tag is unknown here.
        return "layout/dialog_set_ring_success_0".equals(tag) ? R.layout.dialog_set_ring_success : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The bindings here have no variables, so no BR id has a name.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A registered layout whose first view has a tag yields null here, while an untagged first
        // view throws.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
