/*
 * Copies every setting from a CommonInfo object into the AppPreferences singleton, one key per
 * value, and then calls clearCache on it once all keys are written. Whatever reads these settings
 * later must look them up under the same string keys used here.
 */
package com.ixralin.android.ringtones.data;

import com.ixralin.android.ringtones.model.CommonInfo;
import com.ixralin.android.ringtones.prefs.AppPreferences;

public class ConfigWriter {
    /**
     * Expects a non-null info; otherwise the first getter call throws before anything is stored.
     * Each put is chosen by the type the getter returns, so changing a getter's type changes the
     * type stored under that key.
     */
    public static void saveConfig(CommonInfo info) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The key strings must match exactly wherever these values are read; renaming one here
        // stores the value under a new key, while anything still using the old key keeps the old
        // value.
        appPreferences.put("ha_servers_key", info.getHaServers());
        appPreferences.put("ha_org_storage_key", info.getHaOrgStorage());
        appPreferences.put("setting_server", info.getServer());
        appPreferences.put("setting_storage", info.getStorage());
        appPreferences.put("notify_domain", info.getServerNtf());
        appPreferences.put("await_send", info.getAwaitSend());
        appPreferences.put("max_listen", info.getMaxListen());
        appPreferences.put("ad_count", info.getAdCount());
        appPreferences.put("reward_count", info.getRewardCount());
        appPreferences.put("native_ad_count", info.getNativeAdCount());
        appPreferences.put("STYLE_ADS", info.getTypeAds());
        appPreferences.put("supportNative", info.isSupportNative());
        appPreferences.put("supportInter", info.isSupportInter());
        appPreferences.put("support_app_lovin", info.isSupportApplovin());
        appPreferences.put("support_app_lovin_inter", info.isSupportApplovinInter());
        appPreferences.put("support_adaptive_banner", info.isSupportAdaptiveBanner());
        appPreferences.put("waitingShowNextInter", info.getWaitingShowInter());
        appPreferences.put("supportIronsrc", info.isSupportIronsrc());
        appPreferences.put("support_collection", info.isSupportCollection());
        appPreferences.put("log_play", info.isLogPlay());
        appPreferences.put("play_handler", info.isPlayHandler());
        appPreferences.put("keep_screen_on", info.isKeepScreenOn());
        appPreferences.put("supportOpenWeb", info.getSupportOpenWeb());
        appPreferences.put("coordinator", info.isCoordinator());
        appPreferences.put("inter_unit_id", info.getInterUnitId());
        appPreferences.put("scenario_notify", info.getScenarioNotify());
        appPreferences.put("delay_config_key", info.getDelayConfig());
        appPreferences.put("latest_version_app", info.getLatestVersion());
        appPreferences.put("supportAppOpenAds", info.isSupportAppOpenAds());
        appPreferences.put("update_pkg_name_key", info.getPackageName());
        appPreferences.put("supportAppOpenAds", info.isSupportAppOpenAds());
        appPreferences.put("waitingFirstOpen", info.getWaitingFirstOpen());
        appPreferences.put("countInviteCut", info.getCountInviteCut());

        appPreferences.put("is_active_chirstmas_notify", info.getActiveChristmasNotify());
        appPreferences.put("is_sale_off", info.getSaleOff());
        appPreferences.put("count_down_session", info.getCountDownSession());
        appPreferences.put("count_down_day_config", info.getCountDownDay());
        appPreferences.put("country_rating", info.getCountryContentRating());
        appPreferences.put("run_country_rating_t", info.isRunContentRatingT());
        appPreferences.put("enable_native_setting_success", info.isEnableShowNativeSettingSuccess());

        // update inter collection
        appPreferences.put("count_show_inter_collection", info.getInterCollection() != null ? info.getInterCollection().getCount() : 0);
        // The inter collection may be null; then the count is stored as 0 and the unit id as an
        // empty string, so both keys are rewritten on every save.
        appPreferences.put("unit_id_inter_collection", info.getInterCollection() != null ? info.getInterCollection().getInterId() : "");

        // Runs after the last put, so it follows the whole batch of writes rather than any single
        // one.
        appPreferences.clearCache();
    }
}
