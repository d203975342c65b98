/*
 * Request payload for changing one file's position in an album, serialised by Gson under the keys
 * "albumID", "fileID" and "order". The order is kept and sent as a string, so the JSON carries it
 * quoted, e.g. "3" rather than 3.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateOrderBody {
    @SerializedName("albumID")
    @Expose
    private String albumID;

    @SerializedName("fileID")
    @Expose
    private String fileID;

    /**
     * Set from the newOrder string that UpdateOrderPresenter receives; nothing here parses it or
     * checks its range.
     */
    @SerializedName("order")
    @Expose
    private String order;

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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "UpdateOrderBody{" +
                "albumID='" + albumID + '\'' +
                ", fileID='" + fileID + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
