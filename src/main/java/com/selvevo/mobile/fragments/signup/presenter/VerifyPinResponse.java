package com.selvevo.mobile.fragments.signup.presenter;

/**
 * Result of a valid PIN check, filled by hand from the reply: the user id, whether the user
 * already existed, the server message and the id of the user's funded channel.
 */
public class VerifyPinResponse {

    private String userId;
    private boolean userFound;
    private String msg;
    private String fundedProvider;

    public VerifyPinResponse() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isUserFound() {
        return userFound;
    }

    public void setUserFound(boolean userFound) {
        this.userFound = userFound;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFundedProvider() {
        return fundedProvider;
    }

    public void setFundedProvider(String fundedProvider) {
        this.fundedProvider = fundedProvider;
    }
}
