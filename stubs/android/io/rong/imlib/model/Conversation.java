// Stand-in for the RongCloud IM SDK, which is not served: one conversation kept on the device by
// RongIMClient, keyed by its target. The stand-in keeps no titles or sender names, so the title
// is "" and the sender name null (the app falls back to its cached friend's names).
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }

    private final String targetId;
    private MessageContent latestMessage;

    public Conversation(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return "";
    }

    public String getSenderUserName() {
        return null;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }
}
