/*
 * Bootstraps the app process and loads the remote configuration and home ringtone list that the
 * rest of the app reads from static state. onCreate sets up preferences, tracking, billing and the
 * FCM token, then starts StartupTask on the thread pool. StartupTask resolves the country, fetches
 * the config through a chain of sources (fetchCommonInfo) and applies it (applyCommonInfo).
 * Applying the config starts InfoLoadTask, which fills ObjectHomePage with the home ringtones,
 * falling back to a regional default list and to HomeLoadTask retries. A main-thread handler
 * counts minutes of use, and the class also answers ProductInfoSource queries from billing.
 */
package com.ixralin.android.ringtones;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.SecurityToken;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.ConfigWriter;
import com.ixralin.android.ringtones.data.LocalDataManager;
import com.ixralin.android.ringtones.data.ApiClient;
import com.ixralin.android.ringtones.data.RingtoneRepository;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.model.Collection;
import com.ixralin.android.ringtones.model.CommonInfo;
import com.ixralin.android.ringtones.model.InterABTesting;
import com.ixralin.android.ringtones.model.JsonSetting;
import com.ixralin.android.ringtones.model.ObjectHomePage;
import com.ixralin.android.ringtones.model.ObjectJsonHome;
import com.ixralin.android.ringtones.model.Ring;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.model.Settings;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.service.ServiceController;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.tracking.TrackerInitializer;
import com.tp.inappbilling.analytics.AnalyticsManager;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.ProductInfoSource;
import com.tp.inappbilling.billing.TierCode;
import com.tp.inappbilling.prefs.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication implements ProductInfoSource {

    /**
     * Entries are "language_COUNTRY" pairs. detectCountryCode takes the first entry that starts
     * with the device language and keeps the part after the underscore, so "ja" gives "JP" from
     * "ja_JP".
     */
    private static final List<String> localeList;

    static {
        localeList =
                Arrays.asList("az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,fa_IR,fi_FI,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW"
                        .split(","));
    }

    private static MainApplication instance;
    /**
     * Replaced in onCreate with a key built from the device id, before StartupTask is started with
     * it.
     */
    public static String deviceKey = "08A3885D9463AE365B56C859AF40041A";
    public static String version = "1.0.3";
    public static boolean globalFlag = false;
    /**
     * Set after a ringtone was set or downloaded, cleared when the home screen is destroyed.
     */
    public static boolean ringtoneSet = false;
    /**
     * When set, the reminder scheduled on leaving the app is silent.
     */
    public static boolean notificationsMuted = false;
    /**
     * Bound to the main looper, so every onUseTick runs on the main thread and useMinutes is only
     * touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that removeCallbacks in setUseTimerActive and
     * onUseTick matches what was posted.
     */
    private final Runnable useTimerRunnable = this::onUseTick;
    private boolean delayed;
    public InterABTesting interTesting;
    private boolean adsEnabled = false;
    private boolean updateEnabled = true;
    private boolean fullDataEnabled = false;
    private boolean networkEnabled = true;
    public boolean isInterval = false;
    /**
     * Set when the home screen is destroyed; the next home list reports its first load once as "db".
     */
    public boolean homeReopened = false;
    private boolean rateShown = false;
    private boolean invitePending = false;
    private boolean inviteShown = false;
    private AppUtils.ContentFilter contentFilter = AppUtils.ContentFilter.ALL;
    /**
     * Minutes of use counted by onUseTick, from 0 up to a cap of 10.
     */
    private int useMinutes = 0;
    /**
     * Shared by the whole HomeLoadTask retry chain. It starts at 1 and is raised on each failed
     * load until it passes 2.
     */
    int retryCount = 1;

    public MainApplication() {
    }

    /**
     * Synchronized on the class, so it cannot overlap the synchronized fetchCommonInfo. Returns
     * true once the config is applied; StartupTask.onPostExecute then clears the startup timer.
     */
    public static synchronized boolean applyCommonInfo(MainApplication application, CommonInfo commonInfo) {
        // The country is read from preferences again here, after fetchCommonInfo may have stored a
        // detected or looked-up code.
        AppPreferences appPreferences = AppPreferences.getInstance();
        String country = appPreferences.getSettingCountry();
        String string = appPreferences.getString("country_rating", "");
        // "country_rating" is a comma list of country codes. An entry of at least two characters
        // that equals the country sets the max content rating to "T", but only before the first
        // open time is recorded or when "run_country_rating_t" is set.
        if (!TextUtils.isEmpty(string)) {
            for (String str : string.split(",")) {
                if (str.length() >= 2 && str.equalsIgnoreCase(country) && (appPreferences.getLong("FirstOpenTime", 0L) <= 0 || appPreferences.getBoolean("run_country_rating_t", false))) {
                    AdHelper.maxContentRating = "T";
                    AppUtils.logInfo(">>>>>>>>>>>>Set content rating with country: " + str);
                }
            }
        }
        // The match is a substring test on the lowercased list. With delay countries "VN,TH" and
        // country "TH", timerDone becomes true and StartupTask will not start its 15-minute
        // countdown.
        String delayCountry = commonInfo.getDelayCountries();
        if (!delayCountry.isEmpty() && delayCountry.toLowerCase().contains(country.toLowerCase()))
            StartupTask.timerDone = true;
        // Outside delay countries, an active server switches full data on at once, unless it is
        // already on.
        if (!StartupTask.timerDone && !appPreferences.isFullData() && commonInfo.isActiveServer()) {
            appPreferences.put("getfulldata", true);
        }
        // Called with the same arguments as in onCreate, now that the config is known.
        BillingManager.initialize(application, AppUtils.billingAppId, application.getString(R.string.app_name));

        // Substring test as above. A matching country forces the "only_admob" ads style.
        if (commonInfo.getIfbCountries().toLowerCase().contains(country.toLowerCase())) {
            appPreferences.put("STYLE_ADS", "only_admob");
        }
        appPreferences.clearCache();
        // The server URL is read only after the preference writes above, so it sees "getfulldata"
        // if that was just set.
        commonInfo.setServer(appPreferences.getServerUrl());
        // Published globally for the rest of the app once it carries the server URL.
        AppUtils.commonInfo = commonInfo;
        setupNotifications(commonInfo, appPreferences);
        // loadInterTesting is synchronized on the same class monitor. Java monitors are reentrant,
        // so the call does not block while this method holds the lock.
        loadInterTesting();
        ServerConfig.create(commonInfo, Locale.getDefault().getLanguage(), country);
        // Started only after ServerConfig.create, so the home request URL built in InfoLoadTask
        // comes from the configured ServerConfig.
        new InfoLoadTask(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // No branch above returns false. A CommonInfo reached through fetchCommonInfo is never
        // null, because it ends with CommonInfo.newCommonInfo.
        return true;
    }

    /**
     * Returns an empty list for empty input or a missing page id. An empty page id is stored as
     * AdConstants.DEFAULT_PAGE_ID instead.
     */
    public static List<Ringtone> parseHomeRingtones(String jsonData) {
        List<Ringtone> listRing = new ArrayList<>();
        if (TextUtils.isEmpty(jsonData)) {
            return listRing;
        }
        // A JSON object without a page id leaves getPageId null and takes the early exit below.
        ObjectJsonHome objectJsonHome = new Gson().fromJson(jsonData, ObjectJsonHome.getType());
        if (objectJsonHome.getPageId() == null) {
            return listRing;
        }
        // The parsed data list itself is returned. The fresh listRing is returned only on the two
        // early exits.
        List<Ringtone> listRingTones = objectJsonHome.getData();

        String defaultId = objectJsonHome.getPageId().isEmpty() ? AdConstants.DEFAULT_PAGE_ID : objectJsonHome.getPageId();
        AppPreferences.getInstance().put("defaultPageId", defaultId);
        return listRingTones;
    }

    /**
     * Chooses the server settings for the current country, else the "ot" entry, else an empty
     * Settings for the country, and maps its rings to Ringtone objects that keep their home type.
     */
    public static List<Ringtone> parseS3Ringtones(String jsonData) {
        String currentCountry = AppPreferences.getInstance().getCountry();
        boolean found = false;
        Settings defaultSettings = new Settings(currentCountry);
        Settings currentSettings = defaultSettings;

        JsonSetting jsonSetting = new Gson().fromJson(jsonData, JsonSetting.getType());
        List<Settings> allSettings = jsonSetting.getServerInfo();

        // Neither branch breaks, so when several entries match, the last matching entry wins for
        // both the country and "ot".
        for (Settings serverSettings : allSettings) {
            if (serverSettings.getCountry().equalsIgnoreCase(currentCountry)) {
                found = true;
                currentSettings = serverSettings;
            }
            if (serverSettings.getCountry().equalsIgnoreCase("ot")) {
                defaultSettings = serverSettings;
            }
        }
        if (!found) currentSettings = defaultSettings;

        List<Ring> ringtones = currentSettings.getRingtones();
        // With country "VN", entries [ot, vn] and no rings in the vn entry, the vn settings are
        // chosen and then replaced by the ot rings here.
        if (ringtones.isEmpty())
            ringtones = defaultSettings.getRingtones();

        List<Ringtone> listAds = new ArrayList<>();
        for (Ring ring : ringtones) {
            listAds.add(Ringtone.newRingtone(ring.getId(), ring.getName(), ring.getPath()).setHomeType(ring.getHomeType()));
        }
        return listAds;
    }

    /**
     * The shared ReportUrl is filled in with the billing app id, the stored country and the page
     * type, and its toString is the request URL.
     */
    public static String buildRequestUrl(String homeType) {
        ServerConfig.ReportUrl reportUrl = ServerConfig.getInstance().reportUrl();
        reportUrl.setType(AppUtils.billingAppId);
        reportUrl.setCategory(AppPreferences.getInstance().getCountry());
        reportUrl.setName(homeType);
        return reportUrl.toString();
    }

    private static void logConfigFailed(String way) {
        // The suffix is appended to the event name. Way "_min_normal" logs
        // "e4_get_config_failed_min_normal" and reports the same way to the monitor.
        EventTracker.getInstance().logEvent("e4_get_config_failed"+way);
        TpMonitor.getInstance().reportConfigFailed(way);
    }

    /**
     * Each tick adds one minute until 10, logs "e2_use_app_<n>m" and reports the use time. The
     * minute count then picks one analytics token for minutes 1 to 6.
     */
    private void onUseTick() {
        int t = this.useMinutes;
        if (t < 10) {
            this.useMinutes = t + 1;
            String event = String.format("e2_use_app_%sm", useMinutes);
            EventTracker.getInstance().logEvent(event);
            TpMonitor.getInstance().reportUseTime(useMinutes);
        }
        if (useMinutes == 1) {
            AnalyticsManager.getSharedInstance().trackEvent("uo4ft7");
        } else if (useMinutes == 2) {
            AnalyticsManager.getSharedInstance().trackEvent("63qw9r");
        } else if (useMinutes == 3) {
            AnalyticsManager.getSharedInstance().trackEvent("sdgptb");
        } else if (useMinutes == 4) {
            AnalyticsManager.getSharedInstance().trackEvent("8ky7pu");
        } else if (useMinutes == 5) {
            AnalyticsManager.getSharedInstance().trackEvent("8rc9q1");
        } else if (useMinutes == 6) {
            AnalyticsManager.getSharedInstance().trackEvent("egipi7");
        }
        // Reposting from inside the tick builds a chain with one tick every 60 seconds.
        setUseTimerActive(true);
        // At minute 10 the tick just posted is removed, so the chain stops. A later
        // setUseTimerActive(true) would tick again, but the count stays at 10.
        if (useMinutes == 10) {
            handler.removeCallbacks(useTimerRunnable);
        }

    }

    /**
     * Runs on the thread pool. HomeLoadTask.onPostExecute calls back here through reloadHome to
     * retry.
     */
    private static void loadHomeRingtones() {
        new HomeLoadTask(MainApplication.getInstance()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Last resort after the three remote sources. It rereads the Firebase remote value and,
     * depending on its shape, parses it, parses the bundled asset, or returns null. The caller
     * then falls through to its own final default.
     */
    private static CommonInfo loadConfigFallback(MainApplication application, String way) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        String country = appPreferences.getSettingCountry();
        // setDefaultsAsync returns a Task without waiting for it, so the read below is not ordered
        // after the defaults are set.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        Context localContext = application.getApplicationContext();
        long beginLoad = System.currentTimeMillis();
        String resXmlLang = FirebaseRemoteConfig.getInstance().getString(
                AppUtils.getConfigKey(localContext, "configs"));
        // "{}" means there is no usable remote value. Only an install whose first open time is
        // already recorded goes on to the bundled file.
        if (resXmlLang.equals("{}")) {
            if (appPreferences.getLong("FirstOpenTime", 0L) > 0) {
                // The arguments are passed as (indexRetry = way, way = "min"). From
                // fetchCommonInfo's normal path, a failure here logs the event suffix
                // "_file_min_normal".
                return loadDefaultConfig(application, way, "min");
            }
            logConfigFailed("_min_" + way);
            return null;
        }
        // Succeeds only for a non-empty value that holds "commonInfo" and no "&quot;". The retry
        // event names keep it apart from the first read in fetchCommonInfo.
        if (recordConfigSource(resXmlLang, "fb_remote", "e4_get_config_from_fb_remote_retry", "e4_get_config_from_fb_remote_fail_retry", beginLoad)) {
            return parseCommonInfo(resXmlLang);
        }
        // The remote value may arrive with HTML-escaped quotes
        if (resXmlLang.contains("&quot;")) {
            // For a full-data install in SG, the escaped value is rejected and null is returned.
            if (appPreferences.isFullData() && country.equals("SG")) {
                logConfigFailed("_xml_fail_" + way);
                return null;
            }
            logConfigFailed("_xml_" + way);
            // Unescaping the quotes turns the value back into JSON for Gson.
            return parseCommonInfo(resXmlLang.replace("&quot;", "\""));
        }
        // An empty remote value goes to the bundled asset, with the way "other".
        if (resXmlLang.isEmpty()) {
            return loadDefaultConfig(application, way, "other");
        }
        // Anything else, such as a non-empty value without "commonInfo", is logged as unknown and
        // gives null.
        logConfigFailed("_unknown_" + way);
        return null;
    }

    public static CommonInfo parseCommonInfo(String str) {
        return parseCommonInfoStream(str, null);
    }

    /**
     * When a stream is given, its first line is read and dropped and the stream is closed before
     * the string is parsed. parseCommonInfo always passes null.
     */
    private static CommonInfo parseCommonInfoStream(String str, InputStream is) {
        if (is != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            try {
                br.readLine();
            } catch (IOException e) {
                AppUtils.logError(e, "Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    AppUtils.logError(e, "Exception");
                }
            }
        }
        try {
            TpMonitor.getInstance().reportLangDeviceCount(Locale.getDefault().getLanguage());
            // Empty or malformed input makes Gson yield null or throw, and the dereference below
            // then throws. Both cases land in the catch and produce a default CommonInfo, so this
            // method never returns null.
            CommonInfo cInfo = ((JsonSetting) new Gson().fromJson(str, JsonSetting.getType())).getCommonInfo();
            ConfigWriter.saveConfig(cInfo);
            // Each optional config field overrides its global only when non-empty, so values set
            // earlier are kept when the config omits them.
            if (!TextUtils.isEmpty(cInfo.getOriginStoragePattern())) {
                ServerConfig.haServerTemplate = cInfo.getOriginStoragePattern();
            }
            if (!TextUtils.isEmpty(cInfo.getUrlStorageFailed())) {
                ServerConfig.failoverStorage = cInfo.getUrlStorageFailed();
            }
            if (!TextUtils.isEmpty(cInfo.getDelayConfig())) {
                AppUtils.applyDelayConfig();
            }
            // Read from remote config directly, not from the parsed CommonInfo.
            String versionApp = FirebaseRemoteConfig.getInstance().getString("latest_version_app");
            if (!TextUtils.isEmpty(versionApp)) {
                AppPreferences.getInstance().put("latest_version_app", versionApp);
            }
            if (!TextUtils.isEmpty(cInfo.getEndpointMnt())) {
                AppPreferences.getInstance().put("endpoint_key", cInfo.getEndpointMnt());
                TpMonitor.getInstance().setEndpoint(cInfo.getEndpointMnt());
            }
            // The system property makes the flag visible process-wide, and the monitor is stopped.
            if (cInfo.isSupportMnt()) {
                System.setProperty("isSupportMnt", "true");
                TpMonitor.getInstance().stop();
            }
            return cInfo;
        } catch (Exception e) {
            AppUtils.logError(e, "MainApplication");
            // The fallback CommonInfo is built from values already in preferences.
            return CommonInfo.newCommonInfo(AppPreferences.getInstance());
        }

    }

    /**
     * Both flags default to true when never stored, and they are pushed into the billing library's
     * user session.
     */
    private static void setupNotifications(CommonInfo commonInfo, AppPreferences appPreferences) {
        boolean isNoel = appPreferences.getBoolean("is_active_chirstmas_notify", true);
        boolean isSaleOff = appPreferences.getBoolean("is_sale_off", true);
        AppUtils.logInfo(">>>>>>>>>>>>>>>isNoel:" + isNoel + ",isSaleOff: " + isSaleOff);
        UserSession.getInstance(getInstance()).setChristmasNotify(isNoel);
        UserSession.getInstance(getInstance()).setSaleOff(isSaleOff);
    }

    private static boolean hasCommonInfo(String str) {
        return !str.isEmpty() && str.contains("commonInfo");
    }

    /**
     * Accepts only a non-empty value that holds "commonInfo" and no HTML-escaped quotes. It
     * reports 1 or 0 with the start time for that source and logs the matching success or fail
     * event.
     */
    private static boolean recordConfigSource(String resXml, String source, String success, String fail, long timeStart) {

        if (!resXml.isEmpty() && resXml.contains("commonInfo") && !resXml.contains("&quot;")) {
            TpMonitor.getInstance().reportConfigLoad(source,1, timeStart);
            EventTracker.getInstance().logEvent(success);
            return true;
        }
        TpMonitor.getInstance().reportConfigLoad(source,0, timeStart);
        EventTracker.getInstance().logEvent(fail);
        return false;
    }

    static void reloadHome() {
        loadHomeRingtones();
    }

    /**
     * Matches the language only, not the full locale. "vi" gives "VN" and is stored as both the
     * country and "setting_country". A language that is not listed, such as "en", returns "OT" and
     * stores nothing.
     */
    public static String detectCountryCode() {
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        for (String str : localeList) {
            if (str.startsWith(locale)) {
                String code = str.replace(locale + "_", "");
                AppPreferences.getInstance().setCountry(code);
                AppPreferences.getInstance().put("setting_country", code);
                return code;
            }
        }
        return "OT";
    }

    /**
     * Used only while the country is still "OT". It asks the lookup service with the device
     * language appended, and accepts only a two-character answer after trimming and uppercasing. A
     * response of " vn\n" becomes "VN" and is stored as "setting_country". Errors are logged, and
     * the code passed in is returned unchanged.
     */
    private static String resolveCountryCode(String ipUrl, String currentCountry) {
        if (("OT".equalsIgnoreCase(currentCountry)) && !ipUrl.isEmpty()) {
            try {
                String response = ApiClient.loadString(ipUrl.concat("?lang=").concat(Locale.getDefault().getLanguage()));
                if (response != null) {
                    String code = response.trim().toUpperCase();
                    if (code.length() == 2) {
                        currentCountry = code;
                        AppPreferences.getInstance().put("setting_country", currentCountry);
                    }
                }
            } catch (Exception e) {
                AppUtils.logError(e, "getCountryCode()");
            }
        }
        return currentCountry;
    }

    /**
     * Null, blank and failed responses all become "", which recordConfigSource then rejects.
     */
    private static String fetchRemoteText(String url) {
        try {
            String response = ApiClient.loadString(url);
            if (response != null && !response.trim().isEmpty())
                return response;
        } catch (Exception e) {
            AppUtils.logError(e, "MainApplication");
        }
        return "";
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * The lowercased country is searched as a substring of each comma list. "SG" is found in the
     * second list, so "/configstorage/" becomes "/configstorageasia/" and "us-west-2" becomes
     * "ap-southeast-1". Countries in neither list keep the template as given.
     */
    private static String routeConfigUrl(String country, String configTemplate) {
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,"
                .contains(country.toLowerCase())) {
            return configTemplate.replace("/configstorage/", "/configstorageeu/").replace("us-west-2", "eu-west-2");
        }
        if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,tw,jp,kr,hk,cn,"
                .contains(country.toLowerCase())) {

            return configTemplate.replace("/configstorage/", "/configstorageasia/").replace("us-west-2", "ap-southeast-1");
        }
        return configTemplate;
    }

    /**
     * Auto-init is enabled on every start. A token is requested only when none is stored under
     * "FcmToken".
     */
    private void setupFcmToken() {
        final String KEY_TOKEN = "FcmToken";
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        String currentToken = AppPreferences.getInstance().getStringOrEmpty(KEY_TOKEN);
        if (!TextUtils.isEmpty(currentToken)) {
            AppUtils.logInfo("Token ready");
            return;
        }

        // Passing true forces a refresh of the Firebase Installations token. The completion
        // listener stores the result under "FcmToken", and a failed task is only logged.
        FirebaseInstallations.getInstance().getToken(true)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        AppUtils.logDetail("Get FCM Token Fail", task.getException());
                        return;
                    }

                    String token = task.getResult().getToken();
                    AppUtils.logInfo("FCMToken received");
                    AppPreferences.getInstance().put(KEY_TOKEN, token);
                });
    }

    /**
     * Runs on StartupTask's worker thread, since fetchCommonInfo makes blocking network calls.
     */
    private static boolean loadCommonInfo(MainApplication application) {
        return applyCommonInfo(application, fetchCommonInfo(application, null));
    }

    /**
     * Exceptions are only logged, so StartupTask still returns its result when the refresh fails.
     * An empty list leaves the previous cache in place.
     */
    public static void saveCollections() {
        try {
            List<Collection> collections = RingtoneRepository.getCollectionsRefreshed();
            if (!collections.isEmpty()) {
                AppPreferences.getInstance().put("collection_cache_data", collections.toString());
            }
        } catch (Exception run) {
            AppUtils.logError(run);
        }

    }

    /**
     * Reads the bundled "config_default" asset and parses it after unescaping quotes. It returns
     * null when the file is empty, when the country is SG, or on an I/O or runtime error. Each
     * outcome logs its own suffix, such as "_file_io_min_normal".
     */
    private static CommonInfo loadDefaultConfig(MainApplication application, String indexRetry, String way) {
        String country = AppPreferences.getInstance().getSettingCountry();
        CommonInfo cInfo = null;
        try {
            InputStream inputStream = application.getAssets().open("config_default");
            String resFile = AppUtils.readStream(inputStream);
            if (!resFile.isEmpty() && !country.equals("SG")) {
                logConfigFailed("_file_" + way + "_"+indexRetry);
                cInfo = parseCommonInfo(resFile.replace("&quot;", "\""));
            } else
                logConfigFailed("_file_fail_" + way + "_"+indexRetry);
        } catch (RuntimeException | IOException e) {
            AppUtils.logError(e, "getConfigXML error: ");
            // The exception kind is part of the event name, which keeps runtime and I/O failures
            // apart in the logs.
            logConfigFailed("_file_" + (e instanceof RuntimeException ? "runtime_" : "io_") + way+"_"+indexRetry);
        }
        return cInfo;
    }

    /**
     * The country is resolved first, from the stored code, then the device language, then two
     * lookup URLs. Then three sources are tried in order, and each is accepted only if
     * recordConfigSource passes it. After that comes loadConfigFallback, as "normal" or, after an
     * exception, "retry", and finally a default built from preferences.
     */
    private static synchronized CommonInfo fetchCommonInfo(MainApplication application, InputStream stream) {
        if (stream != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            try {
                br.readLine();
            } catch (IOException e) {
                AppUtils.logError(e, "Exception");
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppUtils.logError(e, "Exception");
                }
            }
        }

        AppPreferences appPreferences = AppPreferences.getInstance();
        try {
            String country = appPreferences.getSettingCountry();
            // Each step runs only while the code is still "OT", so the first one that finds a
            // country skips the rest.
            if ("OT".equalsIgnoreCase(country)) {
                country = detectCountryCode();
            }
            if (("OT".equalsIgnoreCase(country))) {
                country = resolveCountryCode(ServerConfig.countryLookupUrl, country);
            }
            if (("OT".equalsIgnoreCase(country))) {
                country = resolveCountryCode(ServerConfig.countryCodeUrl, country);
            }
            // Config sources in order: Firebase remote config, Firebase hosting, S3
            long beginLoad = System.currentTimeMillis();
            // The key is derived from the app context by AppUtils.getConfigKey.
            String resXml = FirebaseRemoteConfig.getInstance().getString(
                    AppUtils.getConfigKey(application.getApplicationContext(), "configs"));
            if (recordConfigSource(resXml, "fb_remote", "e4_get_config_from_fb_remote", "e4_get_config_from_fb_remote_fail",beginLoad)) {
                AppUtils.logInfo("config fb remote ");
                return parseCommonInfo(resXml);
            }
            beginLoad = System.currentTimeMillis();
            resXml = fetchRemoteText(ServerConfig.hostedConfigUrl);
            if (recordConfigSource(resXml, "fb_hosting", "e4_get_config_from_fb_hosting", "e4_get_config_from_fb_hosting_fail",beginLoad)) {
                return parseCommonInfo(resXml);
            }
            beginLoad = System.currentTimeMillis();
            // The S3 URL is routed to an EU or Asia bucket by the resolved country.
            resXml = fetchRemoteText(routeConfigUrl(country, ServerConfig.regionConfigUrl));
            if (recordConfigSource(resXml, "s3_aws", "e4_get_config_from_s3_amazon", "e4_get_config_from_s3_amazon_fail",beginLoad)) {
                return parseCommonInfo(resXml);
            }
            // A null here means the fallback also failed, and control drops to the final default
            // below.
            CommonInfo cInfo = loadConfigFallback(MainApplication.getInstance(), "normal");
            if (cInfo != null) {
                return cInfo;
            }
        } catch (Exception e) {
            AppUtils.logError(e, "MainApplication");
            CommonInfo cInfo = loadConfigFallback(MainApplication.getInstance(), "retry");
            if (cInfo != null) {
                return cInfo;
            }
        }
        // Reached only when every source and both fallbacks have failed. The default CommonInfo
        // keeps callers from seeing null.
        EventTracker.getInstance().logEvent("e4_get_config_failed_final");
        TpMonitor.getInstance().reportConfigFailed("_final");
        return CommonInfo.newCommonInfo(appPreferences);
    }

    /**
     * The remote value must look like a config ("commonInfo") and carry "is30sInterval". When it
     * parses, the wait before the next interstitial is stored as 30 when that flag is true, else
     * 20.
     */
    private static synchronized void loadInterTesting() {
        String configKeyABTesting = FirebaseRemoteConfig.getInstance().getString("configs_inter_interval");
        if (hasCommonInfo(configKeyABTesting) && configKeyABTesting.contains("is30sInterval")) {
            InterABTesting interAB = new Gson().fromJson(configKeyABTesting, InterABTesting.class);
            if (interAB != null && interAB.commonInfo != null) {
                MainApplication.getInstance().interTesting = interAB;
                AppPreferences.getInstance().put("waitingShowNextInter", interAB.commonInfo.is30sInterval() ? 30L : 20L);
            }
        }
    }

    public void onForegroundChanged(boolean inForeground) {

    }

    public void setContentFilter(AppUtils.ContentFilter filter) {
        contentFilter = filter;
    }

    public void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
    }

    public void setDelayed(boolean enabled) {
        delayed = enabled;
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public void setNetworkEnabled(boolean enabled) {
        networkEnabled = enabled;
    }

    public void setFullDataEnabled(boolean enabled) {
        fullDataEnabled = enabled;
    }

    public void noteStartTime() {
        System.currentTimeMillis();
    }

    /**
     * A pending tick is dropped before posting, so calling this with true while a tick is pending
     * keeps one chain.
     */
    public void setUseTimerActive(boolean active) {
        if (!active) {
            handler.removeCallbacks(useTimerRunnable);
        } else {
            handler.removeCallbacks(useTimerRunnable);
            handler.postDelayed(useTimerRunnable, 60_000L);
        }
    }

    public AppUtils.ContentFilter getContentFilter() {
        return contentFilter;
    }

    @Override
    @SuppressLint({"HardwareIds"})
    public void onCreate() {
        super.onCreate();
        instance = this;
        Context applicationContext = getApplicationContext();
        // Built from the Android ID, the SDK level and a fixed suffix, and it replaces the default
        // key before StartupTask is started with it.
        deviceKey = android.provider.Settings.Secure.getString(getContentResolver(), "android_id") + "_sdk" + Build.VERSION.SDK_INT + "_tg31";
        // Dots in the package name become underscores, so "com.a.b" gives the prefix "TPcom/3.0
        // com_a_b".
        ApiClient.userAgentPrefix = "TPcom/3.0 ".concat(getPackageName().replace(".", "_"));
        AppPreferences.create(applicationContext);
        EventTracker.initialize(applicationContext);
        AppUtils.setDefaultSource(null);
        BillingManager.initialize(this, AppUtils.billingAppId, getString(R.string.app_name));
        //init monitor
        TpMonitor.getInstance();
        TrackerInitializer.start();
        setupFcmToken();
        SecurityToken.g(applicationContext);
        try {
            // Config loading runs off the main thread. A failure to start the task is only logged,
            // and the app keeps starting without it.
            new StartupTask(MainApplication.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceKey);
        } catch (Exception e) {
            AppUtils.logError(e, getClass().getName());
        }
        // The channel is created only on API 26 and later, and only before the first open time is
        // recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppPreferences.getInstance().getLong("FirstOpenTime", 0L) <= 0) {
            AppUtils.createNotificationChannel(getApplicationContext());
        }
        //Init Analytics
        AnalyticsManager.initialize(this);
        registerActivityLifecycleCallbacks(new AnalyticsManager.AdjustLifecycleCallbacks());
        LocalDataManager.initialize(applicationContext);
    }

    @Override
    public void onTerminate() {
        TpMonitor.getInstance().release();
        super.onTerminate();
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isFullDataEnabled() {
        return fullDataEnabled;
    }

    /**
     * Told whether a full-screen ad (interstitial, rewarded or app-open) covers the app; nothing
     * keeps it.
     */
    public void setAdShowing(boolean showing) {
    }

    /**
     * Whether the rating prompt is up in this process.
     */
    public void setRateShown(boolean shown) {
        rateShown = shown;
    }

    public boolean isRateShown() {
        return rateShown;
    }

    /**
     * Told whether an activity of the app is resumed; nothing keeps it.
     */
    public void setActivityResumed(boolean resumed) {
    }

    /**
     * A rating invite was asked for and waits for the next resumed screen.
     */
    public void setInvitePending(boolean pending) {
        invitePending = pending;
    }

    public boolean isInvitePending() {
        return invitePending;
    }

    /**
     * The rating invite was shown in this process.
     */
    public void setInviteShown(boolean shown) {
        inviteShown = shown;
    }

    public boolean isInviteShown() {
        return inviteShown;
    }

    /**
     * The email the user last gave (request form, sign-in), or "".
     */
    public String getUserEmail() {
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences == null ? "" : preferences.getUserEmail();
    }

    @Override
    public String getProductId() {
        // The origin storage URL saved in preferences serves as the product id for the billing
        // library.
        String str2 = AppPreferences.getInstance().getOriginStorageUrl();
        return str2;
    }

    @Override
    public TierCode getProductType() {
        return AppUtils.getTierCode(this);
    }

    @Override
    public String getDisplayName() {
        return SecurityToken.d(this);
    }

    /**
     * Fetches the default home page again after InfoLoadTask found it empty. The WeakReference
     * lets the task end quietly once the application object is gone.
     */
    private static class HomeLoadTask extends AsyncTask<Void, Void, List<Ringtone>> {
        private WeakReference<MainApplication> contextRef;

        private HomeLoadTask(MainApplication context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected List<Ringtone> doInBackground(Void... params) {
            MainApplication app = contextRef.get();
            if (app == null || app.getApplicationContext() == null) return null;
            String url = buildRequestUrl(AdConstants.DEFAULT_PAGE_ID);
            String jsonData = ApiClient.getData(url);
            // A response that parses to an empty list, for example one with no page id, still sets
            // the flags here, but onPostExecute treats it as a failure and retries.
            if (jsonData != null && !jsonData.isEmpty()) {
                List<Ringtone> listAds = parseHomeRingtones(jsonData);
                ObjectHomePage.isLoadS3 = false;
                ObjectHomePage.setListRingtone(listAds);
                ObjectHomePage.isRetryDefaultLoadDone = true;
                return listAds;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            super.onPostExecute(ringtones);
            MainApplication app = contextRef.get();
            if (app == null || app.getApplicationContext() == null) return;
            // With retryCount starting at 1, the first two failures raise it to 2 and then 3 and
            // reload. The third failure sets isRetryDefaultFailed, so the chain makes three
            // attempts in all.
            if (ringtones == null || ringtones.isEmpty()) {
                if (app.retryCount <= 2) {
                    ++app.retryCount;
                    reloadHome();
                } else {
                    ObjectHomePage.isRetryDefaultFailed = true;
                }
            }

        }
    }

    /**
     * Loads and applies the config in the background. Back on the main thread it decides when
     * AppUtils.startupTimer is cleared.
     */
    private static class StartupTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Set by applyCommonInfo for delay countries. It is static, so it is shared with every
         * StartupTask.
         */
        private static boolean timerDone;
        private WeakReference<MainApplication> appRef;

        private StartupTask(MainApplication context) {
            appRef = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            MainApplication application = appRef.get();
            if (application == null || application.getApplicationContext() == null)
                return false;
            // The config is applied before the service refresh and the collection cache, so those
            // run with AppUtils.commonInfo set.
            boolean loadCommonInfo = loadCommonInfo(application);
            ServiceController.getInstance().refresh();
            saveCollections();
            return loadCommonInfo;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            MainApplication app = appRef.get();
            if (app == null || app.getApplicationContext() == null) return;
            AppPreferences appPreferences = AppPreferences.getInstance();
            // With full data (or a delay country) an applied config clears startupTimer here;
            // otherwise the countdown below clears it.
            if (timerDone || appPreferences.isFullData()) {
                if (bool) {
                    AppUtils.startupTimer = null;
                }
            } else {
                // Switch to full data after 15 minutes
                new CountDownTimer(900000, 300000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        appPreferences.put("getfulldata", true);
                        ServerConfig.getInstance().setDomain(appPreferences.getServerUrl());
                        AppUtils.startupTimer = null;
                    }
                }.start();
            }
        }
    }

    /**
     * Loads the home ringtone list for the default page and stores it in ObjectHomePage. When the
     * primary request gives nothing, it starts HomeLoadTask retries and also tries the regional
     * default list.
     */
    private static class InfoLoadTask extends AsyncTask<String, Void, Void> {
        private WeakReference<MainApplication> appRef;

        private InfoLoadTask(MainApplication application) {
            this.appRef = new WeakReference<>(application);
        }

        @Override
        protected Void doInBackground(String... args) {
            MainApplication app = appRef.get();
            if (app == null || app.getApplicationContext() == null) return null;
            long timeHomeLoad = System.currentTimeMillis();
            List<Ringtone> ringtones = null;
            try {
                String url = buildRequestUrl(AdConstants.DEFAULT_PAGE_ID);
                String jsonData = "";
                // An empty URL skips the request and counts as a failed load.
                if (!TextUtils.isEmpty(url)) {
                    jsonData = ApiClient.getData(url);
                }

                boolean loadDataFailed = TextUtils.isEmpty(jsonData);
                // HomeLoadTask runs in parallel with the regional fallback below, and both may
                // write ObjectHomePage's list.
                if (loadDataFailed) loadHomeRingtones();

                boolean loadS3 = false;
                // The regional URL is routed by the stored country in the same way as the S3
                // config URL.
                if (loadDataFailed) {
                    url = routeConfigUrl(AppPreferences.getInstance().getSettingCountry(),
                            ServerConfig.defaultHomeRingtonesUrl);
                    jsonData = ApiClient.getData(url);
                    loadS3 = true;
                }
                if (!TextUtils.isEmpty(jsonData)) {
                    if (loadS3) {
                        ringtones = parseS3Ringtones(jsonData);
                    } else {
                        ringtones = parseHomeRingtones(jsonData);
                    }
                    // Only a load from the primary source reports its time as a success. A
                    // fallback load is marked with isLoadS3 instead.
                    if(loadS3) {
                        ObjectHomePage.isLoadS3 = true;
                    } else {
                        TpMonitor.getInstance().reportHomeLoad("success", System.currentTimeMillis()-timeHomeLoad);
                    }
                    ObjectHomePage.setListRingtone(ringtones);
                    ObjectHomePage.isRingtoneLoadDone = true;
                }
            } catch (Exception e) {
                TpMonitor.getInstance().reportHomeLoad("fail", System.currentTimeMillis() - timeHomeLoad);
                EventTracker.getInstance().logEvent("e4_load_home_page_fail");
                AppUtils.logError(e, "MainApplication", "Get info error ");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
