/*
 * Child row placed under a ChannelName parent: a group's id, type, name, description and owning
 * channel, plus a joined flag that is the only value changeable after construction.
 */
package com.selvevo.mobile.model;

public class Groups {
    private  String type, groupName, description, channelId, channelName, groupId;
    private boolean isJoined = false;

    /**
     * groupId comes first here although it is declared last among the fields; every parameter
     * before isJoined is a String, so the compiler cannot catch arguments passed in the wrong
     * order.
     */
    public Groups(String groupId, String type, String groupName, String description, String channelId, String channelName, boolean isJoined) {
        this.type = type;
        this.groupName = groupName;
        this.description = description;
        this.channelId = channelId;
        this.channelName = channelName;
        this.isJoined = isJoined;
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isJoined() {
        return isJoined;
    }

    /**
     * Updates only this object; the flag passed to the constructor is not kept anywhere else.
     */
    public void setJoined(boolean joined) {
        isJoined = joined;
    }
}
