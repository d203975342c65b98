package com.selvevo.mobile.fragments.signup.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.model.FundedProvider;
import com.selvevo.mobile.model.UserInfo;

/**
 * Gson model for the registration update replies, mapped to the JSON keys success, message, user,
 * auth_token ({"key": ...}) and fundedProvider, as the form-based update reads them. success is
 * boxed, so it stays null when the key is absent.
 */
public class UpdateUserResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("user")
    @Expose
    private UserInfo userInfo;

    @SerializedName("auth_token")
    @Expose
    private AuthToken authToken;

    @SerializedName("fundedProvider")
    @Expose
    private FundedProvider fundedProvider;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public FundedProvider getFundedProvider() {
        return fundedProvider;
    }

    /**
     * The "auth_token" object; key is the token sent back in the Authorization header.
     */
    public static class AuthToken {

        @SerializedName("key")
        @Expose
        private String key;

        public String getKey() {
            return key;
        }
    }
}
