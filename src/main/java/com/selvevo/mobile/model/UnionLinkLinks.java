package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one link, either inside a UnionLinks category ("links") or built from a
 * top-level UnionLinks entry. JSON keys: title, description, image, link, isCategory, album,
 * requiresUaAuth, isPublicPage and linkType. album holds the album id, null when the link is no
 * album; isAlbum returns that id. Serializable because it travels as the "link_list" extra.
 */
public class UnionLinkLinks implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("isCategory")
    @Expose
    private boolean isCategory;

    @SerializedName("album")
    @Expose
    private String album;

    @SerializedName("requiresUaAuth")
    @Expose
    private boolean requiresUaAuth;

    @SerializedName("isPublicPage")
    @Expose
    private boolean isPublicPage;

    @SerializedName("linkType")
    @Expose
    private String linkType;

    public UnionLinkLinks() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }

    /**
     * The album id, or null when this link is no album.
     */
    public String isAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public boolean isRequiresUaAuth() {
        return requiresUaAuth;
    }

    public boolean isPublicPage() {
        return isPublicPage;
    }

    public void setIsPublicPage(boolean isPublicPage) {
        this.isPublicPage = isPublicPage;
    }

    public String getLinkType() {
        return linkType;
    }
}
