/*
 * Holds absolute endpoint URLs and a few fixed request values as public string constants, for code
 * that builds requests by hand instead of through ApiEndPoint. Every URL here uses the same host
 * as the base URL in RetrofitRequest, so a host change has to be made in both places.
 */
package com.selvevo.mobile.network;

public class ConfigHelper {


    /**
     * Constants ending in a slash expect the caller to append an identifier or further segment.
     * The others are complete URLs, and appending to one without a slash would merge the text into
     * its last path segment.
     */
    public static final String REGISTER_API = "https://backend.example/api/user/register";

    public static final String PUSH_MESSAGE = "https://backend.example/api/message/";
    public static final String UPDATE_PROFILE_API = "https://backend.example/api/user/update";
    public static final String MY_CHAT_API = "https://backend.example/api/get-my-chat";
    public static final String WAVE_FILE_API = "https://backend.example/api/get-wave-files";

    /**
     * These three message-history URLs differ only in their last segment, which names the message
     * type.
     */
    public static final String VIDEOCAST_API = "https://backend.example/api/get-message-history/vidcast";
    public static final String VOCAST_LIST_API = "https://backend.example/api/get-message-history/vocast";
    public static final String MESSAGE_API = "https://backend.example/api/get-message-history/pushcast";
    public static final String CHECK_PINNED_USERS_ENABLED = "https://backend.example/api/chat/checkIfUsersAreDisabled";
    public static final String GET_USERS_CONVERSATIONS = "https://backend.example/api/chat/getUsersMessageList";
    public static final String GET_CHAT_MESSAGES_FOR_PARTICIPANTS = "https://backend.example/api/chat/getChatMessagesForParticipants";
    /**
     * Unlike its chat neighbours, this URL ends in a slash, so it is built to have a value
     * appended.
     */
    public static final String GET_USER_UNREAD_MESSAGE_COUNT = "https://backend.example/api/chat/getUsersUnreadMessageCount/";
    public static final String SEND_CHAT_MESSAGES_TO_PARTICIPANTS = "https://backend.example/api/chat/sendChatMessage";
    public static final String SET_CHAT_MESSAGE_READ = "https://backend.example/api/chat/chatMessageRead";
    public static final String SET_CONVERSATION_READ_BY_PARTICIPANT = "https://backend.example/api/chat/setConversationReadByParticipant";

    public static final String CP_LIST_CONTENT = "https://backend.example/api/data/";
    public static final String UPDATE_MESSAGE_STATUS = "https://backend.example/api/message/update/status/";
    public static final String MESSAGE_READ_RESPONSE = "https://backend.example/api/message/update/read-response/";
    public static final String MESSAGE_SEND_FEEDBACK = "https://backend.example/api/message/update/feedback/";
    public static final String MESSAGE_AWARD = "https://backend.example/api/get-awards";
    public static final String MESSAGE_DISCOUNT = "https://backend.example/api/get-discount";
    /**
     * Kept as a string rather than a number, so the exact digit sequence, including any leading
     * zero, is preserved.
     */
    public static final String DISCOUNT_PHONE = "5550100000";
    /**
     * Fixed upper-case platform label, held as a constant so every use shares one spelling.
     */
    public static final String PLATFORM = "ANDROID";
    public static final String AWARD_SETTINGS = "https://backend.example/api/get-award-settings/";
    public static final String UPDATE_AWARD_SETTINGS = "https://backend.example/api/update-award-settings/";
    public static final String UPDATE_C_PROVIDERS = "https://backend.example/api/update-providers";
    public static final String C_PROVIDER_API = "https://backend.example/api/get-content-providers";
    public static final String C_PROVIDER_HAS_ACCESS_CODE_API = "https://backend.example/api/get-content-providers/hasAccessCode";
    public static final String C_PROVIDER_VERIFY_ACCESS_CODE_API = "https://backend.example/api/get-content-providers/verifyAccessCode";
    public static final String GET_RECENT_MESSAGES = "https://backend.example/api/get-recent-messages";
    public static final String GET_CHAT_USER_LIST_GROUPS = "https://backend.example/api/chatUserList/groups/";
    public static final String GET_USER_LIST = "https://backend.example/api/userList/new";
    public static final String UPDATE_CHAT_TOPICS = "https://backend.example/api/chat/updateUsersGroupTopics";
    public static final String UPDATE_DEVICE_TOKEN = "https://backend.example/api/user/update/device";


}
