/*
 * Channel model built from a server JSON object. The JSON constructor reads keys with opt*
 * defaults, copies the values into fields through the public setters, and then writes to local
 * storage through AppController's database access: it records or clears the id as force-followed,
 * and when the channel is not followed it takes the id out of the caller's forcedProvider list and
 * calls removedProviders. It then sets isCheck from the caller's user and admin ids and the
 * updated list. The description getters rewrite the stored HTML and render it as a Spanned,
 * loading images through a URLImageParser bound to a TextView.
 */
package com.selvevo.mobile.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.utility.HTMLConverter;
import com.selvevo.mobile.utility.URLImageParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every field type, including SocialMedia in socialMediaArrayList, must itself be
 * serializable for Java serialization to succeed.
 */
public class ContentProvider implements Serializable {

    /**
     * Fixed uppercase category labels; the JSON constructor stores the category string as received
     * and never assigns these.
     */
    public static final String Teamsters = "TEAMSTERS";
    public static final String ELECTRICAL_WORKERS = "ELECTRICAL WORKERS";
    public static final String COMM_WORKERS = "COMMUNICATIONS WORKERS";
    public static final String LAW_ENFORCEMENT = "LAW ENFORCEMENT";
    public static final String GOV_WORKERS = "GOVERNMENT WORKERS";
    public static final String THEATRICAL_WORKERS = "THEATRICAL WORKERS";
    public static final String POSTAL_WORKERS = "POSTAL WORKERS";
    public static final String FIRE_FIGTERS = "FIRE FIGHTERS";

    /**
     * JSON key names used in the constructor's opt* lookups. They are static but not final, so
     * reassigning one changes parsing for every instance built afterwards.
     */
    public static String _ID = "_id";
    /**
     * The provider id comes from the userid key, separate from the value read under _id.
     */
    public static String ID = "userid";
    public static String CLIENT_NAME = "clientName";
    public static String DESCRIPTION = "description";
    public static String CATEGORY = "category";
    public static String IMAGE_URL = "image";
    public static String ACCESS_CODE = "access_code";
    public static String IS_GLOBAL = "is_global";
    public static String IS_LOCAL = "is_local";
    public static String EMAIL = "email";
    public static String SOCIAL_MEDIA = "social_media";
    public static String BACKGROUND_IMAGE = "background_image";

    /**
     * id, taken from the userid key, drives the database calls and isCheck in the JSON
     * constructor; unionBadge, toolbarColor and email stay null after either constructor until
     * their setters are called.
     */
    private String id, clientName, description, category, imageUrl, unionBadge, accessCode, _id, toolbarColor, email;
    /**
     * isCheck starts false, but the JSON constructor always assigns it at the end.
     */
    private boolean isCheck, isCompanyDefault = false, isAllowRegistration = false, isForceFollowing = false;
    private boolean isFollowing;
    /**
     * Integer flags; isDeleted and isActive stay 0 when their keys are absent, and the JSON
     * constructor never assigns isGlobal, so it stays 0 until setIsGlobal is called.
     */
    private int isGlobal, isDeleted, isActive;
    /**
     * Starts as an empty list, so the no-arg constructor never leaves it null; the JSON
     * constructor replaces it with a newly built list.
     */
    private ArrayList<SocialMedia> socialMediaArrayList = new ArrayList<>();
    private boolean isLocal;
    private String categoryId, groupId, typeId;
    /**
     * Boxed Booleans stay null on the no-arg path because only the JSON constructor sets them, to
     * false when a key is missing; unboxing a null one in a condition throws NullPointerException.
     */
    private Boolean displayChannelNameInApp, displayChannelImageInApp, controlChannelDescriptionHeight, expandImage, fullWidthImage, suppressAppHeader;
    private boolean surpressChannelInApp;
    /**
     * Messaging options default to false and keep that value when the JSON has no matching key.
     */
    private boolean inAppMessagingFlag = false;
    private boolean appDefaultForUsersAllowMessaging = false;
    private boolean offerGroupAllForIM = false;
    private boolean offerClickToCall = false;

    /**
     * Leaves the String fields and the boxed Boolean flags null, and performs no database calls.
     */
    public ContentProvider() {

    }

