package com.ixralin.android.ringtones.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One "ServerInfo" entry of the settings document: the default home ringtones of one country
 * ("ot" for every other country).
 */
public class Settings {
    private String country = "";
    private List<Ring> ringtones = new ArrayList<>();

    /**
     * An entry for the country with no ringtones; parseS3Ringtones starts from one.
     */
    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    /**
     * Never null: a document without the key gives an empty list.
     */
    public List<Ring> getRingtones() {
        return ringtones == null ? new ArrayList<>() : ringtones;
    }
}
