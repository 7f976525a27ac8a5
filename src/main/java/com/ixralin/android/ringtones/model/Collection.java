/*
 * Represents a collection record with id, name, notification title and hashtag, and converts it to
 * JSON through Gson type tokens. Two instances are equal when they share an id or a hashtag, and
 * hashCode is fixed so hash-based containers still treat such instances as matching.
 */
package com.ixralin.android.ringtones.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Collection {

    private String id;
    private String name;
    private String ntfTitle;
    private String hashtag;

    public static Type getType() {
        return new TypeToken<Collection>(){}.getType();
        }

        public static Type getListType() {
        // The anonymous TypeToken subclass keeps List<Collection> at runtime, so Gson builds
        // Collection elements instead of generic maps.
        return new TypeToken<List<Collection>>(){}.getType();
        }

        @Override
        public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this, getType());
        }

        @Override
        public boolean equals(Object obj) {
        // Object.equals is an identity check, so the same instance matches before any field is
        // read.
        if(super.equals(obj)) return true;

        if(obj instanceof Collection){
                // For example, two collections with different ids but the same hashtag compare
                // equal.
                return id.equals(((Collection) obj).id) || hashtag.equals(((Collection) obj).hashtag);
                }

        return false;
        }

        /**
         * Equal collections may share only their id or only their hashtag, so neither can be
         * hashed: every collection hashes alike.
         */
        @Override
        public int hashCode() {
        return 0;
        }

        public void setId(String id) {
        this.id = id;
        }

        public void setName(String name) {
        this.name = name;
        }

        public void setNtfTitle(String ntf_title) {
        this.ntfTitle = ntf_title;
        }

        public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
        }

        public String getId() {
        return id;
        }

        public String getName() {
        return name;
        }

        public String getNtfTitle() {
        return ntfTitle;
        }

        public String getHashtag() {
        return hashtag;
        }

}
