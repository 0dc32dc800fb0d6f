// Stand-in for the RongCloud IM SDK, which is not served: one message of a conversation, sent from
// this device or received. Parcelable so it can travel in an Intent; its content is a TextMessage.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.message.TextMessage;

public class Message implements Parcelable {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageDirection messageDirection;
    private final MessageContent content;
    private final long receivedTime;

    /**
     * receivedTime is when the message was stored on this device, for a sent message as well.
     */
    public Message(Conversation.ConversationType conversationType, String targetId,
                   MessageDirection messageDirection, MessageContent content, long receivedTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.messageDirection = messageDirection;
        this.content = content;
        this.receivedTime = receivedTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeString(messageDirection.name());
        // Only a TextMessage can be parceled here: other content throws ClassCastException, while
        // the SDK's Message parcels any content type.
        dest.writeString(((TextMessage) content).getContent());
        dest.writeLong(receivedTime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(Conversation.ConversationType.valueOf(source.readString()),
                    source.readString(),
                    MessageDirection.valueOf(source.readString()),
                    TextMessage.obtain(source.readString()),
                    source.readLong());
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
