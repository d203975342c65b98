package com.selvevo.mobile.model;

import com.selvevo.mobile.AppController;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data model for a message.
 */
public class ChatMessageListItem {

    private final String lastMessage;
    private final String messageFrom;
    private final Date timeSent;
    private ArrayList<MemberListItem> participants;
    private boolean isRead;
    private String chatMessageID;
    private GroupItem groupItem;

    /**
     * Default constructor.
     *
     * @param message      The text of the message
     * @param userId        The userId
     * @param timeSent     The date and time it was sent
     */
    public ChatMessageListItem(String message, String userId, Date timeSent, ArrayList<MemberListItem> participants, boolean isRead, String chatMessageID, GroupItem groupItem) {
        this.lastMessage = message;
        this.messageFrom = userId;
        this.timeSent = timeSent;
        this.participants = participants;
        this.isRead = isRead;
        this.chatMessageID = chatMessageID;
        this.groupItem = groupItem;
    }


    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * Returns the user id of the user that send the message.
     *
     * @return User id
     */
    public String getMessageFrom() {
        return messageFrom;
    }

    /**
     * Returns the date and time the message was sent.
     *
     * @return The date and time the message was sent
     */
    public Date getTimeSent() {
        return timeSent;
    }

    public static ArrayList<ChatMessageListItem> createEmptyList() {
        return new ArrayList<>();
    }

    public boolean isRead() {
        return isRead;
    }

    public String getChatMessageID() {
        return chatMessageID;
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public ArrayList<MemberListItem> getParticipants() {
        return participants;
    }

    /**
     * Reads the current user id from preferences on every call and drops matching participants.
     * Example: participants A, B and me give A, B.
     */
    public ArrayList<MemberListItem> getParticipantsMinusYou() {
        String myUserId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
        ArrayList<MemberListItem> arrayList = new ArrayList<>();
        // If no user id is stored, equals never matches and every participant is copied. A
        // participant with a null userid throws here.
        for (int i = 0; i < participants.size(); i++) {
            if (!participants.get(i).getUserid().equals(myUserId))
                arrayList.add(participants.get(i));

        }

        return arrayList;
    }

    @Override
    public String toString() {
        return "ChatMessageListItem{" +
                "lastMessage='" + lastMessage + '\'' +
                ", messageFrom='" + messageFrom + '\'' +
                ", groupItem=" + groupItem +
                ", participants=" + participants +
                ", isRead=" + isRead +
                ", chatMessageID='" + chatMessageID + '\'' +
                ", timeSent=" + timeSent +
                '}';
    }
}
