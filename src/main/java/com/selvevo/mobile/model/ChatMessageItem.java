package com.selvevo.mobile.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Message record whose fields are all final, but readby is kept as the list passed in, so its
 * contents can still change.
 */
public class ChatMessageItem {

    private final String message;
    private final String senderUserId;
    private final Date timeSent;
    private final String chatMessageID;
    private final String senderMobileUser;
    private final List<String> readby;
    /**
     * Default constructor.
     *
     * @param message       The text of the message
     * @param senderUserId        The userId
     * @param timeSent      The date and time it was sent
     * @param chatMessageID The chatMessageID it was sent
     */
    public ChatMessageItem(String message, String senderUserId, Date timeSent, String chatMessageID, String senderMobileUser, List<String> readby) {
        this.message = message;
        this.senderUserId = senderUserId;
        this.timeSent = timeSent;
        this.chatMessageID = chatMessageID;
        this.senderMobileUser = senderMobileUser;
        this.readby = readby;

    }

    public List<String> getReadby() {
        return readby;
    }


    public String getChatMessageID() {
        return chatMessageID;
    }

    public Date getTimeSent() { return timeSent; }

    /**
     * Returns the text of the message.
     *
     * @return The text of the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the user id of the user that send the message.
     *
     * @return User id
     */
    public String getSenderUserId() {
        return senderUserId;
    }


    public String getSentAtFormatted() {
        // Date.toString uses the default time zone and a fixed format, and throws if timeSent is
        // null.
        return timeSent.toString();
    }
    /**
     * Returns the date and time the message was sent.
     *
     * @return The date and time the message was sent
     */
    public Date getDateSent() {
        // Returns the same Date as getTimeSent. Date is mutable, so changing the result changes
        // this item.
        return timeSent;
    }


    public String getSenderMobileUser() {
        return senderMobileUser;
    }


    /**
     * Builds a new, empty, mutable list on each call.
     */
    public static ArrayList<ChatMessageItem> createEmptyList() {
        return new ArrayList<ChatMessageItem>();
    }

    @Override
    public String toString() {
        return "ChatMessageItem{" +
                "message='" + message + '\'' +
                ", senderUserId='" + senderUserId + '\'' +
                ", chatMessageID='" + chatMessageID + '\'' +
                ", senderMobileUser='" + senderMobileUser + '\'' +
                ", readby=" + readby +
                ", timeSent=" + timeSent +
                '}';
    }
}
