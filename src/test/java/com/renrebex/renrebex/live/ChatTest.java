/*
 * Covers two screens. ChatListAdapter is bound to one chat inside a plain activity, and a click on
 * the row must start ChatMessageListActivity with that chat's id. ChatMessageListActivity, opened
 * for chat 1 with user 1 as current user, loads two messages from the backend. The list is then
 * measured and laid out by hand so its rows exist, and each row's text, time and bubble bias are
 * read, along with the header date.
 */
package com.renrebex.renrebex.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.chat.ChatMessageListActivity;
import com.renrebex.renrebex.models.User;
import com.renrebex.renrebex.models.chat.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.adapters.ChatListAdapter;
import app.session.UserSession;

/** A chat list opens a chat; a chat shows its messages as mine and others', with times and date. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void chatListShowsChatsAndOpensOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Chat chat = new Chat();
        chat.id = 1;
        chat.title = "Physics 101 class";
        ArrayList<Chat> chats = new ArrayList<>();
        chats.add(chat);
        ChatListAdapter adapter = new ChatListAdapter(host, chats);
        // A FrameLayout serves only as the parent for inflating the row; view type 0 is the single
        // type bound here.
        ChatListAdapter.ChatViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Physics 101 class",
                ((TextView) holder.itemView.findViewById(R.id.chat_title_tv)).getText().toString());
        holder.itemView.performClick();
        // Robolectric records the started intent instead of launching it, so the row click is
        // checked through that intent.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatMessageListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(ChatMessageListActivity.CHAT_ID, 0));
    }

    @Test
    public void messagesShowAsMineAndOthersWithTimesAndDate() {
        // Called only for its side effect of preparing the backend before the activity loads
        // messages.
        TestSupport.backend();
        User me = new User();
        me.setId(1);
        // The current user's id decides which messages count as mine.
        UserSession.currentUser = me;
        Intent intent = new Intent().putExtra(ChatMessageListActivity.CHAT_ID, 1);
        ChatMessageListActivity activity =
                Robolectric.buildActivity(ChatMessageListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.messageRecyclerView);
        // Messages arrive asynchronously, so the test waits until both are in the adapter.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Without a measure and layout pass the RecyclerView creates no child views and getChildAt
        // returns null; 720 px wide exactly, up to 2000 px tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 2000);

        // each row holds one message frame
        View mine = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        View theirs = ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        assertEquals("Welcome to the class chat.", text(mine, R.id.chat_message_tv));
        assertEquals("9:05", text(mine, R.id.chat_time_tv));
        // A bias of 1 pushes the bubble to the right end of the row for the current user's
        // message; the other message has bias 0, on the left.
        assertEquals(1f, bias(mine), 0f);
        assertEquals("14:30", text(theirs, R.id.chat_time_tv));
        assertEquals(0f, bias(theirs), 0f);
        assertEquals("Tue, Dec 01 2026",
                ((TextView) activity.findViewById(R.id.chat_header_date_tv)).getText().toString());
    }

    private static float bias(View frame) {
        // The bubble is the second child of the frame's ConstraintLayout, and its horizontal bias
        // is read from its layout params.
        View bubble = ((ConstraintLayout) frame).getChildAt(1);
        return ((ConstraintLayout.LayoutParams) bubble.getLayoutParams()).horizontalBias;
    }

    private static String text(View frame, int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }
}
