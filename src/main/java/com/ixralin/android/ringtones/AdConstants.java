/*
 * Holds two shared string keys: a native-ad key and a default page id of "0".
 */
package com.ixralin.android.ringtones;

public class AdConstants {

    public static String NATIVE_AD_KEY = "nativeAd";
    public static String DEFAULT_PAGE_ID = "0";

}
