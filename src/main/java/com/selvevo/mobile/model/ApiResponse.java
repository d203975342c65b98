package com.selvevo.mobile.model;

import org.json.JSONObject;

/**
 * Result of one OkHttpClientRequest call: the HTTP code, whether it succeeded, the parsed JSON
 * body (null when the body was not read or not JSON) and an error message.
 */
public class ApiResponse {

    private int errorCode;
    private boolean isSuccess;
    private JSONObject jsonObject;
    private String errorMsg;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
