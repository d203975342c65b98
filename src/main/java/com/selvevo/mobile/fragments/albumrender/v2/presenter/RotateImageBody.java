/*
 * Request payload for the image rotation call, which Gson turns into JSON with the keys "albumID"
 * and "fileID"; RotateImagePresenter writes its toString output to the log.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RotateImageBody {
    @SerializedName("albumID")
    @Expose
    private String albumID;

    @SerializedName("fileID")
    @Expose
    private String fileID;

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    @Override
    public String toString() {
        return "RotateImageBody{" +
                "albumID='" + albumID + '\'' +
                ", fileID='" + fileID + '\'' +
                '}';
    }
}
