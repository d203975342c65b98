package com.selvevo.mobile.fragments.signup.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.model.UserInfo;

/**
 * Gson model for the invitation confirm reply, mapped to the JSON keys success, user and message.
 * success is boxed, so it stays null when the key is absent.
 */
public class UserInfoFromDeepLinkResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("user")
    @Expose
    private UserInfo user;

    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
