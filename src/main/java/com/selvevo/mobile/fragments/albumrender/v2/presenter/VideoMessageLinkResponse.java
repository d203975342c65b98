/*
 * Gson model of the video message link reply, read by VideoMessageLinkPresenter. It carries a
 * success flag, the auto-login URL used on success, and a message used otherwise.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMessageLinkResponse {

    /**
     * Boxed Boolean, so a reply without this field leaves it null rather than false.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("autoLoginUrl")
    @Expose
    private String autoLoginUrl;

    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getAutoLoginUrl() {
        return autoLoginUrl;
    }

    public void setAutoLoginUrl(String autoLoginUrl) {
        this.autoLoginUrl = autoLoginUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
