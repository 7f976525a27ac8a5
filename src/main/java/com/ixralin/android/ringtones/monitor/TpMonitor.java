/*
 * Reports app usage and performance metrics to the TpMonitoring client as count and timing events
 * tagged with the user's country. A lazily created singleton sets up the client once, from system
 * properties and a stored endpoint. Every report method goes through sendEvent (counts) or
 * sendTimedEvent (recorded values); both do nothing while monitoring is disabled, and both build a
 * comma-joined key=value tag string through taggedMonitor and joinParams. Three nested builders
 * collect download, search and setting details over several calls, and their send() then emits one
 * event.
 */
package com.ixralin.android.ringtones.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.data.AppUtils;

import tp.monitoring.client.MetricUnit;
import tp.monitoring.client.Monitor;
import tp.monitoring.client.TaggedMonitor;
import tp.monitoring.client.TpMonitoring;

import java.util.List;

import okhttp3.HttpUrl;

public class TpMonitor {

    /**
     * Shared instance, assigned only by getInstance and cleared by release; volatile so the
     * double-checked locking in getInstance sees a fully built object.
     */
    private static volatile TpMonitor instance;
    private SearchLogBuilder searchBuilder;
    private DownloadLogBuilder downloadBuilder;
    private SettingLogBuilder settingBuilder;
    /**
     * False when init throws or the isSupportMnt property parses as false; every send path checks
     * it first, so monitor is never touched while it is null.
     */
    private boolean isMonitorEnable;
    private Monitor monitor;

    /**
     * Does not assign instance itself; getInstance stores the result.
     */
    public TpMonitor(Context context, String monitoringName) {
        // A replaced instance is flushed first, so events it has already buffered are pushed out
        // before the client is set up again.
        if (instance != null) {
            instance.stop();
        }

        // Create TpMonitoring
        String endpoint = AppPreferences.getInstance().getString("endpoint_key", AppUtils.DEFAULT_ENDPOINT); // the initial endpoint
        // An empty stored endpoint leaves any existing tpmonitoring.endpoint property as it was.
        if (!TextUtils.isEmpty(endpoint))
            System.setProperty("tpmonitoring.endpoint", endpoint);
        // These properties are set before init is called, so they are in place when the client
        // starts.
        System.setProperty("tpmonitoring.flush.interval", "30");
        System.setProperty("tpmonitoring.keepFile", "true");
        System.setProperty("tpmonitoring.maxKeep", "50");
        try {
            TpMonitoring.init(context, "RingtoneApp", monitoringName, MainApplication.deviceKey);
            monitor = TpMonitoring.getMonitor();
            // Missing property defaults to "true"; any other text but a case-insensitive "true"
            // disables sending.
            isMonitorEnable = Boolean.parseBoolean(System.getProperty("isSupportMnt", "true"));
        } catch (Exception e) {
            isMonitorEnable = false;
        }
    }

    /**
     * The monitor under the country tag and the given key=value params.
     */
    private TaggedMonitor taggedMonitor(String... params) {
        // Country always comes first; for example, params "ringid=5" and "storage=h" give
        // "country=<country>,ringid=5,storage=h".
        final StringBuilder tags = new StringBuilder().append("country=").append(AppPreferences.getInstance().getCountry());
        final StringBuilder joinedParams = this.joinParams(params);
        if (joinedParams.length() > 0) {
            tags.append(",").append(joinedParams);
        }

        return this.monitor.withTags(tags.toString());
    }

    private void sendEvent(final String name, final int count, final String... params) {
        if (this.isMonitorEnable) {
            this.taggedMonitor(params).count(name, count);
        }
    }

