/*
 * Base for list rows with two view-type codes, 0 for headers and 1 for items; each subclass
 * reports its own code through getType.
 */
package com.selvevo.mobile.model;

public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public abstract int getType();
}
