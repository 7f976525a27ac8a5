package com.ixralin.android.ringtones.service;

import com.ixralin.android.ringtones.prefs.AppPreferences;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.util.Set;

/**
 * Keeps track of push messages the user opened.
 */
public class PushService {
    static final String KEY_OPENED_IDS = "push_opened_ids";
    /**
     * Only the most recent ids are kept; older ones are dropped when the set is full.
     */
    private static final int MAX_KEPT = 50;

    /**
     * Records that the message with this id was opened; an id is counted once.
     */
    public static void markMessageOpened(String messageId) {
        if (messageId == null || messageId.isEmpty()) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance();
        if (preferences == null) {
            return;
        }
        Set<String> opened = preferences.getStringSet(KEY_OPENED_IDS);
        if (!opened.add(messageId)) {
            return;
        }
        if (opened.size() > MAX_KEPT) {
            opened.clear();
            opened.add(messageId);
        }
        preferences.putStringSet2(KEY_OPENED_IDS, opened);
        preferences.put("push_last_opened_id", messageId);
        EventTracker.getInstance().logEvent("e3_push_open");
    }

    /**
     * Whether the message with this id was opened before.
     */
    public static boolean isMessageOpened(String messageId) {
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences != null && preferences.getStringSet(KEY_OPENED_IDS).contains(messageId);
    }
}
