package com.selvevo.mobile.model;

/**
 * Section header row holding the header text; always reports TYPE_HEADER.
 */
public class HeaderItem extends ListItem {

    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
