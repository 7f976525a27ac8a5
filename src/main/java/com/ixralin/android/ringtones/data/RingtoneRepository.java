/*
 * Serves ringtone lists, categories, keywords, collections and app lists from static fields that
 * are filled lazily from the server. Most getters hold the class lock, fetch JSON for a
 * ServerConfig URL through ApiClient's response cache, and parse it with Gson into an ObjectJson
 * wrapper. Null and empty lists both count as not loaded, so an empty result is fetched again on
 * the next call, and clearCache forces reloads by storing empty lists. When a fetch gives nothing
 * and the full-data preference is on, several getters return bundled data from LocalDataManager,
 * using the context that init stores.
 */
package com.ixralin.android.ringtones.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.model.App;
import com.ixralin.android.ringtones.model.Category;
import com.ixralin.android.ringtones.model.Collection;
import com.ixralin.android.ringtones.model.Feedback;
import com.ixralin.android.ringtones.model.ObjectJson;
import com.ixralin.android.ringtones.model.OriginStorage;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import lib.network.callback.ResponseCallback;
import lib.network.client.HttpPoster;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RingtoneRepository {

    private static final String logTag = "RingtoneRepository";

    /**
     * These caches start as null or empty, and the getters treat both alike. clearCache does not
     * touch newRingtones, featuredRingtones or collections, so those keep their data across it.
     */
    private static List<Ringtone> topRingtones = null;
    private static List<String> keywords = new ArrayList<>();
    private static List<Ringtone> newRingtones = null;
    private static List<Ringtone> popularRingtones = null;
    private static List<Ringtone> requestedRingtones = null;
    private static List<Category> categories = null;
    private static List<Ringtone> featuredRingtones = null;
    private static List<App> moreApps = null;
    private static List<Collection> collections = new ArrayList<>();
    /**
     * The application context, set by init; the local fallbacks read the bundled data with it.
     */
    private static Context appContext = null;

    /**
     * Caps the number of items getTopRingtones keeps. The cap is applied as a subList view of the
     * first topLimit items.
     */
    public static int topLimit = 100;
    public static int featuredLimit = 70;

    /**
     * Keeps the application context for the local fallbacks and makes sure a server config exists
     * before the first fetch.
     */
    public static void init(MainApplication application) {
        // The write happens under the same class lock the getters use, so they see the stored
        // context.
        synchronized (RingtoneRepository.class) {
            appContext = application.getApplicationContext();
        }
        // Called only so that the server configuration exists before the first getter builds a
        // URL.
        ServerConfig.getInstance();
    }

    /**
     * When the fetch gives nothing and the fallback applies, the bundled list is returned without
     * being stored. popularRingtones stays empty, so the next call asks the server again.
     */
    public static List<Ringtone> getPopularRingtones() {
        synchronized (RingtoneRepository.class) {
            if (isNullOrEmpty(popularRingtones)) {
                popularRingtones = parseRingtones(ServerConfig.getInstance().trendingUrl());
                if (shouldFallback(popularRingtones)) {
                    return LocalDataManager.getTopNewRingtones(appContext);
                }
            }
            // A copy is returned so callers cannot change the cached list.
            return copyList(popularRingtones);
        }
    }

    /**
     * URLEncoder uses form encoding, which turns spaces into +, and these are rewritten as %20. A
     * literal + in the input is already %2B and is left alone, so " rock song" becomes
     * rock%20song. If encoding throws, for example on a null query, the input is returned as it
     * was, untrimmed.
     */
    public static String encodeUrlParam(String query) {
        try {
            query = URLEncoder.encode(query.trim(), "UTF-8")
                    .replace("+", "%20");
        } catch (Exception ignored) {
        }
        return query;
    }

    /**
     * Runs without the class lock. The empty lists it stores make each matching getter fetch
     * again.
     */
    public static void clearCache() {
        keywords = new ArrayList<>();
        topRingtones = new ArrayList<>();
        popularRingtones = new ArrayList<>();
        requestedRingtones = new ArrayList<>();
        categories = new ArrayList<>();
        moreApps = new ArrayList<>();
    }

    public static List<Category> getCategories(Context context) {
        synchronized (RingtoneRepository.class) {
            // categories is set to an empty list before the fetch, so a failed parse leaves it
            // empty and the next call retries.
            if ((categories == null || categories.isEmpty())) {
                categories = new ArrayList<>();
                try {
                    // Goes through ApiClient's URL cache, because cached is true.
                    String json = fetchData(ServerConfig.getInstance().rankingUrl(), true);
                    if (json != null && !json.isEmpty()) {
                        categories = ((ObjectJson) new Gson()
                                .fromJson(json, ObjectJson.getType(Category.class)))
                                .getData();
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, logTag, "Exception");
                }
                if (shouldFallback(categories)) {
                    categories = LocalDataManager.getCategories();
                }
            }
            return new ArrayList<>(categories);
        }
    }

    public static List<Collection> getCollections() {
        return loadCollections(false, true);
    }

    public static List<Collection> getCollectionsWithCache(boolean cached) {
        return loadCollections(false, cached);
    }

    /**
     * With forced set, a fresh list fetched with the count option is returned without replacing
     * the stored collections. With cached false nothing is fetched, and a copy of the stored list
     * is returned. When collections are not supported an empty list comes back and the stored list
     * is left unchanged. Unlike the other getters, this one takes no lock.
     */
    private static List<Collection> loadCollections(boolean forced, boolean cached) {
        if (cached && (isNullOrEmpty(collections) || forced)) {
            List<Collection> data = new ArrayList<>();
            try {
                if (!AppPreferences.getInstance().isSupportCollection()) {
                    return data;
                }
                ServerConfig.RingtoneDetailUrl url = ServerConfig.getInstance().ringtoneDetailUrl();
                if (forced) {
                    url.withCount();
                }
                String json = fetchString(url);
                if (!TextUtils.isEmpty(json)) {
                    data.addAll(((ObjectJson) new Gson()
                            .fromJson(json, ObjectJson.getType(Collection.class)))
                            .getData());
                }
            } catch (Exception e) {
                AppUtils.logException(e, logTag, "Exception");
            }
            if (forced) {
                return data;
            }
            collections = data;
        }
        return new ArrayList<>(collections);
    }

    public static List<String> getKeywords() {
        synchronized (RingtoneRepository.class) {
            // On a fresh fetch, the keywords come from the comma-separated keyword field of the
            // first data element. For example, "a, b ,c" gives a, b and c after trimming.
            if (isNullOrEmpty(keywords)) {
                keywords = new ArrayList<>();
                try {
                    String json = fetchString(ServerConfig.getInstance().updateUrl());
                    if (!TextUtils.isEmpty(json)) {
                        ObjectJson objectJson = new Gson()
                                .fromJson(json, ObjectJson.getType(LinkedTreeMap.class));
                        if (objectJson.getData().size() > 0) {
                            String listKeyword = (String) ((LinkedTreeMap) objectJson.getData()
                                    .get(0))
                                    .get("keyword");
                            String[] list = listKeyword.split(",");
                            for (String item : list) {
                                keywords.add(item.trim());
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, "getKeywords",
                            "Exception: " + ServerConfig.getInstance().updateUrl());
                }
                if (shouldFallback(keywords)) {
                    // Returns the bundled statistics list instead, and keywords stays empty for
                    // the next attempt.
                    return LocalDataManager.getStatistics();
                }
            } else {
                // On a hit, the stored list itself is returned, not a copy.
                return keywords;
            }
            return new ArrayList<>(keywords);
        }
    }

    /**
     * Returns whatever list is stored, possibly empty, without fetching and without the lock.
     */
    public static List<String> getCachedKeywords() {
        return keywords;
    }

    public static List<App> getMoreApps() {
        synchronized (RingtoneRepository.class) {
            try {
                // A failed or empty fetch leaves moreApps empty, so the next call fetches again.
                if (moreApps == null || moreApps.size() == 0) {
                    moreApps = new ArrayList<>();
                    String json = fetchString(ServerConfig.getInstance().feedbackUrl());
                    if (json != null && json.length() > 0) {
                        ObjectJson objectJson = new Gson().fromJson(json, ObjectJson.getType(App.class));
                        moreApps.addAll(objectJson.getData());

                        // The raw JSON is saved only after parsing succeeded, so a parse error
                        // skips the save.
                        promo.apps.cache.storage.AppListCache.save(json);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, "getMoreApps", "Exception: " + ServerConfig.getInstance().feedbackUrl().getLabel());
            }
            return new ArrayList<>(moreApps);
        }
    }

    public static List<Collection> getCollectionsRefreshed() {
        return loadCollections(true, true);
    }

    /**
     * This fetch bypasses the URL cache and never reports to Crashlytics. Returns null when the
     * body is null or empty, or when parsing throws.
     */
    public static OriginStorage getOriginStorage() {
        try {
            String json = ApiClient.loadStringChecked(ServerConfig.getInstance().haServerUrl(), false);
            if (json != null && json.length() > 0) {
                return new Gson()
                        .fromJson(json, OriginStorage.getType());
            }
        } catch (Exception e) {
            AppUtils.logException(e, "getOriginStorage");
        }
        return null;
    }

    /**
     * Marks every parsed ringtone as online with home type none. Returns an empty list, never
     * null, when the fetch is empty or anything throws.
     */
    private static List<Ringtone> parseRingtones(DisplayItem item) {
        List<Ringtone> result = new ArrayList<>();
        try {
            String json = fetchString(item);
            if (json != null && !json.isEmpty()) {
                List<Ringtone> ringtones = ((ObjectJson) new Gson()
                        .fromJson(json, ObjectJson.getType(Ringtone.class)))
                        .getData();
                for (Ringtone ringtone : ringtones) {
                    result.add(ringtone.online(true).setHomeType("none"));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, logTag, "Exception");
        }
        return result;
    }

    private static String fetchString(DisplayItem item) {
        return fetchData(item, true);
    }

    /**
     * If the first attempt throws, a second attempt always uses the uncached loadString, whatever
     * cached was. Returns an empty string only when both attempts throw.
     */
    public static String fetchData(DisplayItem item, boolean cached) {
        try {
            if (cached) {
                return ApiClient.getData(item.getLabel());
            } else {
                return ApiClient.loadString(item.getLabel());
            }
        } catch (Exception e) {
            AppUtils.logException(e, logTag, "Exception");
        }
        try {
            return ApiClient.loadString(item.getLabel());
        } catch (Exception e) {
            AppUtils.logException(e, logTag, "Exception");
        }
        return "";
    }

    /**
     * Makes the same uncached call up to twice, passing reportError to decide on Crashlytics
     * reporting.
     */
    public static String fetchRaw(DisplayItem item, boolean reportError) {
        try {
            return ApiClient.loadStringChecked(item.getLabel(), reportError);
        } catch (Exception e) {
            AppUtils.logException(e, logTag, "Exception");
        }
        try {
            return ApiClient.loadStringChecked(item.getLabel(), reportError);
        } catch (Exception e) {
            AppUtils.logException(e, logTag, "Exception");
        }
        return "";
    }

    public static List<Ringtone> getSuggestions(String keyword, int page) {
        List<Ringtone> data = new ArrayList<>();
        try {
            // The keyword goes through URLEncoder directly, so spaces become + here, not %20 as in
            // encodeUrlParam. For example, "rock song" is sent as rock+song.
            ServerConfig.SuggestionUrl url = ServerConfig.getInstance().suggestionFactory()
                    .forQuery(URLEncoder.encode(keyword.trim(), "UTF-8"));
            url.setPage(page);
            String json = fetchString(url);

            if (json != null && json.length() > 0) {
                ObjectJson objectJson = new Gson()
                        .fromJson(json, ObjectJson.getType(Ringtone.class));
                data.addAll(objectJson.getData());
            }
        } catch (Exception e) {
            AppUtils.logException(e, "getSuggestion", "Exception");
        }
        return data;
    }

    private static boolean isNullOrEmpty(List<?> items) {
        return (items == null || items.isEmpty());
    }

    private static boolean shouldFallback(List<?> items) {
        // Bundled data is used only for a null or empty result, and only when the full-data
        // preference is on.
        return isNullOrEmpty(items) && AppPreferences.getInstance().isFullData();
    }

    public static void prefetchCollections() {
        // Fills the collections cache on a background thread, so a later getCollections call can
        // return without waiting for the network.
        Thread prefetchThread = new Thread() {
            @Override
            public void run() {
                try {
                    getCollections();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                super.run();
            }
        };
        prefetchThread.start();
    }

    private static List<Ringtone> copyList(List<Ringtone> data) {
        return new ArrayList<>(data);
    }

    /**
     * The result is not kept in a static field. Repeat calls for the same id and page are served
     * from ApiClient's URL cache instead.
     */
    public static List<Ringtone> getRingtonesByCategory(int id, int page) {
        ServerConfig.RingtoneListUrl url = ServerConfig.getInstance().ringtoneListFactory().forId(id);
        url.setPage(page);
        List<Ringtone> ringtones = parseRingtones(url);
        AppUtils.prepareRingtones(ringtones);
        return ringtones;
    }

    public static List<Ringtone> searchRingtones(String keyword, int page) {
        ServerConfig.RingtoneListUrl url = ServerConfig.getInstance().ringtoneListByNameFactory()
                .forQuery(encodeUrlParam(keyword.trim()));
        url.setPage(page);
        return parseRingtones(url);
    }

    public static void sendFeedback(String content, String email, String type, int star) {

        Feedback rateInfo = new Feedback();
        String fcmKey = AppPreferences.getInstance().getStringOrEmpty("FcmToken");

        rateInfo
                .setAppId(AppUtils.appId)
                .setCountry(ServerConfig.getInstance().getLangCountry())
                .setMobileId(MainApplication.deviceKey)
                .setFCMToken(fcmKey)
                .setStar(star)
                .setContent(content)
                .setEmail(email)
                .setType(type);

        String infoJson = new Gson().toJson(rateInfo);

        HttpPoster.postJson(ServerConfig.getInstance().infoUrl().getLabel(),
                infoJson,
                new ResponseCallback() {
                    @Override
                    public void onResponse(String s) {
                        AppUtils.logDebug("Result post status:\n" + s);
                    }
                });
    }

    public static List<Ringtone> getFeaturedRingtones() {
        synchronized (RingtoneRepository.class) {
            if (isNullOrEmpty(featuredRingtones)) {
                featuredRingtones = parseRingtones(ServerConfig.getInstance().categoryUrl());
                // Keeps only the first featuredLimit items, as a subList view. This getter has no
                // bundled fallback, so an empty fetch gives an empty list.
                if (featuredRingtones.size() > featuredLimit) {
                    featuredRingtones = featuredRingtones.subList(0, featuredLimit);
                }
            }
            return copyList(featuredRingtones);
        }
    }

    public static List<Ringtone> getRequestedRingtones() {
        synchronized (RingtoneRepository.class) {
            try {
                if (isNullOrEmpty(requestedRingtones)) {
                    List<Ringtone> datas = parseRingtones(ServerConfig.getInstance().clientUrl());
                    requestedRingtones = new ArrayList<>();
                    for (Ringtone ringtone : datas) {
                        // Each ringtone is flagged as a requested ring. The list is built from the
                        // value that setRequestedRing returns.
                        requestedRingtones.add(ringtone.setRequestedRing(true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Makes sure an exception still leaves a non-null list to copy.
            if (isNullOrEmpty(requestedRingtones)) {
                requestedRingtones = new ArrayList<>();
            }
            return copyList(requestedRingtones);
        }
    }

    public static List<Ringtone> getNewRingtones() {
        synchronized (RingtoneRepository.class) {
            if (isNullOrEmpty(newRingtones)) {
                newRingtones = parseRingtones(ServerConfig.getInstance().appUrl());
            }
            // Returns the stored list itself, not a copy, so changes made by a caller reach the
            // cache.
            return newRingtones;
        }
    }

    public static List<Ringtone> getTopRingtones() {
        synchronized (RingtoneRepository.class) {
            if (isNullOrEmpty(topRingtones)) {
                topRingtones = parseRingtones(ServerConfig.getInstance().homeUrl());
                // Trimmed to topLimit before the fallback check. An empty fetch with full data on
                // returns the bundled top-download list without storing it.
                if (topRingtones.size() > topLimit) {
                    topRingtones = topRingtones.subList(0, topLimit);
                }

                if (shouldFallback(topRingtones)) {
                    return LocalDataManager.getTopDownRingtones(appContext);
                }
            }
            return copyList(topRingtones);
        }
    }

}
