/*
 * Collects sign-up details (name, email, phone with country code, state and zip) into the shared
 * user record held by RegisterActivity, checks them and sends a registration request through
 * SignupPresenter. onViewCreated takes the record from the "user_info" argument when present (the
 * invited path) or else from the activity, and must set it before initViews, which fills every
 * field from it. The terms-accepted flag also lives on RegisterActivity and gates the sign-up
 * button. The invited path locks country, phone and email and on success stores the profile and
 * provider in preferences. The other path stores the returned user id and moves to
 * EnterOtpFragment.
 */
package com.selvevo.mobile.fragments.signup.signupv2;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.hbb20.CountryCodePicker;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.TermsAndConditionActivity;
import com.selvevo.mobile.adapter.StateSpinnerAdapter;
import com.selvevo.mobile.font.RobotoTextView;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.signup.presenter.SignupPresenter;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.ColorUtilities;
import com.selvevo.mobile.utility.Commons;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks only for the sign-up button; every other control uses its own lambda listener set
 * in initViews.
 */
public class SignupFragmentV2 extends Fragment implements View.OnClickListener {

    public static final String TAG = SignupFragmentV2.class.getName();

    private View rootView;
    private RobotoTextView tvSignMeUp;
    private EditText etPhoneNo, etEmail, etFirstName, etLastName, etZip, etCityState;
    private LinearLayout llTermsCondition;
    private String formattedPhoneNumber;
    private Spinner spinnerState;
    private CountryCodePicker countryCodePicker;
    private SignupPresenter presenter;
    /**
     * Written only by the country picker's validity listener; signup refuses to continue while
     * this is false, whatever the field shows.
     */
    private boolean isPhoneNumberValid = false;
    private View vDisabledCcpPicker;
    private ScrollView singupv2bg_sv;
    /**
     * Starts as "US" and is replaced by the record's country or by a picker change; it decides
     * between the state spinner and the free-text state field, and is written back to the record
     * on sign up.
     */
    private String selectedCountry = "US";
    /**
     * True only when the arguments carry "user_info"; it picks the invited registration call and
     * locks the country, phone and email controls.
     */
    private boolean isFromDynamicLink = false;
    /**
     * After onViewCreated this is the same object as RegisterActivity's userInfo on both paths, so
     * values written by signup are also seen by the invited registration call.
     */
    private UserInfo userInfo;

    /**
     * Read from the "DEVICE_TOKEN" preference just before each registration call.
     */
    String deviceToken;

    List<String> stateList;
    StateSpinnerAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that later steps can find views and take a context without going through the
        // fragment.
        rootView = inflater.inflate(R.layout.fragment_signup_v2, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new SignupPresenter(rootView.getContext());

        // check if register from dynamic link, else register from app prompt
        userInfo = RegisterActivity.getInstance().userInfo;

        // Arguments win over the activity's record: an invited record replaces it, and is written
        // back to the activity so both point at one object.
        if (getArguments() != null && getArguments().containsKey("user_info")) {
            isFromDynamicLink = true;
            userInfo = (UserInfo) getArguments().getSerializable("user_info");
            RegisterActivity.getInstance().userInfo = userInfo;
            Log.d("sign_frag", "user id: " + userInfo.getUserId());
        }

        // A null record or null country leaves the default "US" in place.
        if (userInfo != null && userInfo.getCountry() != null) {
            selectedCountry = userInfo.getCountry();
            Log.d("sign_frag", "selected country: " + selectedCountry);
        }

        // Runs last because it reads both userInfo and selectedCountry.
        initViews();
    }

