/*
 * Local stand-in for Firebase Authentication's PhoneAuthCredential (firebase-auth is not
 * available to this build): a verification id paired with the code the user typed, made by
 * PhoneAuthProvider.getCredential and checked by FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
