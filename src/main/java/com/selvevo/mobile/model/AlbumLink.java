package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one album, mapped to the JSON keys _id, title and uploadedFiles. The file list
 * stays null when the key is absent.
 */
public class AlbumLink {

    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("uploadedFiles")
    @Expose
    private List<UploadedFile> uploadedFiles = null;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public List<UploadedFile> getUploadedFiles() {
        return uploadedFiles;
    }
}
