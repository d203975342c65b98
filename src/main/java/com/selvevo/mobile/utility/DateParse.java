/*
 * Converts between Date and ISO-style text with milliseconds and a numeric zone offset, using the
 * locale of the context's configuration. None of these methods throw: a failed parse returns the
 * current time, and a failed format returns "invalid date".
 */
package com.selvevo.mobile.utility;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParse {
    public static Date parseDate (Context context, String date) {
        // The pattern needs every field, including milliseconds and an offset such as +0000. Input
        // that lacks any of them, or is null, falls back to the current time, and a new formatter
        // is built on each call.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", context.getResources().getConfiguration().locale);
        Date formatDate;
        try {
            formatDate = dateFormat.parse(date);
        }catch (Exception e) {
            formatDate = new Date();
        }
        return formatDate;
    }

    public static String formatDate(Context context, Date date) {
        String fDate;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", context.getResources().getConfiguration().locale);
            fDate = simpleDateFormat.format(date);
        }catch (Exception e) {
            fDate = "invalid date";
        }
        return fDate;
    }

    public static String formatDateOnly(Context context, Date date) {
        String fDate;
        try {
            // Formats in the JVM default time zone, so the day shown can differ from the day at
            // the offset the date was parsed with.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", context.getResources().getConfiguration().locale);
            fDate = simpleDateFormat.format(date);
        }catch (Exception e) {
            fDate = "invalid date";
        }
        return fDate;
    }

}
