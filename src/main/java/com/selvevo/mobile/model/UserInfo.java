/*
 * Carries one user's profile both ways through Gson, plus two values, statePosition and
 * selectedCp, that have no JSON key. One profile can hold two user ids, userId from "userid" and
 * userIdFromInviteLink from "_id", and a channel in two forms, the cpId string and the selectedCp
 * object; this class never copies one into the other.
 */
package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;

import java.io.Serializable;
import java.util.List;

/**
 * The user's profile. Gson writes it as the profile update body and reads it from the profile,
 * invitation and registration replies. JSON keys: userid, _id (the id an invitation reply
 * carries), fundedProvider (the channel id), firstname, lastname, email, phone, zipcode, state,
 * country, role, shareUserProfileWithOthers, offerClickToCall and customFields. The state
 * position and the selected channel stay on the device. Serializable because it travels as the
 * "user_info" argument.
 */
public class UserInfo implements Serializable {

    @SerializedName("userid")
    @Expose
    private String userId;

    /**
     * Has a getter and no setter, so only Gson fills it. A profile built on the device leaves it
     * null, and Gson by default omits null fields, so such a profile sends no "_id".
     */
    @SerializedName("_id")
    @Expose
    private String userIdFromInviteLink;

    /**
     * Only the channel's id, kept as a String; setSelectedCp does not change it.
     */
    @SerializedName("fundedProvider")
    @Expose
    private String cpId;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * The Java name differs from the key: the annotation, not the field name, decides that the
     * JSON key stays "zipcode".
     */
    @SerializedName("zipcode")
    @Expose
    private String zip;

    /**
     * The text sent to the server; setState does not touch statePosition, so the two can disagree
     * until both are set.
     */
    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("role")
    @Expose
    private String userProfileRole;

    /**
     * Kept as the text "true" or "false"; Gson also reads a JSON boolean into it.
     */
    @SerializedName("shareUserProfileWithOthers")
    @Expose
    private String shareUserProfileWithOthers;

    /**
     * Also kept as a String rather than a boolean.
     */
    @SerializedName("offerClickToCall")
    @Expose
    private String offerClickToCall;

    /**
     * The user's custom field answers, under both getCustomFields and
     * get/setProfileCustomFieldBodyList. Null when the key is absent.
     */
    @SerializedName("customFields")
    @Expose
    private List<ProfileCustomFieldBody> profileCustomFieldBodyList = null;

    /**
     * Starts at 0 until set, and setStatePosition stores any int without a range check.
     */
    private int statePosition;
    /**
     * The full channel object, kept apart from cpId; setCpId does not clear or replace it.
     */
    private ContentProvider selectedCp;

    /**
     * Gson uses this no-argument constructor when reading a reply, so unset fields keep their
     * defaults.
     */
    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserIdFromInviteLink() {
        return userIdFromInviteLink;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserProfileRole() {
        return userProfileRole;
    }

    public void setUserProfileRole(String userProfileRole) {
        this.userProfileRole = userProfileRole;
    }

    public String getShareUserProfileWithOthers() {
        return shareUserProfileWithOthers;
    }

    public void setShareUserProfileWithOthers(String shareUserProfileWithOthers) {
        this.shareUserProfileWithOthers = shareUserProfileWithOthers;
    }

    public String getOfferClickToCall() {
        return offerClickToCall;
    }

    public void setOfferClickToCall(String offerClickToCall) {
        this.offerClickToCall = offerClickToCall;
    }

    /**
     * Returns the stored list itself, so changes made through it, or through
     * getProfileCustomFieldBodyList, change this profile.
     */
    public List<ProfileCustomFieldBody> getCustomFields() {
        return profileCustomFieldBodyList;
    }

    public List<ProfileCustomFieldBody> getProfileCustomFieldBodyList() {
        return profileCustomFieldBodyList;
    }

    public void setProfileCustomFieldBodyList(List<ProfileCustomFieldBody> profileCustomFieldBodyList) {
        this.profileCustomFieldBodyList = profileCustomFieldBodyList;
    }

    public int getStatePosition() {
        return statePosition;
    }

    public void setStatePosition(int statePosition) {
        this.statePosition = statePosition;
    }

    public ContentProvider getSelectedCp() {
        return selectedCp;
    }

    public void setSelectedCp(ContentProvider selectedCp) {
        this.selectedCp = selectedCp;
    }

    /**
     * Prints every field except selectedCp, so two profiles that differ only in the selected
     * channel print the same. The custom field list prints through
     * ProfileCustomFieldBody.toString.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userIdFromInviteLink='" + userIdFromInviteLink + '\'' +
                ", cpId='" + cpId + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", zip='" + zip + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", userProfileRole='" + userProfileRole + '\'' +
                ", shareUserProfileWithOthers='" + shareUserProfileWithOthers + '\'' +
                ", offerClickToCall='" + offerClickToCall + '\'' +
                ", profileCustomFieldBodyList=" + profileCustomFieldBodyList +
                ", statePosition=" + statePosition +
                '}';
    }
}
