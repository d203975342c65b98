/*
 * Verifies the user's sign-up identity in one of two ways: an emailed PIN that the server checks,
 * or an SMS code that Firebase phone auth checks. The request buttons set isSMS, and the submit
 * button reads it to choose a path. Firebase callbacks store the verification id, an auto-verified
 * credential or a failure message in fields that verifyCode reads later. Both paths end in the
 * same branch: a found user goes through the funded provider check, and anyone else goes to
 * provider selection.
 */
package com.selvevo.mobile.fragments.signup.signupv2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.signup.presenter.SignupPresenter;
import com.selvevo.mobile.fragments.signup.presenter.VerifyPinResponse;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.ColorUtilities;
import com.selvevo.mobile.utility.Commons;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles all four buttons itself; onClick switches on the clicked view's id.
 */
public class EnterOtpFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = EnterOtpFragment.class.getName();

    private TextView tvCancel, tvSubmit, tvRequestPin, tvRequestSms,tvLabel;

    private RelativeLayout enterOTPbg;
    private EditText etOtp;
    private View rootView;

    private SignupPresenter presenter;
    private String userId;

    /**
     * Chooses the submit path. It starts false, so the email PIN path is used until the SMS
     * request button is pressed.
     */
    private boolean isSMS = false;

    private int counter;

    /**
     * Filled only in onCodeSent. The SMS submit path builds the Firebase credential from it,
     * unless verifiedCredential is set.
     */
    private String mVerificationId;

    /**
     * The credential Firebase hands to onVerificationCompleted when it verifies the phone by
     * itself, with or without a code. verifyCode signs in with it in place of a typed code.
     */
    private PhoneAuthCredential verifiedCredential;

    /**
     * Set only after a successful Firebase sign-in in verifyCode, and null before that. The email
     * path sends whatever value it holds at that moment.
     */
    private String firebaseUid;

    private String code;

    /**
     * Created only on the SMS request path, so it stays null until then. Each cancel outside
     * verifyCode checks for null first.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup_enter_otp, container, false);
        presenter =new SignupPresenter(rootView.getContext());
        // Read once, when the view is created. Every presenter call on this screen reuses this id.
        userId = RegisterActivity.getInstance().userInfo.getUserId();
        initViews();

        return rootView;
    }

    private void initViews() {
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvSubmit = rootView.findViewById(R.id.tv_submit);
        tvRequestPin = rootView.findViewById(R.id.tv_request_pin);
        tvRequestSms = rootView.findViewById(R.id.tv_request_sms);
        tvLabel = rootView.findViewById(R.id.tv_label);
        etOtp = rootView.findViewById(R.id.et_otp);
        enterOTPbg = rootView.findViewById(R.id.enterOTPbg);
        ColorUtilities.setPageToMobileMenuColor(getContext(),enterOTPbg);

        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvRequestPin.setOnClickListener(this);
        tvRequestSms.setOnClickListener(this);

        // The labels start in their email-OTP wording, matching isSMS being false.
        tvRequestPin.setText(getString(R.string.request_email_otp));
        tvRequestSms.setText(getString(R.string.request_sms_pin));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Stopping the countdown keeps its ticks from touching this fragment's views after
                // the switch.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                RegisterActivity.getInstance()._fragmentManager.switchTo(SignupFragmentV2.class, null);
                break;
            case R.id.tv_request_pin:

                isSMS = false;

                // A cancelled CountDownTimer never calls onFinish, so the lines below re-enable
                // and recolor the SMS button by hand.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                tvLabel.setText(getString(R.string.enter_six_digit_pin));
                tvRequestSms.setText(getString(R.string.request_sms));
                tvRequestPin.setText(getString(R.string.request_pin));

                tvRequestSms.setEnabled(true);
                tvRequestSms.setBackground(getResources().getDrawable(R.drawable.bg_rounded_red));

                // The progress dialog stays open until one of the two listener callbacks hides it.
                Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));

                presenter.requestPin(userId, new SignupPresenter.OnRequestNewPinListener() {
                    @Override
                    public void onSuccessRequestNewPin(String message) {
                        Commons.hideProgressDialog();
                        RegisterActivity.getInstance().showMsgDialog("Please check your email.");
                    }

                    @Override
                    public void onFailedRequestNewPin(String message) {
                        Commons.hideProgressDialog();
                        RegisterActivity.getInstance().showMsgDialog(message);
                    }
                });
                break;
            case R.id.tv_request_sms:

                isSMS = true;

                tvLabel.setText(getString(R.string.enter_six_digit_pin_otp));
                tvRequestPin.setText(getString(R.string.request_email_otp));
                tvRequestSms.setText(getString(R.string.request_sms_pin));

                // The button stays disabled and grey until the countdown's onFinish restores it.
                tvRequestSms.setEnabled(false);
                tvRequestSms.setBackground(getResources().getDrawable(R.drawable.bg_rounded_grey));

                Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));

                // verifyPhoneNumber shows its own progress dialog as well. Its Firebase callbacks
                // hide it.
                verifyPhoneNumber(RegisterActivity.getInstance().userInfo.getPhone());

                // The timer is built on a later main-thread message, so countDownTimer keeps its
                // previous value until that message runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // With 60000 ms and a 1000 ms interval, the label counts down once a second.
                    // onFinish re-enables the button after 60 s, five seconds after the 55 s
                    // Firebase timeout.
                    long timeInFuture = 60 * 1000; // one minute in milliseconds.
                    long countDownInterval = 1 * 1000;
                    countDownTimer = new DisableButtonCountdownTimer(timeInFuture, countDownInterval);
                    countDownTimer.start();
                });

                break;
            case R.id.tv_submit:
                String otp = etOtp.getText().toString();

                // Only an empty string is rejected. Whitespace-only input passes through to the
                // server or to Firebase.
                if (otp.isEmpty()) {
                    etOtp.setError("Cannot be blank.");
                    etOtp.requestFocus();
                }
                else {

                    if (!isSMS ) {
                        BasicUtils.hideKeyboard(rootView.getContext());

                        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));

                        // Sends the typed PIN to the server. firebaseUid is null here unless an
                        // earlier SMS sign-in set it.
                        presenter.callRegisterPin(otp, userId, isSMS, firebaseUid, new SignupPresenter.OnVerifyPinListener() {
                            @Override
                            public void onPinIsValid(VerifyPinResponse verifyPinResponse) {

                                if (verifyPinResponse.isUserFound()) {
                                    // The progress dialog stays open. callFundedProviderChecker's
                                    // callbacks hide it.
                                    callFundedProviderChecker(verifyPinResponse.getFundedProvider());
                                }
                                else {
                                    Commons.hideProgressDialog();

                                    RegisterActivity.getInstance()._fragmentManager.switchTo(SelectCpFragment.class, null);
                                }
                            }

                            @Override
                            public void onErrorPin(String message) {
                                Commons.hideProgressDialog();
                                RegisterActivity.getInstance().showMsgDialog(message);
                            }
                        });
                    }
                    else {

                        BasicUtils.hideKeyboard(rootView.getContext());
                        // mVerificationId is null if onCodeSent has not run yet. verifyCode
                        // prefers verifiedCredential when Firebase has supplied one.
                        verifyCode(otp,mVerificationId);
                    }
                }
                break;
        }
    }

    /**
     * Asks the server whether the user's funded provider can still be used. Success records it as
     * the user's provider and offers to keep the account; failure either routes to provider
     * selection or shows the message.
     */
    private void callFundedProviderChecker(final String fundedProviderId) {

        presenter.callCheckContentProvider(userId, fundedProviderId, new SignupPresenter.OnCheckFundedProviderListener() {
            @Override
            public void onSuccessCheckFundedProvider(ContentProvider contentProvider, List<ProfileCustomFieldBody> customFieldList) {
                Commons.hideProgressDialog();

                // cpId is written only when the provider check succeeds.
                RegisterActivity.getInstance().userInfo.setCpId(fundedProviderId);

                RegisterActivity.getInstance()._fragmentManager.switchTo(KeepOrCreateAccountFragment.class, null);
            }

            @Override
            public void onFailedCheckFundedProvider(String message, String error) {
                Commons.hideProgressDialog();

                // error is dereferenced, so it must be non-null. An empty string shows the plain
                // message.
                if (!error.isEmpty()) {
                    // Only this error code leads away from the screen, once the alert is
                    // confirmed. Every other message leaves the user on this screen.
                    if (error.equals("error_content_provider_deleted")) {
                        Commons.displayAlertDialog(rootView.getContext(), "SIGN UP", message, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RegisterActivity.getInstance()._fragmentManager.switchTo(SelectCpFragment.class, null);
                            }
                        });
                    }
                    else {
                        RegisterActivity.getInstance().showMsgDialog(message);
                    }
                }
                else {
                    RegisterActivity.getInstance().showMsgDialog(message);
                }
            }
        });
    }

    /**
     * Starts Firebase phone verification and returns at once. The outcome arrives through the
     * callbacks below, which update mVerificationId, verifiedCredential and
     * verificationFailureMsg.
     */
    private void verifyPhoneNumber(String phoneNumber) {
        System.out.println("Phone Number: "+phoneNumber);

        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));

        // setActivity casts the view's context, so this fragment must be hosted directly by an
        // Activity or the cast throws ClassCastException. The 55 s timeout bounds automatic SMS
        // retrieval.
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                        .setPhoneNumber(phoneNumber)
                        .setTimeout(55L, TimeUnit.SECONDS)
                        .setActivity((Activity) rootView.getContext())
                        .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {

                                Commons.hideProgressDialog();

                                System.out.println("asdff, onVerificationCompleted");
                                // Clearing the stored failure lets the sign-in go on, here with
                                // the credential just handed in, as a submitted code would.
                                verificationFailureMsg = null;
                                verifiedCredential = phoneAuthCredential;
                                // getSmsCode may be null when Firebase verifies without an SMS.
                                // That is harmless here, because verifyCode uses
                                // verifiedCredential and never builds a credential from the code.
                                verifyCode(phoneAuthCredential.getSmsCode(), mVerificationId);

                            }

                            @Override
                            public void onVerificationFailed(@NonNull FirebaseException e) {
                                Commons.hideProgressDialog();
                                System.out.println("FirebaseOTPFailed: " + e.getMessage());
                                // While this holds a message, every SMS submit only shows it
                                // again. onCodeSent and onVerificationCompleted clear it.
                                verificationFailureMsg = e.getMessage();
                                // The lambda dismisses whatever dialog the otpDialog field holds
                                // when the button is clicked.
                                otpDialog = Commons.getMessageDialog(RegisterActivity.getInstance(), "OTP", e.getMessage(), (dialog, which) -> otpDialog.dismiss());
                                otpDialog.show();
                            }

                            @Override
                            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                                super.onCodeSent(verificationId, forceResendingToken);
                                // A successfully sent code replaces any earlier failure, so
                                // submits can go through again.
                                verificationFailureMsg = null;
                                System.out.println("onCodeSent");

                                Commons.hideProgressDialog();

                                System.out.println("VerificationID: " + verificationId);
                                System.out.println("ResendToken: " + forceResendingToken.toString());

                                // This id is combined with the typed code in verifyCode.
                                mVerificationId = verificationId;
                                otpDialog = Commons.getMessageDialog(RegisterActivity.getInstance(), "OTP", "One-Time-Password sent to your mobile.", (dialog, which) -> otpDialog.dismiss());
                                otpDialog.show();
                            }

                            @Override
                            public void onCodeAutoRetrievalTimeOut(@NonNull String autoRetrievalTimeOutCode) {
                                super.onCodeAutoRetrievalTimeOut(autoRetrievalTimeOutCode);
                            }
                        }).build());
    }

    /**
     * Shared between the Firebase callbacks and verifyCode. null means no failure is pending.
     */
    String verificationFailureMsg = null;

    /**
     * Holds the most recent Firebase status dialog, so each dialog's dismiss lambda can reach it.
     */
    Dialog otpDialog;

    /**
     * If the last phone verification failed, this only shows that message again. Otherwise it
     * signs in with the code, or with the credential Firebase verified by itself. On success it
     * stops the countdown, records the Firebase uid and registers with the server.
     */
    private void verifyCode(String code, String verificationId) {

        if (verificationFailureMsg != null) {
            Dialog dialog = Commons.getMessageDialog(RegisterActivity.getInstance(), "OTP", verificationFailureMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
            // verifiedCredential is not cleared anywhere here. Once it is set, it takes priority
            // over any typed code on later submits.
            PhoneAuthCredential credential = verifiedCredential != null
                    ? verifiedCredential : PhoneAuthProvider.getCredential(verificationId, code);
            // Play services Task listeners added without an executor run on the main thread, so
            // the views and dialogs below can be touched directly.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(task -> {
                Commons.hideProgressDialog();
                if (task.isSuccessful()) {

                    // Cancelling skips onFinish, so the SMS button keeps its disabled state and
                    // its last countdown text.
                    countDownTimer.cancel();
                    // Stored in a field, so later email-path submits send this uid too.
                    firebaseUid = task.getResult().getUser().getUid();

                    System.out.println("FirebaseUID: "+firebaseUid);

                    // Passes an empty PIN. On this path the call carries the Firebase uid and
                    // isSMS set to true instead.
                    presenter.callRegisterPin("", userId, isSMS, firebaseUid, new SignupPresenter.OnVerifyPinListener() {
                        @Override
                        public void onPinIsValid(VerifyPinResponse verifyPinResponse) {

                            if (verifyPinResponse.isUserFound()) {
                                callFundedProviderChecker(verifyPinResponse.getFundedProvider());
                            }
                            else {
                                Commons.hideProgressDialog();

                                RegisterActivity.getInstance()._fragmentManager.switchTo(SelectCpFragment.class, null);
                            }
                        }

                        @Override
                        public void onErrorPin(String message) {
                            Commons.hideProgressDialog();
                            RegisterActivity.getInstance().showMsgDialog(message);
                        }
                    });
                } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    Dialog dialog = Commons.getMessageDialog(RegisterActivity.getInstance(), "OTP", "Invalid verification code.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Dialog dialog = Commons.getMessageDialog(RegisterActivity.getInstance(), "OTP", getString(R.string.something_went_wrong), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks, because onTick and onFinish call getString, which throws once the
        // fragment is no longer attached.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Shows the remaining seconds on the SMS button while it is disabled, then restores the
     * button's label, enabled state and red background.
     */
    private class DisableButtonCountdownTimer extends CountDownTimer {

        public DisableButtonCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms left shows the request label
            // followed by "(59)".
            tvRequestSms.setText(String.format("%s (%s)", getString(R.string.request_sms_pin), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            tvRequestSms.setText(getString(R.string.request_sms_pin));
            tvRequestSms.setEnabled(true);
            tvRequestSms.setBackground(getResources().getDrawable(R.drawable.bg_rounded_red));
        }
    }
}
