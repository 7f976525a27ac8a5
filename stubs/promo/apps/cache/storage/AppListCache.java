// Stand-in for the maker's promoted-apps cache promo.apps.cache.storage, which no registry serves here.
package promo.apps.cache.storage;

/**
 * Stand-in for the maker's promoted-apps cache (promo.apps.cache.storage), which no registry
 * serves here: it keeps the last app list JSON it is given, for the life of the process.
 */
public final class AppListCache {

    private static volatile String appListJson;

    private AppListCache() {
    }

    public static void save(String json) {
        appListJson = json;
    }

    /** The last saved app list JSON, or null. */
    public static String get() {
        return appListJson;
    }
}
