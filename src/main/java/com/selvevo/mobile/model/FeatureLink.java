package com.selvevo.mobile.model;

import java.io.Serializable;

/**
 * The channel's feature link shown under its header: a title to display and the link it opens.
 * Serializable because it travels as the "feature_link" extra.
 */
public class FeatureLink implements Serializable {

    private String title;
    private String description;
    private String link;

    public FeatureLink(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
