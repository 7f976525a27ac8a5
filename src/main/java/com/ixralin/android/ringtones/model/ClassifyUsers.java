/*
 * Holds two strings, topCountries and topDevices, that Gson reads from JSON keys of the same
 * names, and lets Android pass them between components as a Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.ixralin.android.ringtones.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public  class ClassifyUsers implements Parcelable {

    @SerializedName("topCountries")
    @Expose
    private String topCountries;
    @SerializedName("topDevices")
    @Expose
    private String topDevices;

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping the two reads would
     * silently exchange the values.
     */
    protected ClassifyUsers(Parcel in) {
        topCountries = in.readString();
        topDevices = in.readString();
    }

    public static final Creator<ClassifyUsers> CREATOR = new Creator<ClassifyUsers>() {
        @Override
        public ClassifyUsers createFromParcel(Parcel in) {
            return new ClassifyUsers(in);
        }

        @Override
        public ClassifyUsers[] newArray(int size) {
            return new ClassifyUsers[size];
        }
    };

    public String getTopCountries() {
        return topCountries;
    }

    public String getTopDevices() {
        return topDevices;
    }

    public void setTopCountries(String topCountries) {
        this.topCountries = topCountries;
    }

    public void setTopDevices(String topDevices) {
        this.topDevices = topDevices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, countries then devices, is the layout the Parcel constructor depends
        // on.
        dest.writeString(topCountries);
        dest.writeString(topDevices);
    }
}
