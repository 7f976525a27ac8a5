/*
 * Carries app-wide configuration: server and storage endpoints, ad switches and counters, timing
 * values and feature flags. Most fields have no setter and keep their initializer unless Gson
 * fills them by reflection, as when this object is the commonInfo of a JsonSetting. Because the
 * class has an implicit no-arg constructor, Gson keeps the initializer for any key missing from
 * the JSON. newCommonInfo instead builds an instance from stored preferences through chained
 * setters that each return this. The getters for server, clt, notify server and storage replace
 * null or empty values with ServerConfig defaults, while every other getter returns the raw field.
 */
package com.ixralin.android.ringtones.model;

import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.prefs.AppPreferences;

public class CommonInfo {
    /**
     * The defaults below stay in effect for an instance built by newCommonInfo, because it sets
     * only the endpoint strings and the coordinator flag.
     */
    private int awaitSend = 60;
    private int maxListen = 5;
    private int adCount = 10;
    /**
     * Starts from the shared AppPreferences default rather than a literal.
     */
    private int rewardCount = AppPreferences.rewardCountDefault;
    private int nativeAdCount = 10;
    /**
     * Uses the constant declared further down; an instance initializer may refer to a static final
     * field declared after it.
     */
    private long waitingShowInter = DEFAULT_WAITING_SHOW_INTER;
    private int fixedKeywordNum = 4;
    /**
     * Fixed starting value with no setter; only deserialization replaces it.
     */
    private Long lastUpdate = 1457836462781L;
    private String serverNtf = "";
    private String serverClt = "";
    private String typeAds = "random";
    private String server = "";
    private String storage = "";
    private boolean supportInter = false;
    private boolean supportApplovin = false;
    private boolean supportApplovinInter = false;
    private boolean supportIronsrc = false;
    private boolean supportAdaptiveBanner = false;
    private boolean supportNative = false;
    private boolean activeServer = false;
    /**
     * These three flags start true, as do supportAppOpenAds and supportInviteCut below, while the
     * remaining booleans start false.
     */
    private boolean isCoordinator = true;
    private boolean isPlayHandler = true;
    private boolean keepScreenOn = true;
    private boolean isLogPlay = false;
    private boolean supportMnt = false;
    private boolean supportCollection = false;
    private String supportOpenWeb = "";
    private String ifbCountries = "";
    private String delayCountries = "";
    private String urlDefaultInfo = "";
    private String urlStorageFailed = "";
    private String countryCodeURL = "";
    private String checkServer = "";
    private String checkStorage = "";
    private String originStoragePattern = "";
    private String interUnitId = "";
    private String endpointMnt = "";
    private String delayConfig = "";
    private String scenarioNotify = "";
    private boolean isActiveChristmasNotify;
    private boolean isSaleOff;
    private String haServers = "";
    private String latestVersion = "";
    private String packageName = "";
    private String haOrgStorage = "";
    /**
     * Null until setClassifyUsers runs or the JSON supplies classifyUsers, so callers of
     * getClassifyUsers must handle null.
     */
    private ClassifyUsers classifyUsers;

    private boolean supportAppOpenAds = true;

    private boolean supportInviteCut = true;
    /**
     * These starting values match DEFAULT_WAITING_FIRST_OPEN, DEFAULT_SHOW_INVITE_CUT,
     * DEFAULT_COUNT_DOWN_SESSION and DEFAULT_COUNT_DOWN_DAY but do not refer to them, so editing a
     * constant leaves these fields unchanged.
     */
    private int waitingFirstOpen = 120;
    private int countInviteCut = 3;
    private int countDownSession = 30;
    private int countDownDay = 50;

    private String countryContentRating = "";
    private boolean runContentRatingT = false;
    /**
     * Public, and read through isEnableShowNativeSettingSuccess; its snake_case name is the key
     * Gson uses under default naming.
     */
    public boolean enable_native_setting_success = false;


    /**
     * Storage and notify domain fall back to the same ServerConfig defaults their getters use, and
     * coordinator falls back to true. Both ha keys fall back to null, which getHaServers and
     * getHaOrgStorage return unchanged. Fields not set here keep their initializers.
     */
    public static CommonInfo newCommonInfo(AppPreferences preferences){
        return  new CommonInfo()
                .setServer(preferences.getServerUrl())
                .setHaServers(preferences.getString("ha_servers_key", null))
                .setStorage(preferences.getString("setting_storage", ServerConfig.defaultStorage))
                .setServerNtf(preferences.getString("notify_domain", ServerConfig.defaultNotifyServer))
                .setHaOrgStorages(preferences.getString("ha_org_storage_key", null))
                .setServerClt(preferences.getStringOrEmpty("setting_domain_clt"))
                .setCoordinator(preferences.getBoolean("coordinator", true));
    }

    public ClassifyUsers getClassifyUsers() {
        return classifyUsers;
    }

    public void setClassifyUsers(ClassifyUsers classifyUsers) {
        this.classifyUsers = classifyUsers;
    }

    public String getCountryContentRating() {
        return countryContentRating;
    }

    public boolean isRunContentRatingT() {
        return runContentRatingT;
    }

    public boolean getActiveChristmasNotify() {
        return isActiveChristmasNotify;
    }

    public void setActiveChristmasNotify(boolean activeChristmasNotify) {
        isActiveChristmasNotify = activeChristmasNotify;
    }

    public boolean getSaleOff() {
        return isSaleOff;
    }

