// Stand-in for the RongCloud IM SDK, which is not served: a small IM kept on the device. Connecting
// accepts any non-empty token; the conversations and their messages are kept per target in memory,
// for the life of the process. There is no IM server: messages typed in the chat screen are stored
// as sent, and incoming ones arrive through receiveMessage (tests call it).
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode {
        TOKEN_INCORRECT
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * Called on the thread that delivered the message; left is the number of messages still
         * waiting to be delivered (always 0 here).
         */
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient instance = new RongIMClient();
    private static OnReceiveMessageListener onReceiveMessageListener;

    /** Conversations by target id, the most recently active last. */
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
    /** Messages by target id, oldest first. */
    private final Map<String, List<Message>> messages = new HashMap<>();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    /**
     * Calls back at once: onSuccess with the token for a non-empty token, onError with
     * TOKEN_INCORRECT for a null or empty one.
     */
    public static RongIMClient connect(String token, ResultCallback<String> callback) {
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCode.TOKEN_INCORRECT);
        } else {
            callback.onSuccess(token);
        }
        return instance;
    }

    /** The conversations, the most recently active first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    /** Calls back at once with up to count messages of the conversation, the newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        List<Message> latest = new ArrayList<>();
        synchronized (this) {
            List<Message> list = messages.get(targetId);
            if (list != null) {
                for (int i = list.size() - 1; i >= 0 && latest.size() < count; i--) {
                    latest.add(list.get(i));
                }
            }
        }
        callback.onSuccess(latest);
    }

    /** Stores a message typed on this device into the conversation with targetId. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        return store(new Message(type, targetId, Message.MessageDirection.SEND, content, System.currentTimeMillis()));
    }

    /**
     * Stands in for the IM server pushing a message: stores content as received from targetId and
     * hands it to the receive listener.
     */
    public Message receiveMessage(String targetId, MessageContent content) {
        Message message = store(new Message(Conversation.ConversationType.PRIVATE, targetId,
                Message.MessageDirection.RECEIVE, content, System.currentTimeMillis()));
        OnReceiveMessageListener listener = onReceiveMessageListener;
        if (listener != null) {
            listener.onReceived(message, 0);
        }
        return message;
    }

    private synchronized Message store(Message message) {
        String targetId = message.getTargetId();
        Conversation conversation = conversations.remove(targetId);
        if (conversation == null) {
            conversation = new Conversation(targetId);
            messages.put(targetId, new ArrayList<Message>());
        }
        conversation.setLatestMessage(message.getContent());
        conversations.put(targetId, conversation);
        messages.get(targetId).add(message);
        return message;
    }
}