    private void initViews() {
        tvSignMeUp = rootView.findViewById(R.id.tv_sign_me_up);
        etPhoneNo = rootView.findViewById(R.id.et_phone_number);
        etEmail = rootView.findViewById(R.id.et_email_address);
        etFirstName = rootView.findViewById(R.id.et_first_name);
        etLastName = rootView.findViewById(R.id.et_last_name);
        etZip = rootView.findViewById(R.id.et_zip);
        etCityState = rootView.findViewById(R.id.et_state);
        spinnerState = rootView.findViewById(R.id.spinner_state);
        llTermsCondition = rootView.findViewById(R.id.ll_terms_condition);
        countryCodePicker = rootView.findViewById(R.id.ccp);
        vDisabledCcpPicker = rootView.findViewById(R.id.ccp_disable);
        singupv2bg_sv = rootView.findViewById(R.id.singupv2bgsv);
        ColorUtilities.setPageToMobileMenuColor(getContext(), singupv2bg_sv);

        CheckBox checkBoxTermsCondition = rootView.findViewById(R.id.cb_terms_condition);
        TextView tv_terms_and_condition = rootView.findViewById(R.id.tv_terms_and_condition);

        String terms_and_condition_url = RegisterActivity.getInstance().termsAndConditionLink;
        // With no terms link the row is hidden and acceptance is set to true, so the check in
        // onClick lets sign up pass.
        if (terms_and_condition_url == null || terms_and_condition_url.isEmpty()) {
            RegisterActivity.getInstance().isAcceptTermsAndCondition = true;
            llTermsCondition.setVisibility(View.GONE);
        } else {
            String terms_and_condition_text = RegisterActivity.getInstance().termsAndConditionText;
            if (terms_and_condition_text != null && !terms_and_condition_text.isEmpty()) {
                try {
                    String termsShortenedText = RegisterActivity.getInstance().termsAndConditionText;
                    termsShortenedText = termsShortenedText.split("Terms and Condition")[0]
                            + "Terms and Condition";
                    SpannableString ss = new SpannableString(termsShortenedText);
                    // The span runs from the phrase's index for 19 characters, the length of
                    // "Terms and Condition", so only the phrase is bolded and, below, underlined.
                    ss.setSpan(
                            new TextAppearanceSpan(rootView.getContext(), R.style.bold_style),
                            termsShortenedText.indexOf("Terms and Condition"),
                            termsShortenedText.indexOf("Terms and Condition") +
                                    19,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    ss.setSpan(
                            new UnderlineSpan(),
                            termsShortenedText.indexOf("Terms and Condition"),
                            termsShortenedText.indexOf("Terms and Condition") +
                                    19,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    tv_terms_and_condition.setText(ss, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        tv_terms_and_condition.setOnClickListener(view -> redirectToTermsCondition());

        // the accepted state is kept until the user changes it
        checkBoxTermsCondition.setChecked(RegisterActivity.getInstance().isAcceptTermsAndCondition);
        // Writes each change straight to the activity, so the choice survives this fragment being
        // recreated.
        checkBoxTermsCondition.setOnCheckedChangeListener((compoundButton, checked) -> RegisterActivity.getInstance().isAcceptTermsAndCondition = checked);

        // Prefills the editable fields from the record, which must be non-null here.
        etEmail.setText(userInfo.getEmail());
        etFirstName.setText(userInfo.getFirstname());
        etLastName.setText(userInfo.getLastname());
        etZip.setText(userInfo.getZip());

        countryCodePicker.setCountryForNameCode(userInfo.getCountry());

        tvSignMeUp.setOnClickListener(this);

        // Sets the spinner's adapter and restores the stored state position.
        initSpinner();

        //register an EditText as carrier number
        countryCodePicker.registerCarrierNumberEditText(etPhoneNo);
        // after registering: the picker writes the number into the registered field
        countryCodePicker.setFullNumber(userInfo.getPhone());

        // if from dynamic link
        if (isFromDynamicLink) {
            // The raw phone is set first so the picker can build its formatted full number from
            // it; that number is then parsed with the record's country as region and reformatted
            // in national style, e.g. a US "+1 650-253-0000" shows as "(650) 253-0000". If parsing
            // fails the unparsed full number is shown instead.
            etPhoneNo.setText(userInfo.getPhone());
            String fullNumber = countryCodePicker.getFormattedFullNumber();
            Log.d("sign_frag", "COUNTRY: " + userInfo.getCountry());
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                PhoneNumber phoneNumber = phoneUtil.parse(fullNumber, userInfo.getCountry());
                fullNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            etPhoneNo.setText(fullNumber);
            Log.d("sign_frag", "phone: " + fullNumber);
        }

        //set phone number validity listener
        countryCodePicker.setPhoneNumberValidityChangeListener(isValid -> {
            Log.d("sign_frag", "IS VALID = " + isValid + " // PHONE NUMBER = " + etPhoneNo.getText().toString());
            isPhoneNumberValid = isValid;
        });

        // A country change clears the phone and zip so values typed for the old country are not
        // kept; US gets the state spinner and a numeric zip, other countries get free-text state
        // and zip.
        countryCodePicker.setOnCountryChangeListener(() -> {
            selectedCountry = countryCodePicker.getSelectedCountryNameCode();
            etPhoneNo.setText("");
            etZip.setText("");

            if (selectedCountry.equals("US")) {
                spinnerState.setVisibility(View.VISIBLE);
                etCityState.setVisibility(View.GONE);
                etZip.setInputType(InputType.TYPE_CLASS_NUMBER);
                etZip.setHint(getString(R.string.enter_zip));
            } else {
                spinnerState.setVisibility(View.GONE);
                etCityState.setVisibility(View.VISIBLE);
                etZip.setInputType(InputType.TYPE_CLASS_TEXT);
                etZip.setHint(getString(R.string.enter_zip_post_code));
            }

        });

        // Invited users keep the country, phone and email from the link, so these controls are
        // locked. A non-US country, from the link or kept from an earlier visit, shows the
        // free-text state filled from userInfo.
        if (isFromDynamicLink) {
            vDisabledCcpPicker.setVisibility(View.VISIBLE);
            countryCodePicker.setCcpClickable(false);
            etPhoneNo.setEnabled(false);
            etEmail.setEnabled(false);
        }

        if (!selectedCountry.equals("US")) {
            spinnerState.setVisibility(View.GONE);
            etCityState.setVisibility(View.VISIBLE);
            etCityState.setText(userInfo.getState());
            etZip.setInputType(InputType.TYPE_CLASS_TEXT);
            etZip.setHint(getString(R.string.enter_zip_post_code));
        }
    }

    private void initSpinner() {
        // The spinner's items come from the us_states array, and the position saved on the record
        // (written in signup) picks the entry to show.
        stateList = Arrays.asList(getResources().getStringArray(R.array.us_states));
        adapter = new StateSpinnerAdapter(rootView.getContext(),
                R.layout.item_states,
                stateList);
        spinnerState.setAdapter(adapter);
        int position = userInfo.getStatePosition();
        spinnerState.setSelection(position);
    }

    /**
     * Checks run in order (first name, last name, blank phone, phone validity); the first failure
     * sets an error on its field, focuses it and returns before anything is written to the record.
     * Only the email is trimmed, so names made of spaces pass the blank checks.
     */
    private void signup() {
        // The phone comes from the picker's formatted full number, not from the text field
        // directly.
        String phoneNumber = countryCodePicker.getFormattedFullNumber();
        String email = etEmail.getText().toString().trim();
        String fname = etFirstName.getText().toString();
        String lname = etLastName.getText().toString();
        String zip = etZip.getText().toString();
        // Read for every country but used only on the US branch.
        String state = spinnerState.getSelectedItem().toString();

        if (TextUtils.isEmpty(fname)) {
            etFirstName.setError("First name cannot be blank!");
            etFirstName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(lname)) {
            etLastName.setError("Last name cannot be blank!");
            etLastName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            etPhoneNo.setError("Phone number cannot be blank!");
            etPhoneNo.requestFocus();
            return;
        }

        if (!isPhoneNumberValid) {
            etPhoneNo.setError("Invalid phone number.");
            etPhoneNo.requestFocus();
            return;
        }

        if (selectedCountry.equals("US")) {
            // While the spinner still shows "Select state", the record keeps its earlier state and
            // position.
            if (!state.equals("Select state")) {
                RegisterActivity.getInstance().userInfo.setState(state);
                RegisterActivity.getInstance().userInfo.setStatePosition(spinnerState.getSelectedItemPosition());
            }
        } else {
            // Outside the US the free-text state is stored even when empty.
            String state_ = etCityState.getText().toString();
            RegisterActivity.getInstance().userInfo.setState(state_);
        }

        // An empty zip field leaves the stored zip unchanged.
        if (!zip.isEmpty())
            RegisterActivity.getInstance().userInfo.setZip(zip);

        // The record is updated before the network check, so these values stay on it even when the
        // call is not made.
        RegisterActivity.getInstance().userInfo.setPhone(phoneNumber);
        RegisterActivity.getInstance().userInfo.setEmail(email);
        RegisterActivity.getInstance().userInfo.setFirstname(fname);
        RegisterActivity.getInstance().userInfo.setLastname(lname);
        RegisterActivity.getInstance().userInfo.setCountry(selectedCountry);
        Log.d("sign_frag", "SELECTED COUNTRY = " + selectedCountry);


        // The progress dialog shown here is hidden by each of the presenter's success and failure
        // callbacks.
        if (BasicUtils.isNetworkAvailable(rootView.getContext())) {
            Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
            deviceToken = AppController.getInstance().getPrefManager().getString("DEVICE_TOKEN");
            callRegistrationAPI(deviceToken);
        } else {
            RegisterActivity.getInstance().showMsgDialog(getString(R.string.no_intenet_connection));
        }
    }

    private void callRegistrationAPI(String deviceToken) {
        // The invited path sends this fragment's userInfo, the same object signup has just
        // updated, to callRegisterInvitedUser; the other path sends the activity's record to
        // callRegisterUser.
        if (isFromDynamicLink) {

            presenter.callRegisterInvitedUser(userInfo, deviceToken, new SignupPresenter.OnUpdateProfileListener() {
                @Override
                public void onSuccessUpdateProfile(UserInfo user, ContentProvider currentContentProvider, String userToken) {
                    Commons.hideProgressDialog();

                    // Stores the returned user and provider before the first-launch flag is
                    // cleared, the temporary registration data is emptied and the activity's
                    // force-following step runs.
                    saveProfile(user.getFirstname(),
                            user.getLastname(),
                            user.getEmail(),
                            user.getPhone(),
                            user.getUserId(),
                            currentContentProvider.getId(),
                            currentContentProvider.getClientName(),
                            currentContentProvider.getImageUrl(),
                            user.getZip(),
                            user.getState(),
                            user.getCountry(),
                            currentContentProvider
                    );

                    AppController.getInstance().getPrefManager().setFirstTimeLaunch(false);
                    AppController.getInstance().getPrefManager().emptyTempRegData();
                    RegisterActivity.getInstance().saveForceFollowingChannel();
                }

                @Override
                public void onFailedUpdateProfile(String message) {
                    Commons.hideProgressDialog();
                    RegisterActivity.getInstance().showMsgDialog(message);
                }
            });
        } else {
            presenter.callRegisterUser(RegisterActivity.getInstance().userInfo, deviceToken, new SignupPresenter.OnRegisterUserListener() {
                @Override
                public void onSuccessRegisterUser(String userId) {
                    Commons.hideProgressDialog();
                    // The returned id is put on the shared record before switching to the OTP
                    // screen, which gets null arguments.
                    RegisterActivity.getInstance().userInfo.setUserId(userId);
                    RegisterActivity.getInstance()._fragmentManager.switchTo(EnterOtpFragment.class, null);
                }

                @Override
                public void onFailedRegisterUser(String message) {
                    Commons.hideProgressDialog();
                    RegisterActivity.getInstance().showMsgDialog(message);
                }
            });
        }
    }

    /**
     * Saves user fields under the "com.selvevo." preference keys through the activity's
     * application, then provider fields through AppController.getInstance(); the provider's _id is
     * stored under both "_id" and "temp_id", and its getId under "default_user_id".
     */
    private void saveProfile(String firstname,
                             String lastname,
                             String email,
                             String phone,
                             String userid,
                             String clientid,
                             String clientName,
                             String clientLogo,
                             String zip,
                             String state,
                             String country,
                             ContentProvider currentClientInfo) {

        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.USER_ID_PREF", userid);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.FIRST_NAME", firstname);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.LAST_NAME", lastname);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.EMAIL_PREF", email);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.PHONE_PREF", phone);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.ZIP_CODE_PREF", zip);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.COUNTRY_PREF", country);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.STATE_CODE_PREF", state);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.F_PROVIDER_PREF_NAME", clientName);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.F_PROVIDER_PREF", clientid);

        AppController.getInstance().getPrefManager().save("_id", currentClientInfo.get_id());
        AppController.getInstance().getPrefManager().save("default_user_id", currentClientInfo.getId());
        AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", currentClientInfo.getClientName());

        AppController.getInstance().getPrefManager().save("temp_id", currentClientInfo.get_id());
        // The toolbar color is text holding numbers inside parentheses: for "rgb(255,128,0)" the
        // inner "255,128,0" splits into three numbers, each written as two lowercase hex digits,
        // giving "#ff8000". Only the first three values are used, so an alpha in "rgba(1,2,3,0.5)"
        // is ignored.
        if (currentClientInfo.getToolbarColor() != null && !currentClientInfo.getToolbarColor().isEmpty()) {
            //get r g b from string
            String codeRgb = getRgbCodeInsideParethesis(currentClientInfo.getToolbarColor());
            String[] rgb = codeRgb.split(",");
            int r = Integer.parseInt(rgb[0]);
            int g = Integer.parseInt(rgb[1]);
            int b = Integer.parseInt(rgb[2]);
            String hex = String.format("#%02x%02x%02x", r, g, b);
            AppController.getInstance().getPrefManager().save("toolbar_hex_color", hex);
        }

    }

    /**
     * Returns the text inside the first parentheses found, or an empty string when the input has
     * none.
     */
    private String getRgbCodeInsideParethesis(String toolbarColor) {
        String codeRgb = "";
        // captures the characters between '(' and the next ')'
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
        Matcher matcher = pattern.matcher(toolbarColor);
        if (matcher.find()) {
            String result = matcher.group(1);
            return result;
        }
        return codeRgb;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_me_up:
                // The sign-up button shows a message and does nothing more until terms are
                // accepted, either by the checkbox or by having no terms link.
                if (!RegisterActivity.getInstance().isAcceptTermsAndCondition) {
                    RegisterActivity.getInstance().showMsgDialog("You must read and agree to the terms and condition.");
                } else {
                    signup();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the base class, so the result of the terms screen opened
        // below changes nothing here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void redirectToTermsCondition() {
        Intent intent = new Intent(rootView.getContext(), TermsAndConditionActivity.class);
        // The terms screen gets the same link that decided whether the terms row is shown; its
        // result arrives in onActivityResult with request code 100.
        intent.putExtra("com.selvevo.mobile.TermsAndConditionActivity.TERMS_CONDITION_URL", RegisterActivity.getInstance().termsAndConditionLink);
        startActivityForResult(intent, 100);
    }
}
