/*
 * Deletes one message on the server as soon as the presenter is constructed: an AsyncTask sends a
 * GET to the delete endpoint with the message id and then reports on the main thread. The
 * background step leaves its outcome in the isSuccess, successMsg and errorMsg fields, and
 * onPostExecute picks the callback from them, handing the caller's adapterPosition back unchanged
 * on success.
 */
package com.selvevo.mobile.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.OkHttpClientRequest;

import org.json.JSONObject;

public class DeleteMessagePresenter {
    private String errorMsg;
    private boolean isSuccess;
    private String successMsg;

    public DeleteMessagePresenter(final Context context, String messageId, final int adapterPosition, final OnDeleteMessagePresenter listener) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String apiUrl = "https://api.example/" + API.DELETE_MESSAGE.toString() + messageId;
                OkHttpClientRequest okHttpClientRequest = new OkHttpClientRequest(apiUrl);
                ApiResponse apiResponse = okHttpClientRequest.getRequest();
                if (apiResponse.isSuccess()) {
                    JSONObject jsonObject = apiResponse.getJsonObject();
                    // optBoolean yields false when "success" is missing, so such a body counts as
                    // a failure, and a server "message" is used in place of the generic text when
                    // present.
                    isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        successMsg = jsonObject.optString("message");
                    } else {
                        if (jsonObject.has("message")) {
                            errorMsg = jsonObject.optString("message");
                        } else {
                            errorMsg = context.getString(R.string.something_went_wrong);
                        }
                    }
                } else {
                    apiResponse.getErrorMsg();
                    isSuccess = false;
                    // A failed request always reports the generic string resource, whatever the
                    // response holds.
                    errorMsg = context.getString(R.string.something_went_wrong);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isSuccess) {
                    listener.onSuccessDeleteMessage(successMsg, adapterPosition);
                } else {
                    listener.onFailedDeleteMessage(errorMsg);
                }
            }
        }.execute();
    }

    public interface OnDeleteMessagePresenter {
        void onSuccessDeleteMessage(String successMessage, int adapterPosition);
        void onFailedDeleteMessage(String errorMessage);
    }
}
