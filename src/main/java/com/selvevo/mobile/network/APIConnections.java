/*
 * Wraps the app's calls to its HTTP backend. Each static method builds an OkHttp request from its
 * arguments and from values kept in PrefManager, runs it through the shared client from
 * AppController, and parses the JSON reply with org.json. It then returns a value or reports
 * through the small listener interface declared beside it. Most methods treat a non-2xx reply the
 * same way: the literal "session_expired" error is passed on unchanged, a true maintenance flag
 * passes the server's message, and anything else becomes a generic string resource. Registration
 * and provider loading also leave results in static fields, which the getters near the end read
 * back, so those getters reflect the most recent such call.
 */
package com.selvevo.mobile.network;

import android.content.Context;
import android.util.Log;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.Award;
import com.selvevo.mobile.model.ChatMessageItem;
import com.selvevo.mobile.model.ChatMessageListItem;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.Discount;
import com.selvevo.mobile.model.GroupItem;
import com.selvevo.mobile.model.HeaderItem;
import com.selvevo.mobile.model.Item;
import com.selvevo.mobile.model.ItemAward;
import com.selvevo.mobile.model.ItemDiscount;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.model.MemberListItem;
import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.model.SocialMedia;
import com.selvevo.mobile.model.Vocast;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.DateParse;
import com.selvevo.mobile.utility.Logger;
import com.selvevo.mobile.utility.PrefManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static, so the fields below are process-wide state that every caller shares
 * without synchronization. Each network method calls OkHttp's execute(), which blocks the current
 * thread until the reply arrives. Android rejects network I/O on the main thread, so these methods
 * must be called from a worker thread, and their listener callbacks then run on that same worker
 * thread.
 */
public class APIConnections {
    private static final String TAG = APIConnections.class.getSimpleName();
    /**
     * Maps an upper-cased category to its providers. getContentProvider rebuilds it after each
     * load that reaches post-processing, and getCProviderMap reads it. It starts as an empty map,
     * so the getter does not return null before the first load. A load that returns null leaves
     * the previous map in place.
     */
    private static Map<String, ArrayList<ContentProvider>> cProviderMap = new HashMap<>();
    /**
     * Holds the last server message stored by registerUser or updateProfile. getRegisterMessage
     * substitutes a fixed text while it is still null.
     */
    private static String resultMessage;
    /**
     * Set only on the success path of registerUser, from the reply's userID; null until then.
     */
    private static String USER_ID;
    /**
     * The content type for the two methods that post a raw JSON body instead of a form: updateCp
     * and sendFeedback.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Six per-category counts as strings, in the index order fixed by categoryItemCount. Null
     * until getContentProvider first reaches its post-processing.
     */
    private static List<String> itemCategoryCounts;

    /**
     * Posts the sign-up form and returns true only when the HTTP status is 2xx and the reply's
     * success flag is true. On that path it stores the message and user id in the static fields
     * and saves the auth token key and its expiry date in preferences. A rejection with
     * success=false stores the server message and returns false. A non-2xx status, an unparsable
     * reply or an I/O error returns false and leaves resultMessage as it was, so
     * getRegisterMessage may show an older text or its fallback.
     */
    public static boolean registerUser(Context context, String firstName, String lastName
            , String email, String phone, String zipcode, String state,
                                       String platform, String fundedProvider, List<String> contentProviders,
                                       String deviceToken, String channel){

        String baseUrl = "https://api.backend.example/api/user/register";
        // The context is cast directly, so it must be the AppController application object; an
        // Activity context here throws ClassCastException.
        OkHttpClient client = ((AppController)context).getMyHttpClient();

        // The companyID field is a fixed literal sent with every registration. Only the provider
        // list and the device fields are appended after this chain.
        FormBody.Builder postData = new FormBody.Builder()
                .add("firstname", firstName)
                .add("lastname", lastName)
                .add("email", email)
                .add("phone", phone)
                .add("state", state)
                .add("zipcode", zipcode)
                .add("platForm", platform)
                .add("fundedProvider", fundedProvider)
                .add("companyID", "vobour");

        // A null provider list is treated as empty, so no contentProviders[] field is sent and the
        // request still goes out.
        if (contentProviders == null) {
            contentProviders = new ArrayList<>();
        }
        if (contentProviders.size() != 0) {
            for(String channelName: contentProviders) {
                // Each provider becomes a repeated form field under the same bracketed key, in
                // list order. For example, two names produce two contentProviders[] entries that
                // the server reads as an array.
                postData.add("contentProviders[]", channelName);
            }
        }

        // The device token and channel are appended last, after any provider fields, and then the
        // body is frozen by build().
        RequestBody body = postData.add("deviceToken", deviceToken)
                .add("deviceChannel", channel)
                .build();

        Request request = new Request.Builder()
                .url(baseUrl)
                .post(body)
                .build();

        try{
            // Runs synchronously; only I/O failures arrive as IOException, while HTTP error
            // statuses come back as a normal Response and are checked next.
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                // string() buffers the whole body in memory and closes it, so the body can be read
                // only once.
                String jsonData = response.body().string();
                try{
                    JSONObject object = new JSONObject(jsonData);
                    // getBoolean throws JSONException when success is missing or not boolean-like.
                    // The inner catch turns that into a false return without setting a message.
                    if (object.getBoolean("success")) {
                        setRegisterMessage(object.getString("message"));
                        setUserId(object.getString("userID"));

                        // auth_token must contain both key and expiry_date. If either is missing,
                        // the message and user id stored just above stay set, but the method still
                        // ends with false.
                        JSONObject tokenObject = object.getJSONObject("auth_token");
                        String authToken = tokenObject.getString("key");
                        String tokenExpireDate = tokenObject.getString("expiry_date");
                        // Both values go through the app-wide PrefManager under these literal key
                        // strings. Any code reading the token or its expiry must use exactly the
                        // same keys.
                        AppController.getInstance().getPrefManager().save("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN", authToken);
                        AppController.getInstance().getPrefManager().save("com.selvevo.mobile.utility.PrefManager.TOKEN_EXPIRY_DATE", tokenExpireDate);

                        return true;
                    } else {
                        setRegisterMessage(object.getString("message"));
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    Logger.error("err in updating profile: "+ex);
                }
            } else {
                // The body is never read on this path, so the response is closed explicitly to
                // release the connection.
                response.close();
            }
        }catch (IOException ex){
            ex.printStackTrace();
            Logger.error("err in updating profile: "+ex);
        }
        return false;
    }