    public void setSaleOff(boolean saleOff) {
        isSaleOff = saleOff;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Widens the int field to long, so the default 120 comes back as 120L.
     */
    public long getWaitingFirstOpen() {
        return waitingFirstOpen;
    }

    public boolean isSupportAppOpenAds() {
        return supportAppOpenAds;
    }

    public boolean isSupportInviteCut() {
        return supportInviteCut;
    }

    public int getCountInviteCut() {
        return countInviteCut;
    }

    public int getCountDownSession() {
        return countDownSession;
    }

    public int getCountDownDay() {
        return countDownDay;
    }

    /**
     * Within this class only DEFAULT_WAITING_SHOW_INTER is used, as the waitingShowInter
     * initializer.
     */
    public static final int DEFAULT_WAITING_FIRST_OPEN = 2*60;
    public static final int DEFAULT_SHOW_INVITE_CUT = 3;
    public static final int DEFAULT_COUNT_DOWN_SESSION = 30;
    public static final int DEFAULT_COUNT_DOWN_DAY = 50;
    public static final long DEFAULT_WAITING_SHOW_INTER = 60;

    /**
     * This and the setters that follow return this, so newCommonInfo can build the instance in one
     * expression.
     */
    public CommonInfo setStorage(String storage) {
        this.storage = storage;
        return this;
    }

    public CommonInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public CommonInfo setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }

    public CommonInfo setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
        return this;
    }

    public CommonInfo setServerClt(String serverClt) {
        this.serverClt = serverClt;
        return this;
    }

    /**
     * A null or empty server falls back to ServerConfig.defaultServer, so this never returns an
     * empty value.
     */
    public String getServer() {
        // Example: a server of a single space is not empty, so it is returned as is rather than
        // replaced.
        return server == null || server.isEmpty() ? ServerConfig.defaultServer : this.server;
    }

    /**
     * This falls back through getServer, so when both clt and server are empty it yields
     * defaultServer.
     */
    public String getServerClt() {
        // Example: a null serverClt with server set to a host returns that host, while a non-empty
        // serverClt is returned whatever server holds.
        return serverClt == null || serverClt.isEmpty() ? getServer() : this.serverClt;
    }

    /**
     * A null or empty value falls back to ServerConfig.defaultNotifyServer, the same default
     * newCommonInfo passes.
     */
    public String getServerNtf() {
        return serverNtf == null || serverNtf.isEmpty() ? ServerConfig.defaultNotifyServer : this.serverNtf;
    }

    /**
     * A null or empty value falls back to ServerConfig.defaultStorage, the same default
     * newCommonInfo passes.
     */
    public String getStorage() {
        return storage == null || storage.isEmpty() ? ServerConfig.defaultStorage : this.storage;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public boolean isSupportApplovin() {
        return supportApplovin;
    }

    public boolean isSupportApplovinInter() {
        return supportApplovinInter;
    }

    public boolean isSupportIronsrc() {
        return supportIronsrc;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    /**
     * Returns the raw value, "random" unless replaced; nothing here limits it to particular
     * values.
     */
    public String getTypeAds() {
        return typeAds;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public boolean isPlayHandler() {
        return isPlayHandler;
    }

    public boolean isCoordinator() {
        return isCoordinator;
    }

    /**
     * Starts at DEFAULT_WAITING_SHOW_INTER, which is 60.
     */
    public long getWaitingShowInter() {
        return waitingShowInter;
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public int getMaxListen() {
        return maxListen;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public int getFixedKeywordNum() {
        return fixedKeywordNum;
    }

    public String getCheckServer() {
        return checkServer;
    }

    public String getCheckStorage() {
        return checkStorage;
    }

    public boolean isLogPlay() {
        return isLogPlay;
    }

    public String getOriginStoragePattern() {
        return originStoragePattern;
    }

    public String getInterUnitId() {
        return interUnitId;
    }

    public String getUrlStorageFailed() {
        return urlStorageFailed;
    }

    public String getEndpointMnt() {
        return endpointMnt;
    }

    public boolean isSupportMnt() {
        return supportMnt;
    }

    public String getDelayCountries() {
        return delayCountries;
    }

    public String getIfbCountries() {
        return ifbCountries;
    }

    public String getUrlDefaultInfo() {
        return urlDefaultInfo;
    }

    public String getDelayConfig() {
        return delayConfig;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public String getScenarioNotify() {
        return scenarioNotify;
    }

    public boolean isEnableShowNativeSettingSuccess() {
        return enable_native_setting_success;
    }

    public int getNativeAdCount() {
        return nativeAdCount;
    }

    public CommonInfo setHaServers(String haServers) {
        this.haServers = haServers;
        return this;
    }

    /**
     * May be null when the instance was built by newCommonInfo and no ha_servers_key is stored;
     * unlike getServer, there is no fallback.
     */
    public String getHaServers() {
        return haServers;
    }

    public CommonInfo setHaOrgStorages(String haOrgStorage) {
        this.haOrgStorage = haOrgStorage;
        return this;
    }

    /**
     * The same null case applies through ha_org_storage_key.
     */
    public String getHaOrgStorage() {
        return haOrgStorage;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCountryCodeURL() {
        return countryCodeURL;
    }

    public String getSupportOpenWeb() {
        return supportOpenWeb;
    }

    public boolean isSupportCollection() {
        return supportCollection;
    }

    public boolean isSupportAdaptiveBanner() {
        return supportAdaptiveBanner;
    }

    /**
     * Public and without an initializer, so it is null unless deserialization or a direct
     * assignment fills it.
     */
    public InterCollection interCollection;

    public InterCollection getInterCollection() {
        return interCollection;
    }
}
