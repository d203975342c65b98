/*
 * Lets a verified user whose funded provider check succeeded either keep that existing account or
 * start over at provider selection. Keeping it sends the collected registration info to the
 * presenter. On success, the returned user and provider are written to preferences, first-launch
 * and temporary registration data are cleared, and the register activity's
 * saveForceFollowingChannel runs next.
 */
package com.selvevo.mobile.fragments.signup.signupv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.signup.RegisterActivity;
import com.selvevo.mobile.fragments.signup.presenter.SignupPresenter;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.utility.ColorUtilities;
import com.selvevo.mobile.utility.Commons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeepOrCreateAccountFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = KeepOrCreateAccountFragment.class.getName();
    private View rootView;

    private SignupPresenter presenter;
    private RelativeLayout existingAccountLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup_keep_delete_account, container, false);
        presenter = new SignupPresenter(rootView.getContext());
        initViews();

        return rootView;
    }

    private void initViews() {
        Button btnCreateNew =rootView.findViewById(R.id.btn_create_new);
        Button btnKeep = rootView.findViewById(R.id.btn_keep);
        existingAccountLayout = rootView.findViewById(R.id.existingAccountLayout);
        ColorUtilities.setPageToMobileMenuColor(getContext(),existingAccountLayout);

        btnCreateNew.setOnClickListener(this);
        btnKeep.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_keep:
                // The success callback does not hide this progress dialog; only the failure
                // callback does.
                Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
                presenter.callUpdateProfile(RegisterActivity.getInstance().userInfo,true,new SignupPresenter.OnUpdateProfileListener() {
                    @Override
                    public void onSuccessUpdateProfile(UserInfo userInfo, ContentProvider selectedCp, String message) {
                        // The user's fields and the provider's id, name and image url come from
                        // the server response, not from the locally collected userInfo.
                        saveProfile(userInfo.getFirstname(), userInfo.getLastname(), userInfo.getEmail(), userInfo.getPhone(), userInfo.getUserId()
                                , selectedCp.getId(), selectedCp.getClientName(), selectedCp.getImageUrl(), userInfo.getZip(), userInfo.getState()
                                , userInfo.getCountry());

                        storeCpInfo(selectedCp);

                        // Marks the app as past its first launch and drops the temporary
                        // registration data, so the sign-up flow is not resumed later.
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
                break;
            case R.id.btn_create_new:
                // Takes no server call; it only moves to provider selection to register anew.
                RegisterActivity.getInstance()._fragmentManager.switchTo(SelectCpFragment.class, null);
                break;
        }
    }

    /**
     * Stores the provider's identifiers and name under their own keys. It also stores the toolbar
     * color as a hex string when the provider has one.
     */
    private void storeCpInfo(ContentProvider selectedCp) {

        // The provider's _id is saved twice, under "_id" and under "temp_id", while its id goes
        // under "default_user_id".
        AppController.getInstance().getPrefManager().save("_id", selectedCp.get_id());
        AppController.getInstance().getPrefManager().save("default_user_id", selectedCp.getId());
        AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", selectedCp.getClientName());
        AppController.getInstance().getPrefManager().save("temp_id", selectedCp.get_id());

        // A null or empty toolbar color writes nothing, so any hex value saved earlier stays as it
        // was.
        if (selectedCp.getToolbarColor() != null && !selectedCp.getToolbarColor().isEmpty()) {
            String rgbCodeInsideParentheses = getRgbCodeInsideParethesis(selectedCp.getToolbarColor());

            // For "rgb(255,128,0)" the inner text "255,128,0" splits into three parts. With
            // "rgba(...)" only the first three parts are read.
            String[] rgbColors = rgbCodeInsideParentheses.split(",");

            // parseInt rejects surrounding spaces, so "255, 128, 0" throws NumberFormatException
            // on the second part. The empty string returned when there are no parentheses throws
            // as well.
            int r = Integer.parseInt(rgbColors[0]);
            int g = Integer.parseInt(rgbColors[1]);
            int b = Integer.parseInt(rgbColors[2]);

            // Each channel is zero-padded to two lowercase hex digits, so 255, 128, 0 gives
            // "#ff8000". A value above 255, such as 300, gives three digits, "12c".
            String hex = String.format("#%02x%02x%02x",r,g,b);
            AppController.getInstance().getPrefManager().save("toolbar_hex_color", hex);

        }
    }

    /**
     * Writes each profile field to the application's preference manager under its own key,
     * reaching the manager through the register activity's Application cast to AppController.
     */
    private void saveProfile(String firstName, String lastName, String emailAddress, String phoneNumber, String userId
            , String fProviderId, String fProviderName, String fProviderUrl, String zipCode, String state, String country) {

        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.USER_ID_PREF", userId);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.FIRST_NAME", firstName);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.LAST_NAME", lastName);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.EMAIL_PREF", emailAddress);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.PHONE_PREF", phoneNumber);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.ZIP_CODE_PREF", zipCode);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.COUNTRY_PREF", country);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.STATE_CODE_PREF", state);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.F_PROVIDER_PREF_NAME", fProviderName);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().
                save("com.selvevo.F_PROVIDER_PREF", fProviderId);
    }

    /**
     * Returns the text inside the first pair of parentheses, or an empty string when there is
     * none.
     */
    private String getRgbCodeInsideParethesis(String text) {
        // The group needs at least one character other than ')', so "()" does not match and falls
        // through to the empty result.
        String regex = "\\(([^)]+)\\)"; // Matches text inside parentheses
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        // Find the first occurrence of text inside parentheses
        if (matcher.find()) {
            return matcher.group(1);
        }

        return "";
    }
}
