package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "fundedProvider" object of the registration update reply, mapped to the keys
 * _id, userid, clientName, image and background_image, the keys the form-based update reads for
 * the same object. ContentProvider carries no Gson annotations, so getCp builds one from these.
 */
public class FundedProvider {

    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("userid")
    @Expose
    private String userid;

    @SerializedName("clientName")
    @Expose
    private String clientName;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * The toolbar colour as "rgb(r,g,b)".
     */
    @SerializedName("background_image")
    @Expose
    private String backgroundImage;

    /**
     * A new ContentProvider holding these values; getId is "userid", get_id is "_id".
     */
    public ContentProvider getCp() {
        ContentProvider cp = new ContentProvider();
        cp.set_id(_id);
        cp.setId(userid);
        cp.setClientName(clientName);
        cp.setImageUrl(image);
        cp.setToolbarColor(backgroundImage);
        return cp;
    }
}
