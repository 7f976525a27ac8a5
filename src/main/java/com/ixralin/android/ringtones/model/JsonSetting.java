/*
 * Top-level settings document for Gson, made of a CommonInfo and a list of Settings; the list
 * field is named ServerInfo, which is its JSON key under Gson's default naming.
 */
package com.ixralin.android.ringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
    private CommonInfo commonInfo;

    private List<Settings> ServerInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>(){}.getType();
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }
}
