package com.ixralin.android.ringtones.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.model.CommonInfo;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The Class ServerConfig.
 */
public class ServerConfig implements Serializable {

  /**
   * Every template starts empty. String.format on "" ignores its arguments and returns "", so a
   * URL built before a template is assigned is just the base domain.
   */
  public static String extraTemplate1 = "";

  public static String extraTemplate2 = "";

  public static String extraTemplate3 = "";

  public static String extraTemplate4 = "";

  public static String extraTemplate5 = "";

  /** Ringtone detail path template (by tag or id). */
  public static String detailTemplate = "";

  /** Client ringtone detail path template. */
  public static String clientDetailTemplate = "";

  /** List path template for suggestions and ringtones by name. */
  public static String listByNameTemplate = "";

  /** Update path template. */
  public static String updateTemplate = "";

  public static String extraTemplate6 = "";

  /** Download path template. */
  public static String downloadTemplate = "";

  /** Feedback path template. */
  public static String feedbackTemplate = "";

  /** Ranking path template. */
  public static String rankingTemplate = "";

  /** Ringtone list by id path template. */
  public static String listByIdTemplate = "";

  /** Home page path template. */
  public static String homeTemplate = "";

  /** Trending path template. */
  public static String trendingTemplate = "";

  /** App path template. */
  public static String appTemplate = "";

  /** Client path template. */
  public static String clientTemplate = "";

  /** Default ha server url template. */
  public static String haServerTemplate = "";

  /** Category path template. */
  public static String categoryTemplate = "";

  /** Search path template. */
  public static String searchTemplate = "";

  public static String extraTemplate7 = "";

  /** Info path template. */
  public static String infoTemplate = "";

  /** Notify path template. */
  public static String notifyTemplate = "";

  /** Path template appended to the region storage server. */
  public static String regionStorageTemplate = "";

  public static String extraTemplate8 = "";

  public static String extraTemplate9 = "";

  public static String extraTemplate10 = "";

  public static String extraTemplate11 = "";

  public static String extraTemplate12 = "";

  /** Report path template. */
  public static String reportTemplate = "";

  /** Request-a-ringtone path template. */
  public static String requestTemplate = "";

  /**
   * System property that points the app at its servers, e.g. "http://127.0.0.2:8080/". The host
   * addresses below are built from it; without it they are empty and nothing is requested.
   */
  public static final String SERVER_PROPERTY = "ringtones.server";

  /** Content server: the default domain of every list request; ends in "/rest/". */
  public static String defaultServer = hostUrl("ringtonegz/rest/");

  /** Failover content server that ApiClient retries after an error. */
  public static String failoverServer = hostUrl("ringtonegz/rest/");

  /** Default storage base of the ringtone files. */
  public static String defaultStorage = hostUrl("ringstorage/");

  /** Storage base used after a playback or download failure; the same storage by default. */
  public static String failoverStorage = hostUrl("ringstorage/");

  /** Default notification server. */
  public static String defaultNotifyServer = hostUrl("ringtonegz/rest/");

  /** Country lookup; answers a two-letter code, called with "?lang=xx". */
  public static String countryLookupUrl = hostUrl("country");

  /** Second country lookup; answers a two-letter code. */
  public static String countryCodeUrl = hostUrl("countrycode");

  /** Hosted config document. */
  public static String hostedConfigUrl = hostUrl("config");

  /** Config document in the region storage; routeConfigUrl rewrites "/configstorage/". */
  public static String regionConfigUrl = hostUrl("configstorage/config");

  /** Default home ringtones by country, in the region storage. */
  public static String defaultHomeRingtonesUrl = hostUrl("configstorage/defaultrings/home");

  /** The s instance. */
  private static volatile ServerConfig instance;

  /** The override domain. */
  private String overrideDomain = "";

  /** The vn domain. */
  private String vnDomain = "";

  /** The filter. */
  private String filter = "";

