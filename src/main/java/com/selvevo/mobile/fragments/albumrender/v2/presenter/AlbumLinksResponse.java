package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selvevo.mobile.model.AlbumLink;

/**
 * Gson model for one album's reply, mapped to the JSON keys success, message and data (the
 * album). success is boxed, so it stays null when the key is absent.
 */
public class AlbumLinksResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private AlbumLink data;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public AlbumLink getData() {
        return data;
    }
}
