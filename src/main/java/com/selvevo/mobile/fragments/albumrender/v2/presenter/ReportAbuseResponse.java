package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the reply to reporting one album file for abuse, mapped to the JSON keys success and message. success is
 * boxed, so it stays null when the key is absent.
 */
public class ReportAbuseResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
