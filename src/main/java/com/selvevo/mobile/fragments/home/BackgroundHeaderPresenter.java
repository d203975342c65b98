/*
 * Fetches the header and branding settings for the id stored under "temp_id" on a background
 * thread, then reports to a listener on the main thread. The constructor starts an AsyncTask at
 * once: doInBackground runs getBackgroundImage, which fills the instance fields, and onPostExecute
 * reads those fields to call either the success or the failure callback. The fields are the
 * hand-off between the two threads, so the success values mean something only after a true result
 * and the error fields only after a false one. The fetch also starts a chat-topic update and
 * writes shared preferences and the static DrawerListMenu maps.
 */
package com.selvevo.mobile.fragments.home;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.network.OkHttpClientRequest;
import com.selvevo.mobile.utility.DrawerListMenu;
import com.selvevo.mobile.utility.PrefManager;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundHeaderPresenter {
    private static final String TAG = "BackgroundHeaderPresent";
    /**
     * Set on every path that ends in a false return, and passed to onFailedGetBackgroundImage.
     */
    private String errorMsg;
    private String bgUrl;
    private String badgeUrl;
    private String toolbarRgbCode;
    private String imDisabled;
    private String toolbarLogo;
    private String appInvitationQRCodeText;
    private String inviteID;
    private boolean appInvitationQRCode;
    private Boolean offerGroupAllForIM;

    private Context context;
    /**
     * Both flags start false and are only ever set to true; each instance runs one fetch, so they
     * never need resetting.
     */
    private boolean isMaintenanceMode = false;
    private boolean isSessionExpired = false;
    /**
     * Stays null when the response has no usable "featureLink" object, so the success listener can
     * receive null.
     */
    private FeatureLink featureLink;

    /**
     * Default that is replaced only when the response data contains an "appDisplay" key.
     */
    private String appDisplay = "message";

    // Callback
    public interface OnGetBackgroundImageListener {

        // Get Background Image
        void OnSuccessGetBackgroundImage(String bgImgUrl, String badgeImageUrl, String toolbarRgbCode,
                                         FeatureLink featureLink, String appDisplay, String toolbarLogo);

        /**
         * Called instead of the success method; at most one of the two flags is set, and errorMsg
         * carries either the server text or a localized fallback.
         */
        void onFailedGetBackgroundImage(String errorMsg, boolean isMaintenanceMode, boolean isSessionExpired);
    }

    /**
     * The fetch starts as soon as the object is built, so callers need not keep a reference to it.
     */
    public BackgroundHeaderPresenter(Context context, OnGetBackgroundImageListener callback) {
        this.context = context;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean hasYoga) {
                // The background method returns a primitive boolean that is autoboxed, so this
                // unboxing cannot meet null.
                if (hasYoga) {
                    callback.OnSuccessGetBackgroundImage(bgUrl, badgeUrl, toolbarRgbCode, featureLink, appDisplay,
                            toolbarLogo);
                } else {
                    callback.onFailedGetBackgroundImage(errorMsg, isMaintenanceMode, isSessionExpired);
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return getBackgroundImage();
            }
        }.execute();
    }

    /**
     * Runs on the AsyncTask worker thread and blocks on the HTTP request, so it must never be
     * called from the main thread.
     */
    private boolean getBackgroundImage() {
        Log.d(TAG, "getBackgroundImage()");
        // Started on the side: its outcome is only logged and has no effect on the boolean this
        // method returns.
        APIConnections.updateChatTopics(context, new APIConnections.UpdateChatTopics() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Success updating chat topics");
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, message);
            }
        });
        String cpId = new PrefManager(context).getString("temp_id");
        String url = "https://app-api.example/" + API.GET_BACKGROUND_IMAGE + cpId;
        Log.d(TAG, "api url: " + url);
        ApiResponse apiResponse = new OkHttpClientRequest(url).getRequest();
        JSONObject jsonObject = apiResponse.getJsonObject();
        // A non-success response can still carry a JSON body, which the else branch checks for
        // maintenance or error details.
        if (apiResponse.isSuccess()) {
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            // Only status 1 counts as success; any other value makes the server's "message" the
            // error text.
            if (status == 1) {
                try {
                    // Only the first element of "data" is read; a missing array or element throws
                    // JSONException, which the catch below turns into a failure.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    Log.d("HEADER", jsonObject1.toString());
                    toolbarLogo = jsonObject1.optString("appLogo");
                    bgUrl = jsonObject1.optString("background_image");
                    badgeUrl = jsonObject1.optString("union_badge");
                    toolbarRgbCode = jsonObject1.optString("background_image");
                    imDisabled = jsonObject1.optString("imDisabled");
                    // optBoolean yields false for a missing key, so this Boolean is never null and
                    // the booleanValue call further down cannot fail for that reason.
                    offerGroupAllForIM = jsonObject1.optBoolean("offer_group_all_for_im");

                    boolean isAdmin = jsonObject1.optBoolean("isAdmin");
                    AppController.getInstance().getPrefManager().save("IS_ADMIN", isAdmin);

                    JSONObject qrCodeSettings = jsonObject1.optJSONObject("qrCodeSettings");
                    // Without qrCodeSettings the three invite preferences are reset to false and
                    // empty, so values saved by an earlier fetch do not carry over.
                    if (qrCodeSettings != null) {
                        appInvitationQRCode = qrCodeSettings.optBoolean("appInvitationQRCode");
                        appInvitationQRCodeText = qrCodeSettings.optString("appInvitationQRCodeText");
                        // inviteID comes from the data object itself, not from qrCodeSettings, but
                        // it is saved only when qrCodeSettings exists.
                        inviteID = jsonObject1.optString("inviteID");
                        AppController.getInstance().getPrefManager().save("appInvitationQRCode", appInvitationQRCode);
                        AppController.getInstance().getPrefManager().save("appInvitationQRCodeText",
                                appInvitationQRCodeText);
                        AppController.getInstance().getPrefManager().save("inviteID", inviteID);
                    } else {
                        AppController.getInstance().getPrefManager().save("appInvitationQRCode", false);
                        AppController.getInstance().getPrefManager().save("appInvitationQRCodeText", "");
                        AppController.getInstance().getPrefManager().save("inviteID", "");
                    }
                    AppController.getInstance().getPrefManager().save("im_disabled", imDisabled);
                    AppController.getInstance().getPrefManager().save("offer_all_for_im",
                            offerGroupAllForIM.booleanValue());

                    AppController.getInstance().getPrefManager().save("toolbarRgbCode", toolbarRgbCode);
                    // Both drawer maps are rebuilt only when "menu" is present; otherwise the
                    // previously assigned static maps stay in place.
                    if (jsonObject1.has("menu")) {
                        JSONArray jsonMenuArray = jsonObject1.getJSONArray("menu");
                        LinkedHashMap<String, String> menuTitles = new LinkedHashMap<>();
                        LinkedHashMap<String, LinkedHashMap<String, String>> menuTitlesChildren = new LinkedHashMap<>();
                        // Example: an entry
                        // {"menu":"a","title":"A","children":[{"menu":"a1","title":"A1","parent":"p"}]}
                        // adds a→A to menuTitles and p→{a1→A1} to menuTitlesChildren.
                        for (int i = 0; i < jsonMenuArray.length(); i++) {
                            JSONObject tempObject = jsonMenuArray.getJSONObject(i);
                            String menuName = tempObject.optString("menu");
                            String title = tempObject.optString("title");

                            JSONArray childrenArray = tempObject.optJSONArray("children");
                            if (childrenArray != null && childrenArray.length() > 0) {
                                LinkedHashMap<String, String> tempMap = new LinkedHashMap<>();
                                // Ends as the "parent" value of the last child, so the children
                                // map is keyed by that value and not by menuName; a missing field
                                // gives the key "".
                                String parent = "";
                                for (int j = 0; j < childrenArray.length(); j++) {
                                    JSONObject tempChildObject = childrenArray.getJSONObject(j);
                                    String childMenuName = tempChildObject.optString("menu");
                                    String childTitle = tempChildObject.optString("title");
                                    parent = tempChildObject.optString("parent");
                                    tempMap.put(childMenuName, childTitle);
                                }
                                // A second entry whose children report the same parent replaces
                                // the earlier children map.
                                menuTitlesChildren.put(parent, tempMap);
                            }
                            // LinkedHashMap keeps the server's order; a repeated menu name keeps
                            // its first position but takes the later title.
                            menuTitles.put(menuName, title);
                        }
                        // The statics are assigned only after the whole loop, so a JSONException
                        // partway through leaves the old maps untouched.
                        DrawerListMenu.menuTitles = menuTitles;
                        DrawerListMenu.menuTitlesChildren = menuTitlesChildren;
                    }

                    if (jsonObject1.has("featureLink")) {
                        // If the key holds something other than an object, optJSONObject returns
                        // null and featureLink stays null.
                        JSONObject jsonFeatureLink = jsonObject1.optJSONObject("featureLink");
                        if (jsonFeatureLink != null) {
                            String title = jsonFeatureLink.optString("title");
                            String description = jsonFeatureLink.optString("description");
                            String link = jsonFeatureLink.optString("link");
                            featureLink = new FeatureLink(title, description, link);
                        }
                    }

                    if (jsonObject1.has("appDisplay")) {
                        appDisplay = jsonObject1.getString("appDisplay");
                    }
                    // Reached only when every parse step above has completed without a
                    // JSONException.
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
            // The maintenance flag is set only when the body says maintenance is true; a false
            // value falls back to the generic message.
            if (jsonObject != null && jsonObject.has("maintenance")) {
                boolean isMaintenance = jsonObject.optBoolean("maintenance");
                if (isMaintenance) {
                    isMaintenanceMode = true;
                    errorMsg = jsonObject.optString("message");
                } else {
                    errorMsg = context.getString(R.string.something_went_wrong);
                }
            } else if (jsonObject != null && jsonObject.has("error")) {
                String error = jsonObject.optString("error");
                // Only the exact string "session_expired" sets the flag; any other error string is
                // still passed through as the message.
                if (error.equals("session_expired")) {
                    isSessionExpired = true;
                }
                errorMsg = error;
            } else {
                errorMsg = context.getString(R.string.something_went_wrong);
            }
        }
        return false;
    }
}
