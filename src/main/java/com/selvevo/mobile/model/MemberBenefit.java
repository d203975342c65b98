/*
 * Holds one benefit entry as five strings set only through the constructor, since there are no
 * setters; implementing Serializable lets it be written with Java object serialization.
 */
package com.selvevo.mobile.model;

import java.io.Serializable;

public class MemberBenefit implements Serializable {
    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String linkDesc;

    /**
     * All five parameters are Strings, so passing them out of order still compiles; keep the
     * sequence title, description, imageUrl, link, linkDesc.
     */
    public MemberBenefit(String title, String description, String imageUrl, String link,
                         String linkDesc) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.linkDesc = linkDesc;
    }

    public String getLink() {
        return link;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
