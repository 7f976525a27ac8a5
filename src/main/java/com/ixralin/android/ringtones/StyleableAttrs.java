/*
 * Declares four constant int arrays of attribute ids; the class has no behavior of its own.
 */
package com.ixralin.android.ringtones;

/**
 * Attribute id arrays of the app's custom view styleables.
 */
public final class StyleableAttrs {

    /**
     * Seven consecutive ids. Wherever an array is used as a styleable, values are read by their
     * index in it, so the order matters.
     */
    public static final int[] ICON_ATTRS = {
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294
    };

    public static final int[] FRAME_ATTRS = {
            2130969185,
            2130969419
    };
    /**
     * Starts with the platform divider attribute, followed by twelve consecutive app ids.
     */
    public static final int[] LIST_ATTRS = {
            android.R.attr.divider,
            2130969302,
            2130969303,
            2130969304,
            2130969305,
            2130969306,
            2130969307,
            2130969308,
            2130969309,
            2130969310,
            2130969311,
            2130969312,
            2130969313
    };
    public static final int[] BANNER_ATTRS = {
            2130968625,
            2130968627,
            2130968655,
            2130968656,
            2130968658,
            2130969146,
            2130969147,
            2130969316
    };

}
