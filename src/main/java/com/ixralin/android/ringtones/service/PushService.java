package com.ixralin.android.ringtones.service;

import com.ixralin.android.ringtones.tracking.EventTracker;

/**
 * Reports push messages the user opened.
 */
public class PushService {
    /**
     * Reports that the message with this id was opened.
     */
    public static void markMessageOpened(String messageId) {
        if (messageId == null || messageId.isEmpty()) {
            return;
        }
        EventTracker.getInstance().logEvent("e3_push_open");
    }
}
