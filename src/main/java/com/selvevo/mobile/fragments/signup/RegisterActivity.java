/*
 * Runs registration. On creation it looks for an invited user's ID in the launch intent's "userID"
 * extra, in a link read by DeepLinkParser, or in the "uid" query parameter of a Firebase Dynamic
 * Link. With an ID it fetches that user and registers them through SignupPresenter. With no ID, or
 * when a lookup fails, it loads the terms settings and shows SignupFragmentV2. Both the invited
 * path and callUpdateProfile save the profile to preferences, then fetch segmented channels and
 * app settings, store the toolbar color as hex and finish with RESULT_OK. A progress dialog spans
 * each chain of network calls and is hidden wherever a chain ends.
 */
package com.selvevo.mobile.fragments.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.fragments.signup.presenter.SignupPresenter;
import com.selvevo.mobile.fragments.signup.signupv2.SelectCpFragment;
import com.selvevo.mobile.fragments.signup.signupv2.SignupFragmentV2;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.presenter.ChannelsPresenter;
import com.selvevo.mobile.presenter.RegistrationSettingsPresenter;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.CustomFragmentManager;
import com.selvevo.mobile.utility.DeepLinkParser;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Public fields and the static instance hold registration state for code outside the activity,
 * such as the terms text, custom profile fields and the UserInfo being built.
 */
