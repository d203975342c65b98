/*
 * Asks the server for an auto-login URL for a video message link, given the link's URL and key,
 * and hands the result to an OnVideoMessageLinkListener. callVideoMessageLinkPresenter checks
 * connectivity, URL-decodes the url, then enqueues the Retrofit call. It maps the
 * VideoMessageLinkResponse to a single success or failure callback.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import android.content.Context;
import android.util.Log;

import com.selvevo.mobile.R;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.BasicUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoMessageLinkPresenter {

    private static final String TAG = VideoMessageLinkPresenter.class.getSimpleName();
    private Context context;

    public VideoMessageLinkPresenter(Context context) {

        this.context = context;
    }

    public void callVideoMessageLinkPresenter(String url, String linkKey, OnVideoMessageLinkListener listener) {

        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(context.getString(R.string.no_intenet_connection));
            return;
        }

        try {
            // Decoding turns percent escapes and plus signs back into characters, e.g. a%2Fb+c
            // becomes a/b c. If decoding throws, the url is sent as received.
            url = URLDecoder.decode(url, StandardCharsets.UTF_8.name());

        } catch (Exception e) {
            Log.e(TAG, "Error decoding URL", e);
        }

        Call<VideoMessageLinkResponse> call = RetrofitRequest.getInstance().getApi().getVideoMessageLink(url, linkKey);

        call.enqueue(new Callback<VideoMessageLinkResponse>() {
            @Override
            public void onResponse(Call<VideoMessageLinkResponse> call, Response<VideoMessageLinkResponse> response) {

                if (response.code() == 200 && response.body() != null) {

                    // Boolean.TRUE.equals treats a missing or null success field as a failure
                    // instead of throwing on unboxing.
                    if (Boolean.TRUE.equals(response.body().getSuccess())) {

                        // The auto-login URL is forwarded unchanged and is null if the reply had
                        // no such field.
                        listener.onSuccess(response.body().getAutoLoginUrl());

                    } else {
                        String message = response.body().getMessage();

                        if (message != null && !message.isEmpty()) {

                            listener.onFailed(message);

                        } else {
                            listener.onFailed(context.getString(R.string.something_went_wrong));
                        }
                    }

                } else {
                    listener.onFailed(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<VideoMessageLinkResponse> call, Throwable t) {
                Log.e(TAG, "Error getting video message link", t);
                listener.onFailed(context.getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Each call produces one of these callbacks; onFailed carries a message ready to show the
     * user.
     */
    public interface OnVideoMessageLinkListener {

        void onSuccess(String autoLoginUrl);

        void onFailed(String error);
    }

}
