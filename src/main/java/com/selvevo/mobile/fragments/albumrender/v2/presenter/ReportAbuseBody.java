package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON request body for reporting one album file; Gson writes the field under the key "fileID".
 */
public class ReportAbuseBody {
    @SerializedName("fileID")
    @Expose
    private String fileID;

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }
}
