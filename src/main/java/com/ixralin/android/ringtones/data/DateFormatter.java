package com.ixralin.android.ringtones.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the dates shown in the lists, e.g. "05/03/2024" for the day a ringtone was requested.
 */
public class DateFormatter {
    private static final String PATTERN = "dd/MM/yyyy";

    /**
     * The date in GMT, the zone the server gives creation times in; "" for null.
     */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }
}
