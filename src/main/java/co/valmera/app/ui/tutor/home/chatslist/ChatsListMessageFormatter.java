/*
 * Formats what the chat list shows for a conversation's last message: the text unchanged, and the
 * time either as hours and minutes or as a short date.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.valmera.app.data.model.chat.Message;

/**
 * The message's own text; the time as HH:mm for a message from today, else its date.
 */
public class ChatsListMessageFormatter implements MessageFormatter<ChatsListView> {

    @Override
    public String formatLastMessage(Message message) {
        return message.getMessage();
    }

    @Override
    public String formatMessageTime(Long createdAt) {
        Calendar today = Calendar.getInstance();
        Calendar created = Calendar.getInstance();
        created.setTimeInMillis(createdAt);
        // Same day means same year and same day of year in the default time zone; the year check
        // is needed because day numbers repeat each year. For example, 23:59 yesterday gives a
        // short date in the default locale, while 00:01 today gives "00:01".
        if (created.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && created.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(created.getTime());
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(created.getTime());
    }
}
