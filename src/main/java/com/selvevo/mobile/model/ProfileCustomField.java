/*
 * Describes one custom profile field that Gson maps through the annotated names to the JSON keys
 * field, value, required, single, showInProfile, fromPreApproval and locked. It also holds a
 * separate list of answers that has no JSON name of its own.
 */
package com.selvevo.mobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileCustomField implements Serializable {
    @SerializedName("field")
    @Expose
    private String field;

    /**
     * The JSON key is value, singular, though the Java field is a list. It stays null when the key
     * is absent.
     */
    @SerializedName("value")
    @Expose
    private List<String> values = null;

    /**
     * A boxed Boolean, unlike the primitive flags below, so it is null when not set; unboxing it
     * without a check throws NullPointerException.
     */
    @SerializedName("required")
    @Expose
    private Boolean isRequired;

    /**
     * Also boxed, so it can be null in the same way as isRequired.
     */
    @SerializedName("single")
    @Expose
    private Boolean isSingleSelection;

    /**
     * A primitive, so a missing key leaves it false, as it does for the two flags below.
     */
    @SerializedName("showInProfile")
    @Expose
    private boolean showInProfile;

    @SerializedName("fromPreApproval")
    @Expose
    private boolean fromPreApproval;

    @SerializedName("locked")
    @Expose
    private boolean locked;

    private List<CustomFieldAnswer> answerList;

    public boolean isFromPreApproval() {
        return fromPreApproval;
    }

    public void setFromPreApproval(boolean fromPreApproval) {
        this.fromPreApproval = fromPreApproval;
    }

    public boolean isShowInProfile() {
        return showInProfile;
    }

    public void setShowInProfile(boolean showInProfile) {
        this.showInProfile = showInProfile;
    }

    public List<CustomFieldAnswer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<CustomFieldAnswer> answerList) {
        this.answerList = answerList;
    }


    /**
     * @return The field
     */
    public String getField() {
        return field;
    }

    /**
     * @param field The field
     */
    public void setField(String field) {
        this.field = field;
    }

    /**
     * @return The values
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * @param values The value
     */
    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * @return The isRequired
     */
    public Boolean getRequired() {
        return isRequired;
    }

    /**
     * @param required The required
     */
    public void setRequired(Boolean required) {
        isRequired = required;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Boolean getSingleSelection() {
        return isSingleSelection;
    }

    public void setSingleSelection(Boolean singleSelection) {
        isSingleSelection = singleSelection;
    }

    @Override
    public String toString() {
        return "ProfileCustomField{" +
                "field='" + field + '\'' +
                ", values=" + values +
                ", isRequired=" + isRequired +
                ", isSingleSelection=" + isSingleSelection +
                ", showInProfile=" + showInProfile +
                ", fromPreApproval=" + fromPreApproval +
                ", locked=" + locked +
                ", answerList=" + answerList +
                '}';
    }
}
