/*
 * Keeps the current language and country in static fields, formats them as a language_COUNTRY
 * string, and applies them as the JVM default locale and the app's resource configuration.
 */
package com.ixralin.android.ringtones.model;

import android.content.res.Configuration;

import com.ixralin.android.ringtones.MainApplication;

import java.util.Locale;

public class MyLocale {
    public static String language = "en";
    public static String country = "OT";
    public static String getLocale(){
        // With the defaults this yields "en_OT".
        return language + "_" + country.toUpperCase();
    }

    public static void setLocale() {
        String lang = country;
        // Only an exact "OT" is replaced by "US". Any other country passes through, and the Locale
        // constructor upper-cases it.
        if(!"OT".equals(country)) {
            lang = country;
        }else{
            lang = "US";
        }
        Locale locale = new Locale(language, lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        MainApplication.getInstance().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
