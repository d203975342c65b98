package com.selvevo.mobile.model;

import java.io.Serializable;

/**
 * One answer option of a custom field and whether the user picked it. Single and required are
 * boxed as they come from ProfileCustomField, so they may be null.
 */
public class CustomFieldAnswer implements Serializable {

    private String answer;
    private boolean isSelected;
    private Boolean isSingle;
    private Boolean isRequired;

    public CustomFieldAnswer() {
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Boolean isSingle() {
        return isSingle;
    }

    public void setSingle(Boolean single) {
        isSingle = single;
    }

    public Boolean isRequired() {
        return isRequired;
    }

    public void setRequired(Boolean required) {
        isRequired = required;
    }

    /**
     * Lists every field, so a change of selection changes the text (the profile screen compares
     * the custom fields by their text to find unsaved edits).
     */
    @Override
    public String toString() {
        return "CustomFieldAnswer{" +
                "answer='" + answer + '\'' +
                ", isSelected=" + isSelected +
                ", isSingle=" + isSingle +
                ", isRequired=" + isRequired +
                '}';
    }
}