public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";
    /**
     * Wraps fmgr and swaps fragments inside R.id.view_content_page; onBackPressed and
     * callRegistrationSettingsPresenter navigate through it.
     */
    public CustomFragmentManager _fragmentManager;
    /**
     * Set in the constructor, so it always points at the most recently constructed
     * RegisterActivity, even after that one is destroyed.
     */
    private static RegisterActivity _instance;
    public String termsAndConditionText;
    public String termsAndConditionLink;
    /**
     * Attached to userInfo by callUpdateProfile only when the list is non-null and non-empty.
     */
    public List<ProfileCustomFieldBody> profileCustomFieldBodyList;

    public FragmentManager fmgr;
    /**
     * Replaced with a fresh object in each onCreate; callUpdateProfile sends this field, not a
     * copy, to the server.
     */
    public UserInfo userInfo;
    public boolean isFromSignupBtn = false;
    public boolean isAcceptTermsAndCondition = false;
    /**
     * Set to true on the failure paths of the channel, app-setting and registration-settings
     * calls.
     */
    boolean isFailedToRegister = false;

    public CustomFragmentManager get_fragmentManager() {
        return _fragmentManager;
    }

    /**
     * Returns the static instance, which may be null before any RegisterActivity has been
     * constructed.
     */
    public static RegisterActivity getInstance() {
        return _instance;
    }

    public RegisterActivity() {
        _instance = this;
    }

    /**
     * The fragment manager must exist before deep-link handling, because every path ends in a
     * fragment switch or a presenter callback that uses _fragmentManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // A fresh UserInfo per creation, so fields from an earlier activity instance never carry
        // over.
        userInfo = new UserInfo();

        fmgr = getSupportFragmentManager();
        // getInstance() is already this activity here, because the constructor ran before
        // onCreate.
        _fragmentManager = new CustomFragmentManager(RegisterActivity.getInstance(), fmgr, R.id.view_content_page);

        Commons.changeStatusBarColor(this, getResources().getColor(R.color.light_blue));

        // Handle deep link when activity is created
        Intent intent = getIntent();
        // An explicit "userID" extra takes priority and skips link parsing and the progress dialog
        // that checkDeepLinks shows.
        if (intent.hasExtra("userID")) {
            String userID = intent.getStringExtra("userID");
            Log.d(TAG, "Received user ID from deep link: " + userID);
            userInfoFromDeepLinkPresenter(userID);
        } else {
            checkDeepLinks();
        }
    }

    /**
     * Tries sources in order and stops at the first user ID it finds: the intent's own link first,
     * then Firebase Dynamic Links. Every branch either hands off to userInfoFromDeepLinkPresenter
     * or falls back to the manual form with no prefilled user.
     */
    private void checkDeepLinks() {
        Log.d(TAG, "Checking for deep links in RegisterActivity");
        Commons.showProgressDialog(RegisterActivity.this, getString(R.string.please_wait));

        // First check for deep link in intent
        Intent intent = getIntent();
        // DeepLinkParser reads the same launch intent; a null result means it found no user ID.
        DeepLinkParser deepLinkParser = new DeepLinkParser(intent);
        String userIdFromDeepLink = deepLinkParser.parseUserId();

        // The progress dialog stays open on this path; the invitation chain hides it when it
        // succeeds or fails.
        if (userIdFromDeepLink != null) {
            // User ID found in deep link, proceed with registration
            Log.d(TAG, "Found user ID from deep link: " + userIdFromDeepLink);
            userInfoFromDeepLinkPresenter(userIdFromDeepLink);
            return;
        }

        // If no direct deep link, check for Firebase Dynamic Links
        Log.d(TAG, "No direct deep link, checking Firebase Dynamic Links");

        // Passing the activity to each listener ties the callbacks to its lifecycle, so they are
        // removed when the activity stops.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, pendingDynamicLinkData -> {
                // A null result or a link-less result both count as no link and go to manual
                // registration.
                if (pendingDynamicLinkData == null || pendingDynamicLinkData.getLink() == null) {
                    Log.d(TAG, "No Firebase Dynamic Link found");
                    Commons.hideProgressDialog();
                    // No link, proceed with manual registration
                    callRegistrationSettingsPresenter(null);
                    return;
                }

                // Found a dynamic link
                Uri deepLink = pendingDynamicLinkData.getLink();
                Log.d(TAG, "Found Firebase Dynamic Link: " + deepLink);

                // Extract user ID from the dynamic link
                String userId = deepLink.getQueryParameter("uid");
                Log.d(TAG, "User ID from Firebase Dynamic Link: " + userId);

                // Only the "uid" query parameter is read; a link such as ...?uid=abc123 yields
                // "abc123", while one without uid falls back to the manual form.
                if (userId != null) {
                    // Proceed with registration using the user ID
                    userInfoFromDeepLinkPresenter(userId);
                } else {
                    Commons.hideProgressDialog();
                    // No valid user ID in link, proceed with manual registration
                    callRegistrationSettingsPresenter(null);
                }
            })
            .addOnFailureListener(this, e -> {
                // A lookup failure is logged and treated like no link at all, so the user still
                // reaches the signup form.
                Log.e(TAG, "Failed to get Firebase Dynamic Link: " + e.getMessage(), e);
                Commons.hideProgressDialog();
                callRegistrationSettingsPresenter(null);
            });
    }

    /**
     * Bundle.getString returns null when "userID" is missing, so extras without that key still
     * pass null on to the presenter.
     */
    public void checkIncomingUser() {
        Bundle incomingUserIntent = getIntent().getExtras();

        if(incomingUserIntent != null) {
            String iUser = incomingUserIntent.getString("userID");
            Log.d(TAG , "user id: " + iUser);

            userInfoFromDeepLinkPresenter(iUser);
        } else {
            Log.d(TAG , "no incoming user");

            callRegistrationSettingsPresenter(null);
        }
    }

    /**
     * Two-step chain: fetch the invited user's details, then register them in
     * registerFromInvitationLink.
     */
    private void userInfoFromDeepLinkPresenter(String iUser) {
        // Call the presenter
        new SignupPresenter(RegisterActivity.this).userInfoFromDeepLink(iUser, new SignupPresenter.OnGetUserInfoFromDeepLinkListener() {
            @Override
            public void onSuccessGetUserInfo(UserInfo userInfo) {
                Log.d(TAG, "onSuccessGetUserInfo: " + userInfo.getState());
                registerFromInvitationLink(userInfo);
            }

            @Override
            public void onFailedGetUserInfo(String msg) {
                Commons.hideProgressDialog();
                // The fallback to the manual form waits until the alert is dismissed, so the form
                // never opens behind the error.
                Commons.displayAlertDialog(RegisterActivity.this, "Alert", msg, true, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // Proceed with manual registration after dismissing the error
                    callRegistrationSettingsPresenter(null);
                });
            }
        });
    }

    /**
     * Registers the fetched user with the stored device token. On success it saves profile and
     * provider data, then continues to channel and app-setting setup.
     */
    private void registerFromInvitationLink(UserInfo userInfo) {
        // Read from preferences under "DEVICE_TOKEN"; whatever is stored there, even nothing, goes
        // to the server as is.
        String deviceToken = AppController.getInstance().getPrefManager().getString("DEVICE_TOKEN");
        // Call the presenter
        new SignupPresenter(RegisterActivity.this).callRegisterInvitedUser(userInfo, deviceToken, new SignupPresenter.OnUpdateProfileListener() {
            @Override
            public void onSuccessUpdateProfile(UserInfo user, ContentProvider contentProvider, String message) {
                Commons.hideProgressDialog();
                // The profile comes from the server's reply and the provider from the returned
                // ContentProvider, not from the activity's userInfo field.
                saveProfileFromLink(user.getFirstname(), user.getLastname(), user.getEmail(), user.getPhone(), user.getUserId(), contentProvider.getId(), contentProvider.getClientName(), contentProvider.getImageUrl(), user.getZip(), user.getState(), user.getCountry(), contentProvider);
                // Marked only after the profile is saved, so a failed registration leaves
                // first-launch state as it was.
                AppController.getInstance().getPrefManager().setFirstTimeLaunch(false);
                AppController.getInstance().getPrefManager().emptyTempRegData();

                saveForceFollowingChannel();
            }

            @Override
            public void onFailedUpdateProfile(String msg) {
                Commons.hideProgressDialog();
                showMsgDialog(msg);

                // Falls back to the manual form prefilled with the invited user's details, bundled
                // as "user_info".
                callRegistrationSettingsPresenter(userInfo);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.activityPaused();
    }

    /**
     * Temporary registration data is cleared on every destroy, including after a successful
     * finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Goes through getInstance(), which is the latest constructed instance rather than
        // necessarily this one; both share one Application.
        AppController appInstance = (AppController) RegisterActivity.getInstance().getApplication();
        PrefManager prefManager = appInstance.getPrefManager();
        prefManager.emptyTempRegData();
    }

    /**
     * Back navigation is decided by the current fragment's fully qualified class name; the switch
     * matches on exact strings.
     */
    @Override
    public void onBackPressed() {
        // With no fragments attached, default system back handling applies.
        if (_fragmentManager.getFragmentManager().getFragments().size() > 0) {
            // The OTP, keep-or-create and provider-selection steps return to the main signup form,
            // and back from the form itself closes the activity.
            switch (_fragmentManager.getCurrentFragment()) {
                case "com.selvevo.mobile.fragments.signup.signupv2.KeepOrCreateAccountFragment":
                case "com.selvevo.mobile.fragments.signup.signupv2.EnterOtpFragment":
                case "com.selvevo.mobile.fragments.signup.signupv2.SelectCpFragment":
                    _fragmentManager.switchTo(SignupFragmentV2.class, null);
                    break;

                case "com.selvevo.mobile.fragments.signup.signupv2.SignupFragmentV2":
                    finish();
                    break;
                case "com.selvevo.mobile.fragments.signup.signupv2.CustomRegistrationFieldFragment":
                case "com.selvevo.mobile.fragments.signup.signupv2.EnterAccessCodeFragment":
                    // The custom-field and access-code steps return to provider selection rather
                    // than the signup form.
                    RegisterActivity.getInstance().get_fragmentManager().switchTo(SelectCpFragment.class, null);
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        } else {
            super.onBackPressed();
        }
    }

    public void showMsgDialog(String message){
        Commons.getMessageDialog(RegisterActivity.this, "Sign Up", message, (dialogInterface, i) -> dialogInterface.dismiss()).show();
    }

    /**
     * Dismissing clears the local database and all preferences before closing, so the next launch
     * starts with no saved state.
     */
    public void showMaintenanceMsg(String message){
        Commons.displayAlertDialog(RegisterActivity.this, "Alert", message, true, (dialogInterface, i) -> {
            dialogInterface.dismiss();

            AppController.getInstance().getDbAccess().clearData();
            PrefManager managerPref = new PrefManager(this);
            managerPref.clearPref();
            finish();
        });
    }

    /**
     * Shows the progress dialog, loads segmented channels and, only on success, continues to
     * getAppSetting, which hides the dialog on every outcome.
     */
    public void saveForceFollowingChannel(){
        Commons.showProgressDialog(RegisterActivity.this, getString(R.string.please_wait));

        // An empty list handed to the presenter along with true; the success callback ignores
        // every result it receives.
        ArrayList<ChannelType> channelTypes = new ArrayList<>();
        new ChannelsPresenter(RegisterActivity.this).getSegmentedChannels(true, channelTypes, new ChannelsPresenter.OnSecondaryChannelsListener() {
            @Override
            public void onSuccessGetSecondaryChannels(boolean hasUnSegmented, boolean hasSegmented, ContentProvider unSegmentedChannel, ContentProvider sponsoredChannel, List<ChannelType> channelTypes, List<ContentProvider> channelsUnSegmented, List<ContentProvider> channelsSegmented) {
                // Channel data is not used here; success only means setup can move on to app
                // settings.
                getAppSetting();
            }

            @Override
            public void onFailedGetSecondaryChannels(String message) {
                // On failure the user stays in this activity with an error message and is not sent
                // on to MainActivity.
                isFailedToRegister = true;
                Commons.hideProgressDialog();
                RegisterActivity.getInstance().showMsgDialog(message);
            }
        });
    }

    /**
     * Final step of both registration paths: fetch app settings, save the toolbar color as hex,
     * then close with RESULT_OK.
     */
    private void getAppSetting() {
        new BackgroundHeaderPresenter(RegisterActivity.this, new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
            @Override
            public void OnSuccessGetBackgroundImage(String imageUrl, String badgeUrl, String toolbarColor, FeatureLink featureLink, String appDisplay, String appVersion) {
                Intent intent = new Intent(RegisterActivity.getInstance(), MainActivity.class);

                Commons.hideProgressDialog();

                // toolbarColor must hold a parenthesised comma-separated triple with no spaces,
                // e.g. "rgb(255,128,0)" gives "255,128,0", then "#ff8000".
                String rgbCode = getRgbCodeInsideParethesis(toolbarColor);

                String codes = rgbCode;
                String[] rgbCodes = codes.split(",");

                // Integer.parseInt does not trim, so each part between commas must be digits only.
                int r = Integer.parseInt(rgbCodes[0]);
                int g = Integer.parseInt(rgbCodes[1]);
                int b = Integer.parseInt(rgbCodes[2]);

                // %02x pads each channel to two lowercase hex digits, e.g. 10 becomes "0a"; values
                // above 255 would produce more digits.
                String show = String.format("#%02x%02x%02x", r,g,b);

                AppController.getInstance().getPrefManager().save("toolbar_hex_color", show);

                intent.putExtra("badge_url", badgeUrl);
                intent.putExtra("app_display", appDisplay);
                intent.putExtra("feature_link", featureLink);
                intent.putExtra("is_register", true);

                // The result is set before finish so a caller started for a result receives
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
                // Started for a result (MainActivity's registration launcher), the caller switches
                // the icon and restarts; otherwise this does it on MainActivity's instance.
                if (getCallingActivity() == null) {
                    Commons.changeAppIcon(MainActivity.getInstance(), true);
                }
            }

            @Override
            public void onFailedGetBackgroundImage(String message, boolean isMaintenance, boolean isUpdate) {
                isFailedToRegister = true;
                Commons.hideProgressDialog();
                // In maintenance mode, tapping the dialog closes the activity; otherwise the user
                // stays with a plain message.
                if (isMaintenance) {
                    Commons.getMessageDialog(RegisterActivity.this, "Alert", message,
                            (dialogInterface, i) -> finish()).show();
                } else {
                    showMsgDialog(message);
                }
            }
        });
    }

    /**
     * The userInfo parameter shadows the field of the same name; only the parameter is bundled,
     * and a null argument opens an empty form.
     */
    private void callRegistrationSettingsPresenter(UserInfo userInfo) {
        Commons.showProgressDialog(RegisterActivity.this, getString(R.string.please_wait));

        new RegistrationSettingsPresenter(RegisterActivity.this).getSettings(new RegistrationSettingsPresenter.OnGetRegistrationSettingsListener() {
            @Override
            public void onSuccessGetRegistrationSettings(String tcDescription, String tcLink) {
                Commons.hideProgressDialog();
                // Stored on public fields so code outside the callback can read the terms text and
                // link after the fragment switch.
                termsAndConditionText = tcDescription;
                termsAndConditionLink = tcLink;

                Bundle args = null;
                // Only a non-null user is bundled; otherwise SignupFragmentV2 gets null arguments.
                if (userInfo != null) {
                    Log.d(TAG, "Bundling userinfo");
                    args = new Bundle();
                    args.putSerializable("user_info", userInfo);
                }

                // Launch the signup page fragment
                _fragmentManager.switchTo(SignupFragmentV2.class, args);
            }

            @Override
            public void onFailedGetRegistrationSettings(String msg, boolean isMaintenance) {
                Commons.hideProgressDialog();
                if (isMaintenance)
                    showMaintenanceMsg(msg);
                else {
                    isFailedToRegister = true;
                    showMsgDialog(msg);
                }
            }
        });
    }

    /**
     * Returns the text inside the first pair of parentheses, e.g. "rgb(1,2,3)" gives "1,2,3"; the
     * pattern is compiled on every call.
     */
    private String getRgbCodeInsideParethesis(String rgb) {
        // Define the pattern to match
        String pattern = "\\(([^)]+)\\)";

        // Compile the pattern
        Pattern p = Pattern.compile(pattern);

        // Create a matcher with the input string
        Matcher m = p.matcher(rgb);

        // Check if a match is found
        if (m.find()) {
            // Group 1 excludes the parentheses and stops at the first ')'.
            return m.group(1);
        }
        // With no parentheses the result is an empty string, which splits to one empty element.
        return "";
    }
    /**
     * Both choices in the thank-you dialog lead to dashboard setup; the video choice also opens a
     * video link in an outside app.
     */
    private void showThankyouDialog(String toolbarColor) {
        Commons.hideProgressDialog();
        ThankyouSignUpDialog dialog = new ThankyouSignUpDialog();
        dialog.setOnAfterSignupListeners(toolbarColor, new ThankyouSignUpDialog.OnAfterSignupListeners() {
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
        dialog.show(getSupportFragmentManager(),"thank_you_dialog");
    }
    /**
     * Dashboard setup is the channel, then app-setting, chain, so this only starts
     * saveForceFollowingChannel on the current instance.
     */
    private void redirectToMainDashboard() {
        getInstance().saveForceFollowingChannel();    }

    private void redirectToVideoTutorial() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/hviqJA9U9VY")));
    }

    /**
     * Writes the user's identity, location and chosen provider's ID and name to preferences under
     * fixed keys.
     */
    private void saveProfile(String fname, String lname, String email, String phone, String uid, String id, String name, String imgUrl, String zipcode, String stateID, String countryID){
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.USER_ID_PREF", uid);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.FIRST_NAME", fname);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.LAST_NAME", lname);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.EMAIL_PREF", email);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.PHONE_PREF", phone);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.ZIP_CODE_PREF", zipcode);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.COUNTRY_PREF", countryID);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.STATE_CODE_PREF", stateID);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.F_PROVIDER_PREF_NAME", name);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.F_PROVIDER_PREF", id);
    }

    /**
     * Submits the shared userInfo built up during signup. On success it saves it with its selected
     * provider and then runs the same dashboard chain as the invitation path.
     */
    public void callUpdateProfile() {
        Commons.showProgressDialog(RegisterActivity.this, getString(R.string.please_wait));

        // Custom fields are added only when present, so an empty list leaves whatever userInfo
        // already holds.
        if (profileCustomFieldBodyList != null && profileCustomFieldBodyList.size() > 0) {
            userInfo.setProfileCustomFieldBodyList(profileCustomFieldBodyList);
        }

        // Sent with false as the second argument; the reply's user and provider are ignored on
        // success in favour of the local userInfo.
        new SignupPresenter(RegisterActivity.this).callUpdateProfile(RegisterActivity.getInstance().userInfo, false, new SignupPresenter.OnUpdateProfileListener() {
            @Override
            public void onSuccessUpdateProfile(UserInfo user, ContentProvider contentProvider, String message) {
                // getSelectedCp() must already be set by this point, because its ID, name and
                // image URL are read unconditionally below.
                UserInfo user1 = RegisterActivity.getInstance().userInfo;
                saveProfile(user1.getFirstname(), user1.getLastname(), user1.getEmail(), user1.getPhone(), user1.getUserId(), user1.getSelectedCp().getId(), user1.getSelectedCp().getClientName(), user1.getSelectedCp().getImageUrl(), user1.getZip(), user1.getState(), user1.getCountry());

                // The hex color is recomputed only when the provider defines a non-empty toolbar
                // color; otherwise any previously saved value stays.
                if(user1.getSelectedCp().getToolbarColor() != null && !user1.getSelectedCp().getToolbarColor().isEmpty()) {
                    String rgbCode = getRgbCodeInsideParethesis(user1.getSelectedCp().getToolbarColor());

                    String codes = rgbCode;
                    String[] rgbCodes = codes.split(",");

                    int r = Integer.parseInt(rgbCodes[0]);
                    int g = Integer.parseInt(rgbCodes[1]);
                    int b = Integer.parseInt(rgbCodes[2]);

                    String show = String.format("#%02x%02x%02x", r, g, b);

                    AppController.getInstance().getPrefManager().save("toolbar_hex_color", show);
                }

                // First-launch state and temporary registration data change only after the server
                // accepts the profile.
                AppController.getInstance().getPrefManager().setFirstTimeLaunch(false);
                AppController.getInstance().getPrefManager().emptyTempRegData();

                Commons.hideProgressDialog();

                // Hands off to the channel chain, which shows the progress dialog again.
                redirectToMainDashboard();
            }

            @Override
            public void onFailedUpdateProfile(String msg) {
                Commons.hideProgressDialog();
                showMsgDialog(msg);
            }
        });
    }

    /**
     * Saves the same profile keys as saveProfile, plus provider keys taken from the
     * ContentProvider returned by invitation registration.
     */
    private void saveProfileFromLink(String fname, String lname, String email, String phone, String uid, String id, String name, String imgUrl, String zipcode, String stateID, String countryID, ContentProvider cp) {
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.USER_ID_PREF", uid);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.FIRST_NAME", fname);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.LAST_NAME", lname);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.EMAIL_PREF", email);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.PHONE_PREF", phone);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.ZIP_CODE_PREF", zipcode);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.COUNTRY_PREF", countryID);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.STATE_CODE_PREF", stateID);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.F_PROVIDER_PREF_NAME", name);
        ((AppController) RegisterActivity.getInstance().getApplication()).getPrefManager().save("com.selvevo.F_PROVIDER_PREF", id);

        // The provider's _id is stored under both "_id" and "temp_id", while its id goes to
        // "default_user_id".
        AppController.getInstance().getPrefManager().save("_id", cp.get_id());
        AppController.getInstance().getPrefManager().save("default_user_id", cp.getId());
        AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", cp.getClientName());

        AppController.getInstance().getPrefManager().save("temp_id", cp.get_id());

        // Same conversion as elsewhere: "rgb(0,128,255)" is stored as "#0080ff" under
        // "toolbar_hex_color".
        if(cp.getToolbarColor() != null && !cp.getToolbarColor().isEmpty()) {
            String rgbCode = getRgbCodeInsideParethesis(cp.getToolbarColor());

            String codes = rgbCode;
            String[] rgbCodes = codes.split(",");

            int r = Integer.parseInt(rgbCodes[0]);
            int g = Integer.parseInt(rgbCodes[1]);
            int b = Integer.parseInt(rgbCodes[2]);

            String show = String.format("#%02x%02x%02x", r, g, b);

            AppController.getInstance().getPrefManager().save("toolbar_hex_color", show);
        }
    }
}
