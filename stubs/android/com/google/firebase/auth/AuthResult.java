/*
 * Local stand-in for Firebase Authentication's AuthResult (firebase-auth is not available to
 * this build): the result of FirebaseAuth.signInWithCredential, holding the signed-in user.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