  /** The context; transient, so toString's Gson leaves the application out. */
  private transient Context context;

  /** The lang country. */
  String langCountry = "";

  /** The domain. */
  String domain;

  /** The client server. */
  private String clientServer;

  /** The storage dir. */
  private String storageDir;

  public String newUserFlag = "true";

  /** The filter list. */
  private List<String> filterList = new ArrayList<>();

  /**
   * Instantiates a new server config.
   *
   * @param commonInfo the common info
   * @param language the language
   * @param country the country
   */
  private ServerConfig(CommonInfo commonInfo, String language, String country) {
    domain = commonInfo.getServer();
    commonInfo.getServerNtf();
    clientServer = commonInfo.getServerClt();
    langCountry = language + "_" + country;
    String sDir = commonInfo.getStorage();
    if (sDir.indexOf("/ringstorage/") < 0) {
      // Storage values that already contain "/ringstorage/" are used as given. Otherwise the
      // suffix is appended, and coordinator configs also get the country inserted first. For
      // example, storage "base" with country "US" gives "baseUS/ringstorage/" for a coordinator
      // and "base/ringstorage/" otherwise.
      storageDir = commonInfo.isCoordinator() ? sDir + country + "/ringstorage/" : sDir + "/ringstorage/";
    } else {
      storageDir = sDir;
    }
    context = MainApplication.getInstance();
    // Computed once per instance. The flag stays fixed until create() builds a new config, even
    // after the waiting period passes.
    newUserFlag = isFirstOpenExpired() ? "false" : "true";
  }

  /**
   * get the instance of existing config.
   *
   * @return the instance
   */
  public static ServerConfig getInstance() {
    // The second check inside the lock makes sure that callers racing on first use build only one
    // config from preferences.
    if (instance == null) {
      synchronized (ServerConfig.class) {
        if (instance == null) {
          initialize();
        }
      }
    }
    return instance;
  }

  /**
   * The base address from SERVER_PROPERTY followed by path, or "" when the property is not set. A
   * missing "/" at the end of the base is added.
   */
  public static String hostUrl(String path) {
    String base = System.getProperty(SERVER_PROPERTY, "").trim();
    if (base.isEmpty()) {
      return "";
    }
    if (!base.endsWith("/")) {
      base = base + "/";
    }
    return base + path;
  }

  /**
   * Initialize.
   */
  private static void initialize() {
    // Country comes from preferences but language from the device locale, so langCountry can mix
    // the two, e.g. "en_VN".
    AppPreferences pref = AppPreferences.getInstance();
    CommonInfo commonInfo = CommonInfo.newCommonInfo(pref);
    String language = Locale.getDefault().getLanguage();
    String country = pref.getCountry();
    create(commonInfo, language, country);
  }

  /**
   * Is First Open Expired.
   *
   * @return first open expired
   */
  private boolean isFirstOpenExpired() {
    long firstOpenTime =
        AppPreferences.getInstance().getLong("FirstOpenTime", System.currentTimeMillis());
    // "waitingFirstOpen" is stored in minutes; the default 120 gives 7,200,000 ms. With no
    // "FirstOpenTime" stored, the start defaults to now, so the elapsed time is about zero and the
    // user still counts as new.
    long waitingOpenTime = AppPreferences.getInstance().getLong("waitingFirstOpen", 120L) * 60000L;

    return System.currentTimeMillis() - firstOpenTime >= waitingOpenTime;
  }

  /**
   * return true if matches setting filter.
   *
   * @param name the name
   * @return true, if successful
   */
  private boolean matchesFilter(String name) {
    // No filter means every name matches.
    if (TextUtils.isEmpty(filter)) {
      return true;
    }
    // Plain substring test: a name matches if it contains any one part.
    for (String part : filterList) {
      if (name.contains(part)) {
        return true;
      }
    }
    return false;
  }

