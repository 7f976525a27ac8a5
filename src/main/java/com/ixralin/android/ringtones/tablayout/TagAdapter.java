package com.ixralin.android.ringtones.tablayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies one view per item to a TagFlowLayout. A null list is treated as empty.
 */
public abstract class TagAdapter<T> {
    private final List<T> tagData;

    public TagAdapter(List<T> data) {
        this.tagData = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return tagData.size();
    }

    public T getItem(int position) {
        return tagData.get(position);
    }

    /**
     * Builds the view for one tag. parent is the layout the view will be added to.
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
