/*
 * Fetches the app's configuration settings from the API on a background thread and delivers two
 * lists of ChannelType, categories and channel types, to a listener. Everything starts in the
 * constructor: with no network it reports failure at once and makes no request. Otherwise an
 * AsyncTask sends a GET request in doInBackground, parses the response into fields, and
 * onPostExecute reads the success flag to call one listener method on the main thread. The fields
 * are the shared state between those two AsyncTask phases.
 */
package com.selvevo.mobile.fragments.cpcategories.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.OkHttpClientRequest;
import com.selvevo.mobile.utility.BasicUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySettingsPresenter {
    private Context context;
    /**
     * This is written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work finishes.
     */
    private boolean isSuccessGetSetting;
    private String errorMsg;
    private List<ChannelType> listOfCategory;
    private List<ChannelType> listOfChannels;

    public CategorySettingsPresenter(final Context context, final OnCategorySettingsListener listener) {
        // Returning here means the listener's failure method runs synchronously inside the
        // constructor.
        if (!BasicUtils.isNetworkAvailable(context)){
            listener.onFailedGetCategorySettings(context.getString(R.string.no_intenet_connection));
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String url = "https://api.example/" + API.CONFIG_SETTINGS.toString() + "app";
                ApiResponse apiResponse = new OkHttpClientRequest(url).getRequest();
                if (apiResponse.isSuccess()) {
                    JSONObject jsonObject = apiResponse.getJsonObject();
                    isSuccessGetSetting = true;
                    try {
                        isSuccessGetSetting = true;
                        // The "categories" and "types" arrays under "data" are required, as are
                        // image, _id and the name fields; any missing key throws JSONException and
                        // turns the result into a failure whose message is the exception's.
                        // isShowTitle is optional and defaults to false through optBoolean.
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray jsonCategoriesArray = object.getJSONArray("categories");
                        JSONArray jsonChannelArray = object.getJSONArray("types");
                        listOfCategory = new ArrayList<>();
                        ChannelType cType;
                        for (int i = 0; i < jsonCategoriesArray.length(); i++) {
                            JSONObject jsonCategory = jsonCategoriesArray.getJSONObject(i);
                            String imageName = jsonCategory.getString("image");
                            String _id = jsonCategory.getString("_id");
                            String category = jsonCategory.getString("category");
                            boolean isShowTitle = jsonCategory.optBoolean("isShowTitle");
                            cType = new ChannelType();
                            cType.setImage(imageName);
                            cType.setId(_id);
                            cType.setType(category);
                            cType.setShowTitle(isShowTitle);
                            listOfCategory.add(cType);
                        }

                        listOfChannels = new ArrayList<>();
                        for (int i = 0; i < jsonChannelArray.length(); i++) {
                            JSONObject jsonChannel = jsonChannelArray.getJSONObject(i);
                            String iName = jsonChannel.getString("image");
                            boolean isTitle = jsonChannel.optBoolean("isShowTitle");
                            String iID = jsonChannel.getString("_id");
                            String categoryName = jsonChannel.getString("type");

                            cType = new ChannelType();
                            cType.setImage(iName);
                            cType.setId(iID);
                            cType.setType(categoryName);
                            cType.setShowTitle(isTitle);
                            // Unlike categories, each channel type starts with an empty
                            // content-provider list.
                            cType.setContentProviderList(new ArrayList<>());
                            listOfChannels.add(cType);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccessGetSetting = false;
                        errorMsg = e.getMessage();
                    }
                } else {
                    JSONObject jsonResponseError = apiResponse.getJsonObject();
                    // A maintenance flag set to true passes the server's message to the listener;
                    // a false flag gives the generic error.
                    if (jsonResponseError != null && jsonResponseError.has("maintenance")) {
                        isSuccessGetSetting = false;
                        if (jsonResponseError.optBoolean("maintenance"))
                            errorMsg = jsonResponseError.optString("message");
                        else
                            errorMsg = context.getString(R.string.something_went_wrong);
                    } else if (jsonResponseError != null && jsonResponseError.has("error") && jsonResponseError.optString("error").equals("session_expired")) {
                        // The literal "session_expired" becomes the error message, so the listener
                        // can tell it apart. The success flag is not touched here and is still
                        // false on a new presenter, so the failure callback runs.
                        errorMsg = jsonResponseError.optString("error");
                    } else {
                        errorMsg = context.getString(R.string.something_went_wrong);
                        isSuccessGetSetting = false;
                    }
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // On success both lists are passed together; any failure passes only errorMsg.
                if (isSuccessGetSetting) {
                    listener.onSuccessGetCategorySettings(listOfCategory, listOfChannels);
                } else
                    listener.onFailedGetCategorySettings(errorMsg);

            }
        }.execute();
    }

    public interface OnCategorySettingsListener {
        void onSuccessGetCategorySettings(List<ChannelType> listOfCategory, List<ChannelType> listOfChannels);

        void onFailedGetCategorySettings(String errorMsg);
    }
}
