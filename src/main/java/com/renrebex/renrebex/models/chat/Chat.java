package com.renrebex.renrebex.models.chat;

/**
 * A chat, listed by its title.
 */
public class Chat
{
    public int id;
    public String title;

    public int getId() { return id; }

    public String getDisplayTitle() { return title; }
}
