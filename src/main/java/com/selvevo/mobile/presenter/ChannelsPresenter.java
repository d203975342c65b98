/*
 * Loads a user's channels from the server, sorts them into the caller's categories, and keeps the
 * followed-channel set in the local database in step with the server. Each public operation does
 * its network work in an AsyncTask and reports through a listener on the main thread. The
 * background step writes instance fields such as isSuccess, errorMsg and the channel lists, and
 * onPostExecute reads them, so all operations on one instance share that state.
 * getSegmentedChannels drives the main path: it parses the channel list, picks the primary and
 * current cp, and then either syncs follows through updateCp or prunes empty categories. When the
 * primary cp comes back deleted, it calls switchToDefaultChannel, which fetches the registration
 * list to find the company default, rewrites the stored ids and reloads through
 * getSegmentedChannels.
 */
package com.selvevo.mobile.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ApiResponse;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.network.OkHttpClientRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsPresenter {
    private final static String TAG = "alex ChannelsPresenter";

    /**
     * Recreated on each successful response and filled with cps that have no usable type id, plus
     * a temporary cp that lacks a type, group or category id.
     */
    private List<ContentProvider> noTypeIdChannelList;
    /**
     * allChannelList gets every cp passed to setChannels, and list gets only those with a usable
     * type id; both are recreated only when a response succeeds, so a failed load leaves the
     * earlier lists in place.
     */
    private List<ContentProvider> allChannelList, list;
    /**
     * Starts as an empty ContentProvider so it is non-null before the first load; a load sets it
     * to the primary cp, or to the temporary cp when one is found.
     */
    private ContentProvider currentCp = new ContentProvider();
    /**
     * Set only by getChannelsForRegistration when an item is flagged company default;
     * switchToDefaultChannel depends on it.
     */
    private ContentProvider defaultChannel;
    private ContentProvider primaryChannel;
    private OnFollowUnfollowListener onFollowUnfollowListener;
    /**
     * Set when a returned channel matches the stored temporary id; it stops the primary cp from
     * replacing currentCp later in the same loop.
     */
    private boolean isUsingTempCp = false;
    /**
     * errorMsg and isSuccess hold the outcome of whichever background step ran last, and each
     * onPostExecute picks its listener callback from them.
     */
    private String errorMsg;
    private boolean isSuccess;
    /**
     * Set when the primary cp comes back with isDeleted equal to 1; it sends onPostExecute to
     * switchToDefaultChannel.
     */
    private boolean isChannelDeleted = false;
    private boolean isMaintenanceMode = false;
    /**
     * True when the response reports a groupCount above zero, and passed to the listener as
     * hasGroup.
     */
    private boolean hasGroup = false;
    /**
     * Used here only to read string resources for error messages.
     */
    private Context context;

    public ChannelsPresenter(Context context) {
        this.context = context;
    }

    /**
     * get secondary channels from the server
     * @param isJustNeedToUpdateForcedFollowChannels true to clear the saved providers and sync the followed channels
     *                                               with the server instead of building the category list
     * @param defaultCategoryList categories the channels are sorted into; categories without channels are removed
     * @param listener callback for the result
     */
    public void getSegmentedChannels(final boolean isJustNeedToUpdateForcedFollowChannels, final List<ChannelType> defaultCategoryList,
                                     final OnSecondaryChannelsListener listener) {
        Log.d(TAG, "getSegmentedChannels()");
        // These flags are reset on every call because the instance can be reused; the lists are
        // reset only once a response succeeds.
        isUsingTempCp = false;
        isChannelDeleted = false;
        hasGroup = false;

        //1. read the default and temporary cp ids from the shared preferences
        final String currentCpId = AppController.getInstance().getPrefManager().getString("default_user_id");
        final String currentTempCpId = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        final String default_id = AppController.getInstance().getPrefManager().getString("_id");
        final String temp_id = AppController.getInstance().getPrefManager().getString("temp_id");

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                //2. get list of saved provider ids from database
                ArrayList<String> savedProviderIds = AppController.getInstance().getDbAccess().getSavedProviders();

                String getChannelsUrlAndParam = "vobour/" + currentCpId;
                String apiUrl = "https://api.example/" + API.GET_CHANNELS.toString() + getChannelsUrlAndParam;
                Log.d(TAG, "apiUrl: " + apiUrl);

                //3. api call to get list of secondary channels
                OkHttpClientRequest okHttpClientRequest = new OkHttpClientRequest(apiUrl);
                ApiResponse apiResponse = okHttpClientRequest.getRequest();
                if (apiResponse.isSuccess()) {

                    //if just updating the forced follow channels, clear the saved providers table first
                    if (isJustNeedToUpdateForcedFollowChannels) {
                        // The table is cleared before parsing, and onPostExecute then calls
                        // updateCp, which sends whatever the table holds at that point.
                        AppController.getInstance().getDbAccess().clearSavedProvider();
                    }

                    noTypeIdChannelList = new ArrayList<>();
                    list = new ArrayList<>();
                    allChannelList = new ArrayList<>();

                    //4. loop through the list of channels
                    JSONObject jsonObject = apiResponse.getJsonObject();
                    try {

                        // A missing key throws and lands in the catch; a false value does not stop
                        // parsing, but onPostExecute then reports failure unless the primary cp
                        // turns out to be deleted.
                        isSuccess = jsonObject.getBoolean("success");

                        //5. check how many groups exist in the list of cp
                        if (jsonObject.has("groupCount")) {
                            // groupCount is optional; when it is absent, hasGroup stays false from
                            // the reset above.
                            int groupCount = jsonObject.getInt("groupCount");
                            Log.d(TAG, "Group count: " + groupCount);
                            if (groupCount > 0) {
                                hasGroup = true;
                            }
                        }
                        JSONArray datas = jsonObject.getJSONArray("data");
                        // An empty data array leaves the new lists empty and currentCp at its
                        // earlier value.
                        if (datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject object = datas.getJSONObject(i);
                                ContentProvider cp = new ContentProvider(object, default_id, temp_id, savedProviderIds);

                                String typeId = cp.getTypeId();
                                String groupId = cp.getGroupId();
                                String categoryId = cp.getCategoryId();

                                //6. sort non-local cps; company default, primary and temporary cps are kept out of the categories
                                if (!cp.isLocal()) {
                                    // This branch takes any company default cp and the cps
                                    // matching the stored primary or temporary id; these never
                                    // reach setChannels, so they stay out of allChannelList and
                                    // the categories.
                                    if ((cp.isCompanyDefault() && !cp.isForceFollowing()) || currentTempCpId.equals(cp.getId()) || currentCpId.equals(cp.getId())
                                            || cp.isCompanyDefault()) {

                                        //7. cps without type, group or category id go to the no-type list
                                        if ((typeId == null || typeId.isEmpty() || groupId == null || categoryId == null) &&
                                                !currentCpId.equals(cp.getId()) && !cp.isCompanyDefault()) {
                                            noTypeIdChannelList.add(cp);
                                        }

                                    } else {

                                        //8. add the cp to the appropriate category
                                        setChannels(typeId, defaultCategoryList, cp);

                                    }
                                }

                                //9. get the primary channel of the user
                                if (currentCpId.equals(cp.getId())) {
                                    // The primary check runs for local and non-local cps alike,
                                    // after the sorting above.
                                    primaryChannel = cp;
                                    // A deleted primary sets isSuccess and returns at once, so
                                    // later array items are not parsed and the lists hold only the
                                    // items seen so far; onPostExecute then takes the
                                    // deleted-channel path.
                                    if (cp.getIsDeleted() == 1) {
                                        //10. if primary cp is deleted, set success to true to proceed to the next step
                                        isSuccess = true;
                                        isChannelDeleted = true;
                                        return null;
                                    } else {
                                        // Order example: if the temporary cp comes earlier in the
                                        // array, isUsingTempCp is already true here and the
                                        // primary does not replace it; if the primary comes first,
                                        // the temporary cp overwrites currentCp when it is
                                        // reached, so the temporary cp wins either way.
                                        if (!isUsingTempCp) {
                                            currentCp = cp;
                                        }
                                    }
                                } else if (currentTempCpId.equals(cp.getId())) {
                                    // If the stored temporary id equals the primary id, the branch
                                    // above matches first and this one never runs, so
                                    // isUsingTempCp stays false.
                                    isUsingTempCp = true;
                                    currentCp = cp;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error after some items leaves partly filled lists, but with
                        // isSuccess false onPostExecute sends the exception message to the failure
                        // callback.
                        isSuccess = false;
                        errorMsg = e.getMessage();
                        e.printStackTrace();
                    }

                } else {
                    JSONObject jsonObject = apiResponse.getJsonObject();
                    if (jsonObject != null) {
                        isSuccess = false;
                        // Error responses with a body are sorted into maintenance (the server's
                        // message is shown), session expired (the raw error value is passed on as
                        // the message) or the generic string.
                        if (jsonObject.has("maintenance")) {
                            //11. get the maintenance mode status and message
                            isMaintenanceMode = jsonObject.optBoolean("maintenance");
                            if (isMaintenanceMode) {
                                String message = jsonObject.optString("message");
                                errorMsg = message;
                            } else {
                                errorMsg = context.getString(R.string.something_went_wrong);
                            }
                        } else if (jsonObject.has("error") && jsonObject.optString("error").equals("session_expired")) {
                            errorMsg = jsonObject.optString("error");
                        } else {
                            errorMsg = context.getString(R.string.something_went_wrong);
                        }
                    } else {
                        errorMsg = context.getString(R.string.something_went_wrong);
                        isSuccess = false;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // isSuccess is true here either from the response's success flag or because the
                // primary cp was found deleted.
                if (isSuccess) {
                    //12. if just updating forced follow channels
                    if (isJustNeedToUpdateForcedFollowChannels) {
                        // In follow-sync mode the category list goes back untouched,
                        // isChannelDeleted is not consulted, and the callback waits for updateCp
                        // to push the saved providers with nothing marked as unfollowed.
                        updateCp(new OnFollowUnfollowListener() {
                            @Override
                            public void onSuccessFollowUnfollowChannel() {
                                listener.onSuccessGetSecondaryChannels(false, hasGroup, primaryChannel, currentCp, defaultCategoryList,
                                        noTypeIdChannelList, allChannelList);
                            }

                            @Override
                            public void onFailedFollowUnfollowChannel(String message) {
                                listener.onFailedGetSecondaryChannels(errorMsg);
                            }
                        }, null);
                    } else {

                        //13. go through the default category, remove categories that has no cp
                        for (int i = defaultCategoryList.size() - 1; i >= 0; i--) {
                            ChannelType channelType = defaultCategoryList.get(i);
                            if (channelType.getContentProviderList() == null || channelType.getContentProviderList().size() == 0) {
                                defaultCategoryList.remove(i);
                            }
                        }

                        //14. if current primary cp is deleted, set the user's primary cp to default cp
                        if (isChannelDeleted) {
                            // defaultChannel is passed as the current channel with isDefault true.
                            // switchToDefaultChannel reloads through getSegmentedChannels on this
                            // same instance, so hasGroup, primaryChannel and the two cp lists read
                            // here hold that second load's values, while defaultCategoryList is
                            // this call's pruned list.
                            switchToDefaultChannel(new OnSwitchToDefaultChannelListener() {
                                @Override
                                public void onSuccessSwitchToDefaultChannel() {
                                    listener.onSuccessGetSecondaryChannels(true, hasGroup, primaryChannel, defaultChannel,
                                            defaultCategoryList, noTypeIdChannelList, allChannelList);
                                }

                                @Override
                                public void onFailedSwitchToDefaultChannel(String message) {
                                    listener.onFailedGetSecondaryChannels(message);
                                }
                            });
                        } else {
                            listener.onSuccessGetSecondaryChannels(false, hasGroup, primaryChannel, currentCp,
                                    defaultCategoryList, noTypeIdChannelList, allChannelList);
                        }
                    }

                } else {
                    listener.onFailedGetSecondaryChannels(errorMsg);
                }
            }
        }.execute();
    }

    /**
     * add the cp to the appropriate category
     */
    private void setChannels(String typeId, List<ChannelType> defaultChannelList, ContentProvider cp) {
        // Writes straight into the lists that getSegmentedChannels recreates, so it must only run
        // after they have been created for the current response.
        allChannelList.add(cp);

        //add contentprovider to the list with specific type id
        if (typeId != null && !typeId.isEmpty() && !typeId.equals("null")) {
            list.add(cp);
            //category id must match the typeid of the cp
            for (ChannelType channelType : defaultChannelList) {
                // Matching is an exact, case-sensitive string compare; a type id that matches no
                // category leaves the cp only in allChannelList and list. Each category must
                // already hold a non-null provider list.
                if (channelType.getId().equals(cp.getTypeId())) {
                    //add to content provider list with the same category
                    channelType.getContentProviderList().add(cp);
                }
            }
        } else {
            //another list for channels with type id null
            noTypeIdChannelList.add(cp);
        }
    }

    //save or remove the provider in the database, then sync the followed channels with the server
    public void followUnfollowChannelPresenter(boolean isFollow, String providerUserId, OnFollowUnfollowListener onFollowUnfollowListener) {
        // An empty id returns without touching the database or calling the listener.
        if (!providerUserId.isEmpty()) {
            if (isFollow) {
                // The database is changed before updateCp so that the full saved set it sends
                // already includes this follow or unfollow.
                AppController.getInstance().getDbAccess().savedProviders(providerUserId);
                //followed channel, nothing to remove
                updateCp(onFollowUnfollowListener, null);
            } else {
                AppController.getInstance().getDbAccess().removedProviders(providerUserId);
                //unfollowed channel, pass it as the one to remove
                updateCp(onFollowUnfollowListener, providerUserId);
            }
        }
    }

    /**
     * Sends the full saved-provider set from the database to the server, plus the one unfollowed
     * id when given, and reports through the listener; pass null for unfollowedProvider to mark
     * nothing as unfollowed.
     */
    public void updateCp(final OnFollowUnfollowListener onFollowUnfollowListener, final String unfollowedProvider) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The outcome is taken from the shared isSuccess and errorMsg fields, which the
                // APIConnections callbacks below set.
                if (isSuccess) {
                    onFollowUnfollowListener.onSuccessFollowUnfollowChannel();
                } else {
                    onFollowUnfollowListener.onFailedFollowUnfollowChannel(errorMsg);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //get the list of saved provider from the database
                ArrayList<String> savedProvider = AppController.getInstance().getDbAccess().getSavedProviders();
                // Stays null when nothing was unfollowed; otherwise it becomes a one-item list.
                List<String> unfollowed = null;

                if (unfollowedProvider != null) {
                    unfollowed = new ArrayList<>();
                    unfollowed.add(unfollowedProvider);
                }

                // Uses the activity instance held by MainActivity, not this presenter's context.
                APIConnections.updateCp(MainActivity.getInstance(), savedProvider, unfollowed, new APIConnections.OnUpdateCpListener() {

                    @Override
                    public void onSuccessUpdateCp() {
                        isSuccess = true;
                    }

                    @Override
                    public void onFailedUpdateCp(String errorMessage) {
                        isSuccess = false;
                        errorMsg = errorMessage;
                    }
                });

                return null;
            }
        }.execute();
    }

    /**
     * get list of channels to follow on registration page
     * @param isFirstInstall if true, only the company default cp is returned
     * @param isFromRegistration if false, the user's current default cp is left out of the local and
     *                           open registration cps
     * @param listener callback listener to determine if api call is successful or not
     */
    public void getChannelsForRegistration(final boolean isFirstInstall, final boolean isFromRegistration,
                                           final OnGetChannelsForRegistrationListener listener) {

        new AsyncTask<Void, Void, List<ContentProvider>>() {

            @Override
            protected List<ContentProvider> doInBackground(Void... voids) {
                OkHttpClient okHttpClient = AppController.getInstance().getMyHttpClient();
                String url = "https://api.example/" + API.GET_CP_ON_REGISTRATION.toString() + "vobour";

                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response;
                try {
                    // A non-2xx response is closed and yields null, IO and JSON errors also yield
                    // null, and onPostExecute turns any null into the generic failure message.
                    response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // ResponseBody.string() reads the whole body and closes it, and the body
                        // must be a top-level JSON array.
                        String jsonData = response.body().string();
                        JSONArray datas = new JSONArray(jsonData);

                        List<ContentProvider> channelList = new ArrayList<>();

                        for (int x = 0; x < datas.length(); x++) {
                            JSONObject data = datas.getJSONObject(x);

                            // The three flags default to false when the key is absent, while a
                            // present non-boolean value throws JSONException and fails the whole
                            // request.
                            boolean isForceFollowing = false;
                            if (data.has("isForceFollowing")) {
                                isForceFollowing = data.getBoolean("isForceFollowing");
                            }
                            boolean isCompanyDefault = false;
                            if (data.has("isCompanyDefault")) {
                                isCompanyDefault = data.getBoolean("isCompanyDefault");
                            }
                            boolean allowRegistration = false;
                            if (data.has("allowRegistration")) {
                                allowRegistration = data.getBoolean("allowRegistration");
                            }

                            ContentProvider channel = new ContentProvider();
                            // optString fills a missing text field with an empty string, so
                            // getClientName is non-null for the sort below.
                            channel.setAccessCode(data.optString("access_code"));
                            channel.set_id(data.optString("_id"));
                            channel.setId(data.optString("userid"));
                            channel.setClientName(data.optString("clientName"));
                            channel.setLocal(data.optBoolean("is_local"));
                            channel.setForceFollowing(isForceFollowing);

                            // switchToDefaultChannel relies on this side effect. If several items
                            // are flagged, the last one wins; if none is, defaultChannel keeps any
                            // earlier value.
                            if (isCompanyDefault) {
                                defaultChannel = channel;
                            }

                            Log.d(TAG, "isFirstInstall: " + isFirstInstall);
                            Log.d(TAG, "defaultChannel: " + defaultChannel);

                            // On first install only company default items are listed; otherwise an
                            // item must be local or allow registration and must not be a company
                            // default.
                            if (isFirstInstall) {
                                if (isCompanyDefault) {
                                    //first install, only the default cp
                                    channelList.add(defaultChannel);
                                }
                            } else {
                                //if cp is local cp or allow registration cp
                                if (channel.isLocal() || allowRegistration) {
                                    //skip the company default cp
                                    if (!isCompanyDefault) {
                                        if (!isFromRegistration) {
                                            // Example: with isFromRegistration false and a stored
                                            // default_user_id of "u1", a local item with userid
                                            // "u1" is skipped and one with "u2" is kept.
                                            boolean isNotDefaultChannel = !AppController.getInstance().getPrefManager()
                                                    .getString("default_user_id").equals(channel.getId());
                                            if (isNotDefaultChannel) {
                                                channelList.add(channel);
                                            }
                                        } else {
                                            channelList.add(channel);
                                        }
                                    }
                                }
                            }
                        }

                        // String.compareTo is case-sensitive, so names starting in upper case sort
                        // before lower-case ones; the first-install list keeps server order.
                        if (!isFirstInstall) {
                            //sort alphabetically by ascending order
                            Collections.sort(channelList, (c1, c2) ->
                                    c1.getClientName().compareTo(c2.getClientName()));
                        }

                        Log.d(TAG, channelList.toString());
                        return channelList;
                    }
                    response.close();
                    return null;
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<ContentProvider> contentProviderList) {
                super.onPostExecute(contentProviderList);
                // An empty but successfully parsed list still counts as success.
                if (contentProviderList != null) {
                    listener.onSuccessGetChannels(contentProviderList);
                } else {
                    listener.onFailedGetChannels(context.getString(R.string.something_went_wrong));
                }
            }
        }.execute();
    }

    /**
     * switch the current primary cp to the default cp when the primary cp is deleted
     */
    private void switchToDefaultChannel(OnSwitchToDefaultChannelListener listener) {
        //1. get the cp to follow to get the default channel
        getChannelsForRegistration(false, false, new OnGetChannelsForRegistrationListener() {
            // The returned list is ignored here; the call is made for the defaultChannel it sets.
            @Override
            public void onSuccessGetChannels(List<ContentProvider> contentProviderList) {

                // A null defaultChannel means no item was flagged company default in this or any
                // earlier registration load on this instance.
                if (defaultChannel != null) {
                    //2. update prefs to use default cp instead of the current primary cp
                    AppController.getInstance().getPrefManager().save("_id", defaultChannel.get_id());
                    AppController.getInstance().getPrefManager().save("default_user_id", defaultChannel.getId());
                    AppController.getInstance().getPrefManager().save("DEFAULT_PROVIDER_NAME", defaultChannel.getClientName());
                    AppController.getInstance().getPrefManager().save("com.selvevo.F_PROVIDER_PREF", defaultChannel.getId());
                    AppController.getInstance().getPrefManager().save("temp_id", defaultChannel.get_id());

                    //3. get the secondary channels again since we're changing the primary cp
                    List<ChannelType> defaultCategoryList = new ArrayList<>();
                    // Runs in follow-sync mode with a fresh empty category list, which clears the
                    // saved providers table and pushes the resulting set through updateCp; its
                    // results are discarded and only success or failure is forwarded.
                    getSegmentedChannels(true, defaultCategoryList, new OnSecondaryChannelsListener() {
                        @Override
                        public void onSuccessGetSecondaryChannels(boolean isDefault, boolean hasGroup, ContentProvider primaryChannel,
                                                                  ContentProvider currentChannel, List<ChannelType> channelTypes, List<ContentProvider> noTypeIdChannels,
                                                                  List<ContentProvider> allChannels) {
                            listener.onSuccessSwitchToDefaultChannel();
                        }

                        @Override
                        public void onFailedGetSecondaryChannels(String message) {
                            listener.onFailedSwitchToDefaultChannel(message);
                        }
                    });
                } else {
                    listener.onFailedSwitchToDefaultChannel("Something went wrong while switching to default channel.");
                }
            }

            @Override
            public void onFailedGetChannels(String errorMessage) {
                listener.onFailedSwitchToDefaultChannel(errorMessage);
            }
        });
    }

    public interface OnChangePrimaryChannelListener {
        void onSuccessChangePrimaryChannel();
        void onFailedChangePrimaryChannel(String errorMessage);
    }

    public interface OnFollowUnfollowListener {
        void onSuccessFollowUnfollowChannel();
        void onFailedFollowUnfollowChannel(String errorMessage);
    }

    /**
     * isDefault is true only when a deleted primary was replaced by the default cp, and
     * currentChannel is then that default cp.
     */
    public interface OnSecondaryChannelsListener {
        void onSuccessGetSecondaryChannels(boolean isDefault, boolean hasGroup, ContentProvider primaryChannel,
                                           ContentProvider currentChannel, List<ChannelType> channelTypes,
                                           List<ContentProvider> noTypeIdChannels,
                                           List<ContentProvider> allChannels);
        void onFailedGetSecondaryChannels(String errorMessage);
    }

    public interface OnGetChannelsForRegistrationListener {
        void onSuccessGetChannels(List<ContentProvider> contentProviderList);
        void onFailedGetChannels(String errorMessage);
    }

    public interface OnSwitchToDefaultChannelListener {
        void onSuccessSwitchToDefaultChannel();
        void onFailedSwitchToDefaultChannel(String errorMessage);
    }
}
