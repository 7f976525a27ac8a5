/*
 * Collects a request record: singer, title, email, notification token, device and app ids,
 * language and a type. Each value is set through a setter that returns this for chaining, and each
 * setter writes only its own field, so call order does not matter.
 */
package com.ixralin.android.ringtones.model;

public class RequestRing {
    private String singer;
    private String title;
    private String email;
    /**
     * The accessors are setFCMToken and getFCMToken, but reflection-based serializers see the
     * field name uFCMToken.
     */
    private String uFCMToken;
    private String mobileId;
    private String appId;
    private String lang;
    /**
     * Starts as "new" and stays so unless setType replaces it; every other field is null until
     * set.
     */
    private String type = "new";


    public RequestRing setSinger(String singer) {
        this.singer = singer;
        return this;
    }

    public RequestRing setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getLang() {
        return lang;
    }

    public RequestRing setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public RequestRing setTitle(String title) {
        this.title = title;
        return this;
    }

    public RequestRing setEmail(String email) {
        this.email = email;
        return this;
    }

    public RequestRing setMobileId(String mobileId) {
        this.mobileId = mobileId;
        return this;
    }

    public RequestRing setFCMToken(String fcmToken) {
        this.uFCMToken = fcmToken;
        return this;
    }

    public String getType() {
        return type;
    }

    public RequestRing setType(String type) {
        this.type = type;
        return this;
    }

    public String getSinger() {
        return singer;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public String getFCMToken() {
        return uFCMToken;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getAppId() {
        return appId;
    }
}
