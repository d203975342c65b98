package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one file in an album, mapped to the JSON keys _id, url, type and description.
 * type is "image", "video", "audio" or "file" (other values show no icon); callers compare it
 * without a null check, so the server must always send it.
 */
public class UploadedFile {

    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("description")
    @Expose
    private String description;

    public String get_id() {
        return _id;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "UploadedFile{" +
                "_id='" + _id + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
