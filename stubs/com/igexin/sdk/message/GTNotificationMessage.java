package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK's notification message, which no registry serves: its id and content.
 */
public class GTNotificationMessage {
    private final String messageId;
    private final String content;

    public GTNotificationMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
