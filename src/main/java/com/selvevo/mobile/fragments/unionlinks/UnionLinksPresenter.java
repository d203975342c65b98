/*
 * Fetches the union-links data for the ID stored in preferences under "temp_id" and reports the
 * result through OnUnionLinksResponseListener. The constructor starts the work at once. With no
 * network it calls the failure callback synchronously with the no-connection string; otherwise an
 * AsyncTask runs getUnionLinks in the background and delivers the outcome in onPostExecute.
 * getUnionLinks writes the unionLinks, desc and errorMsg fields, which onPostExecute reads
 * afterwards, so these fields carry state from the background step to the callback.
 */
package com.selvevo.mobile.fragments.unionlinks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.OkHttpClientRequest;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionLinksPresenter {
    private OnUnionLinksResponseListener callback;
    private Context context;
    private String cpId;
    private String desc;
    private List<UnionLinks> unionLinks;
    private ApiResponse apiResponse;
    private String errorMsg;

    public UnionLinksPresenter(Context context, final OnUnionLinksResponseListener parseCallback) {
        this.callback = parseCallback;
        this.context = context;
        // The stored ID is appended to the request path in getUnionLinks.
        cpId = new PrefManager(context).getString("temp_id");
        if(!BasicUtils.isNetworkAvailable(context)) {
            parseCallback.onFailedResponse(context.getString(R.string.no_intenet_connection));
        }else {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // getUnionLinks returns a primitive boolean, so the boxed result is never null
                    // here.
                    if(aBoolean) {
                        parseCallback.onSuccessResponse(unionLinks, desc);
                    }else {
                        parseCallback.onFailedResponse(errorMsg);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return getUnionLinks();
                }
            }.execute();
        }
    }

    /**
     * Makes a blocking network request, so it belongs off the main thread, as the AsyncTask
     * arranges. It returns true only when the response succeeds with status 1 and the data parses;
     * unionLinks is reset on each call.
     */
    public boolean getUnionLinks(){
        boolean iSuccess = false;
        unionLinks = new ArrayList<>();
        // Builds the URL from the base address, the GET_UNION_LINKS path and cpId, in that order.
        apiResponse = new OkHttpClientRequest("https://mobile-api.example/" + API.GET_UNION_LINKS.toString() + cpId).getRequest();
        JSONObject object = apiResponse.getJsonObject();
        if(apiResponse.isSuccess()) {
            int status = object.optInt("status");
            String msg = object.optString("message");
            // optInt yields 0 when "status" is missing, so a body without a status counts as a
            // failure and reports its message.
            if (status == 1) {
                try {
                    JSONObject data = object.getJSONObject("data");
                    desc = data.optString("description");
                    // getJSONObject and getJSONArray throw when "data" or "links" is missing; the
                    // exception message then becomes errorMsg, and desc may already hold the
                    // description.
                    JSONArray links = data.getJSONArray("links");
                    Gson gson = new Gson();
                    for (int i = 0; i < links.length(); i++) {
                        // Each element is turned back into JSON text and mapped by Gson onto
                        // UnionLinks fields.
                        unionLinks.add(gson.fromJson(links.getJSONObject(i).toString(), UnionLinks.class));
                    }
                    iSuccess = true;
                } catch (JSONException e) {
                    errorMsg = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                errorMsg = msg;
            }
        }else {
            // For a failed request, a body with "maintenance": true reports the server's message;
            // "maintenance": false reports the generic error; a missing flag or no body falls back
            // to the request's own error text.
            if (object!=null && object.has("maintenance")) {
                if(object.optBoolean("maintenance")) {
                    errorMsg = object.optString("message");
                }else {
                    errorMsg = context.getString(R.string.something_went_wrong);
                }
            } else {
                errorMsg = apiResponse.getErrorMsg();
            }
        }

        return iSuccess;
    }


    /**
     * On success the listener gets the parsed list and the description; on failure it gets a
     * message to display.
     */
    public interface OnUnionLinksResponseListener {
        void onSuccessResponse(List<UnionLinks> unionLinksList, String desc);
        void onFailedResponse(String error);
    }
}
