package com.ixralin.android.ringtones;

import com.ixralin.android.ringtones.prefs.AppPreferences;

public class CountryException extends Exception {

    public CountryException(String message, Throwable cause) {
        super("Country: " + AppPreferences.getInstance().getString("setting_country", "OT") + " msg: " + message.replace("http://", "") + " :: " + cause.getMessage(), cause);
    }

}
