/*
 * Local stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not available to
 * this build). Only the uid is used by the app. The uid is derived from the phone number, so the
 * same number always signs in as the same user.
 */
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * A name-based UUID of the number, without dashes: 32 hex characters, stable across runs.
     */
    static String uidForPhoneNumber(String phoneNumber) {
        return UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }
}
