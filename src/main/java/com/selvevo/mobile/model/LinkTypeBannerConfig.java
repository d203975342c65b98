/*
 * Gson-mapped banner settings: three boolean flags plus height and width kept as strings.
 * @SerializedName binds each field to a JSON key of the same name, and @Expose keeps the field
 * included when Gson is configured to honour only exposed fields.
 */
package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so it can be stored in other Serializable objects; its fields are all booleans or
 * Strings, which serialize without extra work.
 */
public class LinkTypeBannerConfig implements Serializable {

    @SerializedName("greyImage")
    @Expose
    private boolean greyImage;

    @SerializedName("displayName")
    @Expose
    private boolean displayName;

    @SerializedName("displayWithNoLinks")
    @Expose
    private boolean displayWithNoLinks;

    /**
     * Kept as the strings found in the JSON; a missing key leaves height or width null, while a
     * missing boolean key leaves false.
     */
    @SerializedName("height")
    @Expose
    private String height;

    @SerializedName("width")
    @Expose
    private String width;


    /**
     * A no-arg constructor lets Gson create the object directly, so fields whose keys are absent
     * keep their Java defaults.
     */
    public LinkTypeBannerConfig() {
    }

    public boolean isGreyImage() {
        return greyImage;
    }

    public void setGreyImage(boolean greyImage) {
        this.greyImage = greyImage;
    }


    public boolean isDisplayName() {
        return displayName;
    }

    public void setDisplayName(boolean displayName) {
        this.displayName = displayName;
    }


    public boolean isDisplayWithNoLinks() {
        return displayWithNoLinks;
    }

    public void setDisplayWithNoLinks(boolean displayWithNoLinks) {
        this.displayWithNoLinks = displayWithNoLinks;
    }


    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }


    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }


    /**
     * greyImage is left out, so logged output does not show it.
     */
    @Override
    public String toString() {
        return "LinkTypeBannerConfig{" +
                "displayName=" + displayName +
                ", displayWithNoLinks=" + displayWithNoLinks +
                ", height='" + height + '\'' +
                ", width='" + width + '\'' +
                '}';
    }
}