  /** Create server config instance.
   *
   * @param commonInfo the common info
   * @param language the language
   * @param country the country
   * @return the server config
   */
  public static synchronized ServerConfig create(CommonInfo commonInfo, String language, String country) {
    // Replaces the singleton unconditionally. Most URL objects read getInstance() when their label
    // is built, so they see the new config. RingtoneDetailUrl and ReportUrl also read fields of
    // the instance that created them.
    instance = new ServerConfig(commonInfo, language, country);
    return instance;
  }

  /* Set the comma-separated filter. */
  public void setFilter(String hosts) {
    filter = hosts;
    if (!TextUtils.isEmpty(hosts)) {
      // "a,b" becomes ["a", "b"], a fixed-size list. An empty value leaves the previous list in
      // place, but matchesFilter ignores it because filter is then empty.
      filterList = Arrays.asList(hosts.split(","));
    }
  }

  /**
   * Sets the domain.
   *
   * @param domain the domain
   */
  public void setDomain(String domain) {
    this.domain = domain;
  }

  /** Sets the vn domain.
   *
   * @param domain the domain
   * @return the server config
   */
  public ServerConfig setVnDomain(String domain) {
    vnDomain = domain;
    return this;
  }

  /** Sets the override domain.
   *
   * @param domain the domain
   * @return the server config
   */
  public ServerConfig setOverrideDomain(String domain) {
    overrideDomain = domain;
    return this;
  }

  /** Suggestion url factory.
   *
   * @return the suggestion url factory
   */
  public SuggestionUrlFactory suggestionFactory() {
    return new SuggestionUrlFactory();
  }

  /** Category url.
   *
   * @return the url
   */
  public DisplayItem categoryUrl() {
    return new TemplateUrl(categoryTemplate);
  }

  /** App url.
   *
   * @return the url
   */
  public DisplayItem appUrl() {
    return new AppUrl(appTemplate);
  }

  /** Home page url.
   *
   * @return the url
   */
  public DisplayItem homeUrl() {
    return new TemplateUrl(homeTemplate);
  }

  /** Trending url.
   *
   * @return the url
   */
  public DisplayItem trendingUrl() {
    return new TemplateUrl(trendingTemplate);
  }

  /** Ranking url.
   *
   * @return the url
   */
  public DisplayItem rankingUrl() {
    return new TemplateUrl(rankingTemplate);
  }

  /** Search url.
   *
   * @param keyword the keyword
   * @return the url
   */
  public DisplayItem searchUrl(String keyword) {
    return new KeywordSearchUrl(searchTemplate, keyword);
  }

  /** Ringtone detail url.
   *
   * @return the ringtone detail url
   */
  public RingtoneDetailUrl ringtoneDetailUrl() {
    return new RingtoneDetailUrl();
  }

  /** Download url factory.
   *
   * @return the download url factory
   */
  public DownloadUrlFactory downloadUrlFactory() {
    return new DownloadUrlFactory();
  }

  /** Info url.
   *
   * @return the info url
   */
  public InfoUrl infoUrl() {
    return new InfoUrl();
  }

  /** Gets the context.
   *
   * @return the context
   */
  public Context getContext() {
    try {
      // Fetched again lazily because the application instance may have been unavailable at
      // construction. On an exception this returns null, and callers pass that null to
      // AppUtils.getDeviceInfo.
      if (null == context) {
        context = MainApplication.getInstance();
      }
    } catch (Exception ignored) {
      context = null;
    }
    return context;
  }

  /**
   * Report url.
   *
   * @return the report url
   */
  public ReportUrl reportUrl() {
    return new ReportUrl();
  }

  /**
   * Gets the lang country.
   *
   * @return the lang country
   */
  public String getLangCountry() {
    return langCountry;
  }

  /**
   * The language part of the lang country, e.g. "en" for "en_US".
   *
   * @return the language
   */
  public String getLanguage() {
    int separator = langCountry.indexOf('_');
    return separator < 0 ? langCountry : langCountry.substring(0, separator);
  }

