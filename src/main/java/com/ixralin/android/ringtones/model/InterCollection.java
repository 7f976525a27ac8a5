/*
 * Holds a count and an interId that Gson maps from the JSON keys count and interId, and that can
 * travel between Android components as a Parcel. It is the type of CommonInfo's interCollection
 * field.
 */
package com.ixralin.android.ringtones.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InterCollection  implements Parcelable {

    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("interId")
    @Expose
    private String interId;

    /**
     * Reads the int and then the string, matching writeToParcel; any other order would misread the
     * Parcel.
     */
    protected InterCollection(Parcel in) {
        count = in.readInt();
        interId = in.readString();
    }

    public static final Creator<InterCollection> CREATOR = new Creator<InterCollection>() {
        @Override
        public InterCollection createFromParcel(Parcel in) {
            return new InterCollection(in);
        }

        @Override
        public InterCollection[] newArray(int size) {
            return new InterCollection[size];
        }
    };

    public int getCount() {
        return count;
    }

    public String getInterId() {
        return interId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInterId(String interId) {
        this.interId = interId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the constructor reads back.
        dest.writeInt(count);
        dest.writeString(interId);
    }
}
