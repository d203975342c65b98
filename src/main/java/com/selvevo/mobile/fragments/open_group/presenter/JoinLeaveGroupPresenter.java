/*
 * Fetches the signed-in user's open groups and joins or leaves one group, each as a single HTTP
 * GET run on an AsyncTask through the shared OkHttp client. Both methods check connectivity first
 * and, when offline, report failure straight to the listener without starting a task. The user id
 * comes from preferences and is passed to the task as its parameter. The background step only sets
 * the task's own fields and builds a result, and onPostExecute then picks the success or failure
 * callback from the success flag.
 */
package com.selvevo.mobile.fragments.open_group.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ChannelName;
import com.selvevo.mobile.model.Groups;
import com.selvevo.mobile.network.API;
import com.selvevo.mobile.utility.BasicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinLeaveGroupPresenter {
    private static final String TAG = "JoinLeaveGroupPresenter";

    private Context context;
    /**
     * Taken from AppController, so both requests share its configuration; every call here executes
     * synchronously inside doInBackground.
     */
    private OkHttpClient client;

    public JoinLeaveGroupPresenter(Context context) {
        this.context = context;
        this.client = AppController.getInstance().getMyHttpClient();
    }

    /**
     * The result holds one ChannelName per distinct channel name, each carrying its groups. A
     * successful reply whose data array is empty still calls onSuccessGetGroup, with an empty
     * list.
     */
    public void getAllOpenGroups(final GetGroupListener listener) {
        Log.d(TAG, "getAllOpenGroups()");

        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetGroup(context.getString(R.string.no_intenet_connection));
            return;
        }

        String userId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        new AsyncTask<String, Void, List<ChannelName>>(){

            // Written on the worker thread in doInBackground and read in onPostExecute; AsyncTask
            // orders the two, so the callback sees the values the background step set.
            String errorMsg;
            boolean isSuccess;
            // Keyed by channel name. A HashMap keeps no insertion order, so apart from the user's
            // own channel the result follows its iteration order.
            HashMap<String, List<Groups>> groupMap = new HashMap<>();

            @Override
            protected List<ChannelName> doInBackground(String... strings) {
                String userId = strings[0];
                // The user id is appended directly after the endpoint string, with no separator
                // added here.
                String url = "https://api-server.example/" + API.GET_OPEN_GROUPS.toString() + userId;

                Log.d(TAG, "apiUrl: " + url);
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        JSONObject jsonObject = new JSONObject(body);
                        // getBoolean throws JSONException when "success" is missing, which lands
                        // in the catch and is reported as a failure.
                        isSuccess = jsonObject.getBoolean("success");

                        if (isSuccess) {
                            // parsing data
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Log.d("group_pres", jsonArray.toString());
                            if (jsonArray.length() > 0) {
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject groupObj = jsonArray.getJSONObject(i);
                                    String type = groupObj.optString("type");
                                    String groupName = groupObj.optString("groupName");
                                    String description = groupObj.optString("description");
                                    String channelID = groupObj.optString("channelID");
                                    String channelName = groupObj.optString("channelName");
                                    boolean isUserGroup = groupObj.optBoolean("isCurrentUserGroup");
                                    String id = groupObj.optString("groupID");

                                    Groups groups = new Groups(id, type, groupName, description,
                                            channelID, channelName, isUserGroup);

                                    // Groups with the same channelName collect in one list: two
                                    // groups both named "Nurses" give a single map entry holding
                                    // two Groups.
                                    List<Groups> list = null;
                                    if (groupMap.containsKey(channelName)) {
                                        list = groupMap.get(channelName);
                                    } else {
                                        list = new ArrayList<>();
                                    }
                                    list.add(groups);
                                    groupMap.put(channelName, list);
                                }
                            }
                        } else {
                            errorMsg = context.getString(R.string.something_went_wrong);
                        }
                    } else {
                        // The body is closed because it is never read on this path; on the success
                        // path string() reads the body and closes it.
                        response.close();
                        isSuccess = false;
                        errorMsg = context.getString(R.string.something_went_wrong);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                    errorMsg = context.getString(R.string.something_went_wrong);
                }

                // Runs on every path. After an error the map is empty, so an empty list is
                // returned, but isSuccess is false and routes it to the failure callback.
                List<ChannelName> listOfChannels = new ArrayList<>();
                if (groupMap.size() > 0) {
                    Iterator<String> itr = groupMap.keySet().iterator();
                    while (itr.hasNext()) {
                        String channelName = itr.next();
                        List<Groups> groupsList = groupMap.get(channelName);
                        // The channel id comes from the first group in the list, so if groups
                        // share a name but differ in channelID, the later ids are not used.
                        String channelId = groupsList.get(0).getChannelId();

                        ChannelName obj = new ChannelName(channelName, channelId, groupsList);
                        listOfChannels.add(obj);
                    }

                    // The stored "_id" preference is compared with each channel id to find the
                    // user's own channel.
                    String channelId = AppController.getInstance().getPrefManager().getString("_id");
                    ChannelName userChannel = new ChannelName();
                    boolean channelFound = false;
                    for (ChannelName ch: listOfChannels) {
                        if (ch.getChannelId().equals(channelId)) {
                            userChannel = ch;
                            userChannel.isExpanded = true;
                            // Removing inside the for-each works only because the loop breaks
                            // right after; another iteration step would throw
                            // ConcurrentModificationException.
                            listOfChannels.remove(ch);
                            channelFound = true;
                            break;
                        }
                    }

                    // The matched channel is reinserted at index 0, already marked expanded; with
                    // no match the placeholder ChannelName is discarded and the order is left as
                    // built.
                    if (channelFound) {
                        // bring user channel to top of list
                        listOfChannels.add(0, userChannel);
                    }
                }

                return listOfChannels;
            }

            @Override
            protected void onPostExecute(List<ChannelName> strings) {
                super.onPostExecute(strings);
                if (isSuccess){
                    listener.onSuccessGetGroup(strings);
                } else {
                    listener.onFailedGetGroup(errorMsg);
                }
            }
        }.execute(userId);
    }

    /**
     * isUnjoining selects the "leave" action, otherwise "join". The listener gets the server's
     * "message" on success or on a 400 reply, and the generic error text in every other failure.
     */
    public void joinLeaveGroup(boolean isUnjoining, String groupId, final OnJoinGroupListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedJoinGroup(context.getString(R.string.no_intenet_connection));
            return;
        }

        String endPoint = isUnjoining ? "leave" : "join";
        String userId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");

        // Built as action/userId/groupId, for example join/u1/g9, and appended to the join
        // endpoint string inside the task.
        String path = endPoint + "/" + userId + "/" + groupId;
        new AsyncTask<String, Void, String>() {

            String msg;
            boolean isSuccess;
            @Override
            protected String doInBackground(String... strings) {
                String path = strings[0];
                String apiUrl = "https://api-server.example/" + API.JOIN_OPEN_GROUPS.toString() + path;
                Request request = new Request.Builder()
                        .url(apiUrl)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String bodyString = response.body().string();
                        JSONObject jsonObject = new JSONObject(bodyString);
                        isSuccess = jsonObject.getBoolean("success");

                        // When a 2xx reply has success false, any server message is replaced by
                        // the generic text.
                        if (isSuccess) {
                            msg = jsonObject.optString("message");
                        } else {
                            msg = context.getString(R.string.something_went_wrong);
                        }
                    } else {
                        isSuccess = false;

                        // A 400 reply is expected to carry a message worth showing. If its body is
                        // not JSON, the catch replaces it with the generic text.
                        if (response.code() == 400) {
                            String bodyString = response.body().string();
                            JSONObject jsonObject = new JSONObject(bodyString);
                            msg = jsonObject.optString("message");
                        } else {
                            response.close();
                            msg = context.getString(R.string.something_went_wrong);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                    msg = context.getString(R.string.something_went_wrong);
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (isSuccess) {
                    listener.onSuccessJoinedGroup(s);
                } else {
                    listener.onFailedJoinGroup(s);
                }
            }
        }.execute(path);

    }

    /**
     * Called from onPostExecute on the main thread, or directly on the caller's thread when there
     * is no network.
     */
    public interface GetGroupListener {
        void onSuccessGetGroup(List<ChannelName> groups);
        void onFailedGetGroup(String errorMessage);
    }

    public interface OnJoinGroupListener {
        void onSuccessJoinedGroup(String msg);
        void onFailedJoinGroup(String errorMsg);
    }
}
