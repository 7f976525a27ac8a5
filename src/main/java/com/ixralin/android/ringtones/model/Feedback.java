/*
 * Holds a user feedback record (contact email, message, star rating, device and app identifiers,
 * notification token, country and a type), filled through setters that each return this so the
 * calls can chain.
 */
package com.ixralin.android.ringtones.model;

public class Feedback {
    private String email;
    private String content;
    private String mobileId;
    private String appId;
    /**
     * The accessors are setFCMToken and getFCMToken, but reflection-based serializers see the
     * field name uFCMToken.
     */
    private String uFCMToken;
    private String deviceInfo;
    /**
     * A primitive int, so it reads as 0 until setStar runs.
     */
    private int star;
    private String country;

    public String getType() {
        return type;
    }

    public Feedback setType(String type) {
        this.type = type;
        return this;
    }

    public Feedback setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public Feedback setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public Feedback setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Feedback setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Feedback setStar(int star) {
        this.star = star;
        return this;
    }

    public Feedback setMobileId(String mobileId) {
        this.mobileId = mobileId;
        return this;
    }

    public String getMobileId() {
        return mobileId;
    }

    public Feedback setFCMToken(String fcmToken) {
        this.uFCMToken = fcmToken;
        return this;
    }

    public String getFCMToken() {
        return uFCMToken;
    }

    public Feedback setCountry(String code) {
        this.country = code;
        return this;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Declared last but is an ordinary instance field; it stays null until setType runs.
     */
    private String type;
}
