/*
 * Connects one conversation row's views to the fields of a
 * ChatConversationListAdapter.ChatConversationViewHolder and routes taps on the mainLayoutClick
 * view to the holder's chatClicked method. The constructor looks up each view by id in the row and
 * fails when one is missing or has the wrong type, naming the field in the error message. unbind
 * then nulls every field and detaches the click listener, and it can run only once per binding.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.jarvis.tpo.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class ChatConversationListAdapter$ChatConversationViewHolder_ViewBinding implements Unbinder {
  private ChatConversationListAdapter.ChatConversationViewHolder target;

  /**
   * Kept so unbind can remove the listener after the holder's own field has been cleared.
   */
  private View mainLayoutClickView;

  public ChatConversationListAdapter$ChatConversationViewHolder_ViewBinding(
      final ChatConversationListAdapter.ChatConversationViewHolder target, View source) {
    this.target = target;

    View view;
    target.textViewUserName = Utils.findRequiredViewAsType(source, R.id.textViewUserName, "field 'textViewUserName'", TextView.class);
    target.textViewLastMessageTiming = Utils.findRequiredViewAsType(source, R.id.textViewLastMessageTiming, "field 'textViewLastMessageTiming'", TextView.class);
    target.textViewLastMessage = Utils.findRequiredViewAsType(source, R.id.textViewLastMessage, "field 'textViewLastMessage'", TextView.class);
    // A single lookup serves both the field and the click listener, so both refer to the same
    // view.
    view = Utils.findRequiredView(source, R.id.mainLayoutClick, "field 'mainLayoutClick' and method 'chatClicked'");
    target.mainLayoutClick = Utils.castView(view, R.id.mainLayoutClick, "field 'mainLayoutClick'", LinearLayout.class);
    mainLayoutClickView = view;
    // The debouncing listener ignores rapid repeat taps, so one tap reaches chatClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.chatClicked();
      }
    });
    target.imageViewUser = Utils.findRequiredViewAsType(source, R.id.imageViewUser, "field 'imageViewUser'", CircularImageView.class);
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    ChatConversationListAdapter.ChatConversationViewHolder target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewUserName = null;
    target.textViewLastMessageTiming = null;
    target.textViewLastMessage = null;
    target.mainLayoutClick = null;
    target.imageViewUser = null;
    target.common_layout_footer = null;
    target.divider = null;

    mainLayoutClickView.setOnClickListener(null);
    mainLayoutClickView = null;
  }
}