    /**
     * Drops any element without "=", so a bare word never becomes a tag; a null or empty array
     * yields an empty builder, and taggedMonitor then adds no comma.
     */
    private StringBuilder joinParams(final String... array) {
        final StringBuilder sb = new StringBuilder();
        if (array != null && array.length > 0) {
            for (final String s : array) {
                // A single string that already holds several comma-joined pairs passes as one
                // element; the nested builders rely on this.
                if (s.contains("=")) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(s);
                }
            }
        }
        return sb;
    }

    public static TpMonitor getInstance() {
        if (instance == null) {
            synchronized (TpMonitor.class) {
                if (instance == null) {
                    instance = new TpMonitor(MainApplication.getInstance(), AppUtils.MONITORING_NAME);
                }
            }
        }
        return instance;
    }

    private String getStorageHost(final Ringtone ringtone) {
        String s = ServerConfig.getInstance().getStorageFor(ringtone.getUrl()).replace("http://", "").replace("https://", "").replace("www.", "");
        int index;
        if ((index =
                s.indexOf("/")) > 0) {
            s = s.substring(0, index);
        }
        return s;
    }

    /**
     * Example: "  Hello  World! " trims and lowercases to "hello  world!", loses the "!", turns
     * each space into "_" for "hello__world", then one pass of "__" to "_" gives "hello_world"
     * before URL encoding.
     */
    private static String normalizeKeyword(String keyword) {
        keyword = keyword.trim().toLowerCase();
        keyword = keyword.replaceAll("[-+^\\\\,\"*&^%$#@!~=;:<>/?.()]", "");
        keyword = keyword.replace(" ", "_").replace("__", "_");
        return RingtoneRepository.encodeUrlParam(keyword);
    }

    /*---------------------- Public -----------------------*/
    public void reportConfigLoad(String configName, int code, long startLoad) {
        // startLoad is a System.currentTimeMillis timestamp, so the value sent is elapsed
        // milliseconds.
        long loadMillis = System.currentTimeMillis() - startLoad;
        sendTimedEvent("e4_get_config", loadMillis, "config=" + configName, "state=" + code);
    }

    public void reportConfigFailed(String configName) {
        sendEvent("e4_get_config_failed", 1, "config=" + configName);
    }

    public void reportPageCount() {
        int loadHomePageCount = AppPreferences.getInstance().getLoadHomePageCount();
        sendEvent("e2_load_page_count", 1, "pageIndex=" + loadHomePageCount);
    }

    public void sendTimedEvent(String key, double timeValue, String... params) {
        if (isMonitorEnable) {
            taggedMonitor(params).record(key, timeValue, MetricUnit.NONE);
        }
    }

    public void reportNotificationOpen(String notiType) {
        sendEvent("e3_noti_open", 1, "ntftype=" + notiType);
    }

    public void reportPlay(Ringtone ringtone, String scene) {
        // Home-type entries are never reported; for every other ringtone the stored position is
        // reset at the end, whether or not an event went out.
        if (ringtone != null && !ringtone.checkHomeType()) {
            int position = ringtone.getCurrentPosition();
            int duration = ringtone.getDuration();
            // 1 until the ringtone has been reported once, because a sent event adds it to the
            // no-record list.
            int isFirst = AppPreferences.getInstance().isNotInNoRecordList(ringtone) ? 1 : 0;
            if (position > 0 && duration > 5) {
                // Position is capped at duration, so percent stays in 0..100.
                double percent = ((double) ((duration < position) ? duration : position))
                        * 100.0D / (double) duration;
                String strPercent;
                // At or above 98.5 percent counts as a full play, sent as "10000".
                if (percent >= 98.5D) {
                    strPercent = "10000";
                } else {
                    // Scales to hundredths of a percent and rounds up: position 30 of duration 60
                    // gives 50.0, then 5000.0, sent as "5000" once ".0" is removed.
                    percent = Math.ceil(100.0D * percent);
                    strPercent = String.valueOf(percent);
                    strPercent = strPercent.replace(".0", "");
                }
                if (percent > 0.0D) {
                    String fromUi = AppUtils.getFilterName(MainApplication.getInstance().getContentFilter());
                    sendEvent("e2_play_count", 1, "ringid=" + ringtone.getId(),
                            "hashcode=" + ringtone.hashCode(),
                            "playPercent=" + strPercent,
                            "firstPlay=" + isFirst,
                            "inui=" + scene,
                            "fromui=" + fromUi,
                            "hometype=" + ringtone.getHomeType()
                    );
                    AppPreferences.getInstance().addNoRecordRingtone(ringtone);
                }
            }
            ringtone.setCurrentPosition(0);
        }
    }

    public void reportPlayError(Ringtone ringtone) {
        if (ringtone != null && ringtone.isOnline()) {
            sendEvent("playError", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode(), "storage=" + getStorageHost(ringtone));
        }
    }

    public void reportPlayWaiting(Ringtone ringtone) {
        if (ringtone == null || !ringtone.isOnline())
            return;

        long loadingTime = ringtone.getLoadingTime();
        // Only values above 0 and below 100000 are sent; the reset to -1 afterwards means a second
        // call without a new load sends nothing.
        if (loadingTime > 0 && loadingTime < 100 * 1000) {
            sendTimedEvent("e4_play_waiting_time", loadingTime, "storage=" + getStorageHost(ringtone));
        }
        ringtone.setLoadingTime(-1L);
    }

    public void reportNotificationReceive(String notiType) {
        sendEvent("e3_noti_receive", 1, "ntftype=" + notiType);
    }

    public void reportReopen(int eventCount) {
        sendEvent("e2_reopen_app", 1, "opencount=" + eventCount);
    }

    public void reportNewRingtoneRequest(String fromUI) {
        sendEvent("e2_request_new_ringtone", 1, "fromui=" + fromUI);
    }

    public void reportScreenOpen(String screen) {
        sendEvent("e2_screen_open", 1, "screen=" + screen);
    }

    public void reportCategoryOpen(int category) {
        sendEvent("e2_screen_open_cate", 1, "cateId=" + category);
    }

    public void reportSearchOpen(String strOpenedScreen) {
        sendEvent("e2_search_open", 1, "fromui=" + strOpenedScreen);
    }

    /**
     * loadingTime is a start timestamp, so the timing sent is now minus that value.
     */
    public void reportApiLoadTime(HttpUrl httpUrl, long loadingTime) {
        List<String> pathSegmentsList = httpUrl.pathSegments();
        String apiName = "none";
        // Names are checked in order. Storage, country and countrycode paths get fixed names;
        // other paths use their last segment, except paths holding "download" or "defaultrings",
        // which use the one before it. For example [api, list, download] gives "list".
        if (pathSegmentsList.size() > 0) {
            if (pathSegmentsList.contains("ringstorage")) {
                apiName = "downloadfile";
            } else if (pathSegmentsList.contains("country")) {
                apiName = "ipinfo";
            } else if (pathSegmentsList.contains("countrycode")) {
                apiName = "tpcountry";
            } else if (!pathSegmentsList.contains("download") && !pathSegmentsList.contains("defaultrings")) {
                apiName = pathSegmentsList.get(pathSegmentsList.size() - 1);
            } else {
                apiName = pathSegmentsList.get(pathSegmentsList.size() - 2);
            }
        }

        sendTimedEvent("e4_waiting_time_load_api", System.currentTimeMillis() - loadingTime, "apiurl=" + httpUrl.host().replace("www.", ""), "apiname=" + apiName);
    }

    public void reportLangDeviceCount(String localCode) {
        sendEvent("langDeviceCount", 1, "lang=" + localCode);
    }

    /**
     * instance is cleared only after shutdown succeeds, so the next getInstance builds and
     * initializes a new client; if shutdown throws, the old instance stays.
     */
    public void release() {
        try {
            TpMonitoring.shutdown();
            instance = null;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void updateEndpoint(String endpoint) {
        AppUtils.logDebug("TP Monitoring updateEndpoint ...........");
        TpMonitoring.updateEndpoint(endpoint);
    }

    /**
     * The endpoint name the config loader uses; the same as updateEndpoint.
     */
    public void setEndpoint(String endpoint) {
        updateEndpoint(endpoint);
    }

    /**
     * Only flushes buffered events; the client stays initialized and usable.
     */
    public void stop() {
        TpMonitoring.flush();
    }

    /**
     * One builder is cached per singleton; setters change that shared object until send clears it.
     */
    public DownloadLogBuilder getDownloadBuilder() {
        if (downloadBuilder == null)
            downloadBuilder = new DownloadLogBuilder();
        return downloadBuilder;
    }

    public SearchLogBuilder getSearchBuilder() {
        if (searchBuilder == null)
            searchBuilder = new SearchLogBuilder();
        return searchBuilder;
    }

    public SettingLogBuilder getSettingBuilder() {
        if (settingBuilder == null)
            settingBuilder = new SettingLogBuilder();
        return settingBuilder;
    }

    public static class DownloadLogBuilder {
        private Ringtone ringtone;
        private String fromUi;
        private String status;

        private DownloadLogBuilder() {
        }

        public DownloadLogBuilder setRingtone(Ringtone ringtone) {
            this.ringtone = ringtone;
            return this;
        }

        public DownloadLogBuilder setFromUi(String fromUi) {
            this.fromUi = fromUi;
            return this;
        }

        public DownloadLogBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * Tags go as one pre-joined string that joinParams accepts whole. The cached builder is
         * cleared only after a successful send, so when the ringtone is missing or home-type,
         * earlier values stay for the next use.
         */
        public void send() {
            if (ringtone != null && !ringtone.checkHomeType()) {
                AppUtils.logDebug("Monitoring ringtoneType : " + ringtone.getHomeType());
                TpMonitor.getInstance().sendEvent("e2_down_count", 1, "ringid=" + ringtone.getId() + ",hashcode=" + ringtone.hashCode() + ",fromui=" + fromUi + ",status=" + status + ",hometype=" + ringtone.getHomeType());
                TpMonitor.getInstance().downloadBuilder = null;
            } else {
                AppUtils.logDebug("Missing Ringtone to record logs...");
            }
        }
    }

    public static class SearchLogBuilder {
        private String searchBy = "";
        private String keyword;
        private String type = "keyword";
        private int size = -1;
        private long loadTime = -1;

        private SearchLogBuilder() {
        }

        public SearchLogBuilder setSearchBy(String searchBy) {
            this.searchBy = searchBy;
            return this;
        }

        public SearchLogBuilder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public SearchLogBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public SearchLogBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public SearchLogBuilder setLoadTime(long loadTime) {
            this.loadTime = loadTime;
            return this;
        }

        public void send() {
            // Sends only when the full-data preference is on and both keyword and searchBy are
            // set; in every case the cached builder is dropped afterwards.
            if (AppPreferences.getInstance().isFullData() && !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(searchBy)) {
                AppUtils.logDebug("Record logs e2_search key: " + keyword);

                String e2_SearchGA = "", e2_SearchTP = "e2_search";
                // Picks the EventTracker event name; any other searchBy keeps the empty initial
                // name. The TpMonitoring event name is always e2_search.
                switch (searchBy) {
                    case "search_trend": {
                        e2_SearchGA = "e2_search_choose_search_trend";
                        break;
                    }
                    case "suggestion": {
                        e2_SearchGA = "e2_search_with_suggestion";
                        break;
                    }
                    case "keyword": {
                        e2_SearchGA = "e2_search_keyword";
                        break;
                    }
                }
                //Count event
                EventTracker.getInstance().logEvent(e2_SearchGA);
                // size starts at -1, so the no-result event fires only when a result count of 0
                // was set.
                if (size == 0) {
                    EventTracker.getInstance().logEvent("e2_search_no_result");
                }
                //Count event TpMonitoring
                TpMonitor.getInstance().sendEvent(e2_SearchTP, 1, "keyword=" + TpMonitor.normalizeKeyword(keyword) + ",searchby=" + searchBy + ",type=" + type + ",size=" + size + ",loadTime=" + loadTime);
            }
            TpMonitor.getInstance().searchBuilder = null;
        }
    }

    public static class SettingLogBuilder {
        private Ringtone ringtone;
        private String type;
        private int state = 0;
        private int trying = 0;

        private SettingLogBuilder() {
        }

        public SettingLogBuilder setRingtone(Ringtone ringtone) {
            this.ringtone = ringtone;
            return this;
        }

        public SettingLogBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public SettingLogBuilder setState(int state) {
            this.state = state;
            return this;
        }

        public SettingLogBuilder setTrying(int trying) {
            this.trying = trying;
            return this;
        }

        /**
         * The cached builder is never cleared here, so ringtone, type, state and trying carry over
         * to later sends unless set again.
         */
        public void send() {
            if (ringtone != null) {
                TpMonitor.getInstance().sendEvent("e2_setting_count", 1, "ringid=" + ringtone.getId() + ",hashcode=" + ringtone.hashCode() + ",type=" + type + ",state=" + state + ",trying=" + trying);
            }
        }
    }

    public void reportCopyWaiting(Ringtone ringtone, String waitingTime) {
        if (ringtone == null) return;
        // waitingTime must parse as a double, or Double.parseDouble throws NumberFormatException.
        sendTimedEvent("e4_coppy_waiting_time", Double.parseDouble(waitingTime), "storage=" + getStorageHost(ringtone));
    }

    public void reportHomepage(String firstLoad, String secondLoad, int isClickRetry) {
        sendEvent("e5_homepage", 1, "first_display=" + firstLoad, "second_display=" + secondLoad, "is_retry_default=" + isClickRetry);
    }

    public void reportEvent(String eventName) {
        sendEvent(eventName, 1);
    }

    public void reportRatePopup(int stars) {
        sendEvent("e2_rate_popup_rate", 1, "star=" + stars);
    }

    public void reportSearchUnexpectResult(String key) {
        AppUtils.logDebug("recordEventSearchUnexpectResult " + key);
        // Needs a non-empty key and the full-data preference; the same event name goes to both
        // EventTracker and TpMonitoring.
        if (!TextUtils.isEmpty(key)
                && AppPreferences.getInstance().isFullData()) {
            String search_unexpect_result = "e2_search_unexpect_result";
            EventTracker.getInstance().logEvent(search_unexpect_result);
            sendEvent(search_unexpect_result, 1, "keyword=" + normalizeKeyword(key));
        }
    }

    public void reportAds(String adName, String adEventStatus, int errorCode) {
        sendEvent("e1_ads", 1, "adtype=" + adName, "showstate=" + adEventStatus, "errorcode=" + errorCode);
    }

    public void reportUseTime(int time) {
        sendEvent("e2_use_app_time", 1, "duration=" + time);
    }

    public void reportFavorite(Ringtone ringtone) {
        // ringtone must be non-null, since its id is read with no check.
        sendEvent("e2_favorite_ringtone", 1, "ringid=" + ringtone.getId(), "hashcode=" + ringtone.hashCode());
    }

    public void reportHardFeedback(String hardtype) {
        sendEvent("e2_feedback_hard", 1, "hardtype=" + hardtype);
    }

    public void reportNoContentFeedback(int keyCount, int feedCount) {
        sendEvent("e2_feedback_no_content", 1, "searched=" + keyCount, "requested=" + feedCount);

    }

    public void reportHomeLoad(String status, long loadingTime) {
        sendTimedEvent("e4_load_home_page", loadingTime, "state=" + status);
    }

    public void reportInvite(String packageName, String scene) {
        // The event name itself varies by package, so each invited package gets its own counter
        // rather than a tag.
        String e2Invite = "e2_invite_app_" + packageName;
        sendEvent(e2Invite, 1, "invitecase=" + scene
                , "invitedapp=" + AppUtils.getInviteAppName("cutringtonetkv2secv"));
    }
}
