/*
 * Fetches one album's links from the server and reports the outcome to an OnGetAlbumLinksListener.
 * Each call ends in exactly one listener callback. With no network, onFailedAlbumLinks fires at
 * once. Otherwise onSuccessAlbumLinks or onFailedAlbumLinks fires when the enqueued Retrofit
 * request completes.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import android.content.Context;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.AlbumLink;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.BasicUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumLinksPresenter {

    private Context context;

    public AlbumLinksPresenter(Context context) {
        this.context = context;
    }

    public void callAlbumLinksPresenter(String albumUid, final AlbumLinksPresenter.OnGetAlbumLinksListener listener) {
        // With no network the request is never sent, and the failure is reported before this
        // method returns.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedAlbumLinks(context.getString(R.string.no_intenet_connection));
        } else {

            RetrofitRequest.getInstance().getApi().getAlbum(albumUid).enqueue(new Callback<AlbumLinksResponse>() {
                @Override
                public void onResponse(Call<AlbumLinksResponse> call, Response<AlbumLinksResponse> response) {
                    // Only HTTP 200 with a parsed body counts; any other status, even another 2xx,
                    // falls through to the generic message.
                    if (response.code() == 200 && response.body() != null) {
                        // A 200 can still carry success false; then the server's message is shown
                        // if it is non-empty, otherwise the generic one.
                        if (response.body().getSuccess()) {
                            AlbumLink albumLink = response.body().getData();
                            listener.onSuccessAlbumLinks(albumLink);
                        } else {
                            String errorMessage = response.body().getMessage();
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                listener.onFailedAlbumLinks(errorMessage);
                            } else {
                                listener.onFailedAlbumLinks(context.getString(R.string.something_went_wrong));
                            }
                        }

                    } else {
                        listener.onFailedAlbumLinks(context.getString(R.string.something_went_wrong));
                    }

                }

                @Override
                public void onFailure(Call<AlbumLinksResponse> call, Throwable t) {
                    // Transport errors and bodies that could not be parsed land here and get the
                    // generic message.
                    listener.onFailedAlbumLinks(context.getString(R.string.something_went_wrong));
                }
            });
        }
    }

    // public interface
    public interface OnGetAlbumLinksListener {
        void onSuccessAlbumLinks(AlbumLink albumLink);
        void onFailedAlbumLinks(String message);
    }

}
