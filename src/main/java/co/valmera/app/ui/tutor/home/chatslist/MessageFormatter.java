/*
 * Declares the two texts a list shows per conversation; V only ties an implementation to a view
 * type.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import co.valmera.app.data.model.chat.Message;

/**
 * Turns a conversation's last message into the texts that a list of type V shows.
 */
public interface MessageFormatter<V> {
    String formatLastMessage(Message message);

    String formatMessageTime(Long createdAt);
}
