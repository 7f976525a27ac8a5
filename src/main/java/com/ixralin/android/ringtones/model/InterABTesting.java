/*
 * Holds an InterInfo in the public commonInfo field; InterInfo starts with is30sInterval true and
 * an empty inter_ads_id, and exposes both only through getters.
 */
package com.ixralin.android.ringtones.model;

public class InterABTesting {
    public static class InterInfo{
        private boolean is30sInterval = true;
        private String inter_ads_id = "";

        public boolean is30sInterval() {
            return is30sInterval;
        }

        public String getIntervalAdsInterId() {
            return inter_ads_id;
        }
    }

    public InterInfo commonInfo;
}
