/*
 * Holds the parsed reply of a request for profile custom fields: Gson maps the JSON key "success"
 * to a Boolean flag and the key "data" to a list of ProfileCustomField.
 */
package com.selvevo.mobile.presenter.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.model.ProfileCustomField;

import java.util.List;

public class ProfileCustomFieldResponse {

    @SerializedName("success")
    @Expose
    private Boolean isSuccess;
    @SerializedName("data")
    @Expose
    private List<ProfileCustomField> profileCustomFields = null;

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<ProfileCustomField> getProfileCustomFields() {
        return profileCustomFields;
    }

    public void setProfileCustomFields(List<ProfileCustomField> profileCustomFields) {
        this.profileCustomFields = profileCustomFields;
    }
}
