/*
 * Shows chat messages as bubbles. Each message uses the logged-in user's layout or the other
 * layout, and a shared date label outside the list is set to the date of the message bound last.
 * Rows start as empty containers and get a freshly inflated bubble on every bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.chat.Message;

import app.session.UserSession;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    ArrayList<Message> messages;
    Context context;
    /**
     * Shared by all rows and overwritten by each bind, so while scrolling it follows whichever
     * message was bound most recently.
     */
    TextView dateView;

    public MessageListAdapter(Context context, ArrayList<Message> messages, TextView dateView) {
        super();
        this.messages = messages;
        this.context = context;
        this.dateView = dateView;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty container; onBindViewHolder fills it, so every view type gets the same holder.
        RelativeLayout layout = new RelativeLayout(context);
        return new MessageViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void showDate(Message message) {
        LocalDateTime messageTime = message.getMessageTime();
        // The pattern gives a short weekday, short month name, two-digit day and four-digit year
        // in the default locale.
        dateView.setText(messageTime.format(DateTimeFormatter.ofPattern("E, MMM dd yyyy")));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {

        Message message = messages.get(position);

        showDate(message);

        RelativeLayout layout = holder.layout;

        // Clearing first stops a reused row from stacking the bubble of an earlier message under
        // the new one.
        layout.removeAllViews();
        ConstraintLayout messageFrame;
        // The logged-in user's messages use the "me" layout, all others the "other" layout.
        if(message.getUser_id() == UserSession.getUserIdOrDefault(0)) {
            messageFrame = (ConstraintLayout) LayoutInflater.from(layout.getContext())
                    .inflate(R.layout.include_chat_message_me, layout, false);
        }
        else {
            messageFrame = (ConstraintLayout) LayoutInflater.from(layout.getContext())
                    .inflate(R.layout.include_chat_message_other, layout, false);
        }

        TextView messageTextView = messageFrame.findViewById(R.id.chat_message_tv);

        TextView timeTextView = messageFrame.findViewById(R.id.chat_time_tv);

        // The hour is unpadded and the minute padded to two digits, so 9 h 5 min shows as "9:05"
        // and 14 h 30 min as "14:30".
        timeTextView.setText(message.getMessageTime().getHour()+":"+String.format("%02d", message.getMessageTime().getMinute()));

        TextView dateTextView = messageFrame.findViewById(R.id.chat_date_tv);
        // The date inside each bubble is always hidden; the shared dateView carries the date
        // instead.
        dateTextView.setVisibility(View.GONE);

        messageTextView.setText(message.getMessage());
        layout.addView(messageFrame);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        public MessageViewHolder(RelativeLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }
}
