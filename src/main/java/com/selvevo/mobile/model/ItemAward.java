/*
 * List row holding one Award; getType always returns TYPE_ITEM, never TYPE_HEADER.
 */
package com.selvevo.mobile.model;

public class ItemAward extends ListItem {

    private Award award;

    public Award getMessage() {
        return award;
    }

    public void setMessage(Award award) {
        this.award = award;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
