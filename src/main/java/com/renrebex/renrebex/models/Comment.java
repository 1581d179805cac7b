/*
 * Holds one comment record as public mutable fields with getter and setter pairs, plus a parsed
 * view of its creation time. getCommentTime turns created_at into a LocalDateTime using this
 * instance's formatter, so created_at must already be set and in the "yyyy-MM-dd HH:mm:ss" layout
 * before it is called. likes_count starts at 0 and userReaction at "NONE" until a setter changes
 * them.
 */
package com.renrebex.renrebex.models;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Comment
{
    public int comment_id;
    public String comment;
    public int comments_count;
    public String created_at;
    public int entity_id;
    public int id;
    public int likes_count = 0;
    public String updated_at;
    public int user_id;

    /**
     * Package-private and null until setUser is called, so getUser can return null.
     */
    User user;

    /**
     * Pattern needs a four-digit year, two-digit month and day, and 24-hour time with seconds,
     * separated by a single space.
     */
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    //user reaction
    public String userReaction = "NONE";

    public String getComment() { return comment; }

    public LocalDateTime getCommentTime()
    {
        // Not caught here: a null created_at or one in another layout makes parse throw to the
        // caller.
        return LocalDateTime.parse(getCreated_at(), formatter);
    }

    public int getComment_id() { return comment_id; }

    public int getComments_count() { return comments_count; }

    public String getCreated_at() { return created_at; }

    public int getEntity_id() { return entity_id; }

    public int getId() { return id; }

    public int getLikes_count() { return likes_count; }

    public String getUpdated_at() { return updated_at; }

    public User getUser() { return user; }

    public String getUserReaction() { return userReaction; }

    public int getUser_id() { return user_id; }

    public void setComment(String comment) { this.comment = comment; }

    public void setComment_id(int comment_id) { this.comment_id = comment_id; }

    public void setComments_count(int comments_count) { this.comments_count = comments_count; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public void setEntity_id(int entity_id) { this.entity_id = entity_id; }

    public void setId(int id) { this.id = id; }

    public void setLikes_count(int likes_count) { this.likes_count = likes_count; }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public void setUser(User user) { this.user = user; }

    public void setUserReaction(String userReaction) { this.userReaction = userReaction; }

    public void setUser_id(int user_id) { this.user_id = user_id; }
}
