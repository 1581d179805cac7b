/*
 * Holds one chat message: the ids of its chat and sender, the text, the two timestamps and a list
 * of Seen entries that starts empty. getMessageTime parses created_at with the formatter set in
 * the constructor. A null created_at or one not in "yyyy-MM-dd HH:mm:ss" form makes it throw.
 */
package com.renrebex.renrebex.models.chat;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class Message
{
    public int id;
    public int chat_id;
    public int user_id;
    public String message;
    public String created_at;
    public String updated_at;

    public ArrayList<Seen> seens = new ArrayList<>();

    /**
     * Assigned only in the constructor; getMessageTime needs it to be non-null.
     */
    DateTimeFormatter formatter;

    public Message()
    {
        formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    }

    public int getChat_id() { return chat_id; }

    public String getCreated_at() { return created_at; }

    public int getId() { return id; }

    public String getMessage() { return message; }

    public LocalDateTime getMessageTime()
    {
        return LocalDateTime.parse(getCreated_at(), formatter);
    }

    /**
     * Returns the list itself, so changes through it alter this message's state.
     */
    public ArrayList<Seen> getSeens() { return seens; }

    public String getUpdated_at() { return updated_at; }

    public int getUser_id() { return user_id; }

    public void setChat_id(int chat_id) { this.chat_id = chat_id; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public void setId(int id) { this.id = id; }

    public void setMessage(String message) { this.message = message; }

    public void setSeens(ArrayList<Seen> seens) { this.seens = seens; }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public void setUser_id(int user_id) { this.user_id = user_id; }

    @Override
    public String toString()
    {
        // Leaves out seens and the formatter.
        return "Message [id=" + id + ", chat_id=" + chat_id + ", user_id=" + user_id + ", message=" + message + ", created_at=" + created_at + ", updated_at=" + updated_at + "]";
    }
}
