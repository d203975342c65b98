package com.selvevo.mobile.presenter.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One custom field answer of the user: the field name and the chosen values. Gson maps the keys
 * field, value (a list), required and fromPreApproval, like ProfileCustomField. An absent
 * "required" or "fromPreApproval" reads as false.
 */
public class ProfileCustomFieldBody implements Serializable {

    @SerializedName("field")
    @Expose
    private String fieldName;

    @SerializedName("value")
    @Expose
    private List<String> values = null;

    @SerializedName("required")
    @Expose
    private boolean isRequired;

    @SerializedName("fromPreApproval")
    @Expose
    private boolean fromPreApproval;

    public ProfileCustomFieldBody() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setFromPreApproval(boolean fromPreApproval) {
        this.fromPreApproval = fromPreApproval;
    }

    @Override
    public String toString() {
        return "ProfileCustomFieldBody{" +
                "fieldName='" + fieldName + '\'' +
                ", values=" + values +
                ", isRequired=" + isRequired +
                ", fromPreApproval=" + fromPreApproval +
                '}';
    }
}
