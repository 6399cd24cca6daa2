/*
 * Shows chat conversations in a RecyclerView, one row per conversation with a name, an avatar, the
 * last message and its time, and lets the user narrow the list with a text query. bindConversation
 * fills a row from the conversation at that position, using the MessageFormatter for the text and
 * time and ImageLoader for the avatar. The inner holder reports taps to the
 * OnConversationClickListener. The Filter replaces the shown list with matches drawn from a
 * snapshot of the first list it saw, so binding and click positions index the current, possibly
 * filtered, list.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.chat.Conversation;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.chat.Participant;
import co.valmera.app.utils.ChatConstants;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.ResourceUtils;
import co.valmera.app.utils.StringUtils;
import co.jarvis.tpo.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatConversationListAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    /**
     * The list currently shown; filtering replaces this reference with a new list of matches.
     */
    private ArrayList<Conversation> conversations;
    /**
     * Null until the first filter run, then the unfiltered list that each later query searches, so
     * moving from one query to another never loses conversations.
     */
    private ArrayList<Conversation> allConversations;
    private OnConversationClickListener clickListener;
    private MessageFormatter<ChatsListView> formatter;

    public interface OnConversationClickListener {
        void onConversationClick(Conversation conversation);
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position and never shares holders between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public ChatConversationListAdapter(Context context, ArrayList<Conversation> conversations,
                                       MessageFormatter<ChatsListView> formatter,
                                       OnConversationClickListener clickListener) {
        this.context = context;
        this.conversations = conversations;
        this.formatter = formatter;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createConversationViewHolder(parent, viewType);
    }


    public ChatConversationViewHolder createConversationViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
        return new ChatConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindConversation((ChatConversationViewHolder) holder, position);
    }

    public void bindConversation(@NonNull ChatConversationViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        Message lastMessage = conversation.getLastMessage();
        // Both the message and its timestamp are required. Otherwise the two text views become
        // INVISIBLE, which keeps their space so the row height stays the same.
        if (lastMessage != null && lastMessage.getMessageCreatedAt() != null) {
            holder.textViewLastMessage.setVisibility(View.VISIBLE);
            holder.textViewLastMessageTiming.setVisibility(View.VISIBLE);
            holder.textViewLastMessage.setText(formatter.formatLastMessage(lastMessage));
            holder.textViewLastMessageTiming.setText(formatter.formatMessageTime(lastMessage.getMessageCreatedAt()));
        } else {
            holder.textViewLastMessage.setVisibility(View.INVISIBLE);
            holder.textViewLastMessageTiming.setVisibility(View.INVISIBLE);
        }
        // One-to-one chats pass the first participant's image URL and name to ImageLoader. Any
        // other type shows the shared group-chat circle and the conversation's own name.
        if (conversation.getType() == ChatConstants.ConversationType.ONE_2_ONE.getValue()) {

            // With null participants, the avatar and name keep whatever the view already shows.
            if (conversation.getParticipants() != null) {
                Participant participant = conversation.getParticipants().get(0);
                ImageLoader.loadImageWithInitials(holder.imageViewUser, participant.getImageUrl(), participant.getName());
                holder.textViewUserName.setText(participant.getName());
            }
        } else {
            Drawable drawable = ResourceUtils.getDrawable(R.drawable.shape_circle_group_chat, context);

            ImageLoader.loadImageWithDrawable(holder.imageViewUser, null, drawable);
            holder.textViewUserName.setText(conversation.getName());
        }
        // Only the last row shows the footer and hides its divider; with 3 conversations, position
        // 2 gets the footer and positions 0 and 1 get dividers.
        if (position == conversations.size() - 1) {
            holder.common_layout_footer.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.common_layout_footer.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<Conversation> filterList = new ArrayList<>();
                // The first run snapshots the current list, because publishResults later replaces
                // conversations with filtered results.
                if (allConversations == null) {
                    allConversations = conversations;
                }
                // A null query leaves values null, so publishResults keeps the current list; an
                // empty snapshot gives an empty result.
                if (charSequence != null) {
                    if (allConversations != null && allConversations.size() > 0) {
                        for (Conversation conversation : allConversations) {
                            // A conversation matches when the query fits its first participant's
                            // name, its group name or its last message text, each checked only
                            // when not null; matches keep their original order.
                            boolean isInName = conversation.getParticipants() != null && conversation.getParticipants().get(0) != null ? StringUtils.matchesQuery(conversation.getParticipants().get(0).getName(), String.valueOf(charSequence)) : false;
                            boolean isInGroupName = conversation.getName() != null ? StringUtils.matchesQuery(conversation.getName(), String.valueOf(charSequence)) : false;
                            boolean isLastMsgStartWith = conversation.getLastMessage() != null && conversation.getLastMessage().getMessage() != null ? StringUtils.matchesQuery(conversation.getLastMessage().getMessage(), String.valueOf(charSequence)) : false;
                            if (isInName || isInGroupName || isLastMsgStartWith)
                                filterList.add(conversation);
                        }
                    }
                    filterResults.values = filterList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android calls this on the UI thread after performFiltering has run on a worker
                // thread. notifyDataSetChanged rebinds every row, which also moves the footer to
                // the new last row.
                if (filterResults.values != null) {
                    conversations = (ArrayList<Conversation>) filterResults.values;
                    notifyDataSetChanged();

                }
            }
        };

    }

    class ChatConversationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textViewUserName)
        TextView textViewUserName;

        @BindView(R.id.textViewLastMessageTiming)
        TextView textViewLastMessageTiming;

        @BindView(R.id.textViewLastMessage)
        TextView textViewLastMessage;

        @BindView(R.id.mainLayoutClick)
        LinearLayout mainLayoutClick;

        @BindView(R.id.imageViewUser)
        CircularImageView imageViewUser;

        @BindView(R.id.common_layout_footer)
        View common_layout_footer;

        @BindView(R.id.divider)
        View divider;


        ChatConversationViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields and wires the click handler through this holder's binding
            // class.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.mainLayoutClick)
        public void chatClicked() {
            if (clickListener != null) {
                // NO_POSITION occurs while the holder is detached or its position is pending;
                // skipping it avoids calling get(-1).
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onConversationClick(conversations.get(getAdapterPosition()));
                }
            }
        }

    }


}
