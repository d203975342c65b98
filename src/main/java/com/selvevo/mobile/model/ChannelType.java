package com.selvevo.mobile.model;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

/**
 * A channel category or type: parent row of the expandable channel list, whose children are the
 * channels of that type.
 */
public class ChannelType implements Parent<ContentProvider> {

    private String id;
    private String type;
    private String image;
    private boolean showTitle;
    /**
     * Null until set; only the "types" list from the settings gets an empty list at once.
     */
    private List<ContentProvider> contentProviderList;

    public ChannelType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public List<ContentProvider> getContentProviderList() {
        return contentProviderList;
    }

    public void setContentProviderList(List<ContentProvider> contentProviderList) {
        this.contentProviderList = contentProviderList;
    }

    @Override
    public List<ContentProvider> getChildList() {
        // The stored list itself, so channels added to it show up as children.
        return contentProviderList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
