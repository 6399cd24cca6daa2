/*
 * Robolectric tests of the conversation list adapter, run against a real RecyclerView so that rows
 * are created and bound as on a device. setUp gives the adapter three conversations: a one-to-one
 * chat from today, a named group whose last message is two days old, and a chat whose message has
 * no time. Each test finds rows by adapter position after a layout pass, and the click listener
 * collects conversations into clicked.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import co.valmera.app.data.model.chat.Conversation;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.chat.Participant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ChatConversationListAdapterTest {
    /**
     * 86,400,000 ms, used to put the group's message two days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * One timestamp for every fixture, so the expected HH:mm matches the bound row even if the
     * clock moves on.
     */
    private final long now = System.currentTimeMillis();
    private final Conversation anna = new Conversation(1, null,
            Collections.singletonList(new Participant("Anna Smith", null)), new Message("Hello there", now));
    private final Conversation group = new Conversation(2, "Study group",
            Collections.singletonList(new Participant("Bob", null)), new Message("See you", now - 2 * DAY));
    private final Conversation carl = new Conversation(1, null,
            Collections.singletonList(new Participant("Carl", null)), new Message("draft notes", null));
    private final List<Conversation> clicked = new ArrayList<>();
    private ChatConversationListAdapter adapter;
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        adapter = new ChatConversationListAdapter(app, new ArrayList<>(Arrays.asList(anna, group, carl)),
                new ChatsListMessageFormatter(), clicked::add);
        recyclerView = new RecyclerView(app);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        recyclerView.setAdapter(adapter);
        // Without a measured and laid-out RecyclerView no rows are bound, and row() returns null.
        layout();
    }

    @Test
    public void rowsShowTheConversations() {
        ChatConversationListAdapter.ChatConversationViewHolder row = row(0);
        // With no conversation title, the participant's name is shown.
        assertEquals("Anna Smith", row.textViewUserName.getText().toString());
        assertNotNull(row.imageViewUser.getDrawable());
        assertEquals("Hello there", row.textViewLastMessage.getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(now)),
                row.textViewLastMessageTiming.getText().toString());
        // Every row but the last hides the footer and shows the divider.
        assertEquals(View.GONE, row.common_layout_footer.getVisibility());
        assertEquals(View.VISIBLE, row.divider.getVisibility());

        row = row(1);
        assertEquals("Study group", row.textViewUserName.getText().toString());
        // The group's avatar has to be a GradientDrawable filled with exactly this colour.
        assertEquals(0xFF43A047, ((GradientDrawable) row.imageViewUser.getDrawable()).getColor().getDefaultColor());
        // an older message shows its date, not its time
        assertEquals(-1, row.textViewLastMessageTiming.getText().toString().indexOf(':'));

        row = row(2);
        // A message with no time hides both its text and its timing, and INVISIBLE keeps their
        // space in the row.
        assertEquals(View.INVISIBLE, row.textViewLastMessage.getVisibility());
        assertEquals(View.INVISIBLE, row.textViewLastMessageTiming.getVisibility());
        // As the last row, it shows the footer and drops the divider.
        assertEquals(View.VISIBLE, row.common_layout_footer.getVisibility());
        assertEquals(View.GONE, row.divider.getVisibility());
    }

    @Test
    public void filterSearchesTheWholeListEachTime() {
        // Matching ignores case: "smi" finds Anna Smith, and below, "STUDY" finds Study group.
        filter("smi");
        assertEquals(Collections.singletonList("Anna Smith"), names());
        // Study group is found right after "smi" left only one row, so each query starts from the
        // full list.
        filter("STUDY");
        assertEquals(Collections.singletonList("Study group"), names());
        // "not" is in no name, only in Carl's message "draft notes", so message text is searched
        // too.
        filter("not");
        assertEquals(Collections.singletonList("Carl"), names());
        // A null query is expected to keep the last result, Carl, instead of bringing back all
        // three.
        filter(null);
        assertEquals(Collections.singletonList("Carl"), names());
    }

    @Test
    public void clickGivesTheRowsConversation() {
        click(1);
        filter("draft");
        // After the "draft" filter, position 0 is Carl, not Anna, so a click reports the
        // conversation of the filtered row.
        click(0);
        // The list holds clicks in the order they happened.
        assertEquals(Arrays.asList(group, carl), clicked);
    }

    @Test
    public void butterKnifeBindsAndUnbinds() {
        // A holder built on a plain FrameLayout parent, outside any RecyclerView, tests the
        // ButterKnife bindings alone.
        ChatConversationListAdapter.ChatConversationViewHolder holder =
                adapter.createConversationViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        assertNotNull(holder.mainLayoutClick);
        // The click target is the row's root view itself.
        assertSame(holder.itemView, holder.mainLayoutClick);

        // A second bind gets its own Unbinder, and unbinding it nulls the bound fields.
        Unbinder unbinder = ButterKnife.bind(holder, holder.itemView);
        unbinder.unbind();
        assertNull(holder.textViewUserName);
        assertNull(holder.divider);
        // A second unbind throws, because ButterKnife's Unbinder refuses bindings that are already
        // cleared.
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }

    private void layout() {
        // An exact 1080 by 1920 px gives room for all three rows, so every position has a bound
        // holder.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
    }

    private ChatConversationListAdapter.ChatConversationViewHolder row(int position) {
        // null when the position isn't laid out, which is why callers run layout first.
        return (ChatConversationListAdapter.ChatConversationViewHolder)
                recyclerView.findViewHolderForAdapterPosition(position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // getItemCount follows the filtered list, so only the rows on show are listed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(row(i).textViewUserName.getText().toString());
        }
        return names;
    }

    private void click(int position) {
        row(position).mainLayoutClick.performClick();
        // Idling the main looper runs anything the click posted before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the filter works on its own thread and publishes on the main one
    private void filter(String query) {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(query, count -> done.set(true));
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper so the
        // published result is applied. On timeout it goes on and lets the assertions decide.
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Lays out again so that the rows rebind to the filtered data.
        layout();
    }
}
