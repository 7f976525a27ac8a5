/*
 * Models a notification with id, type, description, time strings, object id, name and countries.
 * Setters return this for chaining, and the copy constructor duplicates another Notify field by
 * field. toString renders the object as JSON through Gson, using the type from getJsonType.
 */
package com.ixralin.android.ringtones.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Notify {
    private String id;
    /**
     * These defaults survive when a Notify is built empty or copied from null: type is "normal",
     * timeOrigin and time are empty, and the rest are null.
     */
    private String type = "normal";
    private String description;
    private String timeOrigin = "";
    private String time = "";
    private String objectId;
    private String name;
    private String countries;

    public Notify(){}

    public Notify(Notify notify) {
        // A null source leaves the new object with its field defaults instead of throwing.
        if(notify == null) return;
        // The copy goes through the setters and covers all eight fields; a field added later must
        // also be listed here to be copied.
        setId(notify.getId());
        setType(notify.getType());
        setDescription(notify.getDescription());
        setObjectId(notify.getObjectId());
        setCountries(notify.getCountries());
        setTime(notify.getTime());
        setTimeOrigin(notify.getTimeOrigin());
        setName(notify.getName());
    }

    public static Type getJsonType() {
        return new TypeToken<Notify>() {
        }.getType();
    }


    public String getTime() {
        return time;
    }

    public String getTimeOrigin() {
        return timeOrigin;
    }

    public String getName() {
        return name;
    }

    public Notify setTime(String time) {
        this.time = time;
        return this;
    }

    public Notify setTimeOrigin(String timeOrigin) {
        this.timeOrigin = timeOrigin;
        return this;
    }

    public Notify setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getObjectId() {
        return objectId;
    }

    public Notify setId(String id) {
        this.id = id;
        return this;
    }

    public Notify setType(String type) {
        this.type = type;
        return this;
    }

    public Notify setDescription(String description) {
        this.description = description;
        return this;
    }

    public Notify setObjectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public Notify setCountries(String countries) {
        this.countries = countries;
        return this;
    }

    public String getCountries() {
        return countries;
    }

    @Override
    public String toString() {
        // A new Gson is created on every call, so each toString pays that setup cost.
        Gson gson = new Gson();
        return gson.toJson(this, getJsonType());
    }

}