  /**
   * The addresses the app posts to.
   *
   * @return the api config
   */
  public ApiConfig getApiConfig() {
    return new ApiConfig();
  }

  /**
   * Notify url.
   *
   * @return the notify url
   */
  public NotifyUrl notifyUrl() {
    return new NotifyUrl();
  }

  /**
   * Gets the domain.
   *
   * @return the domain
   */
  public String getDomain() {
    return domain;
  }

  /**
   * Gets the storage.
   *
   * @return the storage
   */
  public String getStorage() {
    // Passing "" means the vnDomain rule never applies here. The override is returned only if ""
    // passes the filter, for example when the filter is empty.
    return getStorageFor("");
  }

  /**
   * Gets the storage for.
   *
   * @param path the path
   * @return the storage for
   */
  public String getStorageFor(String path) {
    // The order matters: the vnDomain rule wins over the override, and the override wins over
    // storageDir. The vnDomain rule applies only to paths containing "nhacchuongvn", and only when
    // vnDomain is set.
    if (path.contains("nhacchuongvn") && !TextUtils.isEmpty(vnDomain)) {
      return vnDomain;
    }
    // The override applies only when it is set and the path passes the filter; an empty filter
    // lets every path through.
    if (!TextUtils.isEmpty(overrideDomain) && matchesFilter(path)) {
      return overrideDomain;
    }
    return storageDir;
  }

  /**
   * Update url.
   *
   * @return the update url
   */
  public DisplayItem updateUrl() {
    return new TemplateUrl(updateTemplate);
  }

