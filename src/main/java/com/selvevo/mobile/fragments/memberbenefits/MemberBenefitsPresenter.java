/*
 * Loads the member-benefit list and a description text for the id stored under "temp_id", and
 * reports either result to a listener. With no network the constructor calls onFailedResponse
 * straight away, before it returns; otherwise an AsyncTask runs getMemberBenefits on a worker
 * thread and reports from onPostExecute on the main thread. getMemberBenefits fills
 * memberBenefitList, description and errorMsg, which the AsyncTask then hands to the listener.
 */
package com.selvevo.mobile.fragments.memberbenefits;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.model.MemberBenefit;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.OkHttpClientRequest;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberBenefitsPresenter {

    private Context context;
    private OnMemberBenefitsResponseListener callback;
    /**
     * Read once at construction and appended directly to the request URL.
     */
    private String cpId;
    private String errorMsg;
    private List<MemberBenefit> memberBenefitList;
    private String description;

    public interface OnMemberBenefitsResponseListener {
        void onSuccessResponse(List<MemberBenefit> memberBenefitList, String description);

        void onFailedResponse(String errorMessage);
    }

    public MemberBenefitsPresenter(Context context, OnMemberBenefitsResponseListener callback) {
        this.callback = callback;
        this.context = context;
        PrefManager mPref = new PrefManager(context);
        this.cpId = mPref.getString("temp_id");

        if (!BasicUtils.isNetworkAvailable(context)) {
            // This call happens synchronously inside the constructor, so the caller's views must
            // be ready before it creates the presenter.
            callback.onFailedResponse(context.getString(R.string.no_intenet_connection));
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // Qualified with the outer class to make clear it is the field filled by
                        // getMemberBenefits.
                        callback.onSuccessResponse(memberBenefitList, MemberBenefitsPresenter.this.description);
                    } else {
                        callback.onFailedResponse(errorMsg);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return getMemberBenefits();
                }
            }.execute();
        }
    }

    private boolean getMemberBenefits() {
        // A fresh list on every call; a list left partly filled by a failed parse is never handed
        // to the listener.
        memberBenefitList = new ArrayList<>();
        String url = "https://app-api.example/" + API.GET_MEMBER_BENEFITS.toString() + cpId;
        ApiResponse apiResponse = new OkHttpClientRequest(url).getRequest();
        JSONObject jsonObject = apiResponse.getJsonObject();
        if (apiResponse.isSuccess()) {
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            // Only status 1 counts as success; any other value makes the server's "message" the
            // error text.
            if (status == 1) {
                try {
                    // Expects "data" to be an object holding "description" and a "links" array;
                    // either missing throws JSONException and leads to the failure path.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    description = dataObject.optString("description");
                    JSONArray jsonArray = dataObject.getJSONArray("links");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempObject = jsonArray.getJSONObject(i);
                        String title = tempObject.optString("title");
                        // This local shadows the field, so each link's description does not
                        // overwrite the page description stored above.
                        String description = tempObject.optString("description");
                        String link = tempObject.optString("link");
                        String linkDesc = tempObject.optString("link_description");
                        String imageName = tempObject.optString("image");
                        // Arguments go in the order title, description, image name, link, link
                        // description.
                        MemberBenefit mb = new MemberBenefit(title, description, imageName, link, linkDesc);
                        memberBenefitList.add(mb);
                    }
                    return true;
                } catch (JSONException e) {
                    // Any parse error becomes a failure whose text is the exception message.
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                errorMsg = message;
            }
        } else {
            // Unlike the header fetch, no maintenance flag is kept; only the message text reaches
            // the listener.
            if (jsonObject != null && jsonObject.has("maintenance")) {
                boolean isMaintenance = jsonObject.optBoolean("maintenance");
                if (isMaintenance) {
                    errorMsg = jsonObject.optString("message");
                } else {
                    errorMsg = context.getString(R.string.something_went_wrong);
                }
            } else {
                // Without a maintenance key, the error text comes from the ApiResponse itself
                // rather than the body.
                errorMsg = apiResponse.getErrorMsg();
            }
        }
        return false;
    }
}
