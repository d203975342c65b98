/*
 * Models one message with its text, metadata and int-coded flags, and lets it move between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order, because a Parcel carries no field names. compareTo orders messages by dateCreated with
 * the newest first, using a per-instance date parser. equals and hashCode look only at messageID.
 */
package com.selvevo.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Message implements Comparable<Message>, Parcelable {
    public static final int FEEDBACK_NO = 0;
    public static final int FEEDBACK_YES = 1;

    private String _ID;
    /**
     * Message ID
     */
    private String messageID;
    private String message;
    private String dateCreated;
    private boolean isSelected;
    private String title;
    private String messageType;
    private String url;
    private String pushMessage;
    private String createdBy;
    private String device;
    private String giveName;
    private String htmlFile;
    private String feedBackComment;
    private String image;
    private int feedbackYesNo;
    private int isHtml;
    private int isAdmin;
    private int isSubAdmin;
    private int messageStatus;
    /**
     * A newly built Message starts with isRead 1 rather than 0; the Parcel constructor overwrites
     * it with the value that was written.
     */
    private int isRead = 1;
    private int isReadRequired;

    private int readResponse;
    private int isEnableFeedback = 0;

    private boolean isPdf;


    /**
     * Leaves every field at its declared initializer: isRead 1, isEnableFeedback 0, other ints 0,
     * strings null and isPdf false, with sdf already built.
     */
    public Message() {
        isPdf = false;

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with strings, ints and
     * bytes mixed; reading one out of place shifts every later value. Booleans travel as one byte,
     * and any nonzero byte reads back as true. sdf is not in the Parcel, but its field initializer
     * runs before this body, so a rebuilt Message still has a parser.
     */
    public Message(Parcel in) {
        _ID = in.readString();
        messageID = in.readString();
        message = in.readString();
        dateCreated = in.readString();
        isSelected = in.readByte() != 0;
        title = in.readString();
        messageType = in.readString();
        url = in.readString();
        pushMessage = in.readString();
        createdBy = in.readString();
        device = in.readString();
        giveName = in.readString();
        htmlFile = in.readString();
        isHtml = in.readInt();
        isRead = in.readInt();
        isReadRequired = in.readInt();
        readResponse = in.readInt();
        isPdf = in.readByte() != 0;
        isEnableFeedback = in.readInt();
        feedBackComment = in.readString();
        feedbackYesNo = in.readInt();
        image = in.readString();
        isAdmin = in.readInt();
        isSubAdmin = in.readInt();
        messageStatus = in.readInt();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Message objects, and arrays
     * of them, from a Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Lists the fields in declaration order, not Parcel order, and also includes the sdf parser
     * object.
     */
    @Override
    public String toString() {
        return "Message{" +
                "_ID='" + _ID + '\'' +
                ", messageID='" + messageID + '\'' +
                ", message='" + message + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", isSelected=" + isSelected +
                ", title='" + title + '\'' +
                ", messageType='" + messageType + '\'' +
                ", url='" + url + '\'' +
                ", pushMessage='" + pushMessage + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", device='" + device + '\'' +
                ", giveName='" + giveName + '\'' +
                ", htmlFile='" + htmlFile + '\'' +
                ", feedBackComment='" + feedBackComment + '\'' +
                ", image='" + image + '\'' +
                ", feedbackYesNo=" + feedbackYesNo +
                ", isHtml=" + isHtml +
                ", isAdmin=" + isAdmin +
                ", isSubAdmin=" + isSubAdmin +
                ", messageStatus=" + messageStatus +
                ", isRead=" + isRead +
                ", isReadRequired=" + isReadRequired +
                ", readResponse=" + readResponse +
                ", isEnableFeedback=" + isEnableFeedback +
                ", isPdf=" + isPdf +
                ", sdf=" + sdf +
                '}';
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsEnableFeedback() {
        return isEnableFeedback;
    }

    public void setIsEnableFeedback(int isEnableFeedback) {
        this.isEnableFeedback = isEnableFeedback;
    }

    public String getFeedBackComment() {
        return feedBackComment;
    }

    public void setFeedBackComment(String feedBackComment) {
        this.feedBackComment = feedBackComment;
    }

    public int getFeedbackYesNo() {
        return feedbackYesNo;
    }

    public void setFeedbackYesNo(int feedbackYesNo) {
        this.feedbackYesNo = feedbackYesNo;
    }

    public boolean isPdf() {
        return isPdf;
    }

    public void setPdf(boolean pdf) {
        isPdf = pdf;
    }

    public int getReadResponse() {
        return readResponse;
    }

    public void setReadResponse(int readResponse) {
        this.readResponse = readResponse;
    }

    public int getIsReadRequired() {
        return isReadRequired;
    }

    public void setIsReadRequired(int isReadRequired) {
        this.isReadRequired = isReadRequired;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getHtmlFile() {
        return htmlFile;
    }

    public void setHtmlFile(String htmlFile) {
        this.htmlFile = htmlFile;
    }

    public int getIsHtml() {
        return isHtml;
    }

    public void setIsHtml(int isHtml) {
        this.isHtml = isHtml;
    }

    public String getGiveName() {
        return giveName;
    }

    public void setGiveName(String giveName) {
        this.giveName = giveName;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsSubAdmin() {
        return isSubAdmin;
    }

    public void setIsSubAdmin(int isSubAdmin) {
        this.isSubAdmin = isSubAdmin;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * One parser per instance, using the device's default locale. The pattern reads
     * year-month-day, a space, then 24-hour hours, minutes and seconds. compareTo uses only the
     * receiver's parser, for both dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Compares another's date with this one's, the reverse of natural order, so an ascending sort
     * puts the latest dateCreated first. If another was created later, its parsed Date is greater
     * and the result is positive, which places this after it. A null or unparsable date on either
     * side yields 0, so those messages count as tied and keep their relative place under a stable
     * sort. A tie says nothing about equals, which compares messageID only.
     */
    @Override
    public int compareTo(Message another) {
        if (getDateCreated() == null || another.getDateCreated() == null) {
            return 0;
        }
        try {
            // SimpleDateFormat.parse(String) throws ParseException when the start of the text does
            // not match the pattern.
            return sdf.parse(another.getDateCreated()).compareTo(sdf.parse(getDateCreated()));
        } catch (ParseException e) {
            return 0;
        }

    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write must line up with a read at the same position in the Parcel constructor; a new
     * field needs both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ID);
        dest.writeString(messageID);
        dest.writeString(message);
        dest.writeString(dateCreated);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(title);
        dest.writeString(messageType);
        dest.writeString(url);
        dest.writeString(pushMessage);
        dest.writeString(createdBy);
        dest.writeString(device);
        dest.writeString(giveName);
        dest.writeString(htmlFile);
        dest.writeInt(isHtml);
        dest.writeInt(isRead);
        dest.writeInt(isReadRequired);
        dest.writeInt(readResponse);
        dest.writeByte((byte) (isPdf ? 1 : 0));
        dest.writeInt(isEnableFeedback);
        dest.writeString(feedBackComment);
        dest.writeInt(feedbackYesNo);
        dest.writeString(image);
        dest.writeInt(isAdmin);
        dest.writeInt(isSubAdmin);
        dest.writeInt(messageStatus);
    }

    /**
     * Depends only on messageID, to match equals; a null id gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((messageID == null) ? 0 : messageID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Message.
        if (getClass() != obj.getClass())
            return false;
        Message other = (Message) obj;
        // Two messages whose messageIDs are both null count as equal, whatever their other fields
        // hold.
        if (messageID == null) {
            if (other.messageID != null)
                return false;
        } else if (!messageID.equals(other.messageID))
            return false;
        return true;
    }
}
