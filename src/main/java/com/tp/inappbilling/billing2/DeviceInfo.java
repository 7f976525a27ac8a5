package com.tp.inappbilling.billing2;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {
    /**
     * Reads the ANDROID_ID secure setting and returns it unchanged, which may be null.
     */
    public static final String getAndroidId(Context context) {
        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return string;
    }

    public static final String getDeviceName(Context context) {
        g.e.a.a.b.f(context);
        String deviceName = g.e.a.a.b.d();
        return deviceName;
    }
}
