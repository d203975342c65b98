/*
 * Fetches two things from the backend for the registration flow: the terms-and-conditions (EULA)
 * settings and the profile custom fields. Each method reports through its own listener interface,
 * declared at the bottom. Both methods check connectivity first and, with no network, report the
 * no-connection string at once without making a request. getSettings runs a blocking request on an
 * AsyncTask, records the outcome in instance fields during doInBackground and hands them to the
 * listener in onPostExecute. getCustomFields instead enqueues a Retrofit call and answers from its
 * callbacks.
 */
package com.selvevo.mobile.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.model.ProfileCustomField;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.OkHttpClientRequest;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldResponse;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationSettingsPresenter {

    private Context context;

    /**
     * These are written in doInBackground and read in onPostExecute. They are instance fields, so
     * they hold their values from one getSettings call to the next on the same presenter, except
     * isMaintenance, which is cleared at the start of each request.
     */
    private boolean isSuccess = false, isMaintenance = false;
    private String errorMsg, termsConditionLink, termsConditionText;

    public RegistrationSettingsPresenter(Context context) {
        this.context = context;
    }

    public void getSettings(final OnGetRegistrationSettingsListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetRegistrationSettings(
                    context.getString(R.string.no_intenet_connection),
                    false
            );
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Reset for each request so that a maintenance flag from an earlier call
                    // cannot reach a later failure. isSuccess and errorMsg are reassigned on every
                    // path that reports them.
                    isMaintenance = false;
                    ApiResponse apiResponse = new OkHttpClientRequest("https://backend.example/" +
                            API.GET_REGISTRATION_SETTINGS.toString() + "/vobour"
                    ).getRequest();
                    if(apiResponse.isSuccess()) {
                        JSONObject result = apiResponse.getJsonObject();
                        // optBoolean gives false when the key is missing, so a body without
                        // success counts as a failure.
                        isSuccess = result.optBoolean("success");
                        if(isSuccess){
                            JSONObject settings = result.optJSONObject("settings");
                            if(settings != null) {
                                // Only the presence of eulaUrl decides this branch. eulaText is
                                // read with optString, which gives an empty string when it is
                                // absent.
                                if(settings.has("eulaUrl")){
                                    termsConditionLink = settings.optString("eulaUrl");
                                    termsConditionText = settings.optString("eulaText");
                                } else {
                                    // Assume no eula configured
                                    isSuccess = true;
                                    // An empty link tells the listener that no EULA is configured.
                                    // termsConditionText is not assigned here, so it keeps what an
                                    // earlier call on this presenter left, or null on the first
                                    // call.
                                    termsConditionLink = "";
                                }
                            } else {
                                isSuccess = false;
                                errorMsg = context.getString(R.string.something_went_wrong);
                            }
                        } else {
                            errorMsg = context.getString(R.string.something_went_wrong);
                        }
                    } else {
                        // A failed request may still carry a JSON body, and only a body with a
                        // maintenance key is looked at further.
                        JSONObject errorResult = apiResponse.getJsonObject();
                        if(errorResult != null && errorResult.has("maintenance")) {
                            isSuccess = false;
                            isMaintenance = errorResult.optBoolean("maintenance");
                            // When maintenance is true, the server's own message is shown and the
                            // listener gets isMaintenance true. When it is false, the generic
                            // error is used instead.
                            if(isMaintenance){
                                errorMsg = errorResult.optString("message");
                            } else {
                                errorMsg = context.getString(R.string.something_went_wrong);
                            }
                        } else {
                            // With no body or no maintenance key, the failure text is the
                            // under-maintenance string, yet isMaintenance stays false from the
                            // reset above.
                            errorMsg = context.getString(R.string.under_maintenance);
                            isSuccess = false;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if(isSuccess) {
                        listener.onSuccessGetRegistrationSettings(termsConditionText, termsConditionLink);
                    } else {
                        listener.onFailedGetRegistrationSettings(errorMsg, isMaintenance);
                    }
                }
            }.execute();
        }
    }

    /**
     * A null userId falls back to the id saved under temp_id in preferences.
     */
    public void getCustomFields(String userId, final OnGetProfileCustomFieldListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetCustomField(context.getString(R.string.no_intenet_connection));
            return;
        }
        if(userId == null) {
            PrefManager prefManager = new PrefManager(context);
            userId = prefManager.getString("temp_id");
        }

        Call<ProfileCustomFieldResponse> call = RetrofitRequest.getInstance().getApi().getProfileCustomFields(userId);
        call.enqueue(new Callback<ProfileCustomFieldResponse>() {
            @Override
            public void onResponse(Call<ProfileCustomFieldResponse> call, Response<ProfileCustomFieldResponse> response) {
                // Only HTTP 200 with a parsed body goes further. Any other status, including other
                // 2xx codes, and a false success flag all give the generic error, so the server's
                // message is never shown.
                if(response.code() == 200 && response.body() != null) {
                    if(response.body().getSuccess()) {
                        listener.onSuccessGetCustomField(response.body().getProfileCustomFields());
                    } else {
                        listener.onFailedGetCustomField(context.getString(R.string.something_went_wrong));
                    }
                } else {
                    listener.onFailedGetCustomField(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ProfileCustomFieldResponse> call, Throwable t) {
                listener.onFailedGetCustomField(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * On success, the EULA text comes first and its link second, and an empty link means none is
     * configured. The failure flag is true only when the server reported maintenance as true.
     */
    public interface OnGetRegistrationSettingsListener {
        void onSuccessGetRegistrationSettings(String termsCondition, String termsConditionUrl);
        void onFailedGetRegistrationSettings(String error, boolean isMaintenance);
    }

    public interface OnGetProfileCustomFieldListener {
        void onSuccessGetCustomField(List<ProfileCustomField> profileCustomFields);
        void onFailedGetCustomField(String error);
    }
}
