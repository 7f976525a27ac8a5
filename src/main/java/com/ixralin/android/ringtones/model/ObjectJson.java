/*
 * Generic response envelope with a message, a status and a data list, used as a Gson target.
 * getType picks a Type that carries the concrete element class, which erasure would otherwise
 * drop.
 */
package com.ixralin.android.ringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ObjectJson<T> {
    private String message;
    private String status;

    private List<T> data;

    public static Type getType(Class<?> clazz){
        if(clazz == Category.class )
            return new TypeToken<ObjectJson<Category>>(){}.getType();
        else if(clazz == Ringtone.class ){
            return  new TypeToken<ObjectJson<Ringtone>>(){}.getType();
        }else if(clazz == Collection.class){
            return new TypeToken<ObjectJson<Collection>>(){}.getType();
        }else if(clazz == Settings.class){
            return  new TypeToken<ObjectJson<Settings>>(){}.getType();
        }else if(clazz == Notify.class){
            return new TypeToken<ObjectJson<Notify>>(){}.getType();
        }else if(clazz == App.class) {
            return new TypeToken<ObjectJson<App>>() {
            }.getType();
        }else{
            // Any other class yields ObjectJson<?>, so Gson would not turn the data elements into
            // a model class.
            return new TypeToken<ObjectJson<?>>(){}.getType();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public List<T> getData() {
        // A missing data list yields a fresh empty ArrayList on each call, so adding to it does
        // not change this object; use setData to store a list.
        return data == null ?  new ArrayList<>() : data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }



}
