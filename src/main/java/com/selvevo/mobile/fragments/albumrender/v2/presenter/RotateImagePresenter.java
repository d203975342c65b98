/*
 * Requests a server-side rotation of one album image and reports the outcome to an
 * OnUpdateRotationListener. It builds a RotateImageBody from the album and file IDs, logs it and
 * enqueues the call. Response handling follows the other presenters, except that success is
 * delivered one second late through a Handler. Exactly one of onSuccess or onFailed is called per
 * request.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selvevo.mobile.R;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.BasicUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RotateImagePresenter {

    private Context context;
    String TAG = "RotateImagePresenter";
    public RotateImagePresenter(Context context) {
        this.context = context;
    }

    public void callUpdateRotationPresenter(String albumUid, String fileId, final RotateImagePresenter.OnUpdateRotationListener listener) {

        Log.d(TAG, "callUpdateRotationPresenter");
        // Without a network the failure is reported synchronously and no body is built.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailed(context.getString(R.string.no_intenet_connection));
        } else {

            RotateImageBody rotateImageBody = new RotateImageBody();
            rotateImageBody.setAlbumID(albumUid);
            rotateImageBody.setFileID(fileId);

            // The Call is held in a variable so the body can be logged before the request is
            // enqueued.
            Call<RotateImageResponse> rotateImageResponseCall = RetrofitRequest.getInstance().getApi().rotateAlbumImage(rotateImageBody);
            Log.d(TAG, "rotateImageBody " + rotateImageBody);

            rotateImageResponseCall.enqueue(new Callback<RotateImageResponse>() {
                @Override
                public void onResponse(Call<RotateImageResponse> call, Response<RotateImageResponse> response) {
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getSuccess()) {

                            // report success after a one second delay
                            Handler handler = new Handler();
                            // onSuccess fires about 1000 ms after the response arrives, while
                            // every onFailed path is reported at once; the posted task keeps the
                            // listener until then.
                            handler.postDelayed(listener::onSuccess, 1000);

                        } else {
                            String errorMessage = response.body().getMessage();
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
                public void onFailure(Call<RotateImageResponse> call, Throwable t) {
                    // Network errors and conversion failures get the generic message without the
                    // delay.
                    listener.onFailed(context.getString(R.string.something_went_wrong));
                }
            });
        }
    }

    // public interface
    public interface OnUpdateRotationListener {
        void onSuccess();
        void onFailed(String message);
    }

}
