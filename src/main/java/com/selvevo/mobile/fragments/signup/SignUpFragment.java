/*
 * Drives the sign-up screen. It loads content providers in the background into a searchable list,
 * then checks the name, phone and email fields when the sign-up button is tapped. After that it
 * walks a chain of dialogs: the PIN dialog leads to the keep-or-delete decision dialog. The
 * presenter's success callback opens the access-code dialog when the chosen provider has a code,
 * then registration runs, and success shows the thank-you dialog that opens the main screen. The
 * chosen provider and the field values captured on the last button tap are kept in fields that the
 * later steps read.
 */
package com.selvevo.mobile.fragments.signup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.font.RobotoTextView;
import com.selvevo.mobile.fragments.signup.presenter.SignupPresenter;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpFragment extends Fragment implements View.OnClickListener, TextWatcher, SignupPresenter.UserDeleteOrKeepListener {

    public static final String TAG = SignUpFragment.class.getName();
    private View v;
    private RobotoTextView tvSignMeUp;
    private EditText etPhoneNo, etEmail, etFirstName, etLastName;
    private RecyclerView recyclerView;
    private SignupCpAdapter adapter;
    private EditText etSearch;
    private List<ContentProvider> list;
    /**
     * Id of the provider picked in the list. The empty string means none is chosen yet, and both
     * the button-state check and the click handler test for it.
     */
    private String CONTENT_PROVIDER_ID_SELECTED = "";
    private ContentProvider selectedContentProvider;
    private SignupPresenter signupPresenter;
    ProgressDialog pd;

    /**
     * Snapshot of the form taken on each sign-up tap. The access-code and registration steps read
     * these later, so they carry the values from the last tap, not the current field text.
     */
    String firstName, lastName, stringPhone, stringEmail, fProviderID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept because later steps use its context and look up child views
        // through it.
        v = inflater.inflate(R.layout.fragment_signup, container, false);
        signupPresenter = new SignupPresenter(v.getContext());
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loading starts, because the load callback installs the
        // adapter on the list view. The progress dialog shown next is dismissed in that same
        // callback.
        initViews();
        showProgressDialog();
        setContentProvider();
    }

    private void initViews() {
        list = new ArrayList<>();
        tvSignMeUp = v.findViewById(R.id.tv_sign_me_up);
        etPhoneNo = v.findViewById(R.id.et_phone_number);
        etEmail = v.findViewById(R.id.et_email_address);
        etFirstName = v.findViewById(R.id.et_first_name);
        etLastName = v.findViewById(R.id.et_last_name);
        tvSignMeUp.setOnClickListener(this);
        recyclerView = v.findViewById(R.id.rv_content_provider);
        etSearch = v.findViewById(R.id.et_search);
        etPhoneNo.addTextChangedListener(BasicUtils.defaultPhoneNumberFormattingTextWatcher(etPhoneNo));
        // Filter the content provider list as the user types
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    private void setContentProvider() {
        // Fetches providers on a worker thread; onPostExecute then hands the result to
        // setContentList on the main thread.
        new AsyncTask<Void, Void, List<ContentProvider>>() {

            @Override
            protected void onPostExecute(List<ContentProvider> result) {
                setContentList(result);
            }

            @Override
            protected List<ContentProvider> doInBackground(Void... params) {
                List<ContentProvider> cp = APIConnections.getContentProvider(true);
                return cp;
            }
        }.execute();
    }

    private void setContentList(List<ContentProvider> list) {
        // Keeps the full list as the base that filter() searches. The adapter only ever receives
        // filtered copies, so narrowing the search never loses items.
        this.list = list;
        // Built with no preselected id, so rows get no highlight colors until the first tap.
        adapter = new SignupCpAdapter(v.getContext(),false, list, null, new SignupCpAdapter.OnSelectCpListener() {
            @Override
            public void onSelectCp(ContentProvider cp) {
                hideKeyboard();
                selectedContentProvider = cp;
                // Writing the name into the search box also fires its watcher, so the list narrows
                // to names containing the chosen one. For example, picking Acme leaves only rows
                // whose names contain acme.
                etSearch.setText(cp.getClientName());
                etSearch.setSelection(etSearch.getText().length());
                // Setting this id is what lets the last step of the click validation pass.
                CONTENT_PROVIDER_ID_SELECTED = cp.getId();
                // _id and temp_id both receive get_id(), while default_user_id receives getId().
                AppController.getInstance().getPrefManager().save("_id", cp.get_id());
                AppController.getInstance().getPrefManager().save("default_user_id", cp.getId());
                AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", cp.getClientName());
                AppController.getInstance().getPrefManager().save("temp_id", cp.get_id());
                System.out.println("CONTENT PROVIDER: " + cp.getId() + "~" + cp.getClientName() + "~" + cp.getCategory() + "~" + cp.getImageUrl());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Closes the dialog opened in onViewCreated once the list is in place.
        hideProgressDialog();
    }

    /**
     * Case-insensitive substring match against the full list. An empty query keeps every provider,
     * and the query ac keeps both Acme and Black.
     */
    private void filter(String text) {
        List<ContentProvider> filteredList = new ArrayList<>();
        for (ContentProvider item : list) {
            if (item.getClientName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        adapter.filterList(filteredList);
    }

    private void hideKeyboard() {
        // The register activity's focused view supplies the window token. With nothing focused,
        // nothing is hidden.
        View view = RegisterActivity.getInstance().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) RegisterActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        checkForEmptyFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    /**
     * Enables the sign-up button only when the phone field has text and a provider is chosen. The
     * email text is read but plays no part in the condition.
     */
    private void checkForEmptyFields() {
        String stringPhone = etPhoneNo.getText().toString();
        String stringEmail = etEmail.getText().toString();
        String pName = CONTENT_PROVIDER_ID_SELECTED;
        if (!stringPhone.isEmpty() && !pName.isEmpty()) {
            tvSignMeUp.setEnabled(true);

        } else {
            tvSignMeUp.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_me_up:
                stringPhone = etPhoneNo.getText().toString();
                stringEmail = etEmail.getText().toString().trim();
                firstName = etFirstName.getText().toString();
                lastName = etLastName.getText().toString();
                fProviderID = CONTENT_PROVIDER_ID_SELECTED;
                System.out.println("SELECTED PROVIDER ID: " + fProviderID);

                // Checks run in a fixed order and stop at the first failure, so only one error
                // appears per tap. Every case except invalid email also moves focus to the
                // offending field.
                if (TextUtils.isEmpty(firstName)) {
                    etFirstName.setError("First name cannot be blank!");
                    etFirstName.requestFocus();
                } else if (TextUtils.isEmpty(lastName)) {
                    etLastName.setError("Last name cannot be blank!");
                    etLastName.requestFocus();
                } else if (TextUtils.isEmpty(stringPhone)) {
                    etPhoneNo.setError("Phone number cannot be blank!");
                    etPhoneNo.requestFocus();
                } else if (stringPhone.length() < 14) {
                    etPhoneNo.setError("Invalid Phone Number!");
                    etPhoneNo.requestFocus();
                } else if (stringEmail.isEmpty()) {
                    etEmail.setError("Email cannot be blank!");
                    etEmail.requestFocus();
                } else if (!TextUtils.isEmpty(stringEmail) && (!Commons.isValidEmail(stringEmail))) {
                    etEmail.setError("Invalid email address!");
                } else if (!TextUtils.isEmpty(CONTENT_PROVIDER_ID_SELECTED)) {
                    showSixDigitPinDialog();
                } else {
                    showMsgDialog("Please select your content provider");
                }
                break;
        }
    }

    /*
     * STEP 1 : Show six digit PIN dialog
     * */
    private void showSixDigitPinDialog() {
        // The same dialog class serves this PIN step and the access-code step; only the first flag
        // differs, true here and false there.
        EnterUnionAccessCodeDialog dialog = new EnterUnionAccessCodeDialog();
        dialog.setUnionAccessCodeDialog(true, false, selectedContentProvider, new EnterUnionAccessCodeDialog.OnSubmitUnionCodeListener() {
            @Override
            public void onSubmitUnionCode(ContentProvider cp, String code) {
                callRegisterPin(code);
            }
        });
        dialog.show(getFragmentManager(), "pin_code");
    }

    /**
     * Moves the flow on to the keep-or-delete decision dialog.
     */
    private void callRegisterPin(String pin) {
        showDecisionDialog("aaaaaa");
    }

    private void showAccessCodeDialog() {
        EnterUnionAccessCodeDialog dialog = new EnterUnionAccessCodeDialog();
        dialog.setUnionAccessCodeDialog(false, false, selectedContentProvider, new EnterUnionAccessCodeDialog.OnSubmitUnionCodeListener() {

            @Override
            public void onSubmitUnionCode(ContentProvider cp, String code) {
                // Compares lower-cased forms, so AbC matches a stored abc. On a match,
                // registration runs with the values captured on the last sign-up tap; on a
                // mismatch, only an alert is shown.
                if (selectedContentProvider.getAccessCode().toLowerCase().equals(code.toLowerCase())) {
                    registerApi(stringEmail, stringPhone, fProviderID);
                } else {
                    Commons.displayAlertDialog(v.getContext(), "Access Code Error", getString(R.string.access_code_error), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.show(getFragmentManager(), "access_code");
    }

    /*
     * STEP: Show Decision Dialog To Keep Or Delete User
     * */
    private void showDecisionDialog(String msg) {
        // Each decision only shows a toast naming the choice; the dialog dismisses itself after
        // either button.
        UserExistsMessageDialog dialog = new UserExistsMessageDialog();
        dialog.setOnSelectDecisionListener(new UserExistsMessageDialog.OnSelectDecisionLisener() {
            @Override
            public void onDeleteUser() {
                Toast.makeText(v.getContext(), "DELETE USER", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onKeepUser() {
                Toast.makeText(v.getContext(), "KEEP USER", Toast.LENGTH_LONG).show();
            }
        });
        dialog.show(getFragmentManager(), "user_exist_message");
    }

    /*
     * Call presenter to delete or keep user
     * */
    private void callKeepOrDeleteUserPresenter(String userID, boolean keepExistingUser) {
        // Passes this fragment as the listener, so the result arrives in onSuccessDeleteOrKeepUser
        // or onFailedDeleteOrKeepUser.
        signupPresenter.callKeepOrDeleteUser(userID, keepExistingUser, this);
    }

    /*
     * STEP: Final Step call register api
     * */
    private void registerApi(final String email, final String cellPhone, final String cpId) {
        // A non-cancelable loading dialog is shown before the background call. It is dismissed
        // first thing afterwards, whatever the outcome.
        AsyncTask<Void, Void, Boolean> t = new AsyncTask<Void, Void, Boolean>() {
            Dialog dialog;
            boolean SUCCESS = false;
            String _ID = "";

            @Override
            protected void onPreExecute() {
                dialog = new Dialog(RegisterActivity.getInstance());
                dialog.setContentView(R.layout.dialog_loading);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // An empty list goes as the cc argument, along with several empty strings and the
                // platform string ANDROID.
                ArrayList<String> cc = new ArrayList<>();
                SUCCESS = APIConnections.registerUser(RegisterActivity.getInstance().getApplicationContext(),
                        firstName, lastName, email, cellPhone,"","", "ANDROID", cpId, cc, "","");
                // The user id is read only after a successful call.
                if (SUCCESS) {
                    _ID = APIConnections.getUserId();
                    Log.d(null, "---- debug -> ID:  " + _ID);
                }

                return SUCCESS;
            }

            @Override
            protected void onPostExecute(Boolean ss) {
                dialog.dismiss();
                // Both branches fall through to the topic subscription at the end, so the device
                // subscribes to the topic named by the provider id plus -android whether or not
                // registration succeeded.
                if (ss) {

                    // Converts a toolbar color such as rgb(12,34,56). The text inside the
                    // parentheses is split on commas and each part becomes two hex digits, giving
                    // #0c2238, which is saved under toolbar_hex_color.
                    if (selectedContentProvider.getToolbarColor() != null && !selectedContentProvider.getToolbarColor().equals("")) {
                        String rgbCode = getRgbCodeInsideParethesis(selectedContentProvider.getToolbarColor());
                        String[] rgbArray = rgbCode.split(",");
                        int r = Integer.parseInt(rgbArray[0]);
                        int g = Integer.parseInt(rgbArray[1]);
                        int b = Integer.parseInt(rgbArray[2]);
                        String hex = String.format("#%02x%02x%02x", r, g, b);
                        AppController.getInstance().getPrefManager().save("toolbar_hex_color", hex);
                    }
                    ((AppController) (RegisterActivity.getInstance().getApplication())).getPrefManager().setFirstTimeLaunch(false);
                    ((AppController) (RegisterActivity.getInstance().getApplication())).getPrefManager().emptyTempRegData();
                    AppController.getInstance().initOkHttpClient();
                    showThankyouDialog();
                } else {
                    // On failure, the temporary data is also cleared and the server's register
                    // message is shown in a plain OK dialog.
                    hideProgressDialog();
                    ((AppController) (RegisterActivity.getInstance().getApplication())).getPrefManager().emptyTempRegData();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.getInstance());
                    builder.setMessage(APIConnections.getRegisterMessage());
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

                //Subscribe to Notification Topic by ContentProvider
                FirebaseMessaging.getInstance().subscribeToTopic(cpId + "-android");
            }
        };
        t.execute();
    }

    // Extracts the "r,g,b" part of a color like "rgb(r,g,b)"
    private String getRgbCodeInsideParethesis(String colorCode) {
        // The pattern [^)]+ stops at the first closing parenthesis. Only the first group is
        // returned, and empty parentheses do not match.
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");

        Matcher matcher = pattern.matcher(colorCode);
        if (matcher.find()) {
            return matcher.group(1);
        } else return "";
    }

    private void showThankyouDialog() {
        ThankyouSignUpDialog dialog = new ThankyouSignUpDialog();
        // Both choices open the main screen; play-video also starts a view intent for the tutorial
        // link right after.
        dialog.setOnAfterSignupListeners(getString(R.string.thank_you_for_signing), new ThankyouSignUpDialog.OnAfterSignupListeners() {
            @Override
            public void onSelectNoThanks() {
                redirectToMainDashboard();
            }

            @Override
            public void onPlayVideo() {
                redirectToMainDashboard();
                redirectToVideoTutorial();
            }
        });
        dialog.show(getFragmentManager(), "thank_you_dialog");
    }

    private void redirectToMainDashboard() {
        startActivity(new Intent(RegisterActivity.getInstance(), MainActivity.class));
        // Finishing the register activity takes the sign-up flow off the back stack once the main
        // screen starts.
        RegisterActivity.getInstance().finish();
    }

    private void redirectToVideoTutorial() {
        Uri uri = Uri.parse("https://youtu.be/hviqJA9U9VY");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void showProgressDialog() {
        // Non-cancelable, so the back button cannot dismiss it while providers load.
        pd = new ProgressDialog(v.getContext());
        pd.setMessage("Pleas wait...");
        pd.setCancelable(false);
        pd.show();
    }

    private void hideProgressDialog() {
        // Returns quietly if the dialog was never created or is already closed, as can happen on
        // the registration failure path.
        if (pd == null) {
            return;
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void showMsgDialog(String message) {
        Commons.displayAlertDialog(RegisterActivity.getInstance(), "SIGN UP", message, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onSuccessDeleteOrKeepUser() {
        // A provider with a non-empty access code requires that code first. Otherwise registration
        // starts at once with the captured form values.
        if (selectedContentProvider.getAccessCode() != null && !selectedContentProvider.getAccessCode().equals("")) {
            showAccessCodeDialog();
        } else {
            registerApi(stringEmail, stringPhone, fProviderID);
        }
    }

    @Override
    public void onFailedDeleteOrKeepUser(String msg) {
        // The presenter's failure message is shown as-is in the sign-up message dialog.
        showMsgDialog(msg);
    }
}