  @Override
  public String toString() {
    String objStr;
    // If Gson fails, a hand-built summary is returned instead. It holds only domain, storage,
    // langCountry and the device key.
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<ServerConfig>() {}.getType();
      objStr = gson.toJson(this, type);
    } catch (Exception e) {
      objStr = "{\n domain:" + domain + ",\n storage: " + storageDir + ",\n langCountry: " + langCountry
          + ",\n ANDROID_ID: " + MainApplication.deviceKey + "\n}";
    }
    return objStr;
  }

  /** Feedback url.
   *
   * @return the display item
   */
  public DisplayItem feedbackUrl() {
    return new TemplateUrl(feedbackTemplate);
  }

  /** Ha server url.
   *
   * @return the url
   */
  public String haServerUrl() {
    return new HaServerUrl().getLabel();
  }

  /** Client url.
   *
   * @return the url
   */
  public DisplayItem clientUrl() {
    return new TemplateUrl(clientTemplate);
  }

  /** Ringtone url factory.
   *
   * @return the ringtone list factory
   */
  public RingtoneListFactory ringtoneListFactory() {
    return new RingtoneListFactory();
  }

  /** Ringtone list by name factory.
   *
   * @return the ringtone list by name factory
   */
  public RingtoneListByNameFactory ringtoneListByNameFactory() {
    return new RingtoneListByNameFactory();
  }

  /**
   * The Class FactoryBase.
   *
   * @param <K> the key type
   */
  public abstract class FactoryBase<K extends DisplayItem> {}

  /**
   * The Class HaServerUrl.
   */
  private class HaServerUrl extends DisplayItem {
    @Override
    public String getLabel() {
      String result;
      ServerConfig config = ServerConfig.getInstance();
      String myCountry = AppPreferences.getInstance().getCountry().toLowerCase();
      try {
        String originReqStorageUrl = AppPreferences.getInstance().getStorageServerByRegion();
        // A stored region storage server takes priority. Its template is formatted with the
        // lowercased country, unlike haServerTemplate, which takes langCountry.
        if (!TextUtils.isEmpty(originReqStorageUrl)) {
          String requestUrl = originReqStorageUrl + "/" + regionStorageTemplate;
          AppUtils.logDebug(">>>> originStorageReqUrl: " + originReqStorageUrl);
          result = String.format(requestUrl, myCountry, AppUtils.getDeviceInfo(getContext()));
        } else {
          result = String.format(haServerTemplate, config.langCountry, AppUtils.getDeviceInfo(getContext()));
        }
      } catch (NullPointerException | StringIndexOutOfBoundsException e) {
        AppUtils.logError(e, "Error get haServer");
        result = String.format(haServerTemplate, config.langCountry, AppUtils.getDeviceInfo(getContext()));
      }
      return result;
    }
  }

  /**
   * The Class AppUrl.
   */
  private class AppUrl extends DisplayItem {
    /**
     * Instantiates a new app url.
     *
     * @param template the template
     */
    public AppUrl(String template) {
      this.template = template;
    }

    /** The template. */
    public String template;

    @Override
    public String getLabel() {
      ServerConfig server = ServerConfig.getInstance();
      // The template's placeholders must consume, in this order: langCountry, device key, platform
      // name, device info. String.format ignores unused trailing arguments but throws if the
      // template asks for more.
      String what =
          String.format(template, server.langCountry, MainApplication.deviceKey, AppUtils.platformName,
              AppUtils.getDeviceInfo(getContext()));
      return server.domain + what;
    }
  }

  /**
   * The Class TemplateUrl.
   */
  class TemplateUrl extends DisplayItem {

    /** The template. */
    public String template;

    /**
     * Instantiates a new template url.
     *
     * @param template the template
     */
    public TemplateUrl(String template) {
      this.template = template;
    }

    @Override
    public String getLabel() {
      ServerConfig server = ServerConfig.getInstance();
      // Argument order for every TemplateUrl template: langCountry, device key, device info,
      // newUserFlag.
      String what =
          String.format(template, server.langCountry, MainApplication.deviceKey,
              AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      return server.domain + what;
    }
  }

  /**
   * The Class KeywordSearchUrl.
   */
  class KeywordSearchUrl extends TemplateUrl {

    /** The query. */
    final String query;

    /**
     * Instantiates a new keyword search url.
     *
     * @param template the template
     * @param q the q
     */
    KeywordSearchUrl(String template, String q) {
      super(template);
      query = q;
    }

    @Override
    public String getLabel() {
      ServerConfig server = ServerConfig.getInstance();
      // Here the query comes first, before langCountry, device key and device info. It is inserted
      // exactly as given.
      String what =
          String.format(template, query, server.langCountry, MainApplication.deviceKey,
              AppUtils.getDeviceInfo(getContext()));
      return server.domain + what;
    }
  }

  /**
   * The Class DownloadUrlFactory.
   */
  public class DownloadUrlFactory extends FactoryBase<DownloadUrl> {

    /**
     * Creates the.
     *
     * @param fileName the file name
     * @param type the Type
     * @return the download url
     */
    public DownloadUrl create(String fileName, String type) {
      DownloadUrl url = new DownloadUrl();
      url.setFileName(fileName);
      url.setAction(type);
      return url;
    }

    /**
     * For path.
     *
     * @param path the path
     * @return the download url
     */
    public DownloadUrl forPath(String path) {
      return new DownloadUrl(path);
    }

  }

  /**
   * The Class DownloadUrl.
   */
  public class DownloadUrl extends DisplayItem {

    /** The path. */
    private String path = "";

    /** The file name. */
    private String fileName = null;

    /**
     * The action defaults to "down" unless setAction is called.
     */
    private String action = "down";

    /**
     * Instantiates a new download url.
     */
    public DownloadUrl() {
      // The no-argument form clears the path so that the label is built from fileName and action.
      path = null;
    }

    /**
     * Instantiates a new download url.
     *
     * @param path the path
     */
    public DownloadUrl(String path) {
      this.path = path;
    }

    @Override
    public String getLabel() {
      // A non-empty path takes precedence and is resolved against getStorageFor(path). Otherwise a
      // non-empty fileName is formatted through downloadTemplate. With neither, the label is null.
      String res = path;
      if ((path != null) && !path.isEmpty()) {
        res = getStorageFor(path) + path;
      } else if ((fileName != null) && !fileName.isEmpty()) {
        res =
            getInstance().domain
                + String.format(downloadTemplate, fileName, action, getInstance().langCountry,
                    MainApplication.deviceKey, AppUtils.getDeviceInfo(getContext()));
      } else {
        res = null;
      }
      return res;
    }

    /**
     * Sets the file name.
     *
     * @param fileName the file name
     * @return the download url
     */
    public DownloadUrl setFileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    public DownloadUrl setAction(String typedown) {
      this.action = typedown;
      return this;
    }
  }

  /**
   * A factory for creating SuggestionUrl objects.
   */
  public class SuggestionUrlFactory extends FactoryBase<SuggestionUrl> {

    /** Creates a suggestion url for the query.
     *
     * @param qr the request query.
     * @return the suggestion url
     */
    public SuggestionUrl forQuery(String qr) {
      return new SuggestionUrl(qr);
    }

  }

  /**
   * The Class SuggestionUrl.
   */
  public class SuggestionUrl extends DisplayItem {

    /** The page. */
    private int page = 1;

    /** The key word. */
    private String query = "";

    /** Constructor.
     *
     * @param what the query string.
     */
    public SuggestionUrl(String what) {
      query = what;
    }

    @Override
    public String getLabel() {
      ServerConfig server = getInstance();
      String what =
          String.format(listByNameTemplate, "suggestion", query, server.langCountry, "0", String.valueOf(page),
              MainApplication.deviceKey, AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      return server.domain + what;
    }

    /** Sets the page.
     *
     * @param n The page value.
     * @return the suggestion url
     */
    public SuggestionUrl setPage(int n) {
      page = n;
      return this;
    }
  }

  /**
   * The Class NotifyUrl.
   */
  public class NotifyUrl extends DisplayItem {

    @Override
    public String getLabel() {
      ServerConfig server = getInstance();
      String url =
          String.format(notifyTemplate, AppUtils.getDeviceInfo(getContext()),
              server.newUserFlag);
      return server.getDomain() + url;
    }

  }

  /**
   * The Class InfoUrl.
   */
  public class InfoUrl extends DisplayItem {

    @Override
    public String getLabel() {
      ServerConfig server = getInstance();
      String url =
          String.format(infoTemplate, AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      return server.domain + url;
    }

  }

  /**
   * The Class RingtoneDetailUrl.
   */
  public class RingtoneDetailUrl extends DisplayItem {

    /** The tag. */
    private String tag = "";

    /** The id. */
    private String id = "";

    /** The as count. */
    private boolean asCount = false;

    @Override
    public String getLabel() {
      ServerConfig server = getInstance();
      String url = "";
      // A tag wins over an id. With neither set, the URL goes to clientServer and carries asCount
      // as "true" or "false".
      if (!TextUtils.isEmpty(tag)) {
        // The domain and langCountry come from the enclosing instance, but newUserFlag comes from
        // the current singleton. The two differ only after create() has replaced the singleton.
        url =
            ServerConfig.this.getDomain()
                + String.format(detailTemplate, "tag", tag, ServerConfig.this.langCountry,
                    MainApplication.deviceKey, AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      } else if (!TextUtils.isEmpty(id)) {
        url =
            ServerConfig.this.getDomain()
                + String.format(detailTemplate, "id", id, ServerConfig.this.langCountry,
                    MainApplication.deviceKey, AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      } else {
        url =
            ServerConfig.this.clientServer
                + String.format(clientDetailTemplate, String.valueOf(asCount), ServerConfig.this.langCountry,
                    MainApplication.deviceKey, AppUtils.getDeviceInfo(getContext()),
                    server.newUserFlag);
      }

      return url;
    }

    /**
     * As count.
     * @return the ringtone detail url
     */
    public RingtoneDetailUrl withCount() {
      asCount = true;
      return this;
    }

  }

  /**
   * A factory for creating RingtoneListUrl objects.
   */
  public class RingtoneListFactory {

    /**
     * For id.
     *
     * @param id the id
     * @return the ringtone list url
     */
    public RingtoneListUrl forId(int id) {
      return new RingtoneListUrl(id);
    }

  }

  /**
   * A factory for creating RingtoneListUrl objects.
   */
  public class RingtoneListByNameFactory extends FactoryBase<RingtoneListUrl> {

    /**
     * For query.
     *
     * @param qr the request query.
     * @return the ringtone list url
     */
    public RingtoneListUrl forQuery(String qr) {
      return new RingtoneListUrl(qr);
    }

  }

  /**
   * The Class RingtoneListUrl.
   */
  public class RingtoneListUrl extends DisplayItem {

    /** The page. */
    private int page = 1;

    /** The ringtone id. */
    private int ringtoneId = -1;

    /** The query. */
    private String query = "";

    /**
     * Constructor.
     *
     * @param id the id
     */
    public RingtoneListUrl(int id) {
      ringtoneId = id;
    }

    /**
     * Constructor.
     *
     * @param qr the request query.
     */
    public RingtoneListUrl(String qr) {
      query = qr;
    }

    @Override
    public String getLabel() {
      // Pages are 1-based, 40 items each; page 3 gives offset (3 - 1) * 40 = 80.
      int count = 40;
      int ofst = (page - 1) * count;
      ServerConfig server = getInstance();
      String url;
      // Only a positive id selects the id template. The default -1, or 0, falls through to the
      // name-query template, so an id-built URL with id 0 searches by its empty query.
      if (ringtoneId > 0) {
        url =
            server.domain
                + String.format(listByIdTemplate, String.valueOf(ringtoneId), server.langCountry,
                    String.valueOf(ofst), String.valueOf(count), MainApplication.deviceKey,
                    AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      } else {
        url =
            server.domain
                + String.format(listByNameTemplate, "ringtones", query, server.langCountry, String.valueOf(ofst),
                    String.valueOf(count), MainApplication.deviceKey, AppUtils.getDeviceInfo(getContext()),
                    server.newUserFlag);
      }
      return url;
    }

    /** Sets the page.
     *
     * @param n The page value.
     * @return the ringtone list url
     */
    public RingtoneListUrl setPage(int n) {
      page = n;
      return this;
    }

  }

  /**
   * The addresses of the app's POST requests.
   */
  public class ApiConfig extends DisplayItem {

    @Override
    public String getLabel() {
      ServerConfig server = getInstance();
      String url =
          String.format(requestTemplate, server.langCountry, MainApplication.deviceKey,
              AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      return server.domain + url;
    }

    /**
     * Where a request for a new ringtone is posted.
     *
     * @return the request ringtone url
     */
    public String getRequestRingtoneUrl() {
      return getLabel();
    }
  }

  /**
   * The Class ReportUrl.
   */
  public class ReportUrl extends DisplayItem {

    private String name = "";

    private String type = "";

    private String category = "";

    @Override
    public String getLabel() {
      ServerConfig server = getInstance();
      String what =
          String.format(reportTemplate, type, category, name, MainApplication.deviceKey,
              AppUtils.getDeviceInfo(getContext()), server.newUserFlag);
      // Uses the domain of the enclosing config, not that of the current singleton.
      return domain + what;

    }

    public ReportUrl setCategory(String newCt) {
      category = newCt;
      return this;
    }

    public ReportUrl setType(String newType) {
      type = newType;
      return this;
    }

    public ReportUrl setName(String fileName) {
      name = fileName;
      return this;
    }

  }

}
