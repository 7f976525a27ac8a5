// Stand-in for Firebase Remote Config, which no registry serves here.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config, which no registry serves here. Nothing is fetched: every
 * value comes from the in-app defaults the code hands it with {@link #setDefaultsAsync(int)} (an
 * XML resource of {@code <defaultsMap><entry><key/><value/></entry></defaultsMap>}, parsed with the
 * application's resources) or {@link #setDefaultsAsync(Map)}, and an unknown key gives {@code ""},
 * as the SDK does.
 */
public final class FirebaseRemoteConfig {

    /** The value of a key that has no value. */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        String value = key != null ? defaults.get(key) : null;
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    /**
     * Replaces the defaults with the entries of the given XML resource. The parse is done before
     * this returns, so the values can be read at once; the task then is already complete.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No application context for Remote Config defaults"));
        }
        try {
            Map<String, String> parsed = parseDefaults(context, resourceId);
            defaults.clear();
            defaults.putAll(parsed);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Replaces the defaults with the given map, as the SDK's setDefaultsAsync(Map) does; a value
     * is read back as its text.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> newDefaults) {
        Map<String, String> parsed = new HashMap<>();
        for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                parsed.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        defaults.clear();
        defaults.putAll(parsed);
        return Tasks.forResult(null);
    }

    private static Map<String, String> parseDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> result = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            result.put(key, value != null ? value : "");
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } finally {
            parser.close();
        }
        return result;
    }
}
