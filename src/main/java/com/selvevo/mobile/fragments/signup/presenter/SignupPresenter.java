/*
 * Runs the network calls of the signup flow: registering a user, verifying or re-requesting a PIN,
 * keeping or deleting an existing account, checking a funded provider code, completing the profile
 * and loading an invited user's details. Each public method except the deep-link lookup first
 * checks connectivity and, when offline, reports through its listener without contacting the
 * server. The form-encoded calls run on an AsyncTask that posts through the shared OkHttpClient
 * and parses the JSON in doInBackground into the task's own fields; onPostExecute then passes
 * those fields to the listener on the main thread. The profile and invite calls instead go through
 * the Retrofit API with enqueue. After a successful profile update, the auth token is saved to
 * preferences and AppController rebuilds its HTTP client.
 */
package com.selvevo.mobile.fragments.signup.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.FundedProvider;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;
import com.selvevo.mobile.utility.BasicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class SignupPresenter {
    private static final String TAG = "SignupPresenter";
    /**
     * Taken once from AppController in the constructor and used by every AsyncTask request; it is
     * not fetched again after initOkHttpClient runs.
     */
    private OkHttpClient client;
    private Context context;
    /**
     * Written only by callUpdateProfile, which loads it from preferences, and by the update paths
     * when they substitute the placeholder; callRegisterUser uses its own parameter of the same
     * name instead.
     */
    private String deviceToken;

    /**
     * The context is used for connectivity checks and string resources, including from
     * doInBackground on worker threads, so it has to outlive any request this presenter starts.
     */
    public SignupPresenter(Context context) {
        this.context = context;
        client = AppController.getInstance().getMyHttpClient();
    }

    /**
     * Posts the signup form and reports either the new user id or a message; the request is built
     * on the caller's thread and only the blocking call and the parsing run in the background.
     */
    public void callRegisterUser(UserInfo userInfo, String deviceToken, OnRegisterUserListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedRegisterUser(context.getString(R.string.no_intenet_connection));
            return;
        }

        // Reassigns the parameter, not the field, so the form always carries a non-empty
        // deviceToken value even before a push token exists.
        if (deviceToken == null || deviceToken.isEmpty()) {
            deviceToken = "noTokenGeneratedYet";
        }

        // A phone without dashes has every space turned into a dash and then the first dash turned
        // back into a space, e.g. "+1 555 123 4567" becomes "+1-555-123-4567" and then "+1
        // 555-123-4567". A phone that already has a dash is sent unchanged.
        String phone = userInfo.getPhone();
        if (!phone.contains("-")) {
            phone = phone.replaceAll(" ", "-");
            phone = phone.replaceFirst("-", " ");
        }

        // FormBody URL-encodes each name and value. The country is always sent, while zipcode and
        // state are added below only when present.
        FormBody.Builder form =
                new FormBody.Builder()
                        .add("firstname", userInfo.getFirstname())
                        .add("lastname", userInfo.getLastname())
                        .add("email", userInfo.getEmail())
                        .add("phone", phone)
                        .add("companyID", "example_company")
                        .add("platForm", "ANDROID")
                        .add("deviceToken", deviceToken)
                        .add("country", userInfo.getCountry());

        // Null or empty zip and state are left out of the body rather than sent as empty fields.
        if (userInfo.getZip() != null && !userInfo.getZip().isEmpty()) {
            form.add("zipcode", userInfo.getZip());
        }

        if (userInfo.getState() != null && !userInfo.getState().isEmpty()) {
            form.add("state", userInfo.getState());
        }

        Log.d(TAG, "firstname = " + userInfo.getFirstname() + " // lastname = " + userInfo.getLastname()
                + " // email = " + userInfo.getEmail() + " // phone = " + phone + " // companyID = example_company" +
                " // platForm = ANDROID // deviceToken = " + deviceToken + " // country = " + userInfo.getCountry() +
                " // zipcode = " + userInfo.getZip() + " // state = " + userInfo.getState());

        // The URL is the fixed host plus the endpoint enum's string form; the same pattern is used
        // by every OkHttp call below.
        Request request =
                new Request.Builder()
                        .url("https://api-v2.example/" + API.REGISTER_USER.toString())
                        .post(form.build())
                        .build();

        // The task fields carry results from the worker thread to onPostExecute. isSuccess starts
        // false, so any path that never sets it ends in onFailedRegisterUser.
        new AsyncTask<Void, Void, Void>() {

            boolean isSuccess = false;
            String userId = "";
            String msg = "";

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // execute() blocks until the server answers, which is why it runs only inside
                    // doInBackground.
                    Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        // The body can be read only once, so the string is kept and parsed from
                        // it.
                        String result = response.body().string();
                        JSONObject jObj = new JSONObject(result);
                        System.out.println("RESPONSE RESULT: " + jObj.toString());
                        // getBoolean throws when "success" is missing, which lands in the
                        // JSONException branch, and that exception's message becomes the failure
                        // text.
                        isSuccess = jObj.getBoolean("success");
                        msg = jObj.optString("message");
                        if (isSuccess) {
                            // The id is required only for a successful response; a success without
                            // "id" also becomes a JSONException failure.
                            userId = jObj.getString("id");
                        }
                    } else {
                        // Error responses are also expected to be JSON; a non-JSON error body goes
                        // to the JSONException branch instead of producing the generic message.
                        String errorReponse = response.body().string();
                        System.out.println("RESPONSE RESULT: " + errorReponse);
                        JSONObject jObj = new JSONObject(errorReponse);
                        // optString returns an empty string when "error" is absent, so the equals
                        // check below cannot hit a null.
                        String error = jObj.optString("error");

                        // Check for session expired
                        if (error.equals("session_expired")) {
                            // The raw "session_expired" code is passed to the listener as the
                            // message, letting the caller tell it apart from display text.
                            msg = error;
                        } else if (jObj.has("maintenance")) {
                            // A maintenance response shows the server's own message only when the
                            // flag is true; a false flag falls back to the generic string like any
                            // other error.
                            boolean maintenance = jObj.optBoolean("maintenance");
                            if (maintenance) {
                                msg = jObj.optString("message");
                            } else {
                                msg = context.getString(R.string.something_went_wrong);
                            }
                        } else {
                            msg = context.getString(R.string.something_went_wrong);

                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    isSuccess = false;
                    // getMessage() may be null, so the listener can receive a null message on
                    // network failure.
                    msg = ex.getMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                    msg = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so listeners can touch views directly.
                if (isSuccess) {
                    listener.onSuccessRegisterUser(userId);
                } else {
                    listener.onFailedRegisterUser(msg);
                }
            }
        }.execute();
    }

    /**
     * Confirms a registration either with the typed OTP or, when isSms is true, with the Firebase
     * uid; in the SMS branch pinConfirmed is not sent at all.
     */
    public void callRegisterPin(String pinConfirmed, String userId, boolean isSms, String firebaseUid, OnVerifyPinListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onErrorPin(context.getString(R.string.no_intenet_connection));
        } else {
            new AsyncTask<Void, Void, Void>() {

                boolean isSuccess = false;
                String msg = "";
                // Stays null unless the server reports success, and it is only handed to the
                // listener in that case.
                VerifyPinResponse res;

                @Override
                protected Void doInBackground(Void... voids) {
                    // Unlike callRegisterUser, the form and request are built inside
                    // doInBackground, so they read the captured parameters on the worker thread.
                    FormBody.Builder form;
                    if (!isSms) {
                        form =
                                new FormBody.Builder()
                                        .add("otp", pinConfirmed)
                                        .add("id", userId);
                    } else {
                        form =
                                new FormBody.Builder()
                                        .add("id", userId)
                                        .add("firebase_uid", firebaseUid);
                    }

                    Request request =
                            new Request.Builder()
                                    .url("https://api-v2.example/" + API.REGISTER_PIN_CODE.toString())
                                    .post(form.build())
                                    .build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            JSONObject jObj = new JSONObject(result);
                            // A missing "success" key reads as false, but "message" is read with
                            // getString, so a response without it fails through the JSONException
                            // branch even when success is true.
                            isSuccess = jObj.optBoolean("success");
                            msg = jObj.getString("message");
                            if (isSuccess) {
                                String cpId = jObj.optString("fundedProvider");
                                // This local id comes from the response and shadows the userId
                                // parameter inside this block.
                                String userId = jObj.optString("id");
                                boolean userFound = jObj.optBoolean("user_found");
                                res = new VerifyPinResponse();
                                res.setUserId(userId);
                                res.setUserFound(userFound);
                                res.setMsg(msg);
                                res.setFundedProvider(cpId);
                            }
                        } else {
                            // The error body is closed unread, so server error details are dropped
                            // and the generic message is reported.
                            response.close();
                            msg = context.getString(R.string.something_went_wrong);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        isSuccess = false;
                        msg = ex.getMessage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        msg = e.getMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isSuccess) {
                        listener.onPinIsValid(res);
                    } else {
                        listener.onErrorPin(msg);
                    }
                }
            }.execute();
        }
    }

    /**
     * Sends the same user_id body to one of two endpoints: isDelete selects the delete endpoint,
     * otherwise the keep-existing endpoint.
     */
    public void callKeepOrDeleteUser(String userId, boolean isDelete, UserDeleteOrKeepListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedDeleteOrKeepUser(context.getString(R.string.no_intenet_connection));
        } else {
            new AsyncTask<Void, Void, Void>() {

                boolean isSuccess = false;
                String msg = "";

                @Override
                protected Void doInBackground(Void... voids) {
                    FormBody.Builder form =
                            new FormBody.Builder()
                                    .add("user_id", userId);

                    String url;
                    if (isDelete) {
                        url = "https://api-v2.example/" + API.REGISTER_DELETE_EXISTING_USER.toString();
                    } else {
                        url = "https://api-v2.example/" + API.REGISTER_USE_EXISTING_USER.toString();
                    }

                    Request request =
                            new Request.Builder()
                                    .url(url)
                                    .post(form.build())
                                    .build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            JSONObject jObj = new JSONObject(result);
                            isSuccess = jObj.optBoolean("success");
                            // This endpoint's text is read from "msg", not "message" as in the
                            // other calls; optString yields an empty string if it is absent.
                            msg = jObj.optString("msg");
                        } else {
                            response.close();
                            // The "KEEP OR DELETE = " prefix marks which request produced the
                            // failure text shown to the listener.
                            msg = "KEEP OR DELETE = " + context.getString(R.string.something_went_wrong);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        isSuccess = false;
                        msg = "KEEP OR DELETE = " + ex.getMessage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        msg = "KEEP OR DELETE = " + e.getMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isSuccess) {
                        listener.onSuccessDeleteOrKeepUser();
                    } else {
                        listener.onFailedDeleteOrKeepUser(msg);
                    }
                }
            }.execute();
        }
    }

    /**
     * Asks the server to issue a fresh PIN for the user and returns the OTP string from the
     * response on success.
     */
    public void requestPin(String userId, OnRequestNewPinListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedRequestNewPin(context.getString(R.string.no_intenet_connection));
        } else {
            new AsyncTask<Void, Void, Void>() {

                boolean isSuccess = false;
                String msg = "";
                String otp;

                @Override
                protected Void doInBackground(Void... voids) {
                    // No body is posted, so this is a GET; the user id is appended directly to the
                    // endpoint string, which has to end where the id belongs.
                    Request request =
                            new Request.Builder()
                                    .url("https://api-v2.example/" + API.REGISTER_REQUEST_NEW_PIN.toString() + userId)
                                    .build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            JSONObject jObj = new JSONObject(result);
                            isSuccess = jObj.optBoolean("success");
                            msg = jObj.optString("message");
                            if (isSuccess) {
                                // optString returns an empty string when "otp" is missing, so a
                                // successful response without it still reports success with "".
                                otp = jObj.optString("otp");
                            }
                        } else {
                            response.close();
                            // The HTTP error path gives the generic message without the "REQUEST
                            // NEW PIN = " prefix that the exception paths add.
                            msg = context.getString(R.string.something_went_wrong);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        isSuccess = false;
                        msg = "REQUEST NEW PIN = " + ex.getMessage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        msg = "REQUEST NEW PIN = " + e.getMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isSuccess) {
                        listener.onSuccessRequestNewPin(otp);
                    } else {
                        listener.onFailedRequestNewPin(msg);
                    }
                }
            }.execute();
        }
    }

    /**
     * Loads the stored push token into the field before delegating, because
     * callUpdateProfileProcessV2 reads deviceToken from the field rather than from a parameter.
     */
    public void callUpdateProfile(UserInfo userInfo, boolean isUseExisting, OnUpdateProfileListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedUpdateProfile(context.getString(R.string.no_intenet_connection));
        } else {
            deviceToken = AppController.getInstance().getPrefManager().getString("DEVICE_TOKEN");
            callUpdateProfileProcessV2(userInfo, isUseExisting, listener);
        }
    }

    /**
     * Completes registration for a user who arrived via an invite, sending the full profile along
     * with the given device token and marking registration as done.
     */
    public void callRegisterInvitedUser(UserInfo userInfo, String deviceToken, OnUpdateProfileListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedUpdateProfile(context.getString(R.string.no_intenet_connection));
        } else {
            UpdateUserBody updateUserBody = new UpdateUserBody();
            updateUserBody.setUserId(userInfo.getUserId());
            updateUserBody.setIsRegistrationDone(1);
            updateUserBody.setDeviceToken(deviceToken);
            updateUserBody.setCustomFields(userInfo.getProfileCustomFieldBodyList());
            updateUserBody.setFundedProviderId(userInfo.getCpId());
            updateUserBody.setFirstname(userInfo.getFirstname());
            updateUserBody.setLastname(userInfo.getLastname());
            updateUserBody.setEmail(userInfo.getEmail());
            updateUserBody.setPhone(userInfo.getPhone());
            updateUserBody.setCountry(userInfo.getCountry());
            updateUserBody.setZip(userInfo.getZip());
            updateUserBody.setState(userInfo.getState());

            // Retrofit's enqueue runs the request off the main thread and, on Android, delivers
            // onResponse and onFailure on the main thread.
            RetrofitRequest
                    .getInstance()
                    .getApi()
                    .registerInvitedUser(updateUserBody)
                    .enqueue(new Callback<UpdateUserResponse>() {
                        @Override
                        public void onResponse(Call<UpdateUserResponse> call, retrofit2.Response<UpdateUserResponse> response) {
                            // Only status 200 with a parsed body counts; any other status,
                            // including other 2xx codes, reports the generic message.
                            if (response.code() == 200 && response.body() != null) {
                                String msg = response.body().getMessage();
                                if (response.body().getSuccess()) {
                                    // Server-side custom fields replace the local list, and each
                                    // one is stored with its values joined by commas, e.g.
                                    // ["A","B"] is saved as "A,B".
                                    if (response.body().getUserInfo().getCustomFields() != null) {
                                        userInfo.setProfileCustomFieldBodyList(response.body().getUserInfo().getCustomFields());
                                        for (ProfileCustomFieldBody field : userInfo.getProfileCustomFieldBodyList()){
                                            String valueNew = TextUtils.join(",", field.getValues());
                                            AppController.getInstance().getDbAccess().saveCustomFieldAnswers(field.getFieldName(), valueNew);
                                        }
                                    }

                                    // getAuthToken() and getKey() are dereferenced without checks,
                                    // so a successful response has to include the token object.
                                    // The token is stored under the fully qualified preference key
                                    // before the client is rebuilt.
                                    AppController.getInstance().getPrefManager().save("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN", response.body().getAuthToken().getKey());
                                    // Re init OkHttpClient
                                    AppController.getInstance().initOkHttpClient();

                                    FundedProvider fundedProvider = response.body().getFundedProvider();
                                    // The listener gets the user from the response body, not the
                                    // local userInfo updated above, together with the provider
                                    // object inside the funded provider wrapper.
                                    listener.onSuccessUpdateProfile(response.body().getUserInfo(), fundedProvider.getCp(), msg);
                                } else {
                                    // The server's message is preferred; a null or empty one falls
                                    // back to the generic string.
                                    if (msg != null && !msg.isEmpty()) {
                                        listener.onFailedUpdateProfile(msg);
                                    } else {
                                        listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                                    }
                                }
                            } else {
                                listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdateUserResponse> call, Throwable t) {
                            // Passes the throwable's message, which may be null, unlike the V2
                            // path that always reports the generic string.
                            listener.onFailedUpdateProfile(t.getMessage());
                        }
                    });
        }

    }

    /**
     * Sends the registration-complete update through Retrofit. An existing user sends only id,
     * token and stored provider id, and custom fields come back from the server; a new user also
     * sends the locally collected custom fields and the provider chosen in the flow.
     */
    private void callUpdateProfileProcessV2(UserInfo userInfo, boolean isUseExisting, OnUpdateProfileListener listener) {
        // Repeats the connectivity check already made by callUpdateProfile, its only caller in
        // this class.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedUpdateProfile(context.getString(R.string.no_intenet_connection));
        } else {
            // Replaces a missing or empty token in the field itself, so the placeholder stays in
            // the field for any later call on this presenter.
            if (deviceToken == null || deviceToken.isEmpty()) {
                deviceToken = "noTokenGeneratedYet";
            }

            Log.d(TAG, "callUpdateProfileProcessV2 device token: " + deviceToken);
            Log.d(TAG, "fundedProvider: " + userInfo.getCpId());

            UpdateUserBody updateUserBody = new UpdateUserBody();
            updateUserBody.setUserId(userInfo.getUserId());
            updateUserBody.setIsRegistrationDone(1);
            updateUserBody.setDeviceToken(deviceToken);
            updateUserBody.setFundedProviderId(userInfo.getCpId());
            // For a new user getSelectedCp() must be set, since its id overwrites the provider id
            // set just above.
            if (!isUseExisting) {
                updateUserBody.setProfileCustomFieldBodyList(userInfo.getProfileCustomFieldBodyList());
                updateUserBody.setFundedProviderId(userInfo.getSelectedCp().getId());
            }

            RetrofitRequest
                    .getInstance()
                    .getApi()
                    .registrationUpdateUser(updateUserBody)
                    .enqueue(new Callback<UpdateUserResponse>() {
                        @Override
                        public void onResponse(Call<UpdateUserResponse> call, retrofit2.Response<UpdateUserResponse> response) {
                            if (response.code() == 200 && response.body() != null) {
                                String msg = response.body().getMessage();
                                if (response.body().getSuccess()) {
                                    if (isUseExisting) {
                                        // An existing user's answers are known only to the server,
                                        // so the local list is replaced by the returned custom
                                        // fields before they are saved.
                                        userInfo.setProfileCustomFieldBodyList(response.body().getUserInfo().getCustomFields());
                                    }

                                    // The list can be null when the server returns no custom
                                    // fields or none were collected, so the save loop is skipped
                                    // in that case.
                                    if (userInfo.getProfileCustomFieldBodyList() != null) {
                                        for (ProfileCustomFieldBody f : userInfo.getProfileCustomFieldBodyList()) {
                                            String valueNew = TextUtils.join(",", f.getValues());
                                            AppController.getInstance().getDbAccess().saveCustomFieldAnswers(f.getFieldName(), valueNew);
                                        }
                                    }

                                    AppController.getInstance().getPrefManager().save("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN", response.body().getAuthToken().getKey());
                                    // Re init OkHttpClient
                                    AppController.getInstance().initOkHttpClient();

                                    FundedProvider fundedProvider = response.body().getFundedProvider();
                                    listener.onSuccessUpdateProfile(response.body().getUserInfo(), fundedProvider.getCp(), msg);
                                } else {
                                    if (msg != null && !msg.isEmpty()) {
                                        listener.onFailedUpdateProfile(msg);
                                    } else {
                                        listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                                    }
                                }
                            } else {
                                listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                            }
                        }

                        @Override
                        public void onFailure(Call<UpdateUserResponse> call, Throwable t) {
                            // The throwable is discarded and the user sees only the generic
                            // message.
                            listener.onFailedUpdateProfile(context.getString(R.string.something_went_wrong));
                        }
                    });
        }
    }

    /**
     * Older form-based variant of the profile update that parses the user and provider by hand. It
     * does no connectivity check of its own and substitutes the placeholder token in the field,
     * like the V2 path.
     */
    private void callUpdateProfileProcess(UserInfo userInfo, boolean isUseExisting, OnUpdateProfileListener listener) {
        if (deviceToken == null || deviceToken.isEmpty()) {
            deviceToken = "noTokenGeneratedYet";
        }

        new AsyncTask<Void, Void, Void>() {

            UserInfo user;
            ContentProvider contentProvider;
            boolean isSuccess = false;
            String msg = "";
            String token;

            @Override
            protected Void doInBackground(Void... voids) {
                FormBody.Builder form =
                        new FormBody.Builder()
                                .add("userID", userInfo.getUserId())
                                .add("isRegistrationDone", "1")
                                .add("deviceToken", deviceToken)
                                .add("platForm", "ANDROID");
                // Existing users send no provider, so the server keeps the one already linked.
                if (!isUseExisting) {
                    form.add("fundedProvider", userInfo.getSelectedCp().getId());
                }

                Request request =
                        new Request.Builder()
                                .url("https://api-v2.example/" + API.REGISTER_UPDATE_USER.toString())
                                .post(form.build())
                                .build();

                try {
                    Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        JSONObject jObj = new JSONObject(result);
                        isSuccess = jObj.optBoolean("success");
                        msg = jObj.optString("message");
                        if (isSuccess) {
                            // On success "auth_token" with a "key" is required; without it the
                            // JSONException branch turns the result into a failure.
                            JSONObject tokenJson = jObj.getJSONObject("auth_token");
                            token = tokenJson.getString("key");

                            // When "user" is absent, user and contentProvider stay null and the
                            // listener's success callback receives nulls.
                            if (jObj.has("user")) {
                                JSONObject userJson = jObj.getJSONObject("user");
                                user = new UserInfo();
                                user.setUserId(userInfo.getUserId());
                                user.setFirstname(userJson.optString("firstname"));
                                user.setLastname(userJson.optString("lastname"));
                                user.setEmail(userJson.optString("email"));
                                user.setPhone(userJson.optString("phone"));
                                user.setZip(userJson.optString("zipcode"));
                                user.setState(userJson.optString("state"));
                                user.setCountry(userJson.optString("country"));

                                // Once "user" is present, "fundedProvider" and its _id, userid,
                                // clientName and email are required; image is optional and
                                // background_image, when present, is stored as the toolbar color.
                                JSONObject cpJson = jObj.getJSONObject("fundedProvider");
                                contentProvider = new ContentProvider();
                                contentProvider.set_id(cpJson.getString("_id"));
                                contentProvider.setId(cpJson.getString("userid"));
                                contentProvider.setClientName(cpJson.getString("clientName"));
                                contentProvider.setEmail(cpJson.getString("email"));
                                contentProvider.setImageUrl(cpJson.optString("image"));
                                if (cpJson.has("background_image")) {
                                    contentProvider.setToolbarColor(cpJson.getString("background_image"));
                                }

                                user.setSelectedCp(contentProvider);

                                //Save all content provider id bila login via userID / keep existing user
                                if (isUseExisting && jObj.has("contentProviders")) {
                                    JSONArray results = jObj.getJSONArray("contentProviders");
                                    for (int i = 0; i < results.length(); i++) {
                                        String provider = results.getString(i);
                                        AppController.getInstance().getDbAccess().savedProviders(provider);
                                    }
                                }
                            }
                        }
                    } else {
                        msg = context.getString(R.string.something_went_wrong);

                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    isSuccess = false;
                    msg = "UPDATE USER = " + ex.getMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                    msg = "UPDATE USER = " + e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isSuccess) {
                    // The token is saved and the client rebuilt on the main thread, before the
                    // listener runs, so any request the listener starts goes through the rebuilt
                    // client.
                    AppController.getInstance().getPrefManager().save("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN", token);
                    // Re init OkHttpClient
                    AppController.getInstance().initOkHttpClient();

                    listener.onSuccessUpdateProfile(user, contentProvider, msg);
                } else {
                    listener.onFailedUpdateProfile(msg);
                }
            }
        }.execute();
    }

    /**
     * Shared by the invite, V2 and form-based profile updates; the success callback receives the
     * user, the provider and the server message.
     */
    public interface OnUpdateProfileListener {
        void onSuccessUpdateProfile(UserInfo userInfo, ContentProvider contentProvider, String msg);

        void onFailedUpdateProfile(String msg);
    }

    /**
     * Validates a provider code the user entered and, on success, returns the provider with any
     * custom fields the signup form should collect.
     */
    public void callCheckContentProvider(String userId, String fundedProviderEntered, OnCheckFundedProviderListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            // An empty error code distinguishes this offline failure from server-side rejections,
            // which carry the server's "error" value.
            listener.onFailedCheckFundedProvider(context.getString(R.string.no_intenet_connection), "");
        } else {
            new AsyncTask<Void, Void, Void>() {

                ContentProvider cp;
                // Stays null when the response has no "customField" key, and the success listener
                // receives that null.
                List<ProfileCustomFieldBody> csList;
                boolean isSuccess = false;
                String msg = "";
                // Filled only when a 2xx response has success false; every other failure leaves it
                // empty.
                String errorCode = "";

                @Override
                protected Void doInBackground(Void... voids) {
                    FormBody.Builder form =
                            new FormBody.Builder()
                                    .add("userID", userId)
                                    .add("fundedProvider", fundedProviderEntered);

                    Request request =
                            new Request.Builder()
                                    .url("https://api-v2.example/" + API.REGISTER_CHECK_FUNDED_PROVIDER.toString())
                                    .post(form.build())
                                    .build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();

                            JSONObject jObj = new JSONObject(result);
                            isSuccess = jObj.optBoolean("success");
                            // "message" is required here as well; a response without it becomes a
                            // JSONException failure.
                            msg = jObj.getString("message");
                            if (isSuccess) {
                                // A success with a missing or empty fundedProvider object is
                                // turned into a failure with a fixed English message and an empty
                                // error code.
                                if (jObj.has("fundedProvider") && jObj.getJSONObject("fundedProvider").length() > 0) {
                                    JSONObject resultObject = jObj.getJSONObject("fundedProvider");
                                    cp = new ContentProvider();
                                    cp.set_id(resultObject.optString("_id"));
                                    cp.setId(resultObject.optString("userid"));
                                    cp.setClientName(resultObject.optString("clientName"));
                                    cp.setDescription(resultObject.optString("description"));
                                    cp.setCategory(resultObject.optString("category"));
                                    cp.setImageUrl(resultObject.optString("image"));
                                    cp.setAccessCode(resultObject.optString("access_code"));
                                    cp.setEmail(resultObject.optString("email"));

                                    // Each entry needs a "value" array, while "field" defaults to
                                    // an empty string, e.g. {"field":"Team","value":["A","B"]}
                                    // becomes a field named Team with values [A, B]. One malformed
                                    // entry fails the whole check.
                                    if (jObj.has("customField")) {
                                        csList = new ArrayList<ProfileCustomFieldBody>();

                                        JSONArray jCsArray = jObj.getJSONArray("customField");
                                        for (int i = 0; i < jCsArray.length(); i++) {
                                            JSONObject o = jCsArray.getJSONObject(i);
                                            ProfileCustomFieldBody cs = new ProfileCustomFieldBody();
                                            List<String> values = new ArrayList<>();

                                            JSONArray valueArray = o.getJSONArray("value");
                                            for (int index = 0; index < valueArray.length(); index++) {
                                                values.add(valueArray.getString(index));
                                            }
                                            cs.setFieldName(o.optString("field"));
                                            cs.setValues(values);

                                            csList.add(cs);
                                        }
                                    }
                                } else {
                                    isSuccess = false;
                                    msg = "Funded provider not found!";
                                }
                            } else {
                                errorCode = jObj.optString("error");
                            }
                        } else {
                            response.close();
                            msg = context.getString(R.string.something_went_wrong);
                        }
                    } catch (IOException | JSONException ex) {
                        ex.printStackTrace();
                        isSuccess = false;
                        msg = ex.getMessage();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isSuccess) {
                        listener.onSuccessCheckFundedProvider(cp, csList);
                    } else {
                        listener.onFailedCheckFundedProvider(msg, errorCode);
                    }
                }
            }.execute();
        }
    }

    /**
     * Loads the details of an invited user by id so the signup form can be prefilled; unlike the
     * other calls there is no connectivity check, so offline errors arrive through onFailure.
     */
    public void userInfoFromDeepLink(String userIdInvited, OnGetUserInfoFromDeepLinkListener listener) {
        RetrofitRequest.getInstance()
                .getApi()
                .getUserInfoFromDeepLink(userIdInvited)
                .enqueue(new Callback<UserInfoFromDeepLinkResponse>() {
                    @Override
                    public void onResponse(Call<UserInfoFromDeepLinkResponse> call, retrofit2.Response<UserInfoFromDeepLinkResponse> response) {
                        // Resolved up front so every failure branch can share the same fallback
                        // text.
                        String error = context.getString(R.string.something_went_wrong);
                        if (response.code() == 200 && response.body() != null) {
                            UserInfoFromDeepLinkResponse responseBody = response.body();
                            if (responseBody.getSuccess()) {
                                // The state is matched case-insensitively against the us_states
                                // resource and the index of the first match is stored as
                                // statePosition, e.g. "texas" matches "Texas". When nothing
                                // matches, the position is left as it was.
                                if (responseBody.getUser().getState() != null && !responseBody.getUser().getState().isEmpty()) {
                                    List<String> states = Arrays.asList(context.getResources().getStringArray(R.array.us_states));
                                    for (int i = 0; i < states.size(); i++) {
                                        String s = states.get(i);
                                        Log.d(TAG, "state: " + s);
                                        Log.d(TAG, "body state: " + responseBody.getUser().getState());
                                        if (responseBody.getUser().getState().toLowerCase().equals(s.toLowerCase())) {
                                            responseBody.getUser().setStatePosition(i);
                                            break;
                                        }
                                    }
                                }

                                UserInfo user = responseBody.getUser();
                                // The id from the invite link becomes the user id, which later
                                // calls such as callRegisterInvitedUser send back to the server.
                                user.setUserId(user.getUserIdFromInviteLink());
                                listener.onSuccessGetUserInfo(responseBody.getUser());
                            } else {
                                if (responseBody.getMessage() != null && !responseBody.getMessage().isEmpty()) {
                                    String msg = responseBody.getMessage();
                                    listener.onFailedGetUserInfo(msg);
                                } else {
                                    listener.onFailedGetUserInfo(error);
                                }
                            }
                        } else {
                            listener.onFailedGetUserInfo(error);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserInfoFromDeepLinkResponse> call, Throwable t) {
                        listener.onFailedGetUserInfo(t.getMessage());
                    }
                });
    }

    /**
     * Result of the deep-link lookup: the prefilled user, or a message that may be null when it
     * comes from a network failure.
     */
    public interface OnGetUserInfoFromDeepLinkListener {
        void onSuccessGetUserInfo(UserInfo userInfo);

        void onFailedGetUserInfo(String msg);
    }

    /**
     * The success callback receives the new user's id, which the PIN and keep-or-delete calls
     * expect.
     */
    public interface OnRegisterUserListener {
        void onSuccessRegisterUser(String userId);

        void onFailedRegisterUser(String msg);
    }

    /**
     * The PIN result carries the user id, whether an existing user was found, the provider code
     * and the server message.
     */
    public interface OnVerifyPinListener {
        void onPinIsValid(VerifyPinResponse res);

        void onErrorPin(String msg);
    }

    /**
     * Success carries no data; failure messages are prefixed with "KEEP OR DELETE = " except for
     * the offline case.
     */
    public interface UserDeleteOrKeepListener {
        void onSuccessDeleteOrKeepUser();

        void onFailedDeleteOrKeepUser(String msg);
    }

    /**
     * On success receives the OTP from the response, or an empty string when the server omits it.
     */
    public interface OnRequestNewPinListener {
        void onSuccessRequestNewPin(String otp);

        void onFailedRequestNewPin(String msg);
    }

    /**
     * Failure passes both the message and the server's error code, which is empty unless a 2xx
     * response reported success false.
     */
    public interface OnCheckFundedProviderListener {
        void onSuccessCheckFundedProvider(ContentProvider contentProvider, List<ProfileCustomFieldBody> csList);

        void onFailedCheckFundedProvider(String msg, String errorCode);
    }
}
