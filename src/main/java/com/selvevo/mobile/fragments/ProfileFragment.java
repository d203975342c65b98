/*
 * Shows and edits the signed-in user's profile: name, email, phone with a country picker, zip,
 * state or region, role text, two sharing checkboxes, and server-defined custom fields whose
 * options open as checklists. When the view is created, the fragment binds its views and
 * listeners, then fetches the profile. The profile callback fills the form through setData and
 * only then requests the custom field definitions, which initCustomField turns into views. The
 * loaded profile and a toString snapshot of the custom fields form the baseline the back button
 * compares against to decide whether to offer saving. saveBtn validates in a fixed order, rebuilds
 * the custom field bodies, sends the update and leaves the screen.
 */
package com.selvevo.mobile.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.google.android.material.button.MaterialButton;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.SwitchPrimaryChannelActivity;
import com.selvevo.mobile.adapter.ProfileCustomAnswerAdapter;
import com.selvevo.mobile.adapter.StateSpinnerAdapter;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.model.CustomFieldAnswer;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.ProfileCustomField;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.presenter.RegistrationSettingsPresenter;
import com.selvevo.mobile.presenter.UserProfilePresenter;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.DrawerListMenu;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ProfileFragment extends Fragment {

    /**
     * Public text equal to the class's full name; the back-button comparison logs with it, while
     * the version tap counter logs with the short tag below.
     */
    public static final String TAG = "com.selvevo.mobile.fragments.ProfileFragment";
    private static final String _TAG = "ProfileFragment";

    /**
     * Root view from onCreateView; view lookups and most contexts below come from it, so it must
     * exist before initView or any presenter runs.
     */
    private View v;

    private CountryCodePicker countryCodePicker;
    private LinearLayout llBackBtn;
    private EditText etFirstName, etLastName, etCityState, etMobileNo, etEmail, etZipCode;
    private Spinner stateSpinner;

    private Button btnSave;
    private LinearLayout llCustomField;

    /**
     * Kept in step by the country picker's validity listener registered in setData; it stays false
     * until that listener reports, so saveBtn rejects the phone number until then.
     */
    private boolean isPhoneNumberValid = false;
    private List<String> stateList;
    private StateSpinnerAdapter adapter;
    /**
     * Region from the loaded profile; initSpinner preselects it in the state list, and outside the
     * US it fills the free-text region field.
     */
    private String selectedState;
    /**
     * Country name code that decides which region input is shown; set in setData (US when blank)
     * and updated when the picker's country changes. The back button and saveBtn read it, so both
     * expect setData to have completed.
     */
    private String selectedCountry;
    private TextView describeYourself;
    private CheckBox shareWithOtherUsersCheck;
    private CheckBox offerClickToCallCheck;
    private TextView tvToolbarTitle;
    private Button btnDeleteUser;
    private Button tvChangeChannel;
    private ConstraintLayout roleLayout;
    /**
     * Registered as a field initializer so it exists before the fragment is created, which
     * registerForActivityResult requires; the channel switch screen is launched through it, and
     * only a RESULT_OK return triggers the app icon update on the main activity.
     */
    private final ActivityResultLauncher<Intent> changePrimaryChannelLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Commons.changeAppIcon(MainActivity.getInstance(), false);
                        }
                    });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the activity's action bar each time the view is built; onViewCreated then disables
        // the drawer and changes the toolbar again.
        BasicUtils.showActionBar(MainActivity.getInstance().getSupportActionBar());

        v = inflater.inflate(R.layout.fragment_profile, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");

        //Disable the drawer
        MainActivity.getInstance().disableDrawerHideToolbar();

        // Order matters: initView binds the inputs that setData fills, so it runs before the
        // profile request whose callback calls setData.
        initTransition();
        initView();

        callUserInfoPresenter();
        callToolbarNamePresenter();
        // Runs on each opening of the screen, independently of whether the profile load succeeds.
        setCrfNotRequiredToViewed();
    }

    /**
     * Marks every field the local database reports as not required as viewed, one database call
     * per field; an empty list does nothing.
     */
    private void setCrfNotRequiredToViewed() {
        List<String> crfFieldNotRequired = AppController.getInstance().getDbAccess().getNotRequiredCrfField();
        if(crfFieldNotRequired.size() > 0) {
            for(String field : crfFieldNotRequired) {
                AppController.getInstance().getDbAccess().setCrfFieldToViewed(field);
            }
        }
    }

    /**
     * Slide-from-right transitions for enter and exit, inflated with the root view's context, so
     * this runs only after onCreateView has set the view.
     */
    private void initTransition() {
        TransitionInflater transitionInflater = TransitionInflater.from(v.getContext());
        setEnterTransition(transitionInflater.inflateTransition(R.transition.slide_in_right));
        setExitTransition(transitionInflater.inflateTransition(R.transition.slide_out_right));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the static views and wires their listeners; it fills no profile values, which setData
     * does later from the profile callback.
     */
    void initView() {
        llCustomField = v.findViewById(R.id.ll_custom_field);
        countryCodePicker = v.findViewById(R.id.ccp);
        llBackBtn = v.findViewById(R.id.ll_back_btn);

        etFirstName = v.findViewById(R.id.et_first_name);
        etLastName = v.findViewById(R.id.et_last_name);
        etMobileNo = v.findViewById(R.id.et_phone_number);
        etEmail = v.findViewById(R.id.et_email_address);
        etCityState = v.findViewById(R.id.et_state);
        etZipCode = v.findViewById(R.id.et_zip);
        stateSpinner = v.findViewById(R.id.spinner_state);
        btnSave = v.findViewById(R.id.btn_save);

        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);

        describeYourself = v.findViewById(R.id.describeYourself);
        shareWithOtherUsersCheck = v.findViewById(R.id.shareWithOtherUsersCheck);
        offerClickToCallCheck = v.findViewById(R.id.offerClickToCallCheck);
        roleLayout = v.findViewById(R.id.roleLayout);
        btnDeleteUser = v.findViewById(R.id.btnDeleteUser);

        // The role text, sharing checkbox and role section are hidden only when the stored flag
        // reads exactly "false"; any other value leaves them visible.
        if (AppController.getInstance().getPrefManager().getString("in_app_messaging").equals("false")){
            describeYourself.setVisibility(View.GONE);
            shareWithOtherUsersCheck.setVisibility(View.GONE);
            roleLayout.setVisibility(View.GONE);
        }
        // The click-to-call checkbox is hidden only for a stored value of exactly "false".
        if (AppController.getInstance().getPrefManager().getString("offerClickToCall").equals("false")){
            offerClickToCallCheck.setVisibility(View.GONE);
        }

        // Menu entry 7 supplies the toolbar title when drawer titles are loaded;
        // callToolbarNamePresenter applies the same title again when its callback arrives.
        if (DrawerListMenu.menuTitles != null) {
            tvToolbarTitle.setText(DrawerListMenu.getTitleName(7));
        }

        btnDeleteUser.setOnClickListener(this::deleteProfile);
        btnSave.setOnClickListener(v -> saveBtn());
        // The back button leaves directly only when every input still matches tempUser, the
        // profile set by setData; the first difference logs which input differs and opens the save
        // prompt instead.
        llBackBtn.setOnClickListener(v -> {
            // Format phone numbers
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber1;
            try {
                // The stored phone is parsed with the stored country as region; if parsing fails,
                // the error is shown and the screen stays open.
                phoneNumber1 = phoneUtil.parse(tempUser.getPhone(), tempUser.getCountry());
            } catch (NumberParseException e) {
                e.printStackTrace();
                showDialogMsg(e.getMessage());
                return;
            }
            // Both sides are reduced to digits so formatting alone never counts as a change: a
            // national form such as "(202) 555-0143" and a typed "202 555 0143" both become
            // "2025550143".
            String formattedTempUserPhone = phoneUtil
                    .format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                    .replaceAll("\\D", "");
            String formattedEtMobileNo = etMobileNo.getText().toString()
                    .replaceAll("\\D", "");

            // Get state
            String etState = selectedCountry.equals("US") ? stateSpinner.getSelectedItem().toString() : etCityState.getText().toString();
            // Compare the current inputs with the profile loaded on opening the screen
            if(!etFirstName.getText().toString().equals(tempUser.getFirstname())) {
                Log.d(TAG, "first name not matching");
                saveProfileAlert();
            } else if(!etLastName.getText().toString().equals(tempUser.getLastname())) {
                Log.d(TAG, "etLastName not matching");
                saveProfileAlert();
            } else if(!etEmail.getText().toString().equals(Objects.toString(tempUser.getEmail(), ""))) {
                Log.d(TAG, "etEmail not matching");
                saveProfileAlert();
            } else if(!formattedTempUserPhone.equals(formattedEtMobileNo)) {
                Log.d(TAG, "tempPhone not matching");
                saveProfileAlert();
            } else if(!etZipCode.getText().toString().equals(tempUser.getZip())) {
                Log.d(TAG, "etZipCode not matching");
                saveProfileAlert();
            } else if((etState.equals("Select state") && Objects.equals(tempUser.getState(), "")) || etState.equals(tempUser.getState())) {
                if(!selectedCountry.equals(tempUser.getCountry())) {
                    Log.d(TAG, "selectedCountry not matching");
                    saveProfileAlert();
                } else if(!describeYourself.getText().toString().equals(tempUser.getUserProfileRole())) {
                    Log.d(TAG, "describeYourself not matching");
                    saveProfileAlert();
                } else if(shareWithOtherUsersCheck.isChecked() != Boolean.parseBoolean(tempUser.getShareUserProfileWithOthers())) {
                    Log.d(TAG, "shareWithOtherUsersCheck not matching");
                    saveProfileAlert();
                } else if(offerClickToCallCheck.isChecked() != Boolean.parseBoolean(tempUser.getOfferClickToCall())) {
                    Log.d(TAG, "offerClickToCallCheck not matching");
                    saveProfileAlert();
                } else if(profileCustomFields != null && tempCustomFieldsStringified != null && !tempCustomFieldsStringified.equals(profileCustomFields.toString())) {
                    Log.d(TAG, "profileCustomFields not matching");
                    saveProfileAlert();
                } else {
                    MainActivity.getInstance().onBackPressed();
                }
            } else {
                Log.d(TAG, "etCityState not matching");
                saveProfileAlert();
            }
        });

        tvChangeChannel = v.findViewById(R.id.tv_change_channel);

        // Opens the channel switch screen through the launcher registered at construction, which
        // handles the result.
        tvChangeChannel.setOnClickListener(v -> {
            Intent intent = new Intent(this.v.getContext(), SwitchPrimaryChannelActivity.class);
            changePrimaryChannelLauncher.launch(intent);
        });
        MaterialButton btnAppVersion = v.findViewById(R.id.btn_app_version);
        // The version button shows the build version text, and each tap increments appVersionTap.
        btnAppVersion.setText(BasicUtils.getLatestBuildVersion(MainActivity.getInstance()));
        btnAppVersion.setOnClickListener((click) -> {
            appVersionTap++;
            Log.d(_TAG, "appVersionTap: " + appVersionTap);
            // Only the seventh tap acts: it reveals the channel switch button and disables the
            // version button, so the reveal happens once per view.
            if (appVersionTap == 7) {
                tvChangeChannel.setVisibility(View.VISIBLE);
                btnAppVersion.setEnabled(false);
            }
        });
    }

    /**
     * With the negative button the screen closes. With the positive button saveBtn runs, which
     * closes the screen itself once the input is valid.
     */
    void saveProfileAlert() {
        // Only BUTTON_POSITIVE saves; every other button value takes the leave-without-saving
        // branch.
        Commons.displayAlertDialog(getContext(), "Save", "Changes have been made to your profile, would you like to save them?", false, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                saveBtn();
            } else {
                MainActivity.getInstance().onBackPressed();
            }
        });
    }

    private void deleteProfile(View view) {
        // The negative button does nothing; any other button starts the deletion.
        Commons.displayAlertDialog(view.getContext(), "Delete Account", "Are you sure you want to delete your account?", false, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE)
                return;

            Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
            // The network call runs on a new thread. Both callbacks return to the UI thread
            // through requireActivity before touching dialogs, which requires the fragment still
            // to be attached when they arrive.
            Thread thread = new Thread(() -> APIConnections.deleteUser(view.getContext(), new APIConnections.DeleteUser() {
                @Override
                public void onSuccess() {
                    requireActivity().runOnUiThread(() -> {
                        Commons.hideProgressDialog();
                        Commons.displayAlertDialog(view.getContext(), "Success", "Account Deleted. Press Ok to close the app.", true, (dialog, which) -> {
                            // After confirmation, every activity in the task is finished and the
                            // process is killed, so nothing after this runs.
                            MainActivity.getInstance().finishAffinity();
                            Process.killProcess(Process.myPid());
                        });
                    });
                }

                @Override
                public void onError(String msg) {
                    requireActivity().runOnUiThread(() -> {
                        Commons.hideProgressDialog();
                        // Failure shows a fixed message rather than the msg passed in, and the
                        // screen stays as it was.
                        Commons.displayAlertDialog(view.getContext(), "Error", "Error Deleting User", true, (dialog, which) -> {
                        });
                    });
                }
            }));
            thread.start();
        });

    }

    /**
     * Builds one row per entry of profileCustomFields, which must be set before this runs. The
     * parameter holds the answers saved on the user's profile, matched to definitions by field
     * name. Each row is a header text that toggles a list of checkable options.
     */
    private void initCustomField(List<ProfileCustomFieldBody> profileCustomFieldBodyList) {
        for (int i = 0; i < profileCustomFields.size(); i++) {
            ProfileCustomField profileCustomField = profileCustomFields.get(i);
            // A field flagged as from pre-approval gets a row only when the saved answers contain
            // an entry with its name; otherwise it is skipped, as are fields not marked for the
            // profile.
            if(profileCustomField.isFromPreApproval()) {
                boolean isPreApproval = false;
                for(int j = 0; profileCustomFieldBodyList != null && j < profileCustomFieldBodyList.size(); j++) {
                    if(profileCustomFieldBodyList.get(j).getFieldName().equals(profileCustomField.getField())) {
                        isPreApproval = true;
                    }
                }
                if(!isPreApproval) {
                    continue;
                }
            }
            if(!profileCustomField.isShowInProfile())
                continue;

            // One-based id shared by the container, header and list; the list's BELOW rule refers
            // to the header through it.
            int pos = i + 1;

            RelativeLayout contentLL = new RelativeLayout(v.getContext());
            contentLL.setId(pos);

            // The field name must be non-empty, because substring(0, 1) on an empty name throws.
            String fieldText = profileCustomField.getField().substring(0, 1).toUpperCase() + profileCustomField.getField().substring(1);

            TextView tvField = new TextView(v.getContext());
            tvField.setEnabled(!profileCustomField.isLocked());
            tvField.setId(pos);
            tvField.setText(fieldText);
            tvField.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));
            tvField.setPadding(30, 30, 30, 30);
            tvField.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.bg_bordered_rec_white));
            // Required fields start flagged with an error, which is cleared below once a saved
            // answer with values is found.
            if (profileCustomField.getRequired())
                tvField.setError(getString(R.string.cannot_be_blank));
            else tvField.setError(null);
            tvField.setMaxLines(1);
            tvField.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 40, 0, 0);
            tvField.setLayoutParams(layoutParams);

            // values holds the selected answer texts, and answerList holds one entry per non-empty
            // option; the click handler below captures both and keeps them in step with the header
            // text.
            List<String> values = new ArrayList<>();
            List<CustomFieldAnswer> answerList = new ArrayList<>();

            StringBuilder sb = new StringBuilder();
            StringBuilder answer = new StringBuilder();
            // sb starts as the "Field: " prefix; the click handler later reuses it as the text
            // currently shown.
            sb.append(capitalFirstLetter(fieldText)).append(": ");
            String tempField = "";

            // Each option of the definition becomes an answer carrying the field's single-choice
            // and required flags; it is marked selected when the saved answers for this field
            // contain the same text.
            for (String field : profileCustomField.getValues()) {
                CustomFieldAnswer customFieldAnswer = new CustomFieldAnswer();
                customFieldAnswer.setSingle(profileCustomField.getSingleSelection());
                customFieldAnswer.setRequired(profileCustomField.getRequired());
                customFieldAnswer.setAnswer(field);
                if (profileCustomFieldBodyList != null) {
                    for (int j = 0; j < profileCustomFieldBodyList.size(); j++) {
                        ProfileCustomFieldBody profileCustomFieldBody = profileCustomFieldBodyList.get(j);
                        if (profileCustomField.getField().equals(profileCustomFieldBody.getFieldName())) {
                            List<String> selectedAnswers = profileCustomFieldBody.getValues();

                            // A saved entry with no values clears the prefix and shows the field
                            // name as a hint, so tempField ends up empty and the header shows only
                            // the hint.
                            if(profileCustomFieldBody.getValues().size() == 0) {
                                sb.setLength(0);
                                tvField.setHint(capitalFirstLetter(profileCustomFieldBody.getFieldName()));
                            } else {
                                for(int k = 0; k < selectedAnswers.size(); k++) {
                                    String selectedAnswer = selectedAnswers.get(k);
                                    if(field.equals(selectedAnswer)) {
                                        values.add(selectedAnswer);
                                        customFieldAnswer.setSelected(true);
                                    }
                                }
                                // The answer text is rebuilt from all values collected so far,
                                // once per option, so after the last option it lists every saved
                                // choice in option order. For a field "color" with options red,
                                // blue, green and saved blue, green, the header reads "Color:
                                // Blue, Green".
                                answer = new StringBuilder();
                                for(int k = 0; k < values.size(); k++) {
                                    String s = values.get(k);
                                    if(k == 0) {
                                        answer.append(capitalFirstLetter(s));
                                    } else {
                                        answer.append(", ").append(capitalFirstLetter(s));
                                    }
                                }

                                // Any saved entry with values switches the header to normal text
                                // color and drops the required error, even before a matching
                                // option is seen.
                                if(!sb.toString().isEmpty()) {
                                    tvField.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
                                    tvField.setError(null);
                                }
                            }

                            tempField = sb.toString() + answer.toString();
                            tvField.setText(tempField);

                        }
                    }
                }
                // Empty option strings are left out of the checklist but still take part in the
                // matching above.
                if (!field.isEmpty()) {
                    answerList.add(customFieldAnswer);
                }
            }
            // The builder is reset to the text actually shown so the click handler continues from
            // it; when the profile had no saved entry for this field, tempField and the builder
            // are both empty.
            sb.setLength(0);
            sb.append(tempField);

            profileCustomField.setAnswerList(answerList);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.BELOW, tvField.getId());

            RecyclerView rvCustomAnswer = new RecyclerView(v.getContext());
            rvCustomAnswer.setId(pos);
            rvCustomAnswer.setVisibility(View.GONE);
            rvCustomAnswer.setLayoutParams(layoutParams2);

            // Called when an option is toggled with the answer in its new state and its position;
            // it keeps values, sb, the header text and the error marker in step with that change.
            ProfileCustomAnswerAdapter profileCustomAnswerAdapter = new ProfileCustomAnswerAdapter(answerList, (customFieldAnswer, position) -> {
                // Single choice: every option with a different text is deselected and its row
                // refreshed, then the header shows either the one chosen answer or the bare field
                // name.
                if(customFieldAnswer.isSingle()) {
                    sb.setLength(0);
                    for (int i1 = 0; i1 < answerList.size(); i1++) {
                        CustomFieldAnswer profileAnswerList = answerList.get(i1);
                        if(!profileAnswerList.getAnswer().equals(customFieldAnswer.getAnswer())) {
                            profileAnswerList.setSelected(false);
                            if(rvCustomAnswer.getAdapter() != null) {
                                rvCustomAnswer.getAdapter().notifyItemChanged(i1);
                            }
                        }
                    }
                    if(customFieldAnswer.isSelected()) {
                        sb.append(capitalFirstLetter(fieldText)).append(": ");
                        sb.append(capitalFirstLetter(customFieldAnswer.getAnswer()));
                        tvField.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
                        tvField.setError(null);
                        tvField.setText(sb.toString());
                    } else {
                        // Deselecting the only choice of a required field brings the error marker
                        // back.
                        if(customFieldAnswer.isRequired())
                            tvField.setError(getString(R.string.cannot_be_blank));
                        else tvField.setError(null);

                        tvField.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));
                        tvField.setText(fieldText);
                    }
                } else {
                    // Multiple choice, deselected: the first matching entry is removed from values
                    // and the header rebuilt from the rest, so values blue, green minus blue gives
                    // "Color: Green".
                    if(!customFieldAnswer.isSelected()) {
                        sb.setLength(0);
                        for(int i1 = 0; i1 < values.size(); i1++) {
                            String selectedAnswer = values.get(i1);
                            if(selectedAnswer.equals(customFieldAnswer.getAnswer())) {
                                values.remove(i1);
                                break;
                            }
                        }
                        for(int i1 = 0; i1 < values.size(); i1++) {
                            String selectedAnswer = values.get(i1);
                            if(i1 == 0) {
                                sb.append(capitalFirstLetter(fieldText)).append(": ");
                                sb.append(capitalFirstLetter(selectedAnswer));
                            } else {
                                sb.append(", ").append(capitalFirstLetter(selectedAnswer));
                            }
                        }
                    } else {
                        // Multiple choice, selected: the answer is appended; only the first value
                        // gets the "Field: " prefix, and later ones are joined with a comma.
                        values.add(customFieldAnswer.getAnswer());
                        if(values.size() == 1) {
                            sb.append(capitalFirstLetter(fieldText)).append(": ");
                            sb.append(capitalFirstLetter(customFieldAnswer.getAnswer()));
                        } else {
                            sb.append(", ").append(capitalFirstLetter(customFieldAnswer.getAnswer()));
                        }
                    }

                    // An empty builder means nothing is selected, so the header returns to the
                    // bare field name in the hint color, with the error if the field is required.
                    if(sb.length() > 0) {
                        tvField.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
                        tvField.setText(sb.toString());
                        tvField.setError(null);
                    } else {
                        if(customFieldAnswer.isRequired())
                            tvField.setError(getString(R.string.cannot_be_blank));
                        else tvField.setError(null);

                        tvField.setTextColor(ContextCompat.getColor(v.getContext(), R.color.hint_color));
                        tvField.setText(fieldText);
                    }
                }
                // Writes the toggled answer back and re-attaches the list so that
                // isCustomFieldIsValid and the back button's snapshot comparison see the change.
                answerList.set(position, customFieldAnswer);
                profileCustomField.setAnswerList(answerList);
            });
            rvCustomAnswer.setLayoutManager(new LinearLayoutManager(v.getContext()));
            rvCustomAnswer.setAdapter(profileCustomAnswerAdapter);

            // Tapping the header opens or closes its option list.
            tvField.setOnClickListener(view -> {
                if (rvCustomAnswer.getVisibility() == View.GONE) rvCustomAnswer.setVisibility(View.VISIBLE);
                else rvCustomAnswer.setVisibility(View.GONE);
            });

            // The list is added before the header; inside the relative container, the BELOW rule
            // rather than the add order places it.
            contentLL.addView(rvCustomAnswer);
            contentLL.addView(tvField);
            llCustomField.addView(contentLL);
        }
    }

    /**
     * Rebuilds profileCustomFieldBodyList from scratch on each call. It returns false at the first
     * required, profile-shown field without a selected answer, after showing "X is required."; on
     * failure, the list holds only the fields processed so far.
     */
    private boolean isCustomFieldIsValid() {
        profileCustomFieldBodyList = new ArrayList<>();
        for (ProfileCustomField profileCustomField : profileCustomFields) {
            ProfileCustomFieldBody profileCustomFieldBody = new ProfileCustomFieldBody();
            profileCustomFieldBody.setFieldName(profileCustomField.getField());

            if (profileCustomField.getRequired() && profileCustomField.isShowInProfile()) {
                boolean isSelected = false;
                if(profileCustomField.getAnswerList() == null || profileCustomField.getAnswerList().size() == 0) {
                    // A required pre-approval field with no answer list passes the check but is
                    // left out of the body list entirely, since continue skips the add below.
                    if(profileCustomField.isFromPreApproval()) {
                        continue;
                    }
                    showDialogMsg(capitalFirstLetter(profileCustomField.getField()) + " is required.");
                    return false;
                }
                for (CustomFieldAnswer customFieldAnswer : profileCustomField.getAnswerList()) {
                    if (customFieldAnswer.isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) {
                    showDialogMsg(capitalFirstLetter(profileCustomField.getField()) + " is required.");
                    return false;
                }
            }

            // Only selected answers are sent; a field with no answer list is added with its name
            // and no values set here.
            List<String> values = new ArrayList<>();

            if (profileCustomField.getAnswerList() != null && profileCustomField.getAnswerList().size() > 0) {
                for (CustomFieldAnswer customFieldAnswer : profileCustomField.getAnswerList()) {
                    if(customFieldAnswer.isSelected()) {
                        values.add(customFieldAnswer.getAnswer());
                    }
                }
                profileCustomFieldBody.setValues(values);
            }
            profileCustomFieldBodyList.add(profileCustomFieldBody);
        }
        return true;
    }

    /**
     * Upper-cases the first character only; an empty string throws on substring, and null fails on
     * the call.
     */
    private String capitalFirstLetter(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Fills the spinner from the state array and preselects selectedState when it equals an entry
     * exactly; otherwise index 0 is selected. setData calls this last, so selectedState is already
     * known.
     */
    private void initSpinner() {
        stateList = Arrays.asList(getResources().getStringArray(R.array.us_states));
        adapter = new StateSpinnerAdapter(MainActivity.getInstance(), R.layout.item_states, stateList);
        stateSpinner.setAdapter(adapter);

        int pos = 0;
        if(selectedState != null && !selectedState.isEmpty()) {
            for (int i = 0; i < stateList.size(); i++) {
                String state = stateList.get(i);
                if (selectedState.equals(state)) {
                    pos = i;
                    break;
                }
            }
        }
        stateSpinner.setSelection(pos);
    }

    /**
     * The dialog is built on the main activity rather than this fragment's context, so it can
     * still appear after the fragment has been popped, as happens after saveBtn.
     */
    private void showDialogMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setMessage(msg);
        builder.setPositiveButton("OK", (dialog, id) -> {
            // User clicked OK button
            dialog.dismiss();
        });
        builder.show();
    }

    // UPDATE USER PROFILE
    private void callUpdateProfilePresenter(UserInfo userInfo) {
        // saveBtn pops the screen right after calling this method, so the success or failure
        // dialog from the listener appears over the next screen.
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        UserProfilePresenter userProfilePresenter = new UserProfilePresenter(v.getContext());
        UserProfilePresenter.OnUpdateProfileListener onUpdateProfileListener = new UserProfilePresenter.OnUpdateProfileListener() {
            @Override
            public void onSuccessUpdateProfile() {
                Commons.hideProgressDialog();
                showDialogMsg("Successfully Saved.");
            }

            @Override
            public void onFailedUpdateProfile(String errMsg) {
                Commons.hideProgressDialog();
                showDialogMsg(errMsg);
            }
        };

        //Try updating the profile
        userProfilePresenter.updateProfile(userInfo, onUpdateProfileListener);
    }

    /**
     * Validates first name, last name, phone presence, phone validity, email format and custom
     * fields in that order, stopping at the first failure with an error on that input or a dialog.
     * Only then, with network available, it builds a UserInfo from the form, sends it and leaves
     * without waiting for the reply.
     */
    public void saveBtn() {
        if (etFirstName.getText().toString().isEmpty()) {
            etFirstName.setError("First name cannot be blank!");
            etFirstName.requestFocus();
            return;
        }
        if (etLastName.getText().toString().isEmpty()) {
            etLastName.setError("Last name cannot be blank!");
            etLastName.requestFocus();
            return;
        }
        if (etMobileNo.getText().toString().isEmpty()) {
            etMobileNo.setError("Phone number cannot be blank!");
            etMobileNo.requestFocus();
            return;
        }
        if (!isPhoneNumberValid) {
            etMobileNo.setError("Invalid Phone Number!");
            etMobileNo.requestFocus();
            return;
        }
        // Email is optional and is format-checked only when something was typed.
        String sEmail = etEmail.getText().toString();
        if (!sEmail.isEmpty() && !TextUtils.isEmpty(sEmail)) {
            if (!Commons.isValidEmail(sEmail)) {
                etEmail.setError("Invalid email address!");
                return;
            }
        }

        // Custom fields are validated only when definitions were loaded; this call also rebuilds
        // profileCustomFieldBodyList, which the UserInfo below uses.
        if(profileCustomFields != null) {
            if(!isCustomFieldIsValid()) {
                return;
            }
        }

        if (BasicUtils.isNetworkAvailable(MainActivity.getInstance())) {
            String strState;
            String sZipCode = etZipCode.getText().toString();
            String strMobileNo;
            String strEmail;

            // For US, the spinner placeholder "Select state" is sent as an empty state.
            if (selectedCountry.equals("US"))
                strState = stateSpinner.getSelectedItem().toString().equals("Select state") ? "" : stateSpinner.getSelectedItem().toString();
            else
                strState = etCityState.getText().toString();


            // When the picker's formatted number has no hyphen, spaces become hyphens and the
            // first hyphen turns back into a space, keeping the country code apart: "+1 202 555
            // 0143" becomes "+1 202-555-0143".
            strMobileNo = countryCodePicker.getFormattedFullNumber();
            if (!strMobileNo.contains("-")) {
                strMobileNo = strMobileNo.replaceAll(" ", "-").replaceFirst("-", " ");
            }
            strEmail = etEmail.getText().toString();

            String strUserId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
            UserInfo userInfo = new UserInfo();
            userInfo.setOfferClickToCall(String.valueOf(offerClickToCallCheck.isChecked()));
            userInfo.setUserId(strUserId);
            userInfo.setFirstname(etFirstName.getText().toString());
            userInfo.setLastname(etLastName.getText().toString());
            userInfo.setEmail(strEmail);
            userInfo.setPhone(strMobileNo);
            userInfo.setZip(sZipCode);
            userInfo.setState(strState);
            userInfo.setCountry(selectedCountry);
            userInfo.setUserProfileRole(describeYourself.getText().toString());
            userInfo.setShareUserProfileWithOthers(String.valueOf(shareWithOtherUsersCheck.isChecked()));
            // Custom field answers are attached only when the body list is non-empty; each field
            // with at least one value also has its local record removed by name.
            if(profileCustomFieldBodyList != null && profileCustomFieldBodyList.size() > 0) {
                userInfo.setProfileCustomFieldBodyList(profileCustomFieldBodyList);
                for (ProfileCustomFieldBody field : profileCustomFieldBodyList) {
                    if (field != null) {
                        if (field.getValues() != null && field.getValues().size() > 0) {
                            AppController.getInstance().getDbAccess().deleteCrfField(field.getFieldName());
                        }
                    }
                }
            }

            callUpdateProfilePresenter(userInfo);
            // The screen is popped right after the request starts; the outcome arrives later
            // through callUpdateProfilePresenter's listener.
            MainActivity.getInstance().onBackPressed();
        } else {
            // Without network, nothing is sent and the screen stays open.
            Toast.makeText(MainActivity.getInstance(), "No network connection available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The listener re-applies the toolbar title from menu entry 7 once header data arrives, and
     * isAdded guards against a callback after the fragment has left; a failure leaves the title as
     * initView set it.
     */
    private void callToolbarNamePresenter() {
        BackgroundHeaderPresenter backgroundImagePresenter = new BackgroundHeaderPresenter(v.getContext(), new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String imageUrl, String headerTxt, String startDate, FeatureLink defaultFeatureLink, String lastUpdated, String builderVersion) {
                if (!isAdded())
                    return;

                if (DrawerListMenu.menuTitles != null)
                    tvToolbarTitle.setText(DrawerListMenu.getTitleName(7));
            }

            @Override
            public void onFailedGetBackgroundImage(String errMsg, boolean authenticationFailure, boolean changeFeatureLink) {
            }
        });
    }

    /**
     * Loads the profile behind a progress dialog. Success fills the form and then requests custom
     * field definitions with the user's saved answers; failure shows the error and falls back to
     * the values cached in preferences.
     */
    private void callUserInfoPresenter() {
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));

        UserProfilePresenter userProfilePresenter = new UserProfilePresenter(v.getContext());

        //Try getting user profile
        UserProfilePresenter.OnGetProfileListener onGetProfileListener = new UserProfilePresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(UserInfo userInfo) {
                Commons.hideProgressDialog();
                setData(userInfo);
                Log.d("profile", userInfo.toString());
                //Get Custom Fields
                callCustomFieldPresenter(userInfo.getCustomFields());
            }

            @Override
            public void onFailedGetProfile(String errMsg) {
                Commons.hideProgressDialog();
                showDialogMsg(errMsg);
                setData(null);
            }

        };

        userProfilePresenter.getProfile(onGetProfileListener);
    }
    /**
     * Baseline for the back button's change check; setData replaces it with the loaded profile or
     * with the fallback built from preferences.
     */
    UserInfo tempUser = new UserInfo();
    /**
     * toString snapshot of profileCustomFields taken after initCustomField; it is null until
     * non-empty definitions arrive.
     */
    String tempCustomFieldsStringified;
    /**
     * Caches a loaded profile in preferences, or rebuilds one from them when given null, then
     * fills every input and wires the country picker. Click-to-call is neither saved nor restored
     * on these paths, so in the fallback that box is checked only if the new UserInfo reports
     * "true".
     */
    private void setData(UserInfo userInfo) {
        tempUser = userInfo;
        //First try getting the user from user info
        PrefManager prefManager = AppController.getInstance().getPrefManager();
        if (userInfo != null) {
            prefManager.save("com.selvevo.FIRST_NAME", userInfo.getFirstname());
            prefManager.save("com.selvevo.LAST_NAME", userInfo.getLastname());
            prefManager.save("com.selvevo.EMAIL_PREF", userInfo.getEmail());
            prefManager.save("com.selvevo.PHONE_PREF", userInfo.getPhone());
            prefManager.save("com.selvevo.ZIP_CODE_PREF", userInfo.getZip());
            prefManager.save("com.selvevo.STATE_CODE_PREF", userInfo.getState());
            prefManager.save("com.selvevo.COUNTRY_PREF", userInfo.getCountry());
            prefManager.save("USER_PROFILE_ROLE", userInfo.getUserProfileRole());
            prefManager.save("SHARE_WITH_OTHER_USERS", userInfo.getShareUserProfileWithOthers());
        } else {
            // If we don't get information back from the userInfo, default to using the local preferences
            userInfo = new UserInfo();
            userInfo.setFirstname(prefManager.getString("com.selvevo.FIRST_NAME"));
            userInfo.setLastname(prefManager.getString("com.selvevo.LAST_NAME"));
            userInfo.setEmail(prefManager.getString("com.selvevo.EMAIL_PREF"));
            userInfo.setPhone(prefManager.getString("com.selvevo.PHONE_PREF"));
            userInfo.setZip(prefManager.getString("com.selvevo.ZIP_CODE_PREF"));
            userInfo.setState(prefManager.getString("com.selvevo.STATE_CODE_PREF"));
            userInfo.setCountry(prefManager.getString("com.selvevo.COUNTRY_PREF"));
            userInfo.setUserProfileRole(prefManager.getString("USER_PROFILE_ROLE"));
            userInfo.setShareUserProfileWithOthers(prefManager.getString("SHARE_WITH_OTHER_USERS"));
            tempUser = userInfo;
        }


        String userProfile = userInfo.getUserProfileRole();
        describeYourself.setText(userProfile);

        String shareWith = userInfo.getShareUserProfileWithOthers();
        shareWithOtherUsersCheck.setChecked(Objects.equals(shareWith, "true"));

        String offerClickToCall = userInfo.getOfferClickToCall();
        offerClickToCallCheck.setChecked(Objects.equals(offerClickToCall, "true"));


        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;
        try {
            // The phone is parsed with the country as region; on failure the error is shown and
            // the method returns before any input is filled, selectedCountry is set or initSpinner
            // runs.
            phoneNumber = phoneUtil.parse(userInfo.getPhone(), userInfo.getCountry());
        } catch (NumberParseException e) {
            e.printStackTrace();
            showDialogMsg(e.getMessage());
            return;
        }

        String phone = phoneUtil
                .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        String zip = userInfo.getZip();
        selectedState = userInfo.getState();
        selectedCountry = userInfo.getCountry();

        etFirstName.setText(userInfo.getFirstname());
        etLastName.setText(userInfo.getLastname());
        etEmail.setText(userInfo.getEmail());
        countryCodePicker.setFullNumber(phone);
        etZipCode.setText(zip);
        // A blank country defaults to US, which shows the state spinner and a numeric zip field;
        // other countries get the free-text region field and text zip input.
        if(selectedCountry == null || selectedCountry.isEmpty()) {
            selectedCountry = "US";
        }
        if (selectedCountry.equals("US")) {
            stateSpinner.setVisibility(View.VISIBLE);
            etCityState.setVisibility(View.GONE);
            etZipCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            stateSpinner.setVisibility(View.GONE);
            etCityState.setVisibility(View.VISIBLE);
            etZipCode.setInputType(InputType.TYPE_CLASS_TEXT);
            etCityState.setText(selectedState);
        }
        // The national-format number goes into the carrier field that the picker then takes over;
        // the validity listener keeps isPhoneNumberValid current for saveBtn.
        etMobileNo.setText(phone);
        countryCodePicker.setCountryForNameCode(selectedCountry);
        countryCodePicker.registerCarrierNumberEditText(etMobileNo);
        countryCodePicker.setPhoneNumberValidityChangeListener(isValid -> isPhoneNumberValid = isValid);
        // Changing country clears the zip and switches to the region input for the new country;
        // the typed region and the spinner choice are kept.
        countryCodePicker.setOnCountryChangeListener(() -> {
            selectedCountry = countryCodePicker.getSelectedCountryNameCode();
            etZipCode.setText("");
            if (selectedCountry.equals("US")) {
                stateSpinner.setVisibility(View.VISIBLE);
                etCityState.setVisibility(View.GONE);
                etZipCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                stateSpinner.setVisibility(View.GONE);
                etCityState.setVisibility(View.VISIBLE);
                etZipCode.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
        initSpinner();
    }
    /**
     * Answers rebuilt by isCustomFieldIsValid and sent by saveBtn; callCustomFieldPresenter's
     * parameter of the same name shadows it and holds the answers from the loaded profile instead.
     */
    List<ProfileCustomFieldBody> profileCustomFieldBodyList;
    /**
     * Custom field definitions; they stay null when none were loaded or the list was empty, which
     * makes saveBtn and the back button skip the custom field checks.
     */
    List<ProfileCustomField> profileCustomFields;
    /**
     * Requests the custom field definitions with null as the first argument, and hands the
     * profile's saved answers to initCustomField when they arrive.
     */
    private void callCustomFieldPresenter(List<ProfileCustomFieldBody> profileCustomFieldBodyList) {
        Commons.showProgressDialog(v.getContext(), getString(R.string.please_wait));
        RegistrationSettingsPresenter registrationSettingsPresenter = new RegistrationSettingsPresenter(v.getContext());
        RegistrationSettingsPresenter.OnGetProfileCustomFieldListener onGetProfileCustomFieldListener = new RegistrationSettingsPresenter.OnGetProfileCustomFieldListener() {
            @Override
            public void onSuccessGetCustomField(List<ProfileCustomField> profileCustomFields) {
                Commons.hideProgressDialog();
                if (profileCustomFields.size() > 0) {
                    ProfileFragment.this.profileCustomFields = profileCustomFields;
                    initCustomField(profileCustomFieldBodyList);
                    // The snapshot is taken after initCustomField has attached answer lists, so
                    // the back button compares against the state as first displayed.
                    tempCustomFieldsStringified = profileCustomFields.toString();
                }
            }

            @Override
            public void onFailedGetCustomField(String errMsg) {
                Commons.hideProgressDialog();
                // On failure only a toast is shown, and profileCustomFields keeps its previous
                // value.
                Toast.makeText(v.getContext(), errMsg, Toast.LENGTH_LONG).show();
            }
        };

        registrationSettingsPresenter.getCustomFields(null, onGetProfileCustomFieldListener);
    }

    Handler appVersionTapHandler;
    /**
     * Counts taps on the version button for the seven-tap reveal in initView; it starts at zero
     * for each new fragment instance.
     */
    int appVersionTap = 0;
}
