/*
 * Reads and writes the signed-in user's profile through Retrofit and keeps local copies in step
 * after a successful update. updateProfile posts the edited UserInfo and acts only when the server
 * confirms. It then copies the fields into preferences and replaces the stored custom-field
 * answers in the local database, before telling the listener. getProfile loads the profile using
 * two ids kept in preferences. Both check connectivity first and report failures as user-facing
 * strings through their own listener interface.
 */
package com.selvevo.mobile.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.presenter.response.SuccessResponse;
import com.selvevo.mobile.presenter.response.UserInfoResponse;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfilePresenter {

    private static final String TAG = "UserProfilePresenter";
    private Context context;

    public UserProfilePresenter(Context context) {
        this.context = context;
    }

    /**
     * By the time onSuccessUpdateProfile runs, preferences and the database already hold the new
     * values, because both are written before the listener is called.
     */
    public void updateProfile(final UserInfo userInfo, final OnUpdateProfileListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedUpdateProfile(context.getString(R.string.no_intenet_connection));
        } else {
            Log.d("FIRING UPDATE", userInfo.toString());
            Call<SuccessResponse> call = RetrofitRequest.getInstance().  getApi().updateProfile(userInfo);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    // Only status 200 with a body goes further. Anything else reports the generic
                    // error and drops whatever the server sent.
                    if (response.code() != 200 || response.body() == null ) {
                        listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                    } else {
                        if(response.body().isSuccess()) {

                            // Preferences are filled from the submitted userInfo, not from the
                            // response, so the local copy mirrors what was sent.
                            PrefManager pref = AppController.getInstance().getPrefManager();
                            pref.save("com.selvevo.FIRST_NAME", userInfo.getFirstname());
                            pref.save("com.selvevo.LAST_NAME", userInfo.getLastname());
                            pref.save("com.selvevo.EMAIL_PREF", userInfo.getEmail());
                            pref.save("com.selvevo.PHONE_PREF", userInfo.getPhone());
                            pref.save("com.selvevo.STATE_CODE_PREF", userInfo.getState());
                            pref.save("com.selvevo.ZIP_CODE_PREF", userInfo.getZip());
                            pref.save("com.selvevo.COUNTRY_PREF", userInfo.getCountry());
                            pref.save("USER_PROFILE_ROLE", userInfo.getUserProfileRole());
                            pref.save("SHARE_WITH_OTHER_USERS", userInfo.getShareUserProfileWithOthers());
                            pref.save("USER_OFFER_CLICK_TO_CALL", userInfo.getOfferClickToCall());

                            // All stored answers are cleared first so that fields dropped from the
                            // profile do not remain. When the list is null, no answers remain at
                            // all.
                            AppController.getInstance().getDbAccess().clearProfileCustomFields();
                            if(userInfo.getProfileCustomFieldBodyList() != null) {
                                for(ProfileCustomFieldBody field : userInfo.getProfileCustomFieldBodyList()) {
                                    // Null fields and fields without values are skipped. The
                                    // others are stored as one comma-joined string, for example
                                    // values red and blue become "red,blue".
                                    if(field != null && field.getValues() != null){
                                        String values = TextUtils.join(",", field.getValues());
                                        AppController.getInstance().getDbAccess()
                                                .saveCustomFieldAnswers(
                                                        field.getFieldName(), values
                                                );
                                    }
                                }
                            }
                            listener.onSuccessUpdateProfile();
                        } else {
                            // A false success flag passes the server's message through as it is.
                            listener.onFailedUpdateProfile(response.body().getMessage());
                        }
                    }
                }
                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                }
            });
        }
    }

    public void getProfile(final OnGetProfileListener listener){
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetProfile(context.getString(R.string.no_intenet_connection));
        } else {
            String userId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
            // The user id and the _id entry are both read from the shared preferences and sent
            // together as the two identifiers for the request.
            String vbuid = AppController.getInstance().getPrefManager().getString("_id");
            Call<UserInfoResponse> call = RetrofitRequest.getInstance().getApi().getUserProfile(userId, vbuid);
            Log.d("UserProfile", call.toString());
            Log.d("UserProfile", userId + " | " + vbuid);
            call.enqueue(new Callback<UserInfoResponse>() {
                @Override
                public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                    Log.d(TAG, "UserProfile Code: "+response.code());

                    // When context is null, the response is ignored and the listener is never
                    // called. onFailure below has no such check.
                    if(context != null) {
                        if (response.code() == 200 && response.body() != null) {
                            if (response.body().getSuccess()) {
                                listener.onSuccessGetProfile(response.body().getUserInfo());
                            } else {
                                // Uses the server's error text, falling back to the generic string
                                // when that text is null.
                                if (response.body().getErrorMsg() != null) {
                                    listener.onFailedGetProfile(response.body().getErrorMsg());
                                } else {
                                    listener.onFailedGetProfile(context.getString(R.string.something_went_wrong));
                                }
                            }
                        } else {
                            Log.d(TAG, "UserProfile Error"+response.errorBody());
                            // The HTTP status is added on a new line, so a 500 reply shows the
                            // generic text followed by "CODE = 500".
                            listener.onFailedGetProfile(context.getString(R.string.something_went_wrong)
                                    + "\nCODE = " + response.code());
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                    // Network failures and other call errors all report the same generic message.
                    listener.onFailedGetProfile(context.getString(R.string.something_went_wrong));
                }
            });
        }
    }

    public interface OnGetProfileListener {
        void onSuccessGetProfile(UserInfo userInfo);
        void onFailedGetProfile(String error);
    }

    public interface OnUpdateProfileListener {
        void onSuccessUpdateProfile();
        void onFailedUpdateProfile(String error);
    }
}
