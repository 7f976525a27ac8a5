/*
 * Keeps static, process-wide home page state: a default ringtone list, two string markers and four
 * boolean flags that any class can read or change.
 */
package com.ixralin.android.ringtones.model;

import java.util.ArrayList;
import java.util.List;

public class ObjectHomePage {
    public static ArrayList<Ringtone> ringtonesDefault = new ArrayList<>();
    public static String ADD = "none";
    public static String FIRST = "default";
    public static boolean isRetryDefaultLoadDone = false;
    public static boolean isRingtoneLoadDone = false;
    public static boolean isLoadS3 = false;
    public static boolean isRetryDefaultFailed = false;
    public static void setAddFrom(String from){
        ADD = from;
    }

    public static void setFirst(String from){
        FIRST = from;
    }

    public static void setListRingtone(List<Ringtone> ringtones){
        // Clears and refills the same list instance, so references to ringtonesDefault held
        // elsewhere see the new contents; a null argument throws after the clear has already
        // emptied the list.
        ringtonesDefault.clear();
        ringtonesDefault.addAll(ringtones);
    }
}