    //parameterized constructor
    public ContentProvider(JSONObject obj, String userId, String adminId, List<String> forcedProvider) {
        // Each of the four messaging flags is set only when its key is present; otherwise the
        // field keeps its false default.
        if (obj.has("in_app_messaging")) {
            setInAppMessagingFlag(obj.optBoolean("in_app_messaging"));
        }
        if (obj.has("app_default_for_users_allow_messaging")) {
            setAppDefaultForUsersAllowMessaging(obj.optBoolean("app_default_for_users_allow_messaging"));
        }
        if (obj.has("offer_group_all_for_im")) {
            setOfferGroupAllForIM(obj.optBoolean("offer_group_all_for_im"));
        }
        if (obj.has("offerClickToCall")) {
            setOfferClickToCall(obj.optBoolean("offerClickToCall"));
        }
        // optString never returns null, so id is non-null and the equals and contains calls at the
        // end cannot throw on it.
        String _id = obj.optString(ContentProvider._ID);
        String id = obj.optString(ContentProvider.ID);
        String clientName = obj.optString(ContentProvider.CLIENT_NAME);
        String description = obj.optString(ContentProvider.DESCRIPTION);
        String contactName = obj.optString("contactName");
        String phoneNumber = obj.optString("phoneNumber");
        String contactNotes = obj.optString("notes");
        String category = obj.optString(ContentProvider.CATEGORY);
        String imageUrl = obj.optString(ContentProvider.IMAGE_URL);
        int coopFund = obj.optInt("coop_fund");
        boolean isLocal = obj.optBoolean(ContentProvider.IS_LOCAL);
        String accessCode = obj.optString(ContentProvider.ACCESS_CODE);
        String groupId = obj.optString("groupID");
        String categoryId = obj.optString("categoryID");
        String typeId = obj.optString("typeID");
        // A missing key keeps false, and optBoolean also gives false for a value it cannot read as
        // a boolean.
        boolean isCompanyDefault = false;
        if (obj.has("isCompanyDefault")) {
            isCompanyDefault = obj.optBoolean("isCompanyDefault");
        }
        boolean isAllowRegistration = false;
        if (obj.has("allowRegistration")) {
            isAllowRegistration = obj.optBoolean("allowRegistration");
        }
        boolean isForceFollowing = false;
        if (obj.has("isForceFollowing")) {
            isForceFollowing = obj.optBoolean("isForceFollowing");
        }
        // A missing isDeleted or isActive keeps 0, and optInt also returns 0 for a value it cannot
        // convert.
        int isDeleted = 0;
        int isActive = 0;
        if (obj.has("isDeleted")) {
            isDeleted = obj.optInt("isDeleted");
        }
        if (obj.has("isActive")) {
            isActive = obj.optInt("isActive");
        }
        // isFollowing changes only when the followed key is present and otherwise stays false; the
        // unfollow check below reads it, so this must run first.
        if (obj.has("followed")) {
            setFollowed(obj.optBoolean("followed"));
        }
        if (obj.has("surpressChannelInApp")) {
            setSurpressChannelInApp(obj.optBoolean("surpressChannelInApp"));
        }
        // Each element of social_media becomes one SocialMedia holding its facebook, twitter and
        // instagram strings; a missing key or a non-array value leaves the list empty.
        ArrayList<SocialMedia> socialMediaArrayList = new ArrayList<>();
        if (obj.has(ContentProvider.SOCIAL_MEDIA)) {

            JSONArray jsonArray = obj.optJSONArray(ContentProvider.SOCIAL_MEDIA);
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        SocialMedia socialMedia = new SocialMedia();
                        socialMedia.setFacebook(jsonObject.optString(SocialMedia.FACEBOOK));
                        socialMedia.setTwitter(jsonObject.optString(SocialMedia.TWITTER));
                        socialMedia.setInstagram(jsonObject.optString(SocialMedia.INSTAGRAM));
                        socialMediaArrayList.add(socialMedia);
                    }
                }
            }
        }
        // Parsed values go into the fields only after all keys have been read, and always through
        // the public setters.
        setCompanyDefault(isCompanyDefault);
        setAllowRegistration(isAllowRegistration);
        setForceFollowing(isForceFollowing);
        setIsDeleted(isDeleted);
        setIsActive(isActive);
        set_id(_id);
        setId(id);
        setClientName(clientName);
        setDescription(description);
        setCategory(category);
        setImageUrl(imageUrl);
        setLocal(isLocal);
        setAccessCode(accessCode);
        setCategoryId(categoryId);
        setGroupId(groupId);
        setTypeId(typeId);
        setSocialMediaArrayList(socialMediaArrayList);

        setCompanyDefault(isCompanyDefault);
        setAllowRegistration(isAllowRegistration);
        setForceFollowing(isForceFollowing);
        setIsDeleted(isDeleted);
        setIsActive(isActive);
        // The six display flags are always assigned here, as false when a key is missing, so they
        // are non-null after this constructor.
        setDisplayChannelNameInApp(obj.optBoolean("displayChannelNameInApp"));
        setDisplayChannelImageInApp(obj.optBoolean("displayChannelImageInApp"));
        setControlChannelDescriptionHeight(obj.optBoolean("controlChannelDescriptionHeight"));
        setExpandImage(obj.optBoolean("expandImage"));
        setFullWidthImage(obj.optBoolean("fullWidthImage"));
        setSuppressAppHeader(obj.optBoolean("suppressAppHeader"));

        // Every JSON construction writes the force-follow state for this id to the database:
        // saveForceFollowedChannel when forced, removedForcedFollowChannel otherwise, so the
        // stored state follows the latest server value.
        if (isForceFollowing) {
            AppController.getInstance().getDbAccess().saveForceFollowedChannel(id);
        } else {
            AppController.getInstance().getDbAccess().removedForcedFollowChannel(id);
        }

        // The caller's list is changed in place. Example: forcedProvider is [a, b], the id is b
        // and followed is false, so the list becomes [a], removedProviders(b) is called, and
        // isCheck below becomes false unless b equals userId or adminId. remove drops only the
        // first match, so a duplicate entry leaves one copy behind and isCheck then stays true.
        if (!isFollowed()) {
            if (forcedProvider.contains(id)) {
                forcedProvider.remove(id);
                AppController.getInstance().getDbAccess().removedProviders(id);
            }
        }

        // A match on the user or admin id sets isCheck to true whatever the list holds; otherwise
        // isCheck reflects membership after the removal above. Null userId or adminId simply fail
        // to match, because equals(null) returns false.
        if (id.equals(userId) || id.equals(adminId)) {
            setCheck(true);
        } else {
            setCheck(forcedProvider.contains(id));
        }
    }

    public Boolean getFullWidthImage() {
        return fullWidthImage;
    }

    public void setFullWidthImage(Boolean fullWidthImage) {
        this.fullWidthImage = fullWidthImage;
    }

    public Boolean getSuppressAppHeader() {
        return suppressAppHeader;
    }

    public void setSuppressAppHeader(Boolean suppressAppHeader) {
        this.suppressAppHeader = suppressAppHeader;
    }

    public boolean isOfferGroupAllForIM() {
        return offerGroupAllForIM;
    }

    public void setOfferGroupAllForIM(boolean offerGroupAllForIM) {
        this.offerGroupAllForIM = offerGroupAllForIM;
    }

    public Boolean getExpandImage() {
        return expandImage;
    }

    public void setExpandImage(Boolean expandImage) {
        this.expandImage = expandImage;
    }

    public Boolean getDisplayChannelNameInApp() {
        return displayChannelNameInApp;
    }

    public void setDisplayChannelNameInApp(Boolean displayChannelNameInApp) {
        this.displayChannelNameInApp = displayChannelNameInApp;
    }

    public Boolean getDisplayChannelImageInApp() {
        return displayChannelImageInApp;
    }

    public void setDisplayChannelImageInApp(Boolean displayChannelImageInApp) {
        this.displayChannelImageInApp = displayChannelImageInApp;
    }

    public Boolean getControlChannelDescriptionHeight() {
        return controlChannelDescriptionHeight;
    }

    public void setControlChannelDescriptionHeight(Boolean controlChannelDescriptionHeight) {
        this.controlChannelDescriptionHeight = controlChannelDescriptionHeight;
    }

    public boolean isSurpressChannelInApp() {
        return surpressChannelInApp;
    }

    public void setSurpressChannelInApp(boolean surpressChannelInApp) {
        this.surpressChannelInApp = surpressChannelInApp;
    }

    public boolean isOfferClickToCall() {
        return offerClickToCall;
    }

    public void setOfferClickToCall(boolean offerClickToCall) {
        this.offerClickToCall = offerClickToCall;
    }

    /**
     * Reads isFollowing, which the JSON constructor assigns only when the followed key exists.
     */
    public boolean isFollowed() {
        return isFollowing;
    }

    public void setFollowed(boolean followed) {
        isFollowing = followed;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public boolean isCompanyDefault() {
        return isCompanyDefault;
    }

    public void setCompanyDefault(boolean companyDefault) {
        isCompanyDefault = companyDefault;
    }

    public boolean isAllowRegistration() {
        return isAllowRegistration;
    }

    public void setAllowRegistration(boolean allowRegistration) {
        isAllowRegistration = allowRegistration;
    }

    public boolean isForceFollowing() {
        return isForceFollowing;
    }

    public void setForceFollowing(boolean forceFollowing) {
        isForceFollowing = forceFollowing;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(String toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUnionBadge() {
        return unionBadge;
    }

    public void setUnionBadge(String unionBadge) {
        this.unionBadge = unionBadge;
    }

    public int getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(int isGlobal) {
        this.isGlobal = isGlobal;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Returns the HTML as stored, without the tel/mailto stripping or HTMLConverter passes applied
     * by getDescription.
     */
    public String getDescriptionRaw() {
        return description;
    }

    /**
     * Deletes a tel: or mailto: prefix that directly follows a '>', runs convertClassToTags and
     * then convertRgbAndHslToHex, and parses the result with Html.fromHtml, using URLImageParser
     * to fetch images. Example: <a href="tel:123">tel:123</a> shows the text 123 while the href
     * keeps its tel: scheme. It throws NullPointerException if description was never set, as after
     * the no-arg constructor.
     */
    public Spanned getDescription(TextView textView, Context context) {
        String html = description.replaceAll(">tel:", ">");
        html = html.replaceAll(">mailto:", ">");
        html = HTMLConverter.convertClassToTags(html);
        html = HTMLConverter.convertRgbAndHslToHex(html);
        return Html.fromHtml(html, new URLImageParser(textView, context), null);
    }

    /**
     * Same pipeline as the two-argument form, except that convertClassToTags runs only when
     * convertClassTags is true; the colour conversion always runs.
     */
    public Spanned getDescription(TextView textView, Context context, boolean convertClassTags) {
        String html = description.replaceAll(">tel:", ">");
        html = html.replaceAll(">mailto:", ">");
        if (convertClassTags) {
            html = HTMLConverter.convertClassToTags(html);
        }
        html = HTMLConverter.convertRgbAndHslToHex(html);
        return Html.fromHtml(html, new URLImageParser(textView, context), null);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * object.
     */
    public ArrayList<SocialMedia> getSocialMediaArrayList() {
        return socialMediaArrayList;
    }

    public void setSocialMediaArrayList(ArrayList<SocialMedia> socialMediaArrayList) {
        this.socialMediaArrayList = socialMediaArrayList;
    }

    public boolean isInAppMessagingFlag() {
        return inAppMessagingFlag;
    }

    public void setInAppMessagingFlag(boolean inAppMessagingFlag) {
        this.inAppMessagingFlag = inAppMessagingFlag;
    }

    public boolean isAppDefaultForUsersAllowMessaging() {
        return appDefaultForUsersAllowMessaging;
    }

    public void setAppDefaultForUsersAllowMessaging(boolean appDefaultForUsersAllowMessaging) {
        this.appDefaultForUsersAllowMessaging = appDefaultForUsersAllowMessaging;
    }

    /**
     * Omits the messaging and click-to-call flags, expandImage, fullWidthImage and
     * suppressAppHeader, but includes the full description HTML.
     */
    @Override
    public String toString() {
        return "ContentProvider{" +
                "_id='" + _id + '\'' +
                ", id='" + id + '\'' +
                ", clientName='" + clientName + '\'' +
                ", description='" + description + '\'' +
                ", category='" + category + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", unionBadge='" + unionBadge + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", toolbarColor='" + toolbarColor + '\'' +
                ", email='" + email + '\'' +
                ", isCheck=" + isCheck +
                ", isCompanyDefault=" + isCompanyDefault +
                ", isAllowRegistration=" + isAllowRegistration +
                ", isForceFollowing=" + isForceFollowing +
                ", isFollowing=" + isFollowing +
                ", isGlobal=" + isGlobal +
                ", isDeleted=" + isDeleted +
                ", isActive=" + isActive +
                ", socialMediaArrayList=" + socialMediaArrayList +
                ", isLocal=" + isLocal +
                ", categoryId='" + categoryId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", typeId='" + typeId + '\'' +
                ", displayChannelNameInApp=" + displayChannelNameInApp +
                ", displayChannelImageInApp=" + displayChannelImageInApp +
                ", controlChannelDescriptionHeight=" + controlChannelDescriptionHeight +
                ", surpressChannelInApp=" + surpressChannelInApp +
                '}';
    }
}
