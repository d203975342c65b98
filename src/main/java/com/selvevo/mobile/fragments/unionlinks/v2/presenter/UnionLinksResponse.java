package com.selvevo.mobile.fragments.unionlinks.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.model.UnionLinks;

import java.util.List;

/**
 * Gson model for the channel links reply, mapped to the JSON keys success, data (the links),
 * description (the channel description shown above them) and message. success is boxed, so it
 * stays null when the key is absent.
 */
public class UnionLinksResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("data")
    @Expose
    private List<UnionLinks> data = null;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public List<UnionLinks> getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }
}
