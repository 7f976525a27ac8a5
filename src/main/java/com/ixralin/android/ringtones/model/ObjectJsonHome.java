/*
 * Adds a pageId to the ObjectJson envelope; getType always returns the Ringtone form, whatever T
 * is.
 */
package com.ixralin.android.ringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ObjectJsonHome<T> extends ObjectJson<T>{
    private String pageId;
    public static Type getType(){
        return  new TypeToken<ObjectJsonHome<Ringtone>>(){}.getType();
    }
    public String getPageId() {
        return pageId;
    }
}
