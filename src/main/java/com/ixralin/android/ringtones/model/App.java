package com.ixralin.android.ringtones.model;

/**
 * One entry of the more-apps list that the feedback URL serves, e.g.
 * {"id":"1","name":"Cut Ringtone","packageName":"com.example.cutringtone","icon":"https://...png",
 * "description":"..."}.
 */
public class App {
    private String id = "";
    private String name = "";
    private String packageName = "";
    /**
     * Address of the icon image.
     */
    private String icon = "";
    private String description = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The store page of the app.
     */
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