    /**
     * Posts edited profile fields and returns the server's success flag. Unlike registerUser,
     * every failure path sets resultMessage: the server text on success=false, and the generic
     * string resource on a non-2xx status, an I/O error or bad JSON. The platform field is the
     * fixed ANDROID literal. phone must be non-null because the reformatting step calls contains
     * on it.
     */
    public static boolean updateProfile(Context context, String firstName, String lastName
            , String email, String phone, String zipcode, String state,
                                        String platformId, String userid, String country) {
        String baseUrl = "https://api.backend.example/api/user/update";

        OkHttpClient client = ((AppController)context).getMyHttpClient();

        //replace spaces with hyphens, keeping the first separator as a space

        if (!phone.contains("-")){
            // Runs only when the number has no hyphen yet. For example, "555 123 4567" first
            // becomes "555-123-4567" and then "555 123-4567". A number that already contains a
            // hyphen is sent unchanged.
            phone = phone.replaceAll(" ","-");
            phone = phone.replaceFirst("-"," ");
        }

        Log.d(TAG, "PHONE NUMBER = "+phone);

        // Field order follows this chain. The userid and country arguments are sent as given,
        // without the checks the phone number gets.
        FormBody postData = new FormBody.Builder()
                .add("firstname", firstName)
                .add("lastname", lastName)
                .add("email", email)
                .add("phone", phone)
                .add("state", state)
                .add("platForm", "ANDROID")
                .add("zipcode", zipcode)
                .add("userid", userid)
                .add("companyID", "vobour")
                .add("country", country)
                .build();

        Request request = new Request.Builder()
                .url(baseUrl)
                .post(postData)
                .build();
        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();
                JSONObject object = new JSONObject(jsonData);
                // Both branches store the server message before returning, so getRegisterMessage
                // reflects this attempt either way.
                if (object.getBoolean("success")) {
                    setRegisterMessage(object.getString("message"));
                    return true;
                } else {
                    setRegisterMessage(object.getString("message"));
                    return false;
                }
            }else{
                // A non-2xx status is not parsed; the localized generic text replaces any server
                // detail.
                setRegisterMessage(context.getString(R.string.something_went_wrong));
            }

        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            setRegisterMessage(context.getString(R.string.something_went_wrong));
            Logger.error("err in updating profile: "+ex);
        }
        return false;
    }

    /**
     * Returns the reply's success flag only when the status is 2xx and the key is present. A
     * missing key, a non-2xx status, bad JSON and an I/O error all return false, so the caller
     * cannot tell these apart. It takes the client from the AppController singleton, so it needs
     * no Context.
     */
    public static boolean updateDeviceToken(String userid, String deviceToken) {
        String baseUrl = "https://api.backend.example/api/user/update/device";

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        FormBody postData = new FormBody.Builder()
                .add("userid", userid)
                .add("deviceToken", deviceToken)
                .add("platForm", "ANDROID")
                .build();

        Request request = new Request.Builder()
                .url(baseUrl)
                .post(postData)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();
                try{
                    JSONObject object = new JSONObject(jsonData);
                    // The has check means a reply without success falls through to false instead
                    // of throwing.
                    if (object.has("success")) {
                        return object.getBoolean("success");
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    Logger.error("err in updating device token: "+ex);
                }
            }
        }catch (IOException ex){
            ex.printStackTrace();
            Logger.error("err in updating device token: "+ex);
        }
        return false;
    }

    /**
     * Loads the provider list for the stored default user and filters it. With isLocalReq, only
     * entries whose local flag is true are kept; otherwise several overlapping rules add entries,
     * and the list is then deduplicated. It returns null when the reply says success=false or on
     * an I/O or JSON error. A non-2xx status instead returns an empty list, because that branch
     * falls through to post-processing with nothing collected and resets the map and counts to
     * empty and zero.
     */
    public static List<ContentProvider> getContentProvider(boolean isLocalReq){
        List<ContentProvider> contentProviderList = new ArrayList<>();

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        PrefManager prefManager = AppController.getInstance().getPrefManager();
        // The id comes from the default_user_id preference. No separator is added between the
        // GET_CHANNELS text and the fixed segment, so any slash there must come from the
        // GET_CHANNELS text itself.
        String userID = prefManager.getString("default_user_id");
        String path = "vobour/" + userID;

        String url = "https://api.backend.example/" + API.GET_CHANNELS.toString() + path;
        Request request = new Request.Builder()
                .url(url)
                .build();

        try{
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()){
                String jsonData = response.body().string();
                JSONObject object = new JSONObject(jsonData);
                // success is read with getBoolean, so a reply missing it throws and the catch
                // returns null.
                if(object.getBoolean("success")){
                    JSONArray array = object.getJSONArray("data");
                    for(int i = 0; i < array.length(); i++){
                        ContentProvider contentProvider = new ContentProvider();
                        JSONObject pObj = array.getJSONObject(i);
                        // These four keys are read with getString, so a provider missing any of
                        // them aborts the whole load and the method returns null, not a partial
                        // list.
                        contentProvider.set_id(pObj.getString(ContentProvider._ID));
                        contentProvider.setId(pObj.getString(ContentProvider.ID));
                        contentProvider.setClientName(pObj.getString(ContentProvider.CLIENT_NAME));
                        contentProvider.setDescription(pObj.getString(ContentProvider.DESCRIPTION));
                        // optString yields "" rather than throwing for a missing category or
                        // email, so a provider without them is still loaded.
                        contentProvider.setCategory(pObj.optString(ContentProvider.CATEGORY));
                        contentProvider.setEmail(pObj.optString(ContentProvider.EMAIL));
                        if (pObj.has(ContentProvider.IMAGE_URL)) {
                            contentProvider.setImageUrl(pObj.getString(ContentProvider.IMAGE_URL));
                        }
                        // optInt gives 0 when the global flag is absent or not numeric.
                        contentProvider.setIsGlobal(pObj.optInt(ContentProvider.IS_GLOBAL));
                        if (pObj.has("union_badge")) {
                            contentProvider.setUnionBadge(pObj.getString("union_badge"));
                        }

                        ArrayList<SocialMedia> socialMediaArrayList = new ArrayList<>();
                        // The social-media array is required; a provider without it makes the
                        // whole load fail with null.
                        JSONArray socialMediaJson = pObj.getJSONArray(ContentProvider.SOCIAL_MEDIA);
                        if(socialMediaJson != null || socialMediaJson.length() != 0){
                            // Each entry must carry all three network keys as strings, or
                            // getString throws and the entire load fails.
                            for (int j = 0; j < socialMediaJson.length(); j++) {
                                JSONObject mediaObj = socialMediaJson.getJSONObject(j);
                                SocialMedia socialMedia = new SocialMedia();
                                socialMedia.setFacebook(mediaObj.getString(SocialMedia.FACEBOOK));
                                socialMedia.setTwitter(mediaObj.getString(SocialMedia.TWITTER));
                                socialMedia.setInstagram(mediaObj.getString(SocialMedia.INSTAGRAM));
                                socialMediaArrayList.add(socialMedia);
                            }
                        }
                        contentProvider.setSocialMediaArrayList(socialMediaArrayList);

                        // The background-image array is required. Only its first element's
                        // same-named key becomes the toolbar colour, and an empty array leaves the
                        // colour unset.
                        JSONArray jColor = pObj.getJSONArray(ContentProvider.BACKGROUND_IMAGE);
                        if (jColor.length() > 0) {
                            contentProvider.setToolbarColor(jColor.getJSONObject(0).getString(ContentProvider.BACKGROUND_IMAGE));
                        }

                        if (pObj.has(ContentProvider.ACCESS_CODE)) {
                            contentProvider.setAccessCode(pObj.getString(ContentProvider.ACCESS_CODE));
                        }
                        // The local-only mode keeps an entry only when the local flag exists and
                        // is true; entries without the flag are dropped here.
                        if (isLocalReq) {
                            if (pObj.has(ContentProvider.IS_LOCAL) && pObj.getBoolean(ContentProvider.IS_LOCAL)) {
                                contentProviderList.add(contentProvider);
                            }
                        } else {
                            // Both ids are read again for every provider; they come from the
                            // temp_id and _id preferences.
                            String cpTempId = AppController.getInstance().getPrefManager().getString("temp_id");
                            String cpId = AppController.getInstance().getPrefManager().getString("_id");

                            // The rules can add the same object more than once. For example, a
                            // provider whose _id matches the stored _id and that has no local flag
                            // is added here, then again in the next block (unless an earlier entry
                            // carries the temp id), and once more by the flag rule, giving three
                            // references that the deduplication later collapses.
                            if (contentProvider.get_id().equals(cpId)) {
                                contentProviderList.add(contentProvider);
                            }
                            // For a provider matching either stored id, the scan looks for an
                            // entry carrying the temp id, not this provider's id. An existing
                            // temp-id entry therefore blocks the add, even when this provider is a
                            // different one.
                            if (cpTempId.equals(contentProvider.get_id()) || cpId.equals(contentProvider.get_id())) {
                                if (contentProviderList.size() > 0) {
                                    boolean found = false;
                                    for (ContentProvider contentProvider1: contentProviderList) {
                                        if (contentProvider1.get_id().equals(cpTempId)) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        contentProviderList.add(contentProvider);
                                    }
                                } else {
                                    contentProviderList.add(contentProvider);
                                }
                            }
                            // A provider whose local flag is false or absent is always added in
                            // this mode. A local provider survives only through the two id rules
                            // above.
                            if (pObj.has(ContentProvider.IS_LOCAL)) {
                                if (!pObj.getBoolean(ContentProvider.IS_LOCAL)) {
                                    contentProviderList.add(contentProvider);
                                }
                            } else {
                                contentProviderList.add(contentProvider);
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            return null;
        }

        // HashSet collapses repeated references to the same instance even with identity equality.
        // Distinct objects merge only if ContentProvider defines equals and hashCode. The set
        // loses order, which is why the list is sorted right after.
        Set<ContentProvider> contentProviderSet = new HashSet<>();
        contentProviderSet.addAll(contentProviderList);
        contentProviderList.clear();
        contentProviderList.addAll(contentProviderSet);

        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because upper-case
        // letters have lower code points.
        Collections.sort(contentProviderList, (o1, o2)
                -> o1.getClientName().compareTo(o2.getClientName()));

        // Both views are derived from the final sorted list, so they always match what this call
        // returns.
        cProviderMap = groupedListByCategories(contentProviderList);
        itemCategoryCounts = categoryItemCount(contentProviderList);

        return contentProviderList;
    }

    /**
     * Callbacks for getUserList. They run on the thread that executed the request, because the
     * call is synchronous.
     */
    public interface GetUserListListener{
        public void onSuccessGetUserList(ArrayList<MemberListItem> members);
        public void onErrorGetUser(String error);
    }

    /**
     * Carries the raw strings for getUserList's form. The fields are package-private and read only
     * there. An empty groupToFilter means no group filter.
     */
    public static class GetUserListParams {
        String objectID;
        String searchString;
        String offset;
        String skipAmount;
        String groupToFilter;

        public GetUserListParams(String objectID, String searchString, String offset, String skipAmount,
                                 String groupToFilter){
            this.objectID = objectID;
            this.searchString = searchString;
            this.offset = offset;
            this.skipAmount = skipAmount;
            this.groupToFilter = groupToFilter;
        }
    }

    /**
     * Checks connectivity first and then posts a paged user search, handing MemberListItem objects
     * to the listener. Fixed fields ask for an ascending sort by last name over all user types and
     * statuses, with contact sharing and a disabled flag on. If an error reply carries a
     * maintenance key set to false, neither callback fires.
     */
    public static void getUserList(Context context, GetUserListParams params, GetUserListListener listener ){
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onErrorGetUser(context.getString(R.string.no_intenet_connection));
            return;
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        String url = "https://api.backend.example/api/userList/new";

        // The search-field list is sent twice: once as a single bracketed text and once as an
        // indexed field. The forced provider id is read from preferences at call time, so a change
        // there takes effect on the next request.
        FormBody.Builder builder = new FormBody.Builder()
                .add("objectId", params.objectID)
                .add("sortDirection", "asc")
                .add("sortField", "lastname")
                .add("userType", "all")
                .add("userStatus", "all")
                .add("searchString", params.searchString)
                .add("searchStringFields","['name']")
                .add("companyID", "invalid")
                .add("offset", params.offset)
                .add("searchStringFields[0]", "name")
                .add("shareContactDetailsFlag", "true")
                .add("forcedProviderID", AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF"))
                .add("skipAmount", params.skipAmount)
                .add("imDisabledFlag", "true");

        // Only a non-empty group id adds the indexed groups field; an empty string sends no group
        // filter.
        if (!"".equals(params.groupToFilter)) {
            builder.add("groups[0]", params.groupToFilter);
        }

        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Log.d("req url", String.valueOf(request.url()));

        try{
            Response response = client.newCall(request).execute();

            // The body is read before the status check so the error branch can parse it as well;
            // string() also closes the body.
            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                // The cast assumes the top-level value is a JSON object. Any other top-level value
                // raises ClassCastException, which the IOException/JSONException catch below does
                // not cover.
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                // The users array must sit under data. If either level is missing, JSONException
                // reaches the catch, and the listener gets the exception message.
                JSONArray array = resp.getJSONObject("data").getJSONArray("users");

                ArrayList<MemberListItem> members = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name, role, id, firstName, lastName, phone;
                    boolean clickToCall;

                    // Every field uses opt accessors, so a sparse user record still becomes an
                    // item, with "" for missing text and false for a missing call flag.
                    name = object.optString("name");
                    firstName = object.optString("firstname");
                    lastName = object.optString("lastname");
                    role = object.optString("role");
                    id = object.optString("userid");
                    phone = object.optString("phone");
                    clickToCall = object.optBoolean("offerClickToCall");

                    MemberListItem adminMember = new MemberListItem(role, name, id, firstName, lastName, phone, clickToCall);
                    members.add(adminMember);
                }
                listener.onSuccessGetUserList(members);
            } else {
                // The error body is parsed as JSON too. An HTML or empty error page throws
                // JSONException, and the listener then receives the parser's message.
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                // The literal "session_expired" is passed through unchanged, so callers can
                // compare against it to detect an expired session.
                if (error.equals("session_expired")) {
                    listener.onErrorGetUser(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onErrorGetUser(object.optString("message"));
                    }
                } else {
                    listener.onErrorGetUser(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            // getMessage() can return null for some exceptions, so the listener may receive null
            // here.
            listener.onErrorGetUser(ex.getMessage());
        }
    }

    /**
     * onSuccess receives the ids that the server reports as disabled, not the full input list.
     */
    public interface checkPinnedUsersEnabledCallback{
        public void onSuccess(List<String> result);
        public void onError(String error);
    }
    /**
     * Asks the server which of the given user ids are disabled. There is no connectivity check
     * here, so being offline shows up as an IOException message through onError. pinnedUsers must
     * be non-null for String.join.
     */
    public static void checkPinnedUsersEnabled(final Context context, List<String> pinnedUsers, checkPinnedUsersEnabledCallback callback ){

        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.backend.example/api/chat/checkIfUsersAreDisabled").newBuilder();
        // The ids are joined into one comma-separated query value, and HttpUrl percent-encodes it.
        // For example, [a, b] becomes usersToCheck=a%2Cb. An empty list sends an empty value.
        urlBuilder.addQueryParameter("usersToCheck", String.join(",", pinnedUsers));
        String url = urlBuilder.build().toString();

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();

            if (response.isSuccessful()) {
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                // The reply's users array is copied element by element into a plain list of
                // strings.
                JSONArray array = resp.getJSONArray("users");

                List<String> disabledPinnedUsers = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    disabledPinnedUsers.add(array.getString(i));
                }
                callback.onSuccess(disabledPinnedUsers);
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    callback.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        callback.onError(object.optString("message"));
                    }
                } else {
                    callback.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            callback.onError(ex.getMessage());
        }
    }

    /**
     * onSuccess receives the unread chat message total from the server's unreadCount field.
     */
    public interface getUnreadMessageCounterCallback{
        public void onSuccess(int counter);
        public void onError(String error);
    }
    /**
     * Fetches the unread chat count with a plain GET and no connectivity check. The context is
     * used only to resolve the generic error string.
     */
    public static void getUnreadMessageCounter(Context context, getUnreadMessageCounterCallback callback){
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        String url = "https://api.backend.example/api/chat/getUsersUnreadMessageCount/";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Log.d("getUnreadMessageCounter req url", String.valueOf(request.url()));

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("getUnreadMessageCounter RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                // getInt throws when unreadCount is missing, so a reply without it reaches onError
                // with the JSON message.
                int unreadCount = resp.getInt("unreadCount");
                callback.onSuccess(unreadCount);
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    callback.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        callback.onError(object.optString("message"));
                    }
                } else {
                    callback.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            callback.onError(ex.getMessage());
        }
    }

    /**
     * Checks connectivity and then fetches the chat groups for the channel stored under temp_id,
     * delivering them as GroupItem objects. It reads that id through a PrefManager created on the
     * passed context, not the app-wide instance.
     */
    public static void getUserListGroups(Context context, GetUserListGroupsListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onErrorGetUser(context.getString(R.string.no_intenet_connection));
            return;
        }
        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        // The id is appended to the path without encoding, so it must not contain characters that
        // would break the URL.
        String url = "https://api.backend.example/api/chatUserList/groups/"+new PrefManager(context).getString("temp_id");

        Log.d("GROUPs", url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                JSONArray array = resp.getJSONObject("data").getJSONArray("groups");

                ArrayList<GroupItem> channelGroups = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name, id, description, cp_id;

                    // All four group fields use optString, so a group missing any of them still
                    // appears, with "" in that slot.
                    id = object.optString("_id");
                    name = object.optString("name");
                    cp_id = object.optString("cp_id");
                    description = object.optString("description");

                    GroupItem group = new GroupItem(id, name, description, cp_id);
                    channelGroups.add(group);
                }
                listener.onSuccessGetUserList(channelGroups);
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onErrorGetUser(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onErrorGetUser(object.optString("message"));
                    }
                } else {
                    listener.onErrorGetUser(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            listener.onErrorGetUser(ex.getMessage());
        }

    }

    /**
     * Callbacks for getUserListGroups. The method names match GetUserListListener, but the success
     * callback carries GroupItem lists.
     */
    public interface GetUserListGroupsListener{
        public void onSuccessGetUserList(ArrayList<GroupItem> channelGroups);
        public void onErrorGetUser(String error);
    }

    /**
     * onSuccess receives messages already sorted oldest first.
     */
    public interface GetChatMessagesForParticipantsListener{
        public void onSuccess(ArrayList<ChatMessageItem> chatMessages);
        public void onError(String errorMessage);
    }

    /**
     * When groupID is non-null it wins and participants is ignored; when it is null, participants
     * must be non-null. skipAmount is the paging offset and is sent as text.
     */
    public static class GetChatMessagesForParticipantsParams {
        ArrayList<String> participants;
        String groupID;
        int skipAmount;

        public GetChatMessagesForParticipantsParams(ArrayList<String> participants, String groupID, int skipAmount){
            this.participants = participants;
            this.groupID = groupID;
            this.skipAmount = skipAmount;

        }
    }

    /**
     * Checks connectivity and then loads one conversation, by group id or by participant list.
     * Each entry becomes a ChatMessageItem, and the listener gets them ordered oldest first. The
     * forced provider id from preferences is always sent with the request.
     */
    public static void getChatMessagesForParticipants(Context context, GetChatMessagesForParticipantsParams params, GetChatMessagesForParticipantsListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onError(context.getString(R.string.no_intenet_connection));
            return;
        }

        FormBody.Builder postData = new FormBody.Builder();
        String forcedProviderID = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        postData.add("fundedProviderID", forcedProviderID);
        postData.add("skipAmount", String.valueOf(params.skipAmount));
        if (params.groupID == null) {
            // The participant list is serialized by hand into JSON array text. For example, [u1,
            // u2] becomes ["u1","u2"] and an empty list becomes []. Ids are inserted without
            // escaping, so they must not contain quotes or backslashes.
            String participantsString = "[";
            for (int i=0; i< params.participants.size(); i++) {
                participantsString += "\"" + params.participants.get(i) + "\"";
                if (i != params.participants.size() - 1) {
                    participantsString += ",";
                }
            }
            participantsString = participantsString + "]";
            postData.add("participants", participantsString);
        } else {
            postData.add("groupID", params.groupID);
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/chat/getChatMessagesForParticipants";

        RequestBody body = postData.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                JSONArray array = resp.getJSONArray("data");

                ArrayList<ChatMessageItem> chatMessages = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String message, senderUserId, senderMobileUser;
                    Date dateSent;
                    String id;
                    List<String> readByUserIds;

                    message = object.optString("message");
                    senderUserId = object.optString("senderUserId");
                    senderMobileUser = object.optString("senderMobileUser");
                    // Instant.parse needs an ISO-8601 UTC instant. A missing createdAt yields "",
                    // and the resulting DateTimeParseException is a RuntimeException that the
                    // catch below does not handle.
                    dateSent = Date.from(java.time.Instant.parse(object.optString("createdAt")));
                    id = object.optString("_id");

                    readByUserIds = new ArrayList<>();
                    // The readBy array is required; a message without it fails the whole load
                    // through JSONException.
                    JSONArray readByArray = object.getJSONArray("readBy");

                    for (int j = 0; j < readByArray.length(); j++) {
                        JSONObject user = readByArray.getJSONObject(j);
                        String userId = user.optString("_id");
                        String fullName = user.optString("fullName");

                        // Readers other than the sender contribute their fullName, so this list
                        // ends up holding display names rather than ids.
                        if (!userId.equals(senderUserId)) {
                            readByUserIds.add(fullName);
                        }
                    }

                    ChatMessageItem chatMessageItem = new ChatMessageItem(message, senderUserId, dateSent, id, senderMobileUser, readByUserIds);
                    chatMessages.add(chatMessageItem);
                }
                // Collections.sort is stable, so messages with equal timestamps keep the server's
                // order.
                Collections.sort(chatMessages, Comparator.comparing(ChatMessageItem::getDateSent));
                listener.onSuccess(chatMessages);
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onError(object.optString("message"));
                    }
                } else {
                    listener.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            listener.onError(ex.getMessage());
        }

    }

    /**
     * Callbacks for deleteUser; onSuccess runs after local preferences have been cleared.
     */
    public interface DeleteUser{
        public void onSuccess();
        public void onError(String errorMessage);
    }

    /**
     * Checks connectivity and then sends a DELETE to the same update path that updateProfile posts
     * to, with the stored user id as a form body. On any 2xx reply, the reply body is logged but
     * not parsed.
     */
    public static void deleteUser(Context context, DeleteUser deleteUser) {
        if(!BasicUtils.isNetworkAvailable(context)){
            deleteUser.onError(context.getString(R.string.no_intenet_connection));
            return;
        }
        String userId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        FormBody.Builder postData = new FormBody.Builder();
        postData.add("userid", userId);

        String url = "https://api.backend.example/api/user/update";

        Request request = new Request.Builder()
                .url(url)
                .delete(postData.build())
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            // clearPref runs before onSuccess, so the callback already sees the emptied
            // preferences.
            if (response.isSuccessful()) {
                AppController.getInstance().getPrefManager().clearPref();
                deleteUser.onSuccess();
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    deleteUser.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        deleteUser.onError(object.optString("message"));
                    }
                } else {
                    deleteUser.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            deleteUser.onError(ex.getMessage());
        }
    }

    /**
     * Callbacks for updateChatTopics; errors arrive through onError, using the same error mapping
     * as the other chat calls.
     */
    public interface UpdateChatTopics{
        public void onSuccess();
        public void onError(String errorMessage);
    }

    /**
     * Checks connectivity and then posts the stored default_user_id as fundedProviderID to the
     * group-topics endpoint. A 2xx reply is only logged.
     */
    public static void updateChatTopics(Context context, UpdateChatTopics updateChatTopics) {
        if(!BasicUtils.isNetworkAvailable(context)){
            updateChatTopics.onError(context.getString(R.string.no_intenet_connection));
            return;
        }
        // This is the same preference that getContentProvider builds its path from and that
        // updateCp sends as fundedProvider.
        String channelID = AppController.getInstance().getPrefManager().getString("default_user_id");

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        FormBody.Builder postData = new FormBody.Builder();
        postData.add("fundedProviderID", channelID);

        String url = "https://api.backend.example/api/chat/updateUsersGroupTopics";

        Request request = new Request.Builder()
                .url(url)
                .post(postData.build())
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                Log.d(TAG, String.valueOf(jsonData));
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    updateChatTopics.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        updateChatTopics.onError(object.optString("message"));
                    }
                } else {
                    updateChatTopics.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            updateChatTopics.onError(ex.getMessage());
        }
    }

    /**
     * onSuccess receives a locally built item, not one parsed from the server reply.
     */
    public interface SendChatMessagesToParticipantsListener {
        public void onSuccess(ChatMessageItem chatMessageItem);
        public void onError(String error);
    }

    /**
     * message is public while the routing fields are package-private. groupID takes precedence
     * over participants in the same way as in the fetch parameters.
     */
    public static class SendChatMessagesToParticipantsParams{
        public String message;
        ArrayList<String> participants;
        String groupID;

        public SendChatMessagesToParticipantsParams(String message, ArrayList<String> participants, String groupID) {
            this.message = message;
            this.participants = participants;
            this.groupID = groupID;
        }
    }

    /**
     * Checks connectivity and then posts a message to a group or to a participant list. On a 2xx
     * reply it builds a ChatMessageItem from the stored user id, the current time, empty id and
     * sender-mobile-user fields and an empty readBy list, and passes that to onSuccess.
     */
    public static void sendChatMessagesToParticipants(Context context, SendChatMessagesToParticipantsParams params,SendChatMessagesToParticipantsListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onError(context.getString(R.string.no_intenet_connection));
            return;
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        FormBody.Builder postData = new FormBody.Builder();
        if (params.groupID == null) {
            // The participant array text is built exactly as in getChatMessagesForParticipants, so
            // the same no-quote rule for ids applies.
            String participantsString = "[";
            for (int i=0; i< params.participants.size(); i++) {
                participantsString += "\"" + params.participants.get(i) + "\"";
                if (i != params.participants.size() - 1) {
                    participantsString += ",";
                }
            }
            participantsString = participantsString + "]";
            postData.add("participants", participantsString);
        } else {
            postData.add("groupID", params.groupID);
        }
        postData.add("message", params.message);

        String url = "https://api.backend.example/api/chat/sendChatMessage";
        RequestBody body = postData.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                String senderId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
                ArrayList<String> readBy = new ArrayList<>();
                ChatMessageItem item = new ChatMessageItem(params.message, senderId, Date.from(Instant.now()), "", "", readBy);
                listener.onSuccess(item);
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onError(object.optString("message"));
                    }
                } else {
                    // Unlike most methods here, the fallback passes the raw error field, which is
                    // "" when the reply has no error key.
                    listener.onError(error);
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            listener.onError(ex.getMessage());
        }

    }

    /**
     * onSuccess receives one ChatMessageListItem per conversation in the order the server returns
     * them.
     */
    public interface GetUsersConversationsListener{
        public void onSuccess(ArrayList<ChatMessageListItem> chatMessages);
        public void onError(String errorMessage);
    }

    /**
     * Checks connectivity and then pages through the user's conversation list using skip and limit
     * query parameters. Each entry becomes a ChatMessageListItem holding the message, a display
     * title, the parsed date, member entries, a read flag for the current user, the id and an
     * optional GroupItem.
     */
    public static void getUsersMessageHistory(Context context, int skipAmount, int limitAmount, GetUsersConversationsListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onError(context.getString(R.string.no_intenet_connection));
            return;
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/chat/getUsersMessageList";

        HttpUrl urlBuilder = HttpUrl.parse(url).newBuilder()
                .addQueryParameter("skipAmount", String.valueOf(skipAmount))
                .addQueryParameter("limitAmount", String.valueOf(limitAmount))
                .build();


        Request request = new Request.Builder()
                .url(urlBuilder)
                .get()
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            ArrayList<ChatMessageListItem> chatMessages = new ArrayList<>();
            if (response.isSuccessful()) {
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                JSONArray array = resp.getJSONArray("data");

                Log.d("API", array.toString());

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String message, participantsNameString;
                    String id;
                    List<String> readByUserIds;
                    ArrayList<MemberListItem> participantsList;
                    Date date;

                    message = object.optString("message");
                    // Both the participants and readBy arrays are required, even for group
                    // messages, where the participants array is not used for the title.
                    JSONArray participantsArray = object.getJSONArray("participants");
                    JSONArray readByArray = object.getJSONArray("readBy");
                    id = object.optString("_id");
                    String date_to_parse = object.optString("createdAt");
                    date = DateParse.parseDate(context, date_to_parse);

                    participantsList = new ArrayList<>();
                    String userID = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
                    boolean isForAll = false;
                    // A missing broadcast flag counts as not broadcast.
                    if (object.has("messageForGroupAll")) {
                        isForAll = object.optBoolean("messageForGroupAll");
                    }
                    GroupItem groupItem = null;
                    String groupName = "";

                    // Three title cases: a broadcast gets a synthetic "all" GroupItem and the
                    // title "all"; an embedded group object supplies its own name; otherwise the
                    // names of the other participants are joined.
                    if (isForAll) {
                        groupItem = new GroupItem("all", "all" , "All Users", "");
                        groupName = "all";
                    } else if (object.has("group")) {
                        JSONObject groupObj = object.getJSONObject("group");
                        String groupID = groupObj.optString("_id");
                        groupName = groupObj.optString("name");
                        String cp_ID = groupObj.optString("cp_id");
                        String description = groupObj.optString("description");
                        groupItem = new GroupItem(groupID, groupName, description, cp_ID);
                    } else {
                        for (int j = 0; j < participantsArray.length(); j++) {
                            JSONObject user = participantsArray.getJSONObject(j);
                            String userId = user.optString("_id");
                            String name = user.optString("fullName");

                            // The separator depends on the loop index within the full array,
                            // including the current user. With [me, A, B], the title becomes "A B
                            // "; with [A, B, me], it becomes "A, B ". A trailing space is always
                            // left.
                            if (!userId.equals(userID)) {
                                groupName += name;

                                if (participantsArray.length() > 1 && j < participantsArray.length() - 2) {
                                    groupName += ", ";
                                } else {
                                    groupName += " ";
                                }
                            }

                            // These entries get an empty role and serve only as a lookup table for
                            // the mobile-user data below. In the broadcast and group cases the
                            // table stays empty.
                            String firstName = user.optString("firstname");
                            String lastName = user.optString("lastname");
                            String phone = user.optString("phone");
                            boolean clickToCall = user.optBoolean("clickToCall");

                            MemberListItem member = new MemberListItem("", name, userId, firstName, lastName, phone, clickToCall);
                            participantsList.add(member);
                        }
                    }

                    // Here readBy entries are matched by _id against the stored user id, unlike
                    // the chat fetch, which collects names.
                    boolean isReadByUser = false;
                    for (int j = 0; j < readByArray.length(); j++) {
                        JSONObject user = readByArray.getJSONObject(j);
                        String userId = user.optString("_id");

                        if (userId.equals(userID)) {
                            isReadByUser = true;
                            break;
                        }
                    }

                    ArrayList<MemberListItem> memberListItems = new ArrayList<>();
                    // The role comes from this array, while the name and phone come from the
                    // participant lookup. An entry with no matching participant keeps the
                    // placeholder texts, which is always the case for group and broadcast
                    // messages.
                    JSONArray participantsMobileUsers = object.getJSONArray("participantsMobileUsersData");
                    for (int k = 0; k < participantsMobileUsers.length(); k++) {
                        JSONObject memberObj = participantsMobileUsers.getJSONObject(k);
                        String memberUserId = memberObj.optString("userid");
                        String memberRole = memberObj.optString("role");

                        String fullName = "user has no name error";
                        String firstName = "user has no firstname error";
                        String lastName = "user has no lastname error";
                        String phone = "user has no phone error";
                        boolean clickToCall = false;

                        // The scan does not stop at the first match, so if a user id appears
                        // twice, the last matching participant supplies the details.
                        for (int l = 0; l < participantsList.size(); l++) {
                            if (participantsList.get(l).getUserid().equals(memberUserId)) {
                                fullName = participantsList.get(l).getName();
                                firstName = participantsList.get(l).getFirstName();
                                lastName = participantsList.get(l).getLastName();
                                phone = participantsList.get(l).getPhone();
                                clickToCall = participantsList.get(l).getClickToCall();
                            }
                        }

                        MemberListItem memberListItem = new MemberListItem(memberRole, fullName, memberUserId, firstName, lastName, phone, clickToCall);
                        memberListItems.add(memberListItem);
                    }

                    ChatMessageListItem chatMessageListItem = new ChatMessageListItem(message, groupName, date, memberListItems, isReadByUser, id, groupItem);
                    chatMessages.add(chatMessageListItem);
                }
                listener.onSuccess(chatMessages);
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onError(object.optString("message"));
                    }
                } else {
                    listener.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            listener.onError(ex.getMessage());
        }
    }

    /**
     * onSuccess receives the count field from the reply's data object.
     */
    public interface SetConversationReadListener {
        public void onSuccess(int count);
        public void onError(String error);
    }

    /**
     * Checks connectivity and then posts the chat message id to mark the conversation as read for
     * the current participant. It expects data.count in the reply.
     */
    public static void SetConversationRead(Context context, String chatMessageID, SetConversationReadListener listener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            listener.onError(context.getString(R.string.no_intenet_connection));
            return;
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        FormBody.Builder postData = new FormBody.Builder();

        String url = "https://api.backend.example/api/chat/setConversationReadByParticipant";

        postData.add("chatMessageID", chatMessageID);

        RequestBody body = postData.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try{
            Response response = client.newCall(request).execute();

            String jsonData = response.body().string();
            System.out.println("RESPONSE RESULT: "+jsonData);

            if (response.isSuccessful()) {
                JSONObject resp = (JSONObject) new JSONTokener(jsonData).nextValue();
                JSONObject data = resp.getJSONObject("data");

                // The inner catch traps any exception, including one thrown by the onSuccess
                // callback itself, and then calls onError as well. A listener that throws
                // therefore gets both callbacks.
                try {
                    int count = data.getInt("count");
                    listener.onSuccess(count);
                } catch (Exception e) {
                    Log.e(TAG, "Could not parse count response");
                    listener.onError("Could not parse count response");
                }
            } else {
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onError(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onError(object.optString("message"));
                    }
                } else {
                    listener.onError(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            listener.onError(ex.getMessage());
        }
    }

    /**
     * onSuccessGetMessage receives a flat list that alternates headers and message items.
     */
    public interface OnGetMessageListener{
        public void onSuccessGetMessage(List<ListItem> listItemList);
        public void onFailedGetMessage(String message);
    }

    /**
     * Checks connectivity and then fetches message history, which must be a top-level JSON array
     * of provider groups, each with a name and messages. Non-admin messages go into a working list
     * under provider headers, and admin messages are held back and added under one admin header.
     * Header names are then deduplicated and sorted with the admin name first, all messages are
     * sorted newest first, and they are regrouped by given name. A message whose given name
     * matches no header is dropped.
     */
    public static void getMessages(Context context, String userId, String selectedMessageId, boolean selectedPush, OnGetMessageListener onGetMessageListener) {

        if(!BasicUtils.isNetworkAvailable(context)){
            onGetMessageListener.onFailedGetMessage(context.getString(R.string.no_intenet_connection));
            return;
        }

        Map<String, List<Message>> messageMap = new TreeMap<>();
        List<ListItem> itemList = new ArrayList<>();
        List<Message> adminMessages = new ArrayList<>();
        List<Message> allMessages = new ArrayList<>();

        // adminName ends up as the name of the last group flagged isAdmin=1, or "" if there is
        // none.
        String adminName = "";

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        String url = "https://api.backend.example/api/get-message-history/pushcast";
        Log.d(TAG, "userid: " + userId);
        FormBody formBody = new FormBody.Builder()
                .add("userid", userId)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();

                // A top-level object is reported as failure. Any other non-array value makes the
                // JSONArray constructor below throw, which reaches the catch.
                if (new JSONTokener(jsonData).nextValue() instanceof JSONObject) {
                    onGetMessageListener.onFailedGetMessage("Instance of JSONObject, please contact the admin");
                    return;
                } else {
                    JSONArray array = new JSONArray(jsonData);
                    for(int i = 0; i < array.length(); i++){
                        // Stays null when a group has no messages key. A named group with no
                        // messages still contributes its header.
                        JSONArray mArray = null;
                        JSONObject mObj = array.getJSONObject(i);
                        String cpName = mObj.optString("name");
                        if (mObj.has("messages")) {
                            mArray = mObj.getJSONArray("messages");
                        }

                        if (mObj.has("isAdmin")) {
                            if (mObj.getInt("isAdmin") == 1) {
                                adminName = mObj.getString("name");
                            }
                        }

                        if (!cpName.equals("")) {
                            HeaderItem cpHeader = new HeaderItem();
                            cpHeader.setHeader(cpName);
                            itemList.add(cpHeader);
                        }

                        if(mArray != null){
                            for(int j = 0; j < mArray.length(); j++){
                                JSONObject msgObj = mArray.getJSONObject(j);
                                Message message = new Message();
                                message.set_ID(msgObj.optString("_id"));
                                message.setIsAdmin(msgObj.optInt("isAdmin"));
                                message.setIsSubAdmin(msgObj.optInt("isSubAdmin"));
                                // title, message_id, dateCreated and createdBy are required, as is
                                // channel or givenName, with channel preferred. Any one missing
                                // fails the whole history load.
                                message.setTitle(msgObj.getString("title"));
                                message.setMessageID(msgObj.getString("message_id"));
                                message.setDateCreated(msgObj.getString("dateCreated"));
                                message.setGiveName(msgObj.has("channel") ? msgObj.getString("channel") :msgObj.getString("givenName"));
                                message.setCreatedBy(msgObj.getString("createdBy"));

                                // selectedMessageId must be non-null because equals is called on
                                // it. The flag marks the message that a push notification points
                                // at.
                                if (selectedMessageId.equals(message.getMessageID()) && selectedPush){
                                    message.setSelected(true);
                                }
                                // A message without is_read is treated as read by setting it to 1.
                                if (msgObj.has("is_read")) {
                                    message.setIsRead(msgObj.getInt("is_read"));
                                } else {
                                    message.setIsRead(1);
                                }
                                // getInt throws when isHtml is present but not numeric, which
                                // fails the whole load.
                                if(msgObj.has("isHtml"))
                                    message.setIsHtml(msgObj.getInt("isHtml"));
                                if (msgObj.has("html_file"))
                                    message.setHtmlFile(msgObj.getString("html_file"));

                                if (msgObj.has("message")) {
                                    message.setMessage(msgObj.getString("message"));
                                } else {
                                    message.setMessage("");
                                }
                                if (msgObj.has("push_message")) {
                                    message.setPushMessage(msgObj.optString("push_message"));
                                } else {
                                    message.setPushMessage("");
                                }

                                // The message goes into a list before its receipt and feedback
                                // fields are set. That is fine because the list holds the same
                                // object, so the later setters still take effect.
                                if(message.getIsAdmin() == 1){
                                    adminMessages.add(message);
                                }else{
                                    allMessages.add(message);
                                    Item item = new Item();
                                    item.setMessage(message);
                                    itemList.add(item);
                                }

                                int isReadReceipt = 0;
                                if (msgObj.has("isReadRequired")) {
                                    isReadReceipt = msgObj.getInt("isReadRequired");
                                }
                                int readReceiptResponse = 0;
                                if (msgObj.has("readResponse")) {
                                    readReceiptResponse = msgObj.getInt("readResponse");
                                }
                                message.setIsReadRequired(isReadReceipt);
                                message.setReadResponse(readReceiptResponse);

                                if (msgObj.has("isPdf")) {
                                    message.setPdf(msgObj.getBoolean("isPdf"));
                                }

                                if (msgObj.has("enableFeedback")) {
                                    message.setIsEnableFeedback(msgObj.getInt("enableFeedback"));
                                } 
                                if (msgObj.has("feedbackComment") && !msgObj.isNull("feedbackComment")) {
                                    message.setFeedBackComment(msgObj.getString("feedbackComment"));
                                }

                                // An explicit null feedback becomes -1. An absent key leaves
                                // whatever Message holds by default.
                                if (msgObj.has("feedback")) {
                                    if (!msgObj.isNull("feedback")) {
                                        message.setFeedbackYesNo(msgObj.getInt("feedback"));
                                    } else {
                                        message.setFeedbackYesNo(-1);
                                    }
                                }
                            }
                        }
                    }
                }

                // The admin header is added even when adminName is "". In that case "" becomes a
                // header name, and messages with an empty given name group under it.
                HeaderItem adminHeader = new HeaderItem(); //admin give names
                adminHeader.setHeader(adminName);
                itemList.add(adminHeader);

                // Admin messages re-enter itemList here as items, so the collection pass below
                // picks them up together with the rest.
                for(Message m: adminMessages){
                    Item item = new Item();
                    item.setMessage(m);
                    itemList.add(item);
                }

                if(messageMap.size() > 0){
                    for(String givenName: messageMap.keySet()){
                        if(!givenName.equals("")){
                            HeaderItem header = new HeaderItem();
                            header.setHeader(givenName);
                            itemList.add(header);

                            for(Message m: messageMap.get(givenName)){
                                Item item = new Item();
                                item.setMessage(m);
                                itemList.add(item);
                            }
                        }
                    }
                }

                // list item types: 0 = header, 1 = item
                Set<String> giveNameSet = new HashSet<>();
                List<String> giveNames = new ArrayList<>();
                // Only header entries supply names for the final grouping; items are skipped here.
                for(int s = 0; s < itemList.size(); s++){
                    if(itemList.get(s).getType() == 0){
                        giveNames.add(((HeaderItem) itemList.get(s)).getHeader());
                    }
                }

                // For example, headers [B, A, Admin, B] with adminName "Admin" become the set {A,
                // B, Admin}, are sorted to [A, Admin, B], and are then reordered to [Admin, A, B].
                giveNameSet.addAll(giveNames);
                giveNames.clear();
                giveNames.addAll(giveNameSet);
                Collections.sort(giveNames); //shift admin name to the first
                if (giveNames.contains(adminName)) {
                    giveNames.remove(adminName);
                    giveNames.add(0, adminName);
                }

                List<Message> msg = new ArrayList<>();
                // Every item in itemList, admin or not, is gathered here, so the regrouping below
                // sees all messages exactly once.
                for (int m = 0; m < itemList.size(); m++) {
                    if (itemList.get(m).getType() == 1) {
                        msg.add(((Item) itemList.get(m)).getMessage());
                    }
                }

                // Compares newest first with the pattern "yyyy-MM-dd H:mm:ss". A null or
                // unparsable date compares as equal to everything. The formatter is created per
                // comparison, so no SimpleDateFormat instance is shared.
                Collections.sort(msg, new Comparator<Message>() {
                    @Override
                    public int compare(Message a, Message b) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                        String dateStr1 = a.getDateCreated();
                        String dateStr2 = b.getDateCreated();

                        if (dateStr1 != null && dateStr2 != null){
                            try{
                                Date dateA = simpleDateFormat.parse(dateStr1);
                                Date dateB = simpleDateFormat.parse(dateStr2);
                                return dateB.compareTo(dateA);
                            }catch (ParseException ex){
                                ex.printStackTrace();
                            }
                        }
                        return 0;
                    }
                });


                // Messages land under a header only on exact equality with their given name.
                // Because the list was sorted first, each group keeps newest-first order. Output
                // order is taken from giveNames, not from this TreeMap's key order.
                Map<String, List<Message>> groupedMessageMap = new TreeMap<>();
                for (String gName: giveNames) {
                    for (Message message: msg) {
                        if(groupedMessageMap.containsKey(gName) && message.getGiveName().equals(gName)){
                            List<Message> messages = groupedMessageMap.get(gName);
                            messages.add(message);
                        } else if (!groupedMessageMap.containsKey(gName) && message.getGiveName().equals(gName)) {
                            List<Message> messages = new ArrayList<>();
                            messages.add(message);
                            groupedMessageMap.put(gName, messages);
                        }
                    }
                }

                // The listener gets this regrouped list, not itemList. Headers with no matching
                // message are left out.
                List<ListItem> groupedRecent = new ArrayList<>();

                for (String gName: giveNames) {
                    if (groupedMessageMap.containsKey(gName)) {
                        HeaderItem header = new HeaderItem();
                        header.setHeader(gName);
                        groupedRecent.add(header);
                        for(Message message: groupedMessageMap.get(gName)){
                            Item item = new Item();
                            item.setMessage(message);
                            groupedRecent.add(item);
                        }
                    }
                }

                onGetMessageListener.onSuccessGetMessage(groupedRecent);
            }else{
                String jsonData = response.body().string();
                System.out.println("RESPONSE RESULT: "+jsonData);

                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    onGetMessageListener.onFailedGetMessage(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        onGetMessageListener.onFailedGetMessage(object.optString("message"));
                    }
                } else {
                    onGetMessageListener.onFailedGetMessage(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            onGetMessageListener.onFailedGetMessage(ex.getMessage());
        }
    }

    /**
     * onSuccessGetItem receives headers and vocast items in the same layout as getMessages.
     */
    public interface OnGetVocastOrVideoCastListener{
        public void onSuccessGetItem(List<ListItem> listItemList);
        public void onFailedGetMessage(String message);
    }

    /**
     * Runs the same grouping pipeline as getMessages for a caller-supplied endpoint, posting the
     * stored user id. Unlike getMessages, it has no connectivity check, and a top-level JSON
     * object yields an empty success list instead of a failure. The admin header is added only
     * when admin entries exist. The context must be the AppController application object because
     * it is cast directly.
     */
    public static void getVocastOrVideocast(Context context, String url, String selectedMessageId, boolean selectedPush, OnGetVocastOrVideoCastListener vocastListener) {

        String userID = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");

        List<Vocast> vocastList = new ArrayList<>();
        Map<String, List<Vocast>> vocastMap = new TreeMap<>();
        List<ListItem> itemList = new ArrayList<>();

        String adminName = "";

        OkHttpClient client = ((AppController)context).getMyHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("userid", userID)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();

                // A top-level object skips parsing entirely, so every later step works on empty
                // lists.
                if (!(new JSONTokener(jsonData).nextValue() instanceof JSONObject)) {
                    JSONArray array = new JSONArray(jsonData);
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray vArray = null;
                        JSONObject vObj = array.getJSONObject(i);
                        String cpName = vObj.optString("name");
                        if (vObj.has("messages")) {
                            vArray = vObj.getJSONArray("messages");
                        }

                        if (vObj.has("isAdmin")) {
                            if (vObj.getInt("isAdmin") == 1) {
                                adminName = vObj.getString("name");
                            }
                        }

                        if (!cpName.equals("")) {
                            HeaderItem cpHeader = new HeaderItem();
                            cpHeader.setHeader(cpName);
                            itemList.add(cpHeader);
                        }

                        if(vArray != null){
                            for(int j = 0; j < vArray.length(); j++){
                                JSONObject vMsgObj = vArray.getJSONObject(j);
                                Vocast vocast = new Vocast();
                                vocast.set_ID(vMsgObj.optString("_id"));
                                vocast.setIsAdmin(vMsgObj.optInt("isAdmin"));
                                vocast.setIsSubAdmin(vMsgObj.optInt("isSubAdmin"));
                                // message and url are also required here, on top of the fields
                                // getMessages needs.
                                vocast.setTitle(vMsgObj.getString("title"));
                                vocast.setMessageID(vMsgObj.getString("message_id"));
                                vocast.setMessage(vMsgObj.getString("message"));
                                vocast.setDateCreated(vMsgObj.getString("dateCreated"));
                                vocast.setUrl(vMsgObj.getString("url"));
                                vocast.setGivenName(vMsgObj.has("channel") ? vMsgObj.getString("channel") :vMsgObj.getString("givenName"));
                                vocast.setCreatedBy(vMsgObj.getString("createdBy"));

                                // As in getMessages, selectedMessageId must be non-null, and the
                                // flag marks the push-selected entry.
                                if (selectedMessageId.equals(vocast.getMessageID()) && selectedPush) {
                                    vocast.setSelected(true);
                                }
                                if (vocast.getIsAdmin() == 1) {
                                    vocastList.add(vocast);
                                } else {
                                    Item item = new Item();
                                    item.setVocast(vocast);
                                    itemList.add(item);
                                }
                                // is_read is set after the vocast is placed in a list; the same
                                // object is referenced, so the value still applies.
                                if (vMsgObj.has("is_read")) {
                                    vocast.setIsRead(vMsgObj.getInt("is_read"));
                                } else {
                                    vocast.setIsRead(1);
                                }
                            }
                        }
                    }
                }

                // With no admin vocasts, no empty admin header is added, unlike getMessages.
                if (vocastList.size() > 0) {
                    HeaderItem vocastAdminHeader = new HeaderItem(); //admin give names
                    vocastAdminHeader.setHeader(adminName);
                    itemList.add(vocastAdminHeader);

                    for(Vocast v: vocastList){
                        Item item = new Item();
                        item.setVocast(v);
                        itemList.add(item);
                    }
                }

                if(vocastMap.size() > 0){
                    for(String givenName: vocastMap.keySet()){
                        if(vocastMap.get(givenName) != null){
                            if(vocastMap.size() > 0){
                                HeaderItem header = new HeaderItem();
                                header.setHeader(givenName);
                                itemList.add(header);

                                for(Vocast vc: vocastMap.get(givenName)){
                                    Item item = new Item();
                                    item.setVocast(vc);
                                    itemList.add(item);
                                }
                            }
                        }
                    }
                }

                // list item types: 0 = header, 1 = item
                Set<String> vGiveNameSet = new HashSet<>();
                List<String> vgiveNames = new ArrayList<>();
                for(int s = 0; s < itemList.size(); s++){
                    if(itemList.get(s).getType() == 0){
                        vgiveNames.add(((HeaderItem)itemList.get(s)).getHeader());
                    }
                }

                // The same dedupe, sort and admin-first step as in getMessages, applied to the
                // vocast headers.
                vGiveNameSet.addAll(vgiveNames);
                vgiveNames.clear();
                vgiveNames.addAll(vGiveNameSet);
                Collections.sort(vgiveNames); //shift admin name to the first
                if (vgiveNames.contains(adminName)) {
                    vgiveNames.remove(adminName);
                    vgiveNames.add(0, adminName);
                }

                // getType() == 1 entries are taken to hold a vocast; both admin and non-admin ones
                // are collected.
                List<Vocast> messages = new ArrayList<>();
                for (int m = 0; m < itemList.size(); m++) {

                    if (itemList.get(m).getType() == 1) {
                        messages.add(((Item)itemList.get(m)).getVocast());
                    }
                }

                // Newest first with the same lenient rule: null or unparsable dates compare as
                // equal.
                Collections.sort(messages, (a, b) -> {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
                    String dateStr1 = a.getDateCreated();
                    String dateStr2 = b.getDateCreated();

                    if (dateStr1 != null && dateStr2 != null){
                        try{
                            Date dateA = simpleDateFormat.parse(dateStr1);
                            Date dateB = simpleDateFormat.parse(dateStr2);
                            return dateB.compareTo(dateA);
                        }catch (ParseException ex){
                            ex.printStackTrace();
                        }
                    }
                    return 0;
                });

                // Matching uses the vocast's given name, which came from channel when present and
                // from givenName otherwise.
                Map<String, List<Vocast>> groupedVocastMap = new TreeMap<>();
                for (String gName: vgiveNames) {
                    for (Vocast vocast: messages) {
                        if(groupedVocastMap.containsKey(gName) && vocast.getGivenName().equals(gName)){
                            List<Vocast> vocasts = groupedVocastMap.get(gName);
                            vocasts.add(vocast);
                        } else if (!groupedVocastMap.containsKey(gName) && vocast.getGivenName().equals(gName)) {
                            List<Vocast> vocasts = new ArrayList<>();
                            vocasts.add(vocast);
                            groupedVocastMap.put(gName, vocasts);
                        }
                    }
                }

                List<ListItem> groupedVocastList = new ArrayList<>();

                for (String gName: vgiveNames) {
                    if (groupedVocastMap.containsKey(gName)) {
                        HeaderItem header = new HeaderItem();
                        header.setHeader(gName);
                        groupedVocastList.add(header);
                        for(Vocast vocast: groupedVocastMap.get(gName)){
                            Item item = new Item();
                            item.setVocast(vocast);
                            groupedVocastList.add(item);
                        }
                    }
                }

                vocastListener.onSuccessGetItem(groupedVocastList);
            }else{
                String jsonData = response.body().string();
                System.out.println("RESPONSE RESULT: "+jsonData);
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    vocastListener.onFailedGetMessage(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        vocastListener.onFailedGetMessage(object.optString("message"));
                    }
                } else {
                    vocastListener.onFailedGetMessage(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            vocastListener.onFailedGetMessage(ex.getMessage());
        }

    }

    public interface OnGetDiscountMessageListener{
        public void onSuccessGetDiscountMessage(List<ListItem> discountList);
        public void onFailedGetDiscountMessage(String message);
    }

    /**
     * Fetches discounts grouped by provider and delivers only the admin provider's discounts,
     * newest first, as ItemDiscount entries with no headers. If no group is flagged admin,
     * adminName stays "", which never matches a key because empty names are skipped, so the result
     * is empty. The reply must be a top-level array; an object throws JSONException and reaches
     * the failure callback.
     */
    public static void getDiscountMessages(Context context, String userID, String selectedMessageId, boolean selectedPush, OnGetDiscountMessageListener listener) {
        List<Discount> discountList;
        Map<String, List<Discount>> discountMap = new TreeMap<>();
        List<ListItem> itemList = new ArrayList<>();

        String adminName = "";

        OkHttpClient client = ((AppController)context).getMyHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("userid", userID)
                .build();

        Request request = new Request.Builder()
                .url("https://api.backend.example/api/get-discount")
                .post(formBody)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();
                // No connectivity check precedes this, so being offline surfaces through the
                // IOException branch.
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray dArray = null;
                    JSONObject dObj = array.getJSONObject(i);
                    String cpName = "";
                    if (dObj.has("name")) {
                        cpName = dObj.optString("name");
                    }
                    if (dObj.has("messages")) {
                        dArray = dObj.getJSONArray("messages");
                    }

                    // A later admin group overwrites adminName, so the last admin group decides
                    // which list is delivered.
                    if (dObj.has("isAdmin")) {
                        if (dObj.getInt("isAdmin") == 1) {
                            adminName = dObj.getString("name");
                        }
                    }
                    // A fresh list per group keeps each provider's discounts separate in the map.
                    discountList = new ArrayList<>();

                    if(dArray != null){
                        for(int j = 0; j < dArray.length(); j++){
                            JSONObject disObj = dArray.getJSONObject(j);
                            Discount discount = new Discount();
                            discount.set_ID(disObj.optString("_id"));
                            discount.setMessageID(disObj.optString("message_id"));
                            String title = "";
                            try {
                                title = disObj.optString("title");
                            } catch (Exception e) {
                                System.out.println("Title error " + e);
                            }

                            // A missing or empty title is replaced by the fixed text "Discount".
                            if (title.equals("")) {
                                discount.setTitle("Discount");
                            } else {
                                discount.setTitle(title);
                            }

                            // Here the selected flag mirrors is_read == 1 rather than push
                            // selection. A missing is_read gives false, and a non-numeric one
                            // throws and fails the load.
                            if (disObj.has("is_read") && disObj.getInt("is_read") == 1) {
                                discount.setSelected(true);
                            } else {
                                discount.setSelected(false);
                            }

                            // url, description and dateCreated default to "" when absent.
                            discount.setUrl(disObj.optString("url"));
                            discount.setDescription(disObj.optString("message"));
                            discount.setDateCreated(disObj.optString("dateCreated"));
                            discountList.add(discount);
                        }
                    }

                    // Uses the pattern "yyyy-MM-dd HH:mm:ss", newest first. Both dates start as
                    // the current time. If o1 fails to parse, both stay "now" and compare equal;
                    // if only o2 fails, o2 counts as now and sorts ahead of o1.
                    Collections.sort(discountList, new Comparator<Discount>() {
                        @Override
                        public int compare(Discount o1, Discount o2) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date1 = new Date();
                            Date date2 = new Date();

                            try {
                                date1 = simpleDateFormat.parse(String.valueOf(o1.getDateCreated()));
                                date2 = simpleDateFormat.parse(String.valueOf(o2.getDateCreated()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return date2.compareTo(date1);
                        }
                    });

                    // An entry with an empty name is not kept. Two groups with the same name leave
                    // only the later list, because put replaces the earlier one.
                    if (!cpName.isEmpty()) {
                        discountMap.put(cpName, discountList);
                    }
                }

                // Only the admin provider's list is turned into items; other providers' discounts
                // are parsed and sorted but not delivered.
                if (discountMap.size() > 0 && discountMap.containsKey(adminName)) {
                    for (Discount discounts: discountMap.get(adminName)) {
                        ItemDiscount item = new ItemDiscount();
                        item.setMessage(discounts);
                        itemList.add(item);
                    }
                }

                listener.onSuccessGetDiscountMessage(itemList);
            }else{
                String jsonData = response.body().string();
                System.out.println("RESPONSE RESULT: "+jsonData);
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onFailedGetDiscountMessage(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onFailedGetDiscountMessage(object.optString("message"));
                    }
                } else {
                    listener.onFailedGetDiscountMessage(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException ex){
            ex.printStackTrace();
            listener.onFailedGetDiscountMessage(ex.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailedGetDiscountMessage(e.getMessage());
        }
    }

    /**
     * onSuccessGetAwardMessage receives only the admin provider's awards as ItemAward entries.
     */
    public interface OnGetAwardMessageListener{
        public void onSuccessGetAwardMessage(List<ListItem> discountList);
        public void onFailedGetAwardMessage(String message);
    }

    /**
     * Mirrors getDiscountMessages for awards: it groups awards by provider name, sorts each group
     * newest first, and delivers the admin provider's list. A missing or empty title becomes
     * "Award". The context must be the AppController application object.
     */
    public static void getAwardMessages(Context context, String userID, String selectedMessageId, boolean selectedPush, OnGetAwardMessageListener listener) {
        Map<String, List<Award>> awardMap = new TreeMap<>();
        List<Award> awards = new ArrayList<>();
        List<ListItem> itemList = new ArrayList<>();

        String adminName = "";

        OkHttpClient client = ((AppController)context).getMyHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("userid", userID)
                .build();

        Request request = new Request.Builder()
                .url("https://api.backend.example/api/get-awards")
                .post(formBody)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();
                JSONArray array = new JSONArray(jsonData);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray aArray = null;
                    JSONObject aObj = array.getJSONObject(i);
                    String cpName = "";
                    if (aObj.has("name")) {
                        cpName = aObj.optString("name");
                    }
                    if (aObj.has("messages")) {
                        // optJSONArray returns null for a messages value that is not an array, so
                        // such a group is treated as having no awards instead of failing.
                        aArray = aObj.optJSONArray("messages");
                    }

                    if (aObj.has("isAdmin")) {
                        if (aObj.getInt("isAdmin") == 1) {
                            adminName = aObj.getString("name");
                        }
                    }
                    // Reassigned per group, so each map entry holds its own list.
                    awards = new ArrayList<>();

                    if(aArray != null){
                        for(int j = 0; j < aArray.length(); j++){
                            JSONObject awardObj = aArray.getJSONObject(j);
                            Award award = new Award();
                            award.set_ID(awardObj.optString("_id"));
                            award.setMessageID(awardObj.optString("message_id"));
                            String title = "";
                            try {
                                title = awardObj.optString("title");
                            } catch (Exception e) {
                                System.out.println("Title error " + e);
                            }

                            if (title.equals("")) {
                                award.setTitle("Award");
                            } else {
                                award.setTitle(title);
                            }

                            // is_read == 1 drives the selected flag, as with discounts.
                            if (awardObj.has("is_read") && awardObj.getInt("is_read") == 1) {
                                award.setSelected(true);
                            } else {
                                award.setSelected(false);
                            }

                            award.setUrl(awardObj.optString("url"));
                            award.setDescription(awardObj.optString("message"));
                            award.setDateCreated(awardObj.optString("dateCreated"));
                            awards.add(award);
                        }
                    }

                    // Same date rule as the discount comparator: an unparsable date counts as the
                    // current time.
                    Collections.sort(awards, new Comparator<Award>() {
                        @Override
                        public int compare(Award o1, Award o2) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date1 = new Date();
                            Date date2 = new Date();

                            try {
                                date1 = simpleDateFormat.parse(String.valueOf(o1.getDateCreated()));
                                date2 = simpleDateFormat.parse(String.valueOf(o2.getDateCreated()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return date2.compareTo(date1);
                        }
                    });

                    if (!cpName.isEmpty()) {
                        awardMap.put(cpName, awards);
                    }
                }

                // With no admin group, or an admin group without a name, no items are delivered
                // and the listener gets an empty list.
                if (awardMap.size() > 0 && awardMap.containsKey(adminName)) {
                    for (Award award: awardMap.get(adminName)) {
                        ItemAward item = new ItemAward();
                        item.setMessage(award);
                        itemList.add(item);
                    }
                }

                listener.onSuccessGetAwardMessage(itemList);
            }else{
                String jsonData = response.body().string();
                System.out.println("RESPONSE RESULT: "+jsonData);
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    listener.onFailedGetAwardMessage(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        listener.onFailedGetAwardMessage(object.optString("message"));
                    }
                } else {
                    listener.onFailedGetAwardMessage(context.getString(R.string.something_went_wrong));
                }
            }
        }catch (IOException ex){
            ex.printStackTrace();
            listener.onFailedGetAwardMessage(ex.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailedGetAwardMessage(e.getMessage());
        }
    }

    /**
     * Fetches recent messages and returns those whose type is "Regular Message" or "Vocast" and
     * whose device is "ALL" or "ANDROID". It returns null on a non-2xx status or any I/O or JSON
     * error, and an empty list when status is not "1" or the message array is null.
     */
    public static List<Message> getRecentMessage(){
        List<Message> messageList = new ArrayList<>();

        OkHttpClient client = AppController.getInstance().getMyHttpClient();


        String url = "https://api.backend.example/api/get-recent-messages";
        Request request = new Request.Builder()
                .url(url)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();

                System.out.println("RESPONSE RESULT: "+jsonData);

                JSONObject object = new JSONObject(jsonData);
                // The status is compared as text. org.json's getString converts a numeric 1 to
                // "1", so either form passes.
                String status = object.getString("status");
                if(status.equals("1")){
                    if (!object.isNull("message")) {

                        JSONArray array = object.getJSONArray("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject mObj = array.getJSONObject(i);
                            String _id = mObj.optString("_id");
                            // Despite the variable names, mTitle holds the message body and
                            // mTitle2 the title; they are set accordingly below.
                            String mTitle = mObj.optString("message");
                            String mCreatedBy = mObj.optString("createdBy");
                            mObj.optString("origin");
                            String mDateCreated = mObj.optString("dateCreated");
                            String mMessageType = mObj.optString("type");
                            mObj.optString("is_archived");
                            String mTitle2 = mObj.optString("title");
                            String mDevice = mObj.optString("device");
                            String mUrl = mObj.optString("url");
                            // channel is preferred over givenName, and a missing givenName falls
                            // back to "".
                            String mGivenName = mObj.has("channel") ? mObj.getString("channel") : mObj.optString("givenName");
                            int isADmin = mObj.optInt("isAdmin");
                            int isSubAdmin = mObj.optInt("isSubAdmin");

                            System.out.println("MESSAGE: "+mMessageType + "~" + mTitle2 + "~" + mTitle);

                            Message msg = new Message();
                            msg.set_ID(_id);
                            // The message id is set to the record's _id, because this reply is not
                            // read for a separate message_id.
                            msg.setMessageID(_id);
                            msg.setTitle(mTitle2);
                            msg.setMessage(mTitle);
                            msg.setCreatedBy(mCreatedBy);
                            msg.setDateCreated(mDateCreated);
                            msg.setMessageType(mMessageType);
                            msg.setUrl(mUrl);
                            msg.setIsAdmin(isADmin);
                            msg.setIsSubAdmin(isSubAdmin);
                            msg.setDevice(mDevice);
                            msg.setGiveName(mGivenName);

                            if(mObj.has("push_message")) {
                                msg.setPushMessage(mObj.optString("push_message"));
                            }

                            if(mObj.has("isHtml"))
                                msg.setIsHtml(mObj.getInt("isHtml"));
                            if(mObj.has("html_file"))
                                msg.setHtmlFile(mObj.getString("html_file"));

                            // type and device are read with optString, so a missing value is ""
                            // and fails this filter instead of throwing.
                            if((msg.getMessageType().equals("Regular Message") ||
                                    msg.getMessageType().equals("Vocast")) &&
                                    (msg.getDevice().equals("ALL") ||
                                            msg.getDevice().equals("ANDROID"))){

                                messageList.add(msg);
                            }
                        }
                    }
                }

            } else {
                return null;
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            Logger.error("err in getting messages: "+ex);
            return null;
        }
        return messageList;
    }

    /**
     * onFailedUpdateCp receives the server message when status is not 1, or an error text.
     */
    public interface OnUpdateCpListener{
        public void onSuccessUpdateCp();
        public void onFailedUpdateCp(String message);
    }

    /**
     * Posts the followed-provider selection as JSON. The funded provider is stripped from both the
     * selection and the forced-channel list first, and any removals are sent along. Success
     * requires a 2xx reply with status 1. Unlike most methods, a session_expired reply is not
     * passed through: without a maintenance key it becomes the generic text.
     */
    public static void updateCp(Context context, List<String> selectedId, List<String> deletedIds, OnUpdateCpListener onUpdateCpListener) {
        // The value sent as "userid" is read from com.selvevo.USER_ID_PREF.
        String cpTempId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        // The funded provider comes from default_user_id, the same preference getContentProvider
        // and updateChatTopics use.
        String fundedProvider = AppController.getInstance().getPrefManager().getString("default_user_id");

        List<String> forcedCps = AppController.getInstance().getDbAccess().getForcedFollowedChannels();

        // Removes only the first occurrence, in the caller's own list. selectedId must therefore
        // be a mutable list; one from Arrays.asList or List.of throws
        // UnsupportedOperationException.
        for (int i=0; i<selectedId.size(); i++) {
            if (fundedProvider.equals(selectedId.get(i))) {
                selectedId.remove(i);
                break;
            }
        }
        // Strips the first matching forced channel from the list returned by the database access
        // object before it is serialized.
        for(int j=0; j<forcedCps.size(); j++) {
            if (fundedProvider.equals(forcedCps.get(j))) {
                forcedCps.remove(j);
                break;
            }
        }

        OkHttpClient httpClient = AppController.getInstance().getMyHttpClient();
        // Both arrays are built from the lists after the removals, so the funded provider is not
        // sent in either.
        JSONArray contentProvider = new JSONArray(selectedId);
        JSONArray forceChannels = new JSONArray(forcedCps);

        JSONObject postData = new JSONObject();

        try {
            postData.put("userid", cpTempId);
            postData.put("fundedProvider", fundedProvider);
            postData.put("contentProviders", contentProvider);
            postData.put("forceChannels", forceChannels);

            // A null deletedIds still sends an empty removeChannels array, so the key is always
            // present.
            JSONArray removeChannels = new JSONArray();
            if (deletedIds != null) {
                removeChannels = new JSONArray(deletedIds);
            }
            postData.put("removeChannels", removeChannels);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, postData.toString());

        String updateCpUrl = "https://api.backend.example/api/update-providers";
        // The JSON text is sent as the request body with the charset declared in the JSON media
        // type.
        RequestBody request = RequestBody.create(JSON, String.valueOf(postData));
        Request req = new Request.Builder()
                .url(updateCpUrl)
                .post(request)
                .build();

        try{
            Response response = httpClient.newCall(req).execute();

            if (response.isSuccessful()) {
                String str = response.body().string();
                JSONObject object = new JSONObject(str);
                // message is read with getString before the status check, so even a successful
                // reply without message ends in the failure callback with the JSON error.
                String message = object.getString("message");
                int status = object.getInt("status");
                if(status == 1){
                    onUpdateCpListener.onSuccessUpdateCp();
                }else{
                    onUpdateCpListener.onFailedUpdateCp(message);
                }
            } else {
                JSONObject object = new JSONObject(response.body().string());
                if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        onUpdateCpListener.onFailedUpdateCp(object.optString("message"));
                    }
                } else {
                    onUpdateCpListener.onFailedUpdateCp(context.getString(R.string.something_went_wrong));
                }
            }
        }catch(IOException | JSONException ex){
            ex.printStackTrace();
            onUpdateCpListener.onFailedUpdateCp(ex.getMessage());
        }

    }

    /**
     * Reports the outcome of getCPContent. The two flags tell a suspended account from a deleted
     * one; both are false for other failures.
     */
    public interface OnGetCpContentListener{
        public void onSuccessGetContent();
        public void onFailedGetContent(String message, boolean isSuspended, boolean isDeleted);
    }

    /**
     * Loads a provider's content for a user. It stores unread counters in preferences and returns
     * the messages created by that user or flagged admin or sub-admin. It returns null on a
     * non-2xx status or an I/O or JSON error. A status other than 0 or 1 returns an empty list
     * without calling the listener.
     */
    public static List<Message> getCPContent(Context context, String id, String userId, OnGetCpContentListener onGetCpContentListener){

        List<Message> messages = new ArrayList<>();

        OkHttpClient httpClient = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/data/" + id +"/"+userId;
        System.out.println("GET FUNDED CONTENT: "+url);
        Request request = new Request.Builder()
                .url(url)
                .build();

        PrefManager prefManager = new PrefManager(AppController.getInstance());
        // The five unread counters are reset to 0 before the request, so after any failure they
        // read 0 rather than their old values.
        prefManager.save("com.selvevo.SAVED_MSG_COUNTER", 0);
        prefManager.save("com.selvevo.SAVED_VOCAST_COUNTER", 0);
        prefManager.save("com.selvevo.SAVED_AWARDS", 0);
        prefManager.save("com.selvevo.SAVED_DISCOUNTS", 0);
        prefManager.save("com.selvevo.save_video_counter", 0);

        try{
            Response response = httpClient.newCall(request).execute();

            if(response.isSuccessful()){

                String responseStr = response.body().string();
                System.out.println("RESPONSE RESULT: "+responseStr);


                JSONObject jObj = new JSONObject(responseStr);
                int status = jObj.getInt("status");

                if(status == 1){

                    // onSuccessGetContent runs before the counters below are saved, so a callback
                    // reading them still sees the zeros. A later parse error then also triggers
                    // onFailedGetContent, so both callbacks can fire.
                    onGetCpContentListener.onSuccessGetContent();
                    if(jObj.has("unread_pushcast")){
                        int msgCounter = jObj.getInt("unread_pushcast");
                        Log.d(TAG, "unreadPush: " + msgCounter);
                        prefManager.save("com.selvevo.SAVED_MSG_COUNTER", msgCounter);
                    }
                    if(jObj.has("unread_vocast")){
                        int vocastCounter = jObj.getInt("unread_vocast");
                        prefManager.save("com.selvevo.SAVED_VOCAST_COUNTER", vocastCounter);
                    }
                    if(jObj.has("unread_vidcast")){
                        int videoCounter = jObj.getInt("unread_vidcast");
                        prefManager.save("com.selvevo.save_video_counter", videoCounter);
                    }
                    if(jObj.has("unread_awards")){
                        int awardCounter = jObj.getInt("unread_awards");
                        prefManager.save("com.selvevo.SAVED_AWARDS", awardCounter);
                    }
                    if(jObj.has("unread_discount")){
                        int discountCounter = jObj.getInt("unread_discount");
                        prefManager.save("com.selvevo.SAVED_DISCOUNTS", discountCounter);
                    }

                    // A null messages value skips parsing and leaves the returned list empty,
                    // while the counters are still saved.
                    if(!jObj.isNull("messages")){

                        JSONArray allContentArray = jObj.getJSONArray("messages");

                        for(int i = 0; i < allContentArray.length(); i++){

                            JSONObject allContentObj = allContentArray.getJSONObject(i);

                            String mID = allContentObj.optString("_id");
                            String mMessageID = allContentObj.optString("message_id");
                            allContentObj.optString("userid");
                            String dateCreated = allContentObj.optString("dateCreated");
                            String mType = allContentObj.optString("type");
                            String mMessage = allContentObj.optString("message");
                            String mCreatedBy = allContentObj.optString("createdBy");
                            allContentObj.optString("is_archived");
                            String mTitle = allContentObj.optString("title");
                            allContentObj.optString("givenName");
                            String mUrl = allContentObj.optString("url");
                            int mIsAdmin = allContentObj.optInt("isAdmin");
                            int mIsSubAdmin = allContentObj.optInt("isSubAdmin");
                            int mIsHtml = allContentObj.optInt("isHtml");
                            String htmlFile = allContentObj.optString("html_file");
                            String image = allContentObj.optString("image");
                            // Read-receipt and response flags default to 0 when absent; present
                            // but non-numeric values throw and fail the call.
                            int mIsReadReceipt = 0;
                            if (allContentObj.has("isReadRequired")) {
                                mIsReadReceipt = allContentObj.getInt("isReadRequired");
                            }
                            int readReceiptResponse = 0;
                            if (allContentObj.has("readResponse")) {
                                readReceiptResponse = allContentObj.getInt("readResponse");
                            }

                            System.out.println("MESSAGE: "+mType + "~" + mTitle + "~" + mMessage);

                            Message message = new Message();

                            message.set_ID(mID);
                            message.setMessageID(mMessageID);
                            message.setTitle(mTitle);
                            message.setMessage(mMessage);
                            message.setDateCreated(dateCreated);
                            message.setMessageType(mType);
                            message.setUrl(mUrl);
                            message.setCreatedBy(mCreatedBy);
                            message.setIsAdmin(mIsAdmin);
                            message.setIsSubAdmin(mIsSubAdmin);
                            message.setHtmlFile(htmlFile);
                            message.setIsHtml(mIsHtml);
                            message.setIsReadRequired(mIsReadReceipt);
                            message.setReadResponse(readReceiptResponse);
                            message.setImage(image);

                            if(allContentObj.has("push_message")){
                                message.setPushMessage(allContentObj.optString("push_message"));
                            }
                            if(allContentObj.has("is_read")){
                                message.setIsRead(allContentObj.getInt("is_read"));
                            }
                            if (allContentObj.has("isPdf")) {
                                message.setPdf(allContentObj.getBoolean("isPdf"));
                            }
                            if (allContentObj.has("enableFeedback")) {
                                message.setIsEnableFeedback(allContentObj.getInt("enableFeedback"));
                            }
                            if (allContentObj.has("feedbackComment") && !allContentObj.isNull("feedbackComment")) {
                                message.setFeedBackComment(allContentObj.getString("feedbackComment"));
                            }
                            if (allContentObj.has("feedback")) {
                                if (!allContentObj.isNull("feedback")) {
                                    message.setFeedbackYesNo(allContentObj.getInt("feedback"));
                                } else {
                                    message.setFeedbackYesNo(-1);
                                }
                            }

                            // createdBy is compared with the userId argument, so messages written
                            // by that user are kept alongside admin and sub-admin ones.
                            if(mCreatedBy.equals(userId) || message.getIsAdmin() == 1 || message.getIsSubAdmin() == 1){
                                messages.add(message);
                            }
                        }

                    }

                    // Counts kept messages that still await a reply. For example, read required,
                    // readResponse 1, feedback 0 and comment "ok" is not counted; the same message
                    // with readResponse 0 is counted.
                    int hasReadReceiptAndFeedback = 0;
                    if (messages.size() > 0) {
                        for (Message m: messages) {
                            if ((m.getIsReadRequired() == 1 || m.getIsEnableFeedback() == 1)
                                    && (m.getReadResponse() == 0 || m.getFeedbackYesNo() == -1 || m.getFeedBackComment() == null)) {
                                Log.d("asdff", "HAS READ RECEIPT AND FEEDBACK UNREAD");
                                hasReadReceiptAndFeedback++;
                            } else {
                                Log.d("asdff", "NO READ RECEIPT AND FEEDBACK UNREAD");
                            }
                        }
                        // The count is saved only when at least one message was kept; with none,
                        // the earlier stored value remains.
                        AppController.getInstance().getPrefManager().save("MESSAGE_HAS_RECEIPT_FEEDBACK", hasReadReceiptAndFeedback);
                    }

                } else if (status == 0) {
                    // Status 0 carries account state; the suspended flag is checked before the
                    // deleted flag, so a reply with both is reported as suspended.
                    String msg = jObj.optString("error");

                    if (jObj.has("suspended") && jObj.optBoolean("suspended")) {
                        onGetCpContentListener.onFailedGetContent(msg, true, false);
                    } else if (jObj.has("deleted") && jObj.optBoolean("deleted")) {
                        onGetCpContentListener.onFailedGetContent(msg, false, true);
                    } else {
                        // Without either flag, the server's error text is replaced by the generic
                        // string.
                        onGetCpContentListener.onFailedGetContent(context.getString(R.string.something_went_wrong), false, false);
                    }
                }
            } else {
                String str = response.body().string();
                System.out.println("RESPONSE RESULT: "+str);
                JSONObject object = new JSONObject(str);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    onGetCpContentListener.onFailedGetContent(error, false, false);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        onGetCpContentListener.onFailedGetContent(object.optString("message"), false, false);
                    }
                } else {
                    onGetCpContentListener.onFailedGetContent(context.getString(R.string.something_went_wrong), false, false);
                }
                // Returns null after reporting the failure through the listener, which
                // distinguishes it from an empty list on success.
                return null;
            }
        }catch (IOException | JSONException ex) {
            ex.printStackTrace();
            onGetCpContentListener.onFailedGetContent(context.getString(R.string.something_went_wrong), false, false);
            return null;
        }
        return messages;
    }

    /**
     * Returns the fixed fallback while no message has been stored; otherwise returns the latest
     * text from registerUser or updateProfile.
     */
    public static String getRegisterMessage(){
        if(resultMessage == null) {
            return "Failed to Register";
        }
        return resultMessage;
    }

    private static void setRegisterMessage(String message){
        resultMessage = message;
    }

    /**
     * Null until a registration succeeds in this process; the value is kept only in memory.
     */
    public static String getUserId(){ return USER_ID; }

    private static void setUserId(String userId){
        USER_ID = userId;
    }

    /**
     * Returns the map field itself, so callers share it, and the next provider load replaces it
     * with a new map.
     */
    public static Map<String, ArrayList<ContentProvider>> getCProviderMap(){
        return cProviderMap;
    }

    public static List<String> getCategoryItemCount(){
        return itemCategoryCounts;
    }

    /**
     * Groups providers by upper-cased category, keeping input order within each group. For
     * example, categories "Sports" and "sports" both land under "SPORTS". getCategory must be
     * non-null for every provider, because toUpperCase is called on it.
     */
    public static Map<String, ArrayList<ContentProvider>> groupedListByCategories(List<ContentProvider> contentProviderList){
        Map<String, ArrayList<ContentProvider>> map = new HashMap<>();
        for(ContentProvider p: contentProviderList){
            if(!map.containsKey(p.getCategory().toUpperCase())){
                map.put(p.getCategory().toUpperCase(), new ArrayList<>());
                map.get(p.getCategory().toUpperCase()).add(p);
            }else{
                map.get(p.getCategory().toUpperCase()).add(p);
            }
        }
        return map;
    }

    /**
     * Counts providers per known category and returns the counts as strings at fixed indexes: 0
     * non-profits, 1 faith, 2 sports, 3 games, 4 entertainment, 5 other. Unknown categories are
     * counted nowhere. For example, [Faith, faith, News] gives ["0","2","0","0","0","0"].
     * toUpperCase() without arguments follows the device's default locale.
     */
    private static List<String> categoryItemCount(List<ContentProvider> contentProviderList){
        List<String> count = new ArrayList<>();

        int faithCount = 0;
        int entertainmentCount = 0;
        int otherCount = 0;
        int ngoCount = 0;
        int gamesCount = 0;
        int sportsCount = 0;

        for(ContentProvider p: contentProviderList){
            switch (p.getCategory().toUpperCase()){
                case "FAITH":
                    faithCount++;
                    break;
                case "ENTERTAINMENT":
                    entertainmentCount++;
                    break;
                case "SPORTS":
                    sportsCount++;
                    break;
                case "NON-PROFITS":
                    ngoCount++;
                    break;
                case "OTHER":
                    otherCount++;
                    break;
                case "GAMES":
                    gamesCount++;
                    break;
            }
        }
        count.add(0, String.valueOf(ngoCount));
        count.add(1, String.valueOf(faithCount));
        count.add(2, String.valueOf(sportsCount));
        count.add(3, String.valueOf(gamesCount));
        count.add(4, String.valueOf(entertainmentCount));
        count.add(5, String.valueOf(otherCount));

        return count;
    }

    /**
     * Sends the flag as a path segment in a GET request, for example 1 becomes "/<id>/1", and
     * returns the reply's success flag. Any failure, including a non-2xx status, returns false.
     */
    public static boolean toggleAutomaticEntry(String userID, int isChecked) {
        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String baseUrl = "https://api.backend.example/api/update-award-settings/" + userID + "/" + isChecked;

        Request request = new Request.Builder()
                .url(baseUrl)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();

                try{
                    JSONObject object = new JSONObject(jsonData);
                    return object.getBoolean("success");
                }catch (JSONException ex){
                    ex.printStackTrace();
                    Logger.error("err in toggle automatic entry: "+ex);
                }
            }
        }catch (IOException ex){
            ex.printStackTrace();
            Logger.error("err in toggle automatic entry: "+ex);
        }
        return false;
    }

    /**
     * Reads isDailyDeal from the first details entry of the first user_details entry and returns
     * it as text. Every failure returns "0", which the caller cannot tell apart from a real "0"
     * setting.
     */
    public static String getAwardSetting(String userID){
        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/get-award-settings/" + userID;

        Request request = new Request.Builder()
                .url(url)
                .build();

        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();
                try{
                    JSONObject object = new JSONObject(jsonData);
                    JSONArray array = object.getJSONArray("user_details");
                    JSONObject detailsObj = array.getJSONObject(0);

                    JSONArray detailsArr = detailsObj.getJSONArray("details");
                    JSONObject insideDetailsObj = detailsArr.getJSONObject(0);
                    return insideDetailsObj.getString("isDailyDeal");

                }catch (JSONException ex){
                    ex.printStackTrace();
                    Logger.error("err in get award settings: "+ex);
                }
            }
        }catch (IOException ex){
            ex.printStackTrace();
            Logger.error("err in get award settings: "+ex);
        }
        return "0";
    }

    /**
     * onSuccessGetPushMessage also receives not-found results; check the message status on the
     * delivered Message.
     */
    public interface OnGetPushMessageListener{
        public void onSuccessGetPushMessage(Message message);
        public void onFailedGetPushMessage(String message);
    }

    /**
     * Checks connectivity and then fetches one message by id. Both outcomes of a 2xx reply go to
     * onSuccessGetPushMessage: status 1 fills the text, adds the HTML when present and sets status
     * 1; any other status stores "No message found = <status>" as the push text and sets status 0.
     * optInt makes a missing status count as 0.
     */
    public static void getPushMessage(Context context, String messageID, OnGetPushMessageListener messageListener) {

        if(!BasicUtils.isNetworkAvailable(context)){
            messageListener.onFailedGetPushMessage(context.getString(R.string.no_intenet_connection));
            return;
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/message/" + messageID;

        Request request = new Request.Builder()
                .url(url)
                .build();
        Message message = new Message();
        try{
            Response response = client.newCall(request).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();

                JSONObject object = new JSONObject(jsonData);
                int status = object.optInt("status");
                if(status == 1){
                    message.setMessage(object.optString("message"));
                    if (object.has("html_message")) {
                        message.setHtmlFile(object.getString("html_message"));
                    }
                    message.setMessageStatus(1);
                }else{
                    String msg = "No message found = "+String.valueOf(status);
                    message.setPushMessage(msg);
                    message.setMessageStatus(0);
                }
                messageListener.onSuccessGetPushMessage(message);
            } else {
                String jsonData = response.body().string();
                System.out.println("RESPONSE RESULT: "+jsonData);
                JSONObject object = new JSONObject(jsonData);
                String error = object.optString("error");
                if (error.equals("session_expired")) {
                    messageListener.onFailedGetPushMessage(error);
                } else if (object.has("maintenance")) {
                    if (object.optBoolean("maintenance")) {
                        messageListener.onFailedGetPushMessage(object.optString("message"));
                    }
                } else {
                    messageListener.onFailedGetPushMessage(context.getString(R.string.something_went_wrong));
                }
            }
        } catch (IOException ex){
            ex.printStackTrace();
            messageListener.onFailedGetPushMessage(ex.getMessage());
        } catch (JSONException e) {
            messageListener.onFailedGetPushMessage(e.getMessage());
        }
    }

    /**
     * Renders a request body as UTF-8 text by writing it into an okio Buffer. newBuilder().build()
     * yields a new Request that carries the same body. A request without a body makes copy.body()
     * null here.
     */
    private static String bodyToString(final Request request){

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "Error converting Request to String: Err --> " + e;
        }
    }

    /**
     * The failure callback receives a prefixed text, either with the server message or with the
     * server-error note.
     */
    public interface OnUpdateMessageStatusListener{
        public void onUpdateSuccessMessageStatus();
        public void onFailedUpdateMessageStatus(String message);
    }

    /**
     * Sends a GET to update a message's status and succeeds only when the reply's status is 1.
     * Failure text is built with a fixed prefix. For a non-2xx reply, the id is appended directly
     * after "Server error" with no separator, for example "abc" gives "Update message status =
     * Server errorabc".
     */
    public static void updateMessageStatus(String msgID, OnUpdateMessageStatusListener messageStatusListener){

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/message/update/status/" + msgID;

        Request request = new Request.Builder()
                .url(url)
                .build();

        try{

            Response response = client.newCall(request).execute();
            if(response.isSuccessful()){
                String jsonData = response.body().string();
                JSONObject object = new JSONObject(jsonData);
                int status = object.optInt("status");
                String msgRes = object.optString("message");
                if(status == 1){
                    messageStatusListener.onUpdateSuccessMessageStatus();
                }else{
                    messageStatusListener.onFailedUpdateMessageStatus("Update message status = " + msgRes);
                }
                Log.d("message_status", "MESSAGE = " + msgRes + " // STATUS = " + status);
            }else{
                // The body is not read on this path, so the response is closed to free the
                // connection.
                response.close();
                messageStatusListener.onFailedUpdateMessageStatus("Update message status = Server error"+msgID);
            }
        }catch (IOException | JSONException ex){
            ex.printStackTrace();
            messageStatusListener.onFailedUpdateMessageStatus(ex.getMessage());
        }
    }

    /**
     * The failure callback always receives the generic localized text in the code below.
     */
    public interface OnMessageReadResponse {
        void onSuccessUpdateReadResponse();
        void onFailedUpdateReadResponse(String message);
    }

    /**
     * Checks connectivity and then records a read response for a message with a GET. Success needs
     * a 2xx reply whose success flag is true. Every failure, session expiry included, is reported
     * with the generic string resource.
     */
    public static void messageReadResponse(Context context, String messageId, OnMessageReadResponse onMessageReadResponse) {
        if(!BasicUtils.isNetworkAvailable(context)){
            onMessageReadResponse.onFailedUpdateReadResponse(context.getString(R.string.no_intenet_connection));
            return;
        }

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/message/update/read-response/" + messageId;

        Request req = new Request.Builder().url(url).build();

        try{
            Response result = client.newCall(req).execute();

            if(result.isSuccessful()){
                String jsonData = result.body().string();

                JSONObject object = new JSONObject(jsonData);
                boolean success = object.getBoolean("success");
                if(success){
                    onMessageReadResponse.onSuccessUpdateReadResponse();
                }else{
                    onMessageReadResponse.onFailedUpdateReadResponse(context.getString(R.string.something_went_wrong));
                }
            }else{
                onMessageReadResponse.onFailedUpdateReadResponse(context.getString(R.string.something_went_wrong));
            }

        }catch (IOException | JSONException ex) {
            ex.printStackTrace();
            onMessageReadResponse.onFailedUpdateReadResponse(context.getString(R.string.something_went_wrong));
        }
    }

    /**
     * The failure callback receives the server message when the reply gives one, otherwise the
     * generic text.
     */
    public interface OnSendFeedBackListener{
        void onSuccessSendFeedBack();
        void onFailedSendFeedBack(String message);
    }

    /**
     * Checks connectivity and then posts the yes/no value and the comment as JSON. Success needs a
     * 2xx reply with success true. A rejection passes the server message when it is non-empty, and
     * every other failure passes the generic string resource.
     */
    public static void sendFeedback(Context context, String messageId, int yesNo, String feedbackComment, OnSendFeedBackListener onSendFeedBackListener) {
        if(!BasicUtils.isNetworkAvailable(context)){
            onSendFeedBackListener.onFailedSendFeedBack(context.getString(R.string.no_intenet_connection));
            return;
        }

        Log.d("send_feed_back", "feedback = "+yesNo +" // comment = "+feedbackComment);

        JSONObject postData = new JSONObject();
        try {
            postData.put("feedback", yesNo);
            // org.json's put with a null value removes the key, so a null comment leaves comment
            // out of the body instead of sending null.
            postData.put("comment", feedbackComment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("APIConnections", postData.toString());

        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(postData));

        OkHttpClient client = AppController.getInstance().getMyHttpClient();

        String url = "https://api.backend.example/api/message/update/feedback/" + messageId;
        Request req = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try{
            Response response = client.newCall(req).execute();

            if(response.isSuccessful()){
                String jsonData = response.body().string();

                JSONObject object = new JSONObject(jsonData);
                boolean success = object.getBoolean("success");
                if(success){
                    onSendFeedBackListener.onSuccessSendFeedBack();
                }else{
                    // optString turns a missing message into "", which selects the generic text
                    // below.
                    String msg = object.optString("message");
                    if (!msg.isEmpty()) {
                        onSendFeedBackListener.onFailedSendFeedBack(msg);
                    } else {
                        onSendFeedBackListener.onFailedSendFeedBack(context.getString(R.string.something_went_wrong));
                    }
                }
            }else{
                onSendFeedBackListener.onFailedSendFeedBack(context.getString(R.string.something_went_wrong));
            }
        } catch (IOException ex){
            ex.printStackTrace();
            onSendFeedBackListener.onFailedSendFeedBack(context.getString(R.string.something_went_wrong));
        } catch (JSONException e) {
            e.printStackTrace();
            onSendFeedBackListener.onFailedSendFeedBack(context.getString(R.string.something_went_wrong));
        }
    }
}
