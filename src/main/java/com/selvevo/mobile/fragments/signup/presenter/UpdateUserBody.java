/*
 * Collects the values of one registration update through setters only, with no getters; Gson reads
 * the private fields directly when it turns the object into JSON.
 */
package com.selvevo.mobile.fragments.signup.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;

import java.util.List;

/**
 * JSON request body for the registration updates. Gson writes the keys userID,
 * isRegistrationDone, deviceToken, fundedProvider, firstname, lastname, email, phone, country,
 * zipcode, state and customFields, the names the form-based update sends; null fields are left
 * out. The custom fields are one list under both setCustomFields and
 * setProfileCustomFieldBodyList.
 */
public class UpdateUserBody {

    /**
     * Some Java field names differ from their JSON keys: userId is sent as userID,
     * fundedProviderId as fundedProvider and zip as zipcode. Renaming a field therefore leaves the
     * request unchanged, while editing a SerializedName changes the key the server receives.
     */
    @SerializedName("userID")
    @Expose
    private String userId;

    /**
     * This is a primitive int, so unlike the String fields it is never null and is always written,
     * as 0 when setIsRegistrationDone was not called.
     */
    @SerializedName("isRegistrationDone")
    @Expose
    private int isRegistrationDone;

    @SerializedName("deviceToken")
    @Expose
    private String deviceToken;

    @SerializedName("fundedProvider")
    @Expose
    private String fundedProviderId;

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

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("zipcode")
    @Expose
    private String zip;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Holds the list that was passed in, not a copy, so any changes the caller makes to it before
     * serialization are sent.
     */
    @SerializedName("customFields")
    @Expose
    private List<ProfileCustomFieldBody> profileCustomFieldBodyList;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsRegistrationDone(int isRegistrationDone) {
        this.isRegistrationDone = isRegistrationDone;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setFundedProviderId(String fundedProviderId) {
        this.fundedProviderId = fundedProviderId;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Writes the same field as setProfileCustomFieldBodyList; whichever of the two is called last
     * decides the customFields that are sent.
     */
    public void setCustomFields(List<ProfileCustomFieldBody> customFields) {
        this.profileCustomFieldBodyList = customFields;
    }

    public void setProfileCustomFieldBodyList(List<ProfileCustomFieldBody> profileCustomFieldBodyList) {
        this.profileCustomFieldBodyList = profileCustomFieldBodyList;
    }
}
