/*
 * Plain holder for the group talk instructions. Each key constant pairs by name with one field:
 * TITLE with title, STEP_1 to STEP_3 with stepOne to stepThree, PHONE_NUMBER with phoneNumber and
 * MISC with misc.
 */
package com.selvevo.mobile.model;

/**
 * The group talk instructions of the chat screen. The constants are the JSON keys the screen
 * reads from the get-my-chat reply.
 */
public class MyChat {

    public static final String TITLE = "title";
    public static final String STEP_1 = "step_1";
    public static final String STEP_2 = "step_2";
    public static final String STEP_3 = "step_3";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String MISC = "misc";

    /**
     * All six start null, so a key the reader does not set leaves its getter returning null.
     */
    private String title, stepOne, stepTwo, stepThree, phoneNumber, misc;

    /**
     * The only constructor, so an instance starts empty and is filled one setter at a time.
     */
    public MyChat() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStepOne() {
        return stepOne;
    }

    public void setStepOne(String stepOne) {
        this.stepOne = stepOne;
    }

    public String getStepTwo() {
        return stepTwo;
    }

    public void setStepTwo(String stepTwo) {
        this.stepTwo = stepTwo;
    }

    public String getStepThree() {
        return stepThree;
    }

    public void setStepThree(String stepThree) {
        this.stepThree = stepThree;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }
}
