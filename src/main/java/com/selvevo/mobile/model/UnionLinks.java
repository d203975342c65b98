package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one entry of the channel's links: a category (isCategory true) holding "links",
 * or a single link. JSON keys: links, isCategory, title, description, image, link, album,
 * isPublicPage, index, type and bannerConfig. type reads "main.sub". The adapter
 * lays out an entry without bannerConfig at full width. Serializable because it travels as the
 * "link_type" extra.
 */
public class UnionLinks implements Serializable {

    @SerializedName("links")
    @Expose
    private List<UnionLinkLinks> links = null;

    @SerializedName("isCategory")
    @Expose
    private boolean isCategory;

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

    @SerializedName("album")
    @Expose
    private String album;

    @SerializedName("isPublicPage")
    @Expose
    private boolean isPublicPage;

    @SerializedName("index")
    @Expose
    private int index;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("bannerConfig")
    @Expose
    private LinkTypeBannerConfig bannerConfig;

    public List<UnionLinkLinks> getLinks() {
        return links;
    }

    public boolean getIsCategory() {
        return isCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getAlbum() {
        return album;
    }

    public boolean getIsPublicPage() {
        return isPublicPage;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public LinkTypeBannerConfig getBannerConfig() {
        return bannerConfig;
    }

    @Override
    public String toString() {
        return "UnionLinks{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", isCategory=" + isCategory +
                ", index=" + index +
                ", link='" + link + '\'' +
                ", album='" + album + '\'' +
                ", isPublicPage=" + isPublicPage +
                ", links=" + (links == null ? "null" : links.size()) +
                ", bannerConfig=" + bannerConfig +
                '}';
    }
}
