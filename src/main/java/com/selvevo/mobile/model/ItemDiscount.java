/*
 * List row holding one Discount, returned by getMessage; getType always returns TYPE_ITEM, never
 * TYPE_HEADER.
 */
package com.selvevo.mobile.model;

public class ItemDiscount extends ListItem {

    private Discount discount;

    public Discount getMessage() {
        return discount;
    }

    public void setMessage(Discount discount) {
        this.discount = discount;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
