/*
 * Keeps the app's settings in one SharedPreferences file: typed save and get helpers that commit
 * each write at once, fixed key names for callers, launch and do-not-disturb flags, and two
 * JSON-backed lists of pinned members and pinned groups. The pinned lists use a read-modify-write
 * cycle. A getPinned method decodes the stored JSON with Gson, and the set or remove method edits
 * that decoded list and serializes the whole list back under the same key. These list methods
 * reach storage through the PrefManager returned by AppController, not through this instance's own
 * fields. clearPref wipes the file but keeps the device token.
 */
package com.selvevo.mobile.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.model.GroupItem;
import com.selvevo.mobile.model.MemberListItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class PrefManager {

    Context _context;

    /**
     * Preference file opened in the constructor and read by every getter; each getter falls back
     * to its own default when a key is missing.
     */
    SharedPreferences pref;
    /**
     * One editor is created in the constructor and shared by every writer. Each write calls
     * commit, so the change is written synchronously before the method returns.
     */
    SharedPreferences.Editor editor;

    private static final String PREF_NAME = "vobo_app_prefs_unionReach";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is private to this app.
     */
    int PRIVATE_MODE = 0;

    public static final String APP_DISPLAY = "app_display";
    public static final String IN_APP_MESSAGING = "in_app_messaging";
    public static final String IM_DISABLED = "im_disabled";
    public static final String PINNED_GROUPS = "pinnedGroups";
    public static final String PINNED_MEMBERS = "pinnedMembers";
    public static final String INVITE_ID = "inviteID";
    public static final String APP_INVITATION_QR_CODE = "appInvitationQRCode";
    public static final String APP_INVITATION_QR_CODE_TEXT = "appInvitationQRCodeText";
    public static final String TOOLBAR_HEX_COLOR = "toolbar_hex_color";
    public static final String TOOLBAR_RGB_CODE = "toolbarRgbCode";

    public static final String OFFER_ALL_FOR_IM = "offer_all_for_im";

    public static final String APP_OFFER_CLICK_TO_CALL = "offerClickToCall";
    public static final String USER_OFFER_CLICK_TO_CALL = "USER_OFFER_CLICK_TO_CALL";

    public static final String PREVIOUS_ACTIVITY_ALIAS = "previous_package_name";

    public static final String APP_DEFAULT_FOR_USERS_ALLOW_MESSAGING = "app_default_for_users_allow_messaging";

    public static final String SHARE_WITH_OTHER_USERS = "SHARE_WITH_OTHER_USERS";

//    key for vocast auto play setting
    public static final String VOCAST_SWITCH = "vocast_switch_auto_play";

//    Key for awards
    public static final String IS_AWARDS_FIRST_TIME_LAUNCH = "is_awards_first_time_launch";

    // Shared pref keys
    public static final String TOKEN = "com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN";
    public static final String TOKEN_EXPIRY_DATE = "com.selvevo.mobile.utility.PrefManager.TOKEN_EXPIRY_DATE";
    public static final String KEY_ID = "com.selvevo.USER_ID_PREF";
    public static final String KEY_CHANNEL_ID = "com.selvevo.CHANNEL_ID_PREF";
    public static final String KEY_PHONE = "com.selvevo.PHONE_PREF";
    public static final String KEY_EMAIL = "com.selvevo.EMAIL_PREF";
    public static final String KEY_STATE = "com.selvevo.STATE_CODE_PREF";
    public static final String KEY_ZIP = "com.selvevo.ZIP_CODE_PREF";
    public static final String KEY_SAVED_C_PROVIDER = "com.selvevo.CONTENT_PROVIDERS_PREF";
    public static final String KEY_SAVED_MSG_CNTR = "com.selvevo.SAVED_MSG_COUNTER";
    public static final String KEY_SAVED_CHAT_MSG_CNTR = "com.selvevo.SAVED_CHAT_MSG_CNTR";
    public static final String KEY_FIRST_NAME = "com.selvevo.FIRST_NAME";
    public static final String KEY_LAST_NAME = "com.selvevo.LAST_NAME";
    public static final String KEY_SAVED_AWARDS = "com.selvevo.SAVED_AWARDS";
    public static final String KEY_SAVED_DISCOUNTS = "com.selvevo.SAVED_DISCOUNTS";
    public static final String KEY_SAVED_VIDEO_COUNTER = "com.selvevo.save_video_counter";
    public static final String KEY_SAVED_VOCAST_COUNTER = "com.selvevo.SAVED_VOCAST_COUNTER";
    public static final String KEY_ALLOW_AUTO_START = "com.selvevo.ALLOW_AUTO_START";

    public static final String IS_SHOW_PROFILE_HIGHLIGHT = "is_show_profile_highlight";

    public static final String MESSAGE_HAS_RECEIPT_FEEDBACK = "MESSAGE_HAS_RECEIPT_FEEDBACK";
    public static final String DO_NOT_DISTURB = "DO_NOT_DISTURB";
    public static final String K_REG_TEMP_C_PROVIDER = "com.selvevo.REG_TEMP_C_PROVIDERS";
    public static final String K_REG_TEMP_NAME = "com.selvevo.REG_TEMP_NAME";
    public static final String K_REG_TEMP_EMAIL = "com.selvevo.REG_TEMP_EMAIL";
    public static final String K_REG_TEMP_PHONE = "com.selvevo.REG_TEMP_PHONE";
    public static final String K_REG_TEMP_STATE = "com.selvevo.REG_TEMP_STATE";
    public static final String K_REG_TEMP_STATE_SELECTED_POSITION = "com.selvevo.REG_TEMP_STATE_SELECTED_POS";
    public static final String K_REG_TEMP_ZIP = "com.selvevo.REG_TEMP_ZIP";
    public static final String KEY_REGISTRATION_TEMP = "com.selvevo.REG_TEMP_";  // temporary storage for user input during registration
    public static final String COUNTRY = "com.selvevo.COUNTRY_PREF";
    public static final String KEY_SAVE_F_PROVIDER = "com.selvevo.F_PROVIDER_PREF";
    public static final String KEY_SAVE_F_PROVIDER_NAME = "com.selvevo.F_PROVIDER_PREF_NAME";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    /**
     * These two launch keys are private, so only the first-time-launch methods below read or write
     * them.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_FIRST_TIME_LAUNCH_DRAWER = "IsFirstTimeLaunchDrawer";
    public static final String IS_ADMIN = "IS_ADMIN";
    public static final String USER_PROFILE_ROLE = "USER_PROFILE_ROLE";
    public static final String DEFAULT_CP_ID = "_id";
    public static final String DEFAULT_CP_USER_ID = "default_user_id";
    public static final String TEMP_CP_ID = "temp_id";
    public static final String DEFAULT_PROVIDER_NAME = "DEFAULT_PROVIDER_NAME";


    public static final String UA_SITE_ID = "UA_SITE_ID";
    public static final String UA_SECRET_KEY = "UA_SECRET_KEY";
    public static final String UA_USER_AUTH_ID = "UA_USER_AUTH_ID";
    public static final String UA_API_DOMAIN = "UA_API_DOMAIN";

    public static final String UA_IS_USER_UA_REGISTERED = "IS_USER_UA_REGISTERED";

    //Ability to get pinned members using Json Array

    public ArrayList<MemberListItem> getPinnedMembers() {
        // An unset key yields "" from getString, and Gson returns null for empty input; the null
        // check below turns that into an empty list.
        String getJson = AppController.getInstance().getPrefManager().getString(PrefManager.PINNED_MEMBERS);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds MemberListItem objects.
        Type type = new TypeToken<ArrayList<MemberListItem>>() {
        }.getType();
        ArrayList<MemberListItem> result = gson.fromJson(getJson, type);
        if (result == null) {
            result = new ArrayList<>();
        }
       return result;
    }

    public Boolean isMemberPinned(String userId) {
        ArrayList<MemberListItem> pinnedMembersList = getPinnedMembers();
        // Holds the result. If an id appears more than once, the last matching entry decides; a
        // pinned value that is null or false gives false, and an id not in the list also gives
        // false.
        boolean index = false;
        for (MemberListItem items : pinnedMembersList) {
            if (Objects.equals(items.getUserid(), userId)) {
                index = Objects.equals(items.getPinned(), true);
            }
        }
        return index;
    }

    //Method to remove from the list
    public void removePinnedUser(String userId) {
        ArrayList<MemberListItem> pinnedMembersList = getPinnedMembers();
        int index = -1;
        // The scan runs to the end, so if an id occurs twice only its last occurrence is removed.
        for (int i = 0; i < pinnedMembersList.size(); i++) {
            if (Objects.equals(pinnedMembersList.get(i).getUserid(), userId)) {
                index = i;
            }
        }
        // An unknown id leaves the list as it is, but the list is still serialized and saved
        // again.
        if (index != -1) {
            pinnedMembersList.remove(index);
        }
        Gson gson = new Gson();
        String toJson = gson.toJson(pinnedMembersList);
        // The whole list is rewritten under PINNED_MEMBERS; an emptied list is stored as "[]"
        // rather than removed.
        AppController.getInstance().getPrefManager().save(PrefManager.PINNED_MEMBERS, toJson);
    }

    //Method set the pinned member to json array list
    public void setMemberPinned(MemberListItem memberListItem, Boolean isPinned) {
        ArrayList<MemberListItem> pinnedMembersList = getPinnedMembers();
        // The caller's object is changed in place before it is stored, so its pinned flag equals
        // isPinned after the call.
        memberListItem.setPinned(isPinned);
        int index = -1;
        for (int i = 0; i < pinnedMembersList.size(); i++) {
            if (Objects.equals(pinnedMembersList.get(i).getUserid(), memberListItem.getUserid())) {
                index = i;
            }
        }
        // Not found appends the item; found and pinned replaces the stored copy; found and
        // unpinned drops it. Example: stored [A, B], setMemberPinned(B, false) finds index 1,
        // removes it and saves [A].
        if (index == -1) {
            pinnedMembersList.add(memberListItem);
        } else {
            if (memberListItem.getPinned()) {
                pinnedMembersList.set(index, memberListItem);
            } else {
                pinnedMembersList.remove(index);
            }
        }

        Gson gson = new Gson();
        String toJson = gson.toJson(pinnedMembersList);
        AppController.getInstance().getPrefManager().save(PrefManager.PINNED_MEMBERS, toJson);

    }


    //Ability to get pinned groups using Json Array

    public ArrayList<GroupItem> getPinnedGroups() {
        // Same decode path as getPinnedMembers, under the PINNED_GROUPS key, giving an empty list
        // when nothing usable is stored.
        String getJson = AppController.getInstance().getPrefManager().getString(PrefManager.PINNED_GROUPS);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<GroupItem>>() {
        }.getType();
        ArrayList<GroupItem> result = gson.fromJson(getJson, type);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Matches on get_id. The last matching entry decides, and a null or false pinned value, or no
     * match at all, gives false.
     */
    public Boolean isGroupPinned(String _id) {
        ArrayList<GroupItem> pinnedGroupList = getPinnedGroups();
        boolean index = false;
        for (GroupItem groupItem : pinnedGroupList) {
            if (Objects.equals(groupItem.get_id(), _id)) {
                index = Objects.equals(groupItem.isPinned(), true);
            }
        }
        return index;
    }

    //Method set the pinned group to json array list
    public void setGroupPinned(GroupItem groupItem, Boolean isPinned) {
        ArrayList<GroupItem> pinnedGroupList = getPinnedGroups();
        // As with members, the passed item is marked in place. It is then appended, put in place
        // of the entry with the same id, or that entry is removed when unpinning.
        groupItem.setPinned(isPinned);
        int index = -1;
        for (int i = 0; i < pinnedGroupList.size(); i++) {
            if (Objects.equals(pinnedGroupList.get(i).get_id(), groupItem.get_id())) {
                index = i;
            }
        }
        if (index == -1) {
            pinnedGroupList.add(groupItem);
        } else {
            if (groupItem.isPinned()) {
                pinnedGroupList.set(index, groupItem);
            } else {
                pinnedGroupList.remove(index);
            }
        }
        Gson gson = new Gson();
        String toJson = gson.toJson(pinnedGroupList);
        AppController.getInstance().getPrefManager().save(PINNED_GROUPS, toJson);

    }


    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public boolean contains(String key) {
        return pref.contains(key);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install, or a file emptied by clearPref, reports a first
        // launch until setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunchDrawer(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH_DRAWER, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunchDrawer() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH_DRAWER, true);
    }

    // store do not disturb state
    public void setDoNotDisturb(boolean flag) {
        editor.putBoolean(DO_NOT_DISTURB, flag);
        editor.commit();
    }

    public boolean getDoNotDisturb() {
        // An unset key means do-not-disturb is off.
        return pref.getBoolean(DO_NOT_DISTURB, false);
    }

    /**
     * The three save overloads pick the typed put from the Java type of value. Reading a key back
     * needs the matching typed getter, since SharedPreferences throws ClassCastException when a
     * key holds another type.
     */
    public void save(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void save(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void save(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns "" for a missing key, so an unset key looks the same as a saved empty string unless
     * contains() is checked.
     */
    public String getString(String key) {
        return pref.getString(key, "");
    }

    /**
     * Returns 0 for a missing key.
     */
    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    /**
     * Blanks the registration fields by writing empty values instead of removing them, so
     * contains() still reports these keys; the state position goes back to 0.
     */
    public void emptyTempRegData() {
        this.save(K_REG_TEMP_NAME, "");
        this.save(K_REG_TEMP_EMAIL, "");
        this.save(K_REG_TEMP_PHONE, "");
        this.save(K_REG_TEMP_STATE, "");
        this.save(K_REG_TEMP_ZIP, "");
        this.save(K_REG_TEMP_STATE_SELECTED_POSITION, 0);
        this.save(KEY_SAVED_C_PROVIDER, "");
    }

    public void clearPref() {
        // Read before clearing, because clear drops every key; a missing token reads as "" and is
        // written back as an empty string.
        String device_token = this.getString(PrefManager.DEVICE_TOKEN);
        // clear followed by commit removes every key in this file, including the launch flags and
        // the pinned lists.
        editor.clear();
        editor.commit();
        // Restoring through save commits a second time, so the device token is the only key left
        // afterwards.
        this.save(PrefManager.DEVICE_TOKEN, device_token);
    }
}
