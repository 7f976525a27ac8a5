/*
 * Holds storageOrigin, folderSupport, storageNCVN and lang strings filled from JSON, and prints
 * itself back as JSON through Gson.
 */
package com.ixralin.android.ringtones.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OriginStorage {
    private String storageOrigin;
    private String folderSupport;
    private String storageNCVN;
    private String lang;

    public String getLang() {
        // A null or empty lang gives "en_OT", the same string MyLocale.getLocale produces from its
        // default language and country.
        return TextUtils.isEmpty(lang) ? "en_OT" : lang;
    }

    public String getStorageNCVN() {
        return storageNCVN;
    }

    public static Type getType() {
        return  new TypeToken<OriginStorage>(){}.getType();
    }

    public String getFolderSupport() {
        return folderSupport;
    }

    public String getStorageOrigin() {
        return storageOrigin;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, getType()).toString();
    }
}
