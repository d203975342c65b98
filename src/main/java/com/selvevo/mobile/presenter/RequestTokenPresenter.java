/*
 * Gets a fresh auth token for the stored user and registers the device's push token, then reports
 * one of three outcomes through OnGetAuthTokenListener. Constructing the presenter starts the work
 * at once. getToken checks connectivity, then callAPI runs a blocking OkHttp request on an
 * AsyncTask and records the outcome in instance flags and errorMsg. onPostExecute reads those
 * flags to choose between failure, an app-update prompt, or updateToken. updateToken sends the
 * device token in a second background task before reporting. A received token is saved to
 * preferences inside callAPI, before any listener call.
 */
package com.selvevo.mobile.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTokenPresenter {

    private static final String TAG = "RequestTokenPresenter";

    private Context context;
    private PrefManager pref;

    private String userId, urlToPlayStore, errorMsg;
    /**
     * callAPI fills these on the background thread and onPostExecute reads them. Only
     * isErrorResponse is reset per request, which is enough because each presenter runs the
     * request once, from its constructor.
     */
    private boolean hasLatestApp = false, isSuspended = false, isDeleted = false, isSuccessGetToken = false, isErrorResponse = false;

    private OnGetAuthTokenListener listener;

    /**
     * The listener must be usable before construction ends, since getToken calls it synchronously
     * when there is no network.
     */
    public RequestTokenPresenter(Context context, OnGetAuthTokenListener listener) {
        this.context = context;
        this.listener = listener;

        pref = new PrefManager(context);
        getToken();
    }

    private void getToken() {
        this.userId = pref.getString("com.selvevo.USER_ID_PREF");

        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetToken(
                    context.getString(R.string.no_intenet_connection),
                    false,
                    false
            );
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return callAPI();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Suspension, deletion and error responses win over the update check.
                    // hasLatestApp starts false and becomes true only when a token is received. So
                    // a status 0 reply with neither flag set ends in onUpdateApp, and its store
                    // URL is null unless hasLatestApp came back false.
                    if(isSuspended || isDeleted || isErrorResponse
                    ) {
                        listener.onFailedGetToken(
                                errorMsg,
                                isSuspended,
                                isDeleted
                        );
                    } else {

                        if (!hasLatestApp) {
                            listener.onUpdateApp(errorMsg, urlToPlayStore);
                        } else {
                            isSuccessGetToken = result;
                            updateToken();
                        }
                    }
                }
            }.execute();
        }
    }

    private boolean callAPI() {
        isErrorResponse = false;
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        // The stored user id is appended directly after the endpoint name, followed by a fixed
        // client suffix.
        final String url = "https://backend.example/" + API.GET_TOKEN.toString() +
                userId + "/android_2.10.4";
        Log.d(TAG, "callAPI url = " + url);
        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String result = response.body().string();
                JSONObject json = new JSONObject(result);

                // A missing or false success flag makes this an error response, using the server's
                // error text when there is one.
                if (json.has("success") && json.getBoolean("success")) {

                    // Status 0 means no token is issued. Deleted takes precedence over suspended,
                    // and hasLatestApp is checked only when neither is set. A missing or nonzero
                    // status goes to the token branch.
                    if (json.has("status") && json.getInt("status") == 0) {
                        errorMsg = json.optString("error");
                        if (json.has("deleted") && json.getBoolean("deleted")) {
                            isDeleted = true;
                        } else if (json.has("suspended") && json.getBoolean("suspended")) {
                            isSuspended = true;
                        } else {
                            if (json.has("hasLatestApp") && !json.getBoolean("hasLatestApp")) {
                                hasLatestApp = json.getBoolean("hasLatestApp");
                                urlToPlayStore = json.optString("appUrl");
                            }
                        }
                    } else {
                        hasLatestApp = true;
                        // A missing auth_token or key throws JSONException, which the catch turns
                        // into an error response even though hasLatestApp was already set to true.
                        JSONObject token = json.getJSONObject("auth_token");
                        pref.save("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN", token.getString("key"));
                        pref.save("com.selvevo.mobile.utility.PrefManager.TOKEN_EXPIRY_DATE", token.getString("expiry_date"));
                        return true;
                    }
                } else {
                    isErrorResponse = true;
                    if (json.has("error")) {
                        errorMsg = json.optString("error");
                    } else {
                        errorMsg = context.getString(R.string.something_went_wrong);
                    }
                }

            } else {
                Log.d(TAG, "callAPI: RESPONSE NOT SUCCESSFUL");
                // For an unsuccessful HTTP status, the body is closed unread and the user sees the
                // under-maintenance string.
                response.close();
                isErrorResponse = true;
                errorMsg = context.getString(R.string.under_maintenance);
            }

        } catch (IOException | JSONException e) {
            isErrorResponse = true;
            e.printStackTrace();
            // The exception message becomes the error shown to the user, and Throwable.getMessage
            // can be null.
            errorMsg = e.getMessage();
        }

        return false;
    }

    /**
     * This is reached only when hasLatestApp is true, that is after a token was saved. The
     * updateDeviceToken result is ignored, and the outcome reported depends only on
     * isSuccessGetToken.
     */
    private void updateToken() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                String device_token = AppController.getInstance().getPrefManager().getString("DEVICE_TOKEN");
                return APIConnections.updateDeviceToken(userId, device_token);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (isSuccessGetToken) {
                    listener.onSuccessGetToken();
                } else {
                    listener.onFailedGetToken(
                            errorMsg,
                            isSuspended,
                            isDeleted
                    );
                }
            }
        }.execute();
    }

    public interface OnGetAuthTokenListener {
        void onSuccessGetToken();

        void onFailedGetToken(String error, boolean isSuspended, boolean isDeleted);

        /**
         * Receives the server's error text together with the store link read from appUrl.
         */
        void onUpdateApp(String error, String urlToPlayStore);
    }
}
