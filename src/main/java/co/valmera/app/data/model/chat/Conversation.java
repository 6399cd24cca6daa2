/*
 * Holds one conversation: a type code, a display name, its participants and the latest message.
 * All four are set only in the constructor and only read back through getters.
 */
package co.valmera.app.data.model.chat;

import java.util.List;

public class Conversation {
    private int type;
    private String name;
    /**
     * Stored as passed, not copied, so changes to the caller's list show through getParticipants.
     */
    private List<Participant> participants;
    private Message lastMessage;

    public Conversation(int type, String name, List<Participant> participants, Message lastMessage) {
        this.type = type;
        this.name = name;
        this.participants = participants;
        this.lastMessage = lastMessage;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public Message getLastMessage() {
        return lastMessage;
    }
}
