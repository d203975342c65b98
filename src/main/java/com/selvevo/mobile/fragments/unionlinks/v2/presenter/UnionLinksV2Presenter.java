/*
 * Loads the link items for the client id held in preferences through the Retrofit API, and reports
 * the result asynchronously to a listener. If there is no network it fails at once, before any
 * request is made. Items from a successful reply are sorted by index before the reply's
 * description and items are passed on. A server failure gives the server's message, or a generic
 * one if that is missing. HTTP errors, a missing body and transport failures give the generic
 * message.
 */
package com.selvevo.mobile.fragments.unionlinks.v2.presenter;

import android.content.Context;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnionLinksV2Presenter {

    private String Tag = "UnionLinksV2Presenter";
    private Context context;
    public interface OnGetUnionLinksListener {
        void onSuccessGetUnionLinks(String description, List<UnionLinks> unionLinks);

        void onFailedGetUnionLinks(String message);
    }

    public UnionLinksV2Presenter(Context context) {
        this.context = context;
    }

    public void callUnionLinksPresenter(OnGetUnionLinksListener onGetUnionLinksListener) {

        // The listener is called right away, inside this call, rather than later.
        if (!BasicUtils.isNetworkAvailable(this.context)) {
            onGetUnionLinksListener.onFailedGetUnionLinks(this.context.getString(R.string.no_intenet_connection));
            return;
        }

        PrefManager prefManager = new PrefManager(this.context);
        // The request is sent with whatever value is stored under "temp_id".
        String clientId = prefManager.getString("temp_id");

        Call<UnionLinksResponse> getBillResponse1 = RetrofitRequest.getInstance().getApi().getUnionLinks(clientId);
        getBillResponse1.enqueue(new Callback<UnionLinksResponse>() {
            @Override
            public void onResponse(Call<UnionLinksResponse> call, Response<UnionLinksResponse> response) {
                // Any status other than 200, or an empty body, is treated as a generic failure.
                if (response.code() == 200 && response.body() != null) {
                    if (response.body().getSuccess()) {
                        List<UnionLinks> unionLinks = response.body().getData();
                        if (unionLinks != null && unionLinks.size() > 0){
                            // Sorts the reply's list in place into ascending index order. A null
                            // or empty list is passed on as it is, with no sort.
                            Collections.sort(unionLinks, (lhs, rhs) -> lhs.getIndex() - rhs.getIndex());
                        }
                        onGetUnionLinksListener.onSuccessGetUnionLinks(response.body().getDescription(), unionLinks);
                    } else {
                        String message = response.body().getMessage();
                        // A null or empty server message is replaced by the generic text, so the
                        // listener always gets a message.
                        if (message != null && !message.isEmpty())
                            onGetUnionLinksListener.onFailedGetUnionLinks(message);
                        else
                            onGetUnionLinksListener.onFailedGetUnionLinks(context.getString(R.string.something_went_wrong));
                    }
                } else {
                    onGetUnionLinksListener.onFailedGetUnionLinks(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UnionLinksResponse> call, Throwable t) {
                // Network or parsing errors give only the generic message; the Throwable is not
                // passed on.
                onGetUnionLinksListener.onFailedGetUnionLinks(context.getString(R.string.something_went_wrong));
            }
        });
    }

}
