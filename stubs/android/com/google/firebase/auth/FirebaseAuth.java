/*
 * Local stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not available to
 * this build). Written from the app's calls in EnterOtpFragment: getInstance() and
 * signInWithCredential(). No server is involved: a credential is accepted only when its code is
 * the one PhoneAuthProvider "sent" for its verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Returns a completed task: successful with the user of the verified phone number when the
     * code matches the one sent for the credential's verification id, else failed with
     * FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.phoneNumberFor(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid for this verification id."));
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser(FirebaseUser.uidForPhoneNumber(phoneNumber))));
    }
}
