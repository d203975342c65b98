/*
 * Extracts the "uid" query parameter from the intent's data URI, but only when the URI's path lies
 * under /app-links/. Each rejection is logged, and null is returned when the URI, its path or the
 * parameter is missing.
 */
package com.selvevo.mobile.utility;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DeepLinkParser {
    private static final String TAG = "DeepLinkParser";

    private Intent intent;

    public DeepLinkParser(Intent intent) {
        this.intent = intent;
    }

    public String parseUserId() {
        String userIdEncoded = null;

        // Get the deep link URI
        Uri currentDeepLink = intent.getData();
        if (currentDeepLink != null) {
            Log.d(TAG, "Deep link found: " + currentDeepLink.toString());
            String path = currentDeepLink.getPath();

            if (path != null) {
                Log.d(TAG, "Path: " + path);

                // The trailing slash is required: the path "/app-links/join?uid=abc" yields "abc",
                // while "/app-links?uid=abc" is rejected.
                if (path.startsWith("/app-links/")) {
                    Log.d(TAG, "Valid app-links path: " + path);

                    // getQueryParameter only undoes percent-encoding; any other decoding of the
                    // value is left to the caller.
                    userIdEncoded = currentDeepLink.getQueryParameter("uid");
                    if (userIdEncoded != null) {
                        Log.d(TAG, "Found encoded UID: " + userIdEncoded);

                        return userIdEncoded;
                    } else {
                        Log.d(TAG, "UID not found in deep link");
                    }

                } else {
                    Log.d(TAG, "Invalid registration link path: " + path);
                }

            } else {
                Log.d(TAG, "Path is null");
            }

        } else {
            Log.d(TAG, "Deep link not found in intent");
        }

        // Reached only when no uid was returned above, so the value here is always null.
        return userIdEncoded;
    }
}
