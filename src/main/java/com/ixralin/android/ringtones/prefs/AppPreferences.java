/*
 * Wraps one private SharedPreferences file holding flags, counters, cached data and server
 * settings, reached through the static instance that getInstance builds lazily from the
 * application context. Several flags are read once into Boolean fields and served from there until
 * clearCache resets them or put writes "getfulldata"; counters are read and rewritten through put,
 * which commits each write at once. Server addresses are derived from stored region maps and the
 * user's country, falling back to fixed defaults. initialize and updateSession are guarded by
 * static flags, so each runs once per process.
 */
package com.ixralin.android.ringtones.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.ServerConfig;
import com.ixralin.android.ringtones.model.CommonInfo;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppPreferences {
  /**
   * Limit used for "reward_count" when nothing is stored; canShowRewardAds and
   * incrementRewardAdsCount both read it.
   */
  public static int rewardCountDefault;
  public static AppPreferences instance;
  private SharedPreferences prefs;
  private String styleAds = null;
  /**
   * Last country code returned by getCountry; "OT" marks that no country was chosen.
   */
  private String country = "OT";
  private String userEmail = "";
  /**
   * The Boolean fields below are null until their getter first reads storage, then serve that
   * value; clearCache sets most of them back to null.
   */
  private Boolean logPlay = null;
  private Boolean fullData = null;
  /**
   * Static, so the alternation that checkRandomStyle does in "random" mode carries over between
   * instances.
   */
  private static boolean randomStyleEnabled;
  private Boolean supportInter = null;
  private Boolean supportNative = null;
  private Boolean isNewUser = null;
  private Boolean supportAdaptiveBanner = null;
  private Boolean supportCollection = null;
  private Boolean onNotify = null;
  private Boolean keepScreenOn = null;

  private AppPreferences(Context c) {
      prefs = c.getSharedPreferences("dev1v2ringtonev1_pref", Context.MODE_PRIVATE);
  }

  /**
   * Replaces the shared instance on every call, so a later call discards the cached fields of the
   * earlier object.
   */
  public static AppPreferences create(Context c) {
      instance = new AppPreferences(c);
      return instance;
  }

  private SharedPreferences.Editor editor() {
      return prefs.edit();
  }

  /**
   * Returns null while MainApplication has no instance, so callers at early startup must handle
   * null; the second null check inside the lock stops two threads from both creating an instance.
   */
  public static AppPreferences getInstance() {
      if (instance == null) {
          synchronized (AppPreferences.class) {
              if (instance == null && MainApplication.getInstance() != null) {
                  instance = create(MainApplication.getInstance().getApplicationContext());
              }
          }
      }
      return instance;
  }

  enum Region {
      EU, AS, EA
  }

  private String getRegionServerUrl() {
      String serverPairString = getString("ha_servers_key", null);
      if (TextUtils.isEmpty(serverPairString)) {
          return null;
      }
      String[] serverPairs = serverPairString.split(";");
      if (serverPairs.length == 0) {
          return null;
      }
      Map<String, String> regionServer = new HashMap<>();
      for (String itemServer : serverPairs) {
          // Only the text between the first and second colon is kept as host, and items without a
          // colon are skipped.
          String[] pair = itemServer.split(":");
          if (pair.length >= 2) {
              String regionKey = pair[0];// EU, AS, EA,
              String haServer = pair[1];
              regionServer.put(regionKey, haServer);
          }
      }// For

      String countryCodeLower = getInstance().getCountry();
      String serverByCountry = regionServer.get(countryCodeLower.toUpperCase());
      if (!TextUtils.isEmpty(serverByCountry)) {
          return "https://" + serverByCountry + "/ringtonegz/rest/";
      }

      if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,in,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,za,".contains(countryCodeLower.toLowerCase())) {
          serverByCountry = regionServer.get(Region.EU.name());
      } else if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,".contains(countryCodeLower.toLowerCase())) {
          serverByCountry = regionServer.get(Region.AS.name());
      } else if (",tw,jp,kr,hk,cn,".contains(countryCodeLower.toLowerCase())) {
          serverByCountry = regionServer.get(Region.EA.name());
      }

      if (TextUtils.isEmpty(serverByCountry)) {
          return null;
      } else {
          return "https://" + serverByCountry + "/ringtonegz/rest/";
      }
  }

  public void incrementOpenCount() {
      long open = getLong("OpenCount", 0L);
      open++;
      put("OpenCount", open);
  }

  /**
   * The value is cached after the first read and is also updated by put("getfulldata", ...), which
   * keeps getServerUrl in step with new writes.
   */
  public boolean isFullData() {
      try {
          if (fullData == null) {
              fullData = getBooleanOrFalse("getfulldata");
          }
          return fullData;
      } catch (NullPointerException e) {
          return false;
      }
  }

  /**
   * True only when OpenCount is exactly 1, which initialize produces on the first process start.
   */
  public boolean isFirstOpen() {
      return getLong("OpenCount", 0L) == 1;
  }

  public synchronized boolean isKeepScreenOn() {
      if (keepScreenOn == null) {
          keepScreenOn = getBooleanOrFalse("keep_screen_on");
      }
      return keepScreenOn;
  }

  public synchronized boolean isLogPlay() {
      if (logPlay == null) {
          logPlay = getBooleanOrFalse("log_play");
      }
      return logPlay;
  }

  public boolean isNewUserFlag() {
      if (isNewUser == null) {
          isNewUser = getBoolean("IsNewUser", false);
      }
      return isNewUser;
  }

  public boolean isRemoveAds() {
      return getBoolean("removeAds", false);
  }

  /**
   * True only when OpenCount is exactly 2; the default of 1 gives false when no count is stored.
   */
  public boolean isSecondOpen() {
      return getLong("OpenCount", 1L) == 2;
  }

  /**
   * In "random" mode the static flag flips on each call, so calls alternate true and false; any
   * other style gives true only for "only_admob" or "admob_validate". Calling getStyleAds in the
   * condition first loads styleAds, which the else branch reads directly.
   */
  public boolean checkRandomStyle() {
      if (getStyleAds().equals("random")) {
          randomStyleEnabled = !randomStyleEnabled;
      } else {
          randomStyleEnabled = styleAds.equals("only_admob") || styleAds.equals("admob_validate");
      }
      return randomStyleEnabled;
  }

    /**
     * Kiểm tra đã đạt đủ điều kiện count down hay chưa
     *
     * @return true nếu đạt đủ 1 trong 2 hoặc cả 2 điều kiện
     */
  public boolean isCountDownReached() {
      // The defaults are 30 sessions and 50 for the day, so with nothing stored the 30th session
      // already returns true.
      int mCountDownSession = getInstance().getInt("count_down_session", 30);
      int countSessionConfig = getInstance().getInt("count_down_day_config", 50);
      int countDownDay = getInstance().getInt("count_down_day", 0);
      AppUtils.logDebug(">>>> count down "
              + " _countDownSession__" + AppUtils.countDownSession
              + "_countSessionConfig__" + mCountDownSession
              + "_countDownDay__" + countDownDay
              + "_countDayConfig__" + countSessionConfig);
      // Like isCountDownDayReached and isCountDownSessionReached, a count past its limit still counts.
      return AppUtils.countDownSession >= mCountDownSession
              || countDownDay >= countSessionConfig;
  }

  /**
   * Defaults to true when nothing is stored; once read, later writes to "on_notify" are not seen
   * by this instance.
   */
  public boolean isOnNotify() {
      if (onNotify == null) {
          onNotify = getBoolean("on_notify", true);
      }
      return onNotify;
  }

  public Boolean isSupportAdaptiveBanner() {
      if (supportAdaptiveBanner == null) {
          supportAdaptiveBanner = getBooleanOrFalse("support_adaptive_banner");
      }
      return supportAdaptiveBanner;
  }

    /**
     * Whether app open ads are enabled.
     */
  public boolean isSupportAppOpenAds() {
      return getBoolean("supportAppOpenAds", true);
  }

  public Boolean isSupportCollection() {
      if (supportCollection == null) {
          supportCollection = getBooleanOrFalse("support_collection");
      }
      return supportCollection;
  }

    /**
     * Check if Ads support inter
     */
  public boolean isSupportInter() {
      if (supportInter == null) {
          supportInter = getBooleanOrFalse("supportInter");
      }
      return supportInter;
  }

  public Boolean isSupportNative() {
      if (supportNative == null) {
          supportNative = getBooleanOrFalse("supportNative");
      }
      return supportNative;
  }

  public void putValue(String k, Boolean v) {
      put(k, v);
  }

  /**
   * Commits synchronously and returns this so writes can be chained.
   */
  public AppPreferences putStringSet(final String key, final Set<String> values) {
      editor().putStringSet(key, values).commit();
      return this;
  }

  /**
   * Keeps two caches in step before writing: "setting_country" updates the country field and
   * "getfulldata" the fullData flag, the latter needing a Boolean or null value. A null value
   * removes the key; types other than Boolean, String, Float, Integer and Long are ignored, though
   * the commit still runs. commit writes synchronously on the calling thread.
   */
  public AppPreferences put(final String key, final Object value) {
      if ("setting_country".equals(key)) {
          setCountry(String.valueOf(value));
      } else if ("getfulldata".equals(key)) {
          fullData = (Boolean) value;
      }
      SharedPreferences.Editor e = editor();

      if (value == null) {
          e.remove(key);
      } else if (value instanceof Boolean) {
          e.putBoolean(key, (Boolean) value);
      } else if (value instanceof String) {
          e.putString(key, String.valueOf(value));
      } else if (value instanceof Float) {
          e.putFloat(key, (Float) value);
      } else if (value instanceof Integer) {
          e.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
          e.putLong(key, (Long) value);
      }
      e.commit();
      return this;
  }

  /**
   * Compares only the day of year of now and of "LastOpenTime"; when no time is stored the default
   * is now, so the count is kept. Example: a last open on day 40 with today being day 41 sets
   * "count_down_day" to 0.
   */
  public void resetDayCountIfNewDay() {
      long timeLastOpen = getInstance().getLong("LastOpenTime", System.currentTimeMillis());
      Calendar c = Calendar.getInstance();
      int DAY_CURRENT = c.get(Calendar.DAY_OF_YEAR);
      c.setTimeInMillis(timeLastOpen);
      int DAY_LAST_OPEN = c.get(Calendar.DAY_OF_YEAR);
      if (DAY_CURRENT != DAY_LAST_OPEN) {
          getInstance().put("count_down_day", 0);
      }
  }

  public void setLoadHomePageCount(int countLoadHomePage) {
      put("count_load_home_page", countLoadHomePage);
  }

    /**
     * Lọc ringtone globals, cache lại và trả về list
     */
  public List<Ringtone> cacheFilteredRingtones(List<Ringtone> ringtones) {
      // Every ringtone must have a non-null home type, since equals is called on it. The filtered
      // list is stored as JSON under the key that getCachedOnlineRingtones reads, and the same
      // list is returned.
      List<Ringtone> ringtonesNoGlobal = new ArrayList<>();
      for (Ringtone r : ringtones) {
          if (!r.getHomeType().equals("global")) {
              ringtonesNoGlobal.add(r);
          }
      }
      put("DEFAULT_ONLINE_CACHE_DATA_NEW", new Gson().toJson(ringtonesNoGlobal));
      return ringtonesNoGlobal;
  }

  /**
   * Sums small revenue amounts as a float until they reach 0.01, then logs the sum once and starts
   * again from 0. Example: a stored 0.004 plus 0.007 gives 0.011, which is logged and stored as 0;
   * 0.004 plus 0.003 gives 0.007, which is only stored.
   */
  public void addTroasCache(double Troas, String orderNumber) {
      float previousTroasCache = getFloat("TroasCache", 0f);
      float currentTroasCache = (float) (previousTroasCache + Troas);
      AppUtils.logDebug(">>>>>>>> previousTroasCache: " + previousTroasCache + " currentTroasCache: " + currentTroasCache);
      if (currentTroasCache >= 0.01) {
          EventTracker.getInstance().logTroasEvent(currentTroasCache, orderNumber);
          currentTroasCache = 0f;
      }
      put("TroasCache", currentTroasCache);
  }

  /**
   * Only sets the field; getCountry overwrites it from "setting_country" on its next call, so a
   * value that should last must go through put.
   */
  public void setCountry(String country) {
      this.country = country;
  }

  /**
   * The stored address is trimmed while the field keeps the text as given; an empty address
   * changes only the field.
   */
  public void setUserEmail(String email) {
      if (!TextUtils.isEmpty(email)) {
          put("user_email_key", email.trim());
      }
      this.userEmail = email;
  }

    /**
     * Kiểm tra đã đạt đủ điều kiện count down trong ngày hay chưa
     *
     * @return true nếu đạt đủ
     */
  public boolean isCountDownDayReached() {
      int countCurrentDay = getInstance().getInt("count_down_day_config", 50);
      int countDownDay = getInstance().getInt("count_down_day", 0);
      return countDownDay >= countCurrentDay;
  }

    /**
     * Changes only the cached flag; "IsNewUser" in storage stays as it was.
     */
    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public boolean isCountDownSessionReached() {
        int mCountDownSession = getInstance().getInt("count_down_session", 30);
        return AppUtils.countDownSession >= mCountDownSession;
    }

    /**
     * Works on a copy of the stored set, adds the id only when it is absent and writes the whole
     * set back.
     */
    public void addNoRecordRingtone(Ringtone ringtone) {
        Set<String> noRecordIds = getStringSet("list_ring_no_record");
        if (isNotInNoRecordList(ringtone)) {
            noRecordIds.add(ringtone.getId());
            putStringSet("list_ring_no_record", noRecordIds);
        }
    }

    public boolean isNotInNoRecordList(Ringtone r) {
        Set<String> noRecordIds = getStringSet("list_ring_no_record");
        return !noRecordIds.contains(r.getId());
    }

    public void setRemoveAds(boolean removeAds) {
        putValue("removeAds", removeAds);
    }

    public AppPreferences clearCache() {
        // Does not reset isNewUser, onNotify or country, which the config does not write.
        styleAds = null;
        supportCollection = null;
        keepScreenOn = null;
        supportInter = null;
        supportNative = null;
        supportAdaptiveBanner = null;
        fullData = null;
        logPlay = null;
        return this;
    }

    public void incrementRewardAdsCount() {
        int keyRewardCount = getInt("reward_count", rewardCountDefault);
        int showRewardAdsCount = getInt("showRewardAdsCount", 0);
        // Increments while the count is below the limit. Example: with a limit of 3, the count
        // goes up to 3 and stays there, where canShowRewardAds allows the ad.
        if (showRewardAdsCount < keyRewardCount) {
            showRewardAdsCount++;
            put("showRewardAdsCount", showRewardAdsCount);
        }
    }

    public int getLoadHomePageCount() {
        return getInt("count_load_home_page", 0);
    }

    public boolean canShowRewardAds() {
        int keyRewardCount = getInt("reward_count", rewardCountDefault);
        int showRewardAdsCount = getInt("showRewardAdsCount", 0);
        // True when the limit is 0, or when it is positive and the count has reached it exactly; a
        // negative limit always gives false. Example: with limit 3, counts 0 to 2 give false and 3
        // gives true.
        return keyRewardCount == 0 || (keyRewardCount > 0 && showRewardAdsCount == keyRewardCount);
    }

    /**
     * Defaults to "admob_validate" when nothing is stored, and the cached value stays until
     * clearCache.
     */
    public String getStyleAds() {
        if (styleAds == null) {
            styleAds = getString("STYLE_ADS", "admob_validate");
        }
        return styleAds;
    }

    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

  /**
   * Reads "setting_country" on every call; the stored "OT" means no choice was made, and then the
   * detected country code is used instead. The result also lands in the country field.
   */
  public synchronized String getCountry() {
      country = getSettingCountry();
      if ("OT".equalsIgnoreCase(country)) {
          country = MainApplication.detectCountryCode();
      }
      return country;
  }

  /**
   * An empty cached address is reread from storage on each call, so a later stored email is picked
   * up.
   */
  public synchronized String getUserEmail() {
      if (TextUtils.isEmpty(userEmail)) {
          userEmail = getString("user_email_key", "");
      }
      return userEmail;
  }

  public float getFloat(String key, float defValue) {
    return prefs.getFloat(key, defValue);
  }

  public String getOriginStorageUrl() {
      String storageServer;
      try {
          URL haserver = new URL(getServerUrl());
          String pathInWeb = haserver.getPath();
          int endIndex = getServerUrl().indexOf(pathInWeb);
          storageServer = getServerUrl().substring(0, endIndex) + "/iap-subcription/rest/";
          AppUtils.logDebug(">>>> originStorageReqUrl: " + storageServer);
      } catch (MalformedURLException | NullPointerException | StringIndexOutOfBoundsException e) {
          AppUtils.logError(e, "Error get haServer");
          storageServer = "https://storage.example/iap-subcription/rest/";
      }
      return storageServer;
  }

  public int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

    /**
     * Get cache list online ringtones
     */
  public List<Ringtone> getCachedOnlineRingtones() {
      String jsonCacheRingtones = getStringOrEmpty("DEFAULT_ONLINE_CACHE_DATA_NEW");
      // Returns null, not an empty list, when no cache has been stored.
      return !TextUtils.isEmpty(jsonCacheRingtones) ? AppUtils.fromJson(jsonCacheRingtones, Ringtone.getListType()) : null;
  }

  public long getLong(String key, Long defValue) {
    return prefs.getLong(key, defValue);
  }

  public String getStorageServerByRegion() {
      String serversPairByRegion = getString("ha_org_storage_key", null);
      if (TextUtils.isEmpty(serversPairByRegion)) {
          return null;
      }
      String[] serverPairs = serversPairByRegion.split(";");
      if (serverPairs.length == 0) {
          return null;
      }
      Map<String, String> regionServer = new HashMap<>();
      for (String itemServer : serverPairs) {
          int colonIndex = itemServer.indexOf(":");
          String regionKey = itemServer.substring(0, colonIndex);// EU, AS, EA,
          String haServer = itemServer.substring(colonIndex + 1);
          regionServer.put(regionKey, haServer);
      }// For

      String countryCodeLower = getInstance().getCountry();
      String serverByCountry = regionServer.get(countryCodeLower.toUpperCase());
      if (!TextUtils.isEmpty(serverByCountry)) {
          AppUtils.logDebug(">>>> Server By Country: " + serverByCountry);
          return "https://" + serverByCountry;
      }

      if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,in,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,za,".contains(countryCodeLower.toLowerCase())) {
          serverByCountry = regionServer.get(Region.EU.name());
      } else if (",af,am,az,bh,bd,bt,bn,kh,cx,cc,io,ge,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tj,th,tr,tm,ae,vn,".contains(countryCodeLower.toLowerCase())) {
          serverByCountry = regionServer.get(Region.AS.name());
      } else if (",tw,jp,kr,hk,cn,".contains(countryCodeLower.toLowerCase())) {
          serverByCountry = regionServer.get(Region.EA.name());
      }

      if (TextUtils.isEmpty(serverByCountry)) {
          return null;
      } else {
          AppUtils.logDebug(">>>> Server By Region: " + serverByCountry);
          return "https://" + serverByCountry;
      }
  }

  public synchronized String getSettingCountry() {
    return getString("setting_country", "OT");
  }

  /**
   * Order: without full data the fixed default server; otherwise the region server, then the
   * stored "setting_server", then the default.
   */
  public String getServerUrl() {
      if (!isFullData()) {
          return ServerConfig.defaultServer;
      }
      String serverByRegion = getRegionServerUrl();
      if (TextUtils.isEmpty(serverByRegion)) {
          return getString("setting_server", ServerConfig.defaultServer);
      }
      AppUtils.logDebug(">>>>>>>>>serverByRegion: " + serverByRegion);
      return serverByRegion;
  }

  public SharedPreferences getPreferences() {
    return prefs;
  }

  public String getStringOrEmpty(String key) {
    return getString(key, "");
  }

  public String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public Set<String> getStringSet(final String key) {
      return getStringSetWithDefault(key, new HashSet<String>());
  }

  public Set<String> getStringSetWithDefault(final String key, final Set<String> defaultValue) {
      // The set from SharedPreferences is copied because Android does not allow changing it in
      // place; callers may change the copy freely.
      return new HashSet<>(prefs.getStringSet(key, defaultValue));
  }

    /**
     * Set once initialize has run in this process; a new MainActivity does not count again.
     */
    private static boolean initialized = false;
    /**
     * Static like initialized, so a new instance made by create still sees that the session was
     * counted.
     */
    private static boolean sessionUpdated = false;

    /**
     * Start of a process's first screen: clears the day's download count on a new day, then
     * counts the open (isFirstOpen, isSecondOpen). Runs once per process.
     */
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        resetDayCountIfNewDay();
        incrementOpenCount();
    }

    /**
     * Counts the session and hands the count to AppUtils.countDownSession, which
     * isCountDownSessionReached compares with the configured count. Runs once per process.
     */
    public synchronized void updateSession() {
        if (sessionUpdated) {
            return;
        }
        sessionUpdated = true;
        // Example: with 4 stored sessions this stores 5 and sets the shared count to 5.
        int sessions = getInt("count_session", 0) + 1;
        put("count_session", sessions);
        AppUtils.countDownSession = sessions;
    }

    /**
     * The stored text, or "" when none is stored.
     */
    public String getString(String key) {
        return getStringOrEmpty(key);
    }

    /**
     * Ads are shown to users who have not paid.
     */
    public boolean isAdsEnabled() {
        return !isRemoveAds();
    }

    /**
     * Downloads without the unlock step, when the stored flag "free_download" is set.
     */
    public boolean isFreeDownload() {
        return getBooleanOrFalse("free_download");
    }

    /**
     * An interstitial is shown when leaving a screen by back, for users who see ads, when the
     * config supports interstitials.
     */
    public boolean isInterstitialOnBackEnabled() {
        return isSupportInter() && !isRemoveAds();
    }

    /**
     * When an interstitial cannot be shown, the screen's fallback runs while the config still
     * allows cut-ringtone invites (countInviteCut above 0).
     */
    public boolean isInterFallbackEnabled() {
        return getInt("countInviteCut", CommonInfo.DEFAULT_SHOW_INVITE_CUT) > 0;
    }

    /**
     * The fallback of a failed interstitial is the cut-ringtone invite, unless the user turned it
     * off.
     */
    public boolean isInviteOnInterFailEnabled() {
        return isInterFallbackEnabled() && getBoolean("showInviteAppCut", true);
    }

    /**
     * The ad style of the config ("admob_validate", "only_admob" or "random").
     */
    public String getValidationState() {
        return getStyleAds();
    }
}//class
