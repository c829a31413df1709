/*
 * Converts millisecond times to Date and formats durations.
 */
package com.priritor.esradio.util;

import java.util.Date;

/** Date helpers for the chat query and the alarm and sleep toasts. */
public class DateUtils {
    public static Date toParseDate(long ms) {
        return new Date(ms);
    }

    public static Date toDate(long ms) {
        return new Date(ms);
    }

    /** "H h M min", or "M min" under an hour. */
    public static String formatDuration(long ms) {
        // Integer division drops the seconds: 5,400,000 ms is 90 min, shown as "1 h 30 min", while
        // 59,999 ms shows "0 min".
        long minutes = ms / 60000;
        long hours = minutes / 60;
        minutes %= 60;
        return hours > 0 ? hours + " h " + minutes + " min" : minutes + " min";
    }
}
