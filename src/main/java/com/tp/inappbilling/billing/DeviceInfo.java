/*
 * Static lookups for the device's ANDROID_ID secure setting and for its readable name from the
 * DeviceName library.
 */
package com.tp.inappbilling.billing;

import android.content.Context;
import android.provider.Settings;

import com.jaredrummler.android.device.DeviceName;

public final class DeviceInfo {
    public static final String getAndroidId(Context context) {
        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return string;
    }

    public static final String getDeviceName(Context context) {
        // init runs on every call, before the name is read.
        DeviceName.init(context);
        return DeviceName.getDeviceName();
    }
}
