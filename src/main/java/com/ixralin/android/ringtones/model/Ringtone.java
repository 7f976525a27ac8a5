package com.ixralin.android.ringtones.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixralin.android.ringtones.AdConstants;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One ringtone as the server lists it, plus the state the app keeps for it. Gson fills the server
 * fields (id, name, url, vipNumber, createdDate, homeType, countDown) through the no-arg
 * constructor, so each initializer below is the value used when a key is absent. The other fields
 * are client state; they are serialized too, because toString() is the form stored in the
 * downloaded-ringtone set and read back by Gson.
 */
public class Ringtone implements Cloneable {
    private String id = "";
    private String name = "";
    /**
     * Path relative to the storage base, for example "US/101.mp3".
     */
    private String url = "";
    /**
     * Non-zero marks a VIP ringtone.
     */
    private int vipNumber = 0;
    /**
     * Creation time in milliseconds.
     */
    private long createdDate = 0L;
    private String homeType = "";
    /**
     * Number of downloads.
     */
    private int countDown = 0;

    /**
     * Absolute path of the local copy; empty while there is none.
     */
    private String file = "";
    /**
     * True while the ringtone is played and set from the server rather than from a local file.
     */
    private boolean online = true;
    /**
     * Player state: "playing", "pause" or "stop".
     */
    private String status = "stop";
    private boolean favorite = false;
    private int duration = 0;
    private int currentPosition = 0;
    private long loadingTime = -1L;
    private int index = 0;

    public Ringtone() {
    }

    public static Ringtone newRingtone(String id, String name, String url) {
        Ringtone ringtone = new Ringtone();
        ringtone.id = id;
        ringtone.name = name;
        ringtone.url = url;
        return ringtone;
    }

    public static Type getListType() {
        return new TypeToken<List<Ringtone>>() {
        }.getType();
    }

    /**
     * True for entries that are not ringtones of the catalogue: the native ad slots of the lists
     * (id or home type AdConstants.NATIVE_AD_KEY). Monitoring skips them.
     */
    public boolean checkHomeType() {
        return AdConstants.NATIVE_AD_KEY.equals(id) || AdConstants.NATIVE_AD_KEY.equals(homeType);
    }

    /**
     * A playable row has a file path on the storage. Keyword suggestions and ad slots come without
     * one, so the lists draw them as plain text rows.
     */
    public boolean isRingtone() {
        return url != null && !url.isEmpty() && !AdConstants.NATIVE_AD_KEY.equals(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Ringtone setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getVipNumber() {
        return vipNumber;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getHomeType() {
        return homeType == null ? "" : homeType;
    }

    public Ringtone setHomeType(String homeType) {
        this.homeType = homeType;
        return this;
    }

    /**
     * Counts one more download of this ringtone.
     */
    public Ringtone upCountDown() {
        countDown++;
        return this;
    }

    public String getFile() {
        return file == null ? "" : file;
    }

    public Ringtone setFile(String file) {
        this.file = file;
        return this;
    }

    public Ringtone file(String file) {
        return setFile(file);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Ringtone online(boolean online) {
        this.online = online;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Ringtone setStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * Told whether the ringtone is loading; nothing keeps it.
     */
    public Ringtone setLoading(boolean loading) {
        return this;
    }

    public boolean favorite() {
        return favorite;
    }

    public Ringtone favorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public Ringtone setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public Ringtone setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public Ringtone setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
        return this;
    }

    /**
     * Told that the ringtone was requested; nothing keeps it.
     */
    public Ringtone setRequestedRing(boolean requestedRing) {
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Position in the downloaded-ringtone set; the user list is sorted by it.
     */
    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * A field-by-field copy; all fields are immutable values, so the copy shares nothing that can
     * change.
     */
    @Override
    public Ringtone clone() {
        try {
            return (Ringtone) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so this cannot happen.
            throw new AssertionError(e);
        }
    }

    /**
     * Two ringtones are the same entry when their ids match, whatever their client state, so a
     * list lookup finds a ringtone whether it is played, downloaded or a favorite.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Ringtone)) return false;
        Ringtone other = (Ringtone) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * The JSON form, which Gson reads back into an equal Ringtone.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
