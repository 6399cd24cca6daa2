package co.valmera.app.ui.tutor.home.chatslist;

/**
 * The conversation list screen.
 */
public interface ChatsListView {
}
