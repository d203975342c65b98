/*
 * Local stand-in for Firebase Authentication's PhoneAuthProvider (firebase-auth is not available
 * to this build). No SMS is sent: verifyPhoneNumber makes a random 6-digit code, writes it to the
 * log (tag "PhoneAuthProvider") in place of the text message, and reports onCodeSent on the main
 * looper. When the timeout has passed, onCodeAutoRetrievalTimeOut follows, since no code is ever
 * read automatically. FirebaseAuth.signInWithCredential accepts only the code sent for the
 * credential's verification id.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";

    private static final SecureRandom random = new SecureRandom();

    /** Verification id -> the code sent and the number it was sent to. */
    private static final Map<String, SentCode> sentCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        OnVerificationStateChangedCallbacks callbacks = options.getCallbacks();
        String phoneNumber = options.getPhoneNumber();
        Handler mainHandler = new Handler(Looper.getMainLooper());

        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            mainHandler.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("No phone number was given.")));
            return;
        }

        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (sentCodes) {
            sentCodes.put(verificationId, new SentCode(phoneNumber, code));
        }
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code + " (verification id " + verificationId + ")");

        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        mainHandler.postDelayed(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId), options.getTimeoutMillis());
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The number the credential's code was sent to, or null when the verification id is unknown
     * or the code is not the one sent for it.
     */
    static String phoneNumberFor(PhoneAuthCredential credential) {
        if (credential == null || credential.getVerificationId() == null) {
            return null;
        }
        SentCode sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(credential.getVerificationId());
        }
        if (sent == null || !sent.code.equals(credential.getSmsCode())) {
            return null;
        }
        return sent.phoneNumber;
    }

    private static class SentCode {
        final String phoneNumber;
        final String code;

        SentCode(String phoneNumber, String code) {
            this.phoneNumber = phoneNumber;
            this.code = code;
        }
    }

    /**
     * Handed to onCodeSent; the app only prints it.
     */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
