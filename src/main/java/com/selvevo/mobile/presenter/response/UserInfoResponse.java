package com.selvevo.mobile.presenter.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.model.UserInfo;

/**
 * Gson maps "success", "user" and "message" here; the message is the error text shown when
 * success is false. success is boxed, so it stays null when absent from the reply.
 */
public class UserInfoResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("user")
    @Expose
    private UserInfo userInfo;

    @SerializedName("message")
    @Expose
    private String errorMsg;

    public Boolean getSuccess() {
        return success;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
