package com.selvevo.mobile.utility;

import android.text.SpannableStringBuilder;

import java.util.List;
import java.util.Objects;

public class TextUtils {
    public static String emptyStringFormatter(String msg, String defaultStringOnEmpty) {
        if (msg == null) {
            return defaultStringOnEmpty;
        } else {
            if(msg.isEmpty() || msg.equals("null") || msg.equals("NULL")) {
                return defaultStringOnEmpty;
            }
        }

        return msg;
    }

    public static String arrayToText(List<String> data) {
        return android.text.TextUtils.join(",", data);
    }

    /**
     * Trims leading and trailing newlines from the builder, e.g. those left behind
     * after picture file names and urls were taken out of a message.
     *
     * @param msg of SpannableStringBuilder type that will be manipulated.
     * @return modified string
     */
    public static SpannableStringBuilder trimSpannable(SpannableStringBuilder msg) {

        Objects.requireNonNull(msg);

        String str = msg.toString();
        int leadingCount = 0;

        // length check keeps an empty string from raising a string index exception.
        while (str.length() > 0 && str.startsWith("\n")) {
            str = str.substring(1);
            ++leadingCount;
        }

        int trailingCount = 0;
        while (str.length() > 0 && str.endsWith("\n")) {
            str = str.substring(0, str.length() - 1);
            ++trailingCount;
        }

        return msg.delete(0, leadingCount).delete(msg.length() - trailingCount, msg.length());

    }

}
