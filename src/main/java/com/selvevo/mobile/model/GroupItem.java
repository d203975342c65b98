package com.selvevo.mobile.model;

/**
 * One chat group of a channel. Stored with plain Gson (pinned groups in the prefs, group data in
 * a chat notification), so its field names are the JSON keys there. A new group starts unpinned.
 */
public class GroupItem {
    private String _id;
    private String name;
    private String description;
    private String cp_id;
    private boolean isPinned;

    public GroupItem(String _id, String name, String description, String cp_id) {
        this._id = _id;
        this.name = name;
        this.description = description;
        this.cp_id = cp_id;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }
}
