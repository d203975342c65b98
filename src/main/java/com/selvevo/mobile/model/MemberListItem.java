/*
 * Holds one member row with names, role, phone, user id and two flags. The constructor fills all
 * of them but the pinned flag, which starts false and changes only through setPinned.
 */
package com.selvevo.mobile.model;

import java.util.ArrayList;

public class MemberListItem {
    private String role;
    private String fullName;
    private String firstName;
    private String lastName;
    private String phone;
    private String userid;
    private boolean isPinned;
    /**
     * Stored as a primitive but exposed as Boolean by its getter and setter, so the value is boxed
     * or unboxed on each access.
     */
    private boolean clickToCall;

    /**
     * The name argument goes to fullName, which getName returns and which has no setter; firstName
     * and lastName are stored separately and are not derived from it.
     */
    public MemberListItem(String role, String name, String userid,
                          String firstName, String lastName, String phone, boolean clickToCall) {
        this.role = role;
        this.fullName = name;
        this.userid = userid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.clickToCall = clickToCall;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRole() {
        return role;
    }

    public String getName() {
        return fullName;
    }

    public String getUserid() {
        return userid;
    }

    public boolean getPinned() {
        return isPinned;
    }

    public void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getClickToCall() {
        return clickToCall;
    }

    /**
     * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
     */
    public void setClickToCall(Boolean clickToCall) {
        this.clickToCall = clickToCall;
    }

    /**
     * Returns a new, mutable ArrayList on each call, so callers never share one list.
     */
    public static ArrayList<MemberListItem> createEmptyList() {
        ArrayList<MemberListItem> members = new ArrayList<MemberListItem>();
        return members;
    }

    @Override
    public String toString() {
        return "MemberListItem{" +
                "role='" + role + '\'' +
                ", fullName='" + fullName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phone='" + phone + '\'' +
                ", userid='" + userid + '\'' +
                ", isPinned=" + isPinned +
                ", clickToCall=" + clickToCall +
                '}';
    }
}
