/*
 * Pairs a message text with its creation time; both are set once in the constructor.
 */
package co.valmera.app.data.model.chat;

public class Message {
    private String message;
    // epoch milliseconds
    private Long messageCreatedAt;

    /**
     * messageCreatedAt is a boxed Long and may be null here; formatMessageTime unboxes it.
     */
    public Message(String message, Long messageCreatedAt) {
        this.message = message;
        this.messageCreatedAt = messageCreatedAt;
    }

    public String getMessage() {
        return message;
    }

    public Long getMessageCreatedAt() {
        return messageCreatedAt;
    }
}
