/*
 * Fetches the user's current primary cp id from the server and hands it to a listener. The
 * constructor checks connectivity first. With no network it reports failure before it returns.
 * With a network it starts an AsyncTask that reads the stored user id, sends the request and
 * stores the outcome in cpId, isSuccess and errorMsg, which onPostExecute then reads on the main
 * thread.
 */
package com.selvevo.mobile.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.OkHttpClientRequest;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import org.json.JSONObject;

public class GetCurrentCpPresenter {
    String cpId;
    String errorMsg;
    boolean isSuccess;
    public GetCurrentCpPresenter(Context context, OnGetCurrentCpPresenterListener onGetCurrentCpPresenterListener) {
        if (BasicUtils.isNetworkAvailable(context)) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // A new PrefManager over the given context supplies the user id that ends the
                    // request URL.
                    PrefManager prefManager = new PrefManager(context);
                    String userId = prefManager.getString("com.selvevo.USER_ID_PREF");
                    String apiUrl = "https://api.example/" + API.GET_USERS_CURRENT_CP.toString() + userId;

                    OkHttpClientRequest okHttpClientRequest = new OkHttpClientRequest(apiUrl);
                    ApiResponse apiResponse = okHttpClientRequest.getRequest();
                    // On success the body must hold a "data" object whose "primary" value becomes
                    // cpId, and optString gives an empty string when that key is absent.
                    JSONObject jsonObject = apiResponse.getJsonObject();
                    if (apiResponse.isSuccess()) {
                        isSuccess = jsonObject.optBoolean("success");
                        // A false or missing success flag and a failed request both report the
                        // same fixed English message, not a string resource.
                        if (isSuccess) {
                            isSuccess = true;
                            JSONObject data = jsonObject.optJSONObject("data");
                            cpId = data.optString("primary");
                        } else {
                            isSuccess = false;
                            errorMsg = "Something went wrong while getting the user's cp.";
                        }
                    } else {
                        isSuccess = false;
                        errorMsg = "Something went wrong while getting the user's cp.";
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (isSuccess) {
                        onGetCurrentCpPresenterListener.onSuccessGetCp(cpId);
                    } else {
                        onGetCurrentCpPresenterListener.onFailedGetCp(errorMsg);
                    }
                }
            }.execute();

        } else {
            onGetCurrentCpPresenterListener.onFailedGetCp(context.getString(R.string.no_intenet_connection));
        }
    }

    public interface OnGetCurrentCpPresenterListener {
        void onSuccessGetCp(String cpId);
        void onFailedGetCp(String errorMessage);
    }
}
