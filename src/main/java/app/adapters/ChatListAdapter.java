/*
 * Shows a list of chats, one row per entry in the list passed in, and opens a chat's message
 * screen when its row is tapped. Rows are inflated once in onCreateViewHolder and refilled in
 * onBindViewHolder, which also sets the tap handler for the chat the row now holds.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.chat.ChatMessageListActivity;
import com.renrebex.renrebex.models.chat.Chat;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {
    /**
     * Kept by reference rather than copied, so the caller's later changes to this list show up
     * only after the adapter is notified of them.
     */
    ArrayList<Chat> chats;
    Context context;

    public ChatListAdapter(Context context, ArrayList<Chat> chats) {
        super();
        this.chats = chats;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        Chat chat = chats.get(position);
        View layout = holder.layout;
        TextView titleTV = layout.findViewById(R.id.chat_title_tv);
        titleTV.setText(chat.getDisplayTitle());

        // Each bind replaces the listener, so a recycled row opens the chat it now shows and not
        // the one it showed before.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // open the chat message list
                Intent chatMessageListIntent = new Intent(context, ChatMessageListActivity.class);
                chatMessageListIntent.putExtra(ChatMessageListActivity.CHAT_ID, chat.getId());
                context.startActivity(chatMessageListIntent);
            }
        });
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only while the root of the row layout is a RelativeLayout; attach is
        // false because the RecyclerView adds the row itself.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_chat_list_item, parent, false);
        return new ChatViewHolder(layout);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder  {
        private RelativeLayout layout;
        public ChatViewHolder(RelativeLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }
}
