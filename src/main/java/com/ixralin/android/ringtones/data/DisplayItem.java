/*
 * An item known by a label, and toString returns that label. The repository fetches these labels
 * as URLs.
 */
package com.ixralin.android.ringtones.data;

public abstract class DisplayItem {

    public abstract String getLabel();

    @Override
    public String toString() {
        return getLabel();
    }

}
