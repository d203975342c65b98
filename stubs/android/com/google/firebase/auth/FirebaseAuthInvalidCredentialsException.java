/*
 * Local stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException
 * (firebase-auth is not available to this build). Raised by the local FirebaseAuth when a
 * verification code does not match, and by PhoneAuthProvider for an empty phone number.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
