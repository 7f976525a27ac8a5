/*
 * Read-only record with id, name, path, home type, and count-down and like values kept as strings.
 * Every field starts non-null, with the two counters at "0".
 */
package com.ixralin.android.ringtones.model;

public class Ring {
    private String id = "";
    private String name = "";
    private String path = "";
    private String hometype = "";
    private String countDown = "0";
    private String like = "0";

    public String getCountDown() {
        return countDown;
    }

    public String getHomeType() {
        return hometype;
    }

    public String getId() {
        return id;
    }

    public String getLike() {
        return like;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

}
