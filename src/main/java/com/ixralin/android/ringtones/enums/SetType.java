package com.ixralin.android.ringtones.enums;

import android.media.RingtoneManager;
import android.provider.MediaStore;

import com.ixralin.android.ringtones.R;

/**
 * What the user does with a ringtone in the detail screen. The key names the action in events,
 * reports and the success dialog ("ringtone", "notify", "alarm", ...), and "down" is also the
 * action of the server's download counter.
 */
public enum SetType {
    RINGTONE("ringtone", MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            R.string.msg_popup_set_ringtone_succes, R.string.set_ringtone_failed),
    NOTIFICATION("notify", MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION,
            R.string.msg_popup_set_notifi_succes, R.string.set_ringtone_failed),
    ALARM("alarm", MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM,
            R.string.msg_popup_set_alarm_succes, R.string.set_ringtone_failed),
    /**
     * Written to the picked contact, not to the system default; the media row is a ringtone.
     */
    CONTACT_RINGTONE("contact", MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE,
            R.string.msg_popup_set_ringtone_succes, R.string.set_ringtone_failed),
    DOWNLOAD("down", MediaStore.Audio.Media.IS_MUSIC, RingtoneManager.TYPE_RINGTONE,
            R.string.download_success, R.string.download_failed_confirm),
    /**
     * The message is the one for a ringtone that is a favorite after the tap, the fallback the one
     * for a ringtone that is not.
     */
    FAVORITE("favorite", MediaStore.Audio.Media.IS_MUSIC, RingtoneManager.TYPE_RINGTONE,
            R.string.favorite_added, R.string.favorite_removed);

    private final String key;
    private final String columnName;
    private final int ringtoneType;
    private final int messageRes;
    private final int fallbackMessageRes;

    SetType(String key, String columnName, int ringtoneType, int messageRes, int fallbackMessageRes) {
        this.key = key;
        this.columnName = columnName;
        this.ringtoneType = ringtoneType;
        this.messageRes = messageRes;
        this.fallbackMessageRes = fallbackMessageRes;
    }

    public String getKey() {
        return key;
    }

    /**
     * The MediaStore flag column of this use (is_ringtone, is_notification, is_alarm; is_music for
     * a plain download or favorite).
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * The RingtoneManager type whose default this use replaces.
     */
    public int getRingtoneType() {
        return ringtoneType;
    }

    /**
     * Shown when the action succeeded.
     */
    public int getMessageRes() {
        return messageRes;
    }

    /**
     * Shown when the action could not be done.
     */
    public int getFallbackMessageRes() {
        return fallbackMessageRes;
    }
}
