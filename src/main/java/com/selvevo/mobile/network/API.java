/*
 * Maps each backend operation to its relative endpoint path and returns that path from toString,
 * so a constant can be concatenated straight into a request URL.
 */
package com.selvevo.mobile.network;

public enum  API {
    GET_MEMBER_BENEFITS("api/get-member-benefits/"),
    GET_UNION_LINKS("api/get-unions-link/"),
    GET_BACKGROUND_IMAGE("api/get-background-image/"),
    GET_CP_ON_REGISTRATION("api/get-content-providers/"),
    GET_TOKEN("api/user/reauthenticate/"),
    REGISTER_USER("api/user/register"),
    REGISTER_PIN_CODE("api/user/register/verify/otp"),
    REGISTER_USE_EXISTING_USER("api/user/register/proceed"),
    REGISTER_DELETE_EXISTING_USER("api/user/register/delete"),
    REGISTER_REQUEST_NEW_PIN("api/user/register/request/otp/"),
    REGISTER_UPDATE_USER("api/user/register/update"),
    REGISTER_CHECK_FUNDED_PROVIDER("api/user/register/check-funded-provider"),
    CONFIG_SETTINGS("api/config/settings/"),
    GET_CHANNELS("api/get-channels/"),
    DELETE_MESSAGE("api/message/delete/single/"),
    GET_REGISTRATION_SETTINGS("api/registration/settings"),
    GET_USERS_CURRENT_CP("api/user/channels/"),
    GET_OPEN_GROUPS("api/user/groups/list/"),
    JOIN_OPEN_GROUPS("api/user/groups/"),
    GET_USER_UA_API_INFO("api/union-active/uaApiInfoForRequester/");

    private final String api;

    API(String api) {
        this.api = api;
    }

    /**
     * toString yields the path instead of the constant name. Some paths end in a slash so callers
     * can append an identifier without adding a separator; the others end at the last word.
     */
    @Override
    public String toString() {
        return api;
    }
}
