/*
 * Flags one file for abuse by posting a ReportAbuseBody that carries only the file ID, then tells
 * an OnReportAbuseListener whether the server accepted it. The steps mirror the other presenters.
 * With no network it fails at once; otherwise it enqueues the request. A 200 with success true
 * maps to onSuccess, and every other outcome maps to onFailed with the server's message or a
 * generic one.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import android.content.Context;

import com.selvevo.mobile.R;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.BasicUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportAbusePresenter {

    private Context context;
    String TAG = "ReportAbusePresenter";
    public ReportAbusePresenter(Context context) {
        this.context = context;
    }

    public void callReportAbusePresenter(String fileId, final ReportAbusePresenter.OnReportAbuseListener listener) {
        // Without a network the failure is reported synchronously and no body is built.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(context.getString(R.string.no_intenet_connection));
        } else {

            // The request body is built only after the network check passes.
            ReportAbuseBody reportAbuseBody = new ReportAbuseBody();
            reportAbuseBody.setFileID(fileId);
            RetrofitRequest.getInstance().getApi().reportAbuse(reportAbuseBody).enqueue(new Callback<ReportAbuseResponse>() {
                @Override
                public void onResponse(Call<ReportAbuseResponse> call, Response<ReportAbuseResponse> response) {
                    // Any status other than 200, or a missing body, is reported with the generic
                    // message.
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getSuccess()) {
                            listener.onSuccess();
                        } else {
                            String errorMessage = response.body().getMessage();
                            // A null or empty server message falls back to the generic string, so
                            // the listener gets text to show in every failure case.
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                listener.onFailed(errorMessage);
                            } else {
                                listener.onFailed(context.getString(R.string.something_went_wrong));
                            }
                        }

                    } else {
                        listener.onFailed(context.getString(R.string.something_went_wrong));
                    }

                }

                @Override
                public void onFailure(Call<ReportAbuseResponse> call, Throwable t) {
                    listener.onFailed(context.getString(R.string.something_went_wrong));
                }
            });
        }
    }

    // public interface
    public interface OnReportAbuseListener {
        void onSuccess();
        void onFailed(String message);
    }

}
