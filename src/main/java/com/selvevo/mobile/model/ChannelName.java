/*
 * Parent row for the bignerdranch expandable RecyclerView: a channel name and id whose children
 * are a list of Groups, with a public flag that sets the starting expansion state.
 */
package com.selvevo.mobile.model;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public class ChannelName implements Parent<Groups> {

    private List<Groups> groupsList;
    /**
     * Public and mutable; isInitiallyExpanded returns it, so it defaults to collapsed unless
     * changed.
     */
    public boolean isExpanded = false;
    private String  channelName, channelId;

    /**
     * Leaves every field null, so getChildList returns null until the other constructor is used.
     */
    public ChannelName() {
    }

    public ChannelName(String channelName, String channelId, List<Groups> groupsList) {
        this.groupsList = groupsList;
        this.channelName = channelName;
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public List<Groups> getChildList() {
        return groupsList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return isExpanded;
    }

}
