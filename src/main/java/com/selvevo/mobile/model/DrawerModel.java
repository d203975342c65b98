package com.selvevo.mobile.model;

/**
 * One drawer menu entry: its section id, label and icon. The second constructor argument is
 * passed as "" by every caller and read by none.
 */
public class DrawerModel {

    private int id;
    private String subText;
    private String text;
    private int iconRes;

    public DrawerModel(int id, String subText, String text, int iconRes) {
        this.id = id;
        this.subText = subText;
        this.text = text;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
