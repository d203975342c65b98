package com.selvevo.mobile.model;

/**
 * List row holding a Message (message lists) or a Vocast (vocast and vidcast lists); always
 * reports TYPE_ITEM. Each list fills and reads only one of the two.
 */
public class Item extends ListItem {

    private Message message;
    private Vocast vocast;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Vocast getVocast() {
        return vocast;
    }

    public void setVocast(Vocast vocast) {
        this.vocast = vocast;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
