/*
 * Plain bean for one promotion message, with no Gson annotations, so every value arrives through
 * its setters. Discount extends it without adding anything, so the award and discount lists share
 * these fields and accessors.
 */
package com.selvevo.mobile.model;

/**
 * One award message of the promotions lists. The JSON "message" text is stored as the
 * description; getMessage reads that same field.
 */
public class Award {

    private String _ID;
    private String messageID;
    private String title;
    /**
     * A plain boolean, so a new award starts unselected; its accessor is getSelected rather than
     * isSelected.
     */
    private boolean isSelected;
    private String url;
    /**
     * The only store for the message text: setDescription changes what both getDescription and
     * getMessage return, and there is no setMessage.
     */
    private String description;
    /**
     * Kept as the text it was given; nothing here parses or checks it.
     */
    private String dateCreated;

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The message text, which is the description.
     */
    public String getMessage() {
        return description;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
