/*
 * Shows one chat's messages: onCreate wires a RecyclerView to a list the adapter shares and starts
 * a background fetch, and the task's result refills that list on the main thread.
 */
package com.renrebex.renrebex.activities.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.chat.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.MessageListAdapter;
import app.net.ServerRequest;

/**
 * The messages of one chat (extra CHAT_ID), loaded from the server, under a date header.
 */
public class ChatMessageListActivity extends AppCompatActivity {
    public static final String CHAT_ID = "chat_id";

    /**
     * The adapter receives this same list instance, so the list must be changed in place and never
     * reassigned.
     */
    ArrayList<Message> messages = new ArrayList<>();
    MessageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_list);
        TextView dateView = findViewById(R.id.chat_header_date_tv);
        RecyclerView recyclerView = findViewById(R.id.messageRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageListAdapter(this, messages, dateView);
        recyclerView.setAdapter(adapter);
        // A missing CHAT_ID extra falls back to 0, and that ID is still requested from the server.
        new LoadMessagesTask(new WeakReference<>(this), getIntent().getIntExtra(CHAT_ID, 0)).execute();
    }

    /**
     * Clearing, adding and then notifying keeps the adapter in step with the shared list; an empty
     * array leaves an empty list.
     */
    void showMessages(Message[] loaded) {
        messages.clear();
        messages.addAll(Arrays.asList(loaded));
        adapter.notifyDataSetChanged();
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep a closed screen
     * in memory.
     */
    static class LoadMessagesTask extends AsyncTask<Void, Void, String> {
        WeakReference<ChatMessageListActivity> activityRef;
        int chatId;

        LoadMessagesTask(WeakReference<ChatMessageListActivity> ref, int chatId) {
            this.activityRef = ref;
            this.chatId = chatId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return ServerRequest.get("/api/chat/messages/" + chatId, 5000);
        }

        @Override
        protected void onPostExecute(String response) {
            ChatMessageListActivity activity = activityRef.get();
            // The string "error" marks a failed request here; that response, a collected activity
            // or a finishing one all return with nothing shown.
            if (activity == null || activity.isFinishing() || response.equals("error")) {
                return;
            }
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Fields that Message does not declare are skipped instead of failing the whole
                // parse.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                activity.showMessages(mapper.readValue(response, Message[].class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
