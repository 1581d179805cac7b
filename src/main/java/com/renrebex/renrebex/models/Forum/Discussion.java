/*
 * Holds one forum discussion: its text, description, image, the forum and sub-forum ids it belongs
 * to, its author, and social counters. The like, dislike and comment counters start at 0 and
 * userReaction at "NONE" until set. getCommentTime parses created_at with this instance's
 * formatter. APPROVED and UNAPPROVED are string constants offered to callers; no field in this
 * class holds either of them.
 */
package com.renrebex.renrebex.models.Forum;

import com.renrebex.renrebex.models.User;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Discussion
{
    /**
     * Plain string values with no link to any field here, so comparisons against them are left to
     * callers.
     */
    public static final String APPROVED = "APPROVED";
    public static final String UNAPPROVED = "UNAPPROVED";

    public String created_at;
    public String description;
    public String discussion;
    public int forum_id;
    public int id;
    public String image;
    public int sub_forum_id;
    public String updated_at;
    public int user_id;

    /**
     * Package-private and null until setUser is called.
     */
    User user;

    /**
     * Expects "yyyy-MM-dd HH:mm:ss", a space between date and 24-hour time with seconds.
     */
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    //social
    public int likes_count = 0;
    public int dislikes_count = 0;
    public int comments_count = 0;

    //user reaction
    public String userReaction = "NONE";

    /**
     * Parses the discussion's own created_at. Nothing catches the parse, so a null or differently
     * shaped value throws to the caller.
     */
    public LocalDateTime getCommentTime()
    {
        return LocalDateTime.parse(getCreated_at(), formatter);
    }

    public int getComments_count() { return comments_count; }

    public String getCreated_at() { return created_at; }

    public String getDescription() { return description; }

    public String getDiscussion() { return discussion; }

    public int getDislikes_count() { return dislikes_count; }

    public int getForum_id() { return forum_id; }

    public int getId() { return id; }

    public String getImage() { return image; }

    public int getLikes_count() { return likes_count; }

    public int getSub_forum_id() { return sub_forum_id; }

    public String getUpdated_at() { return updated_at; }

    public User getUser() { return user; }

    public String getUserReaction() { return userReaction; }

    public int getUser_id() { return user_id; }

    public void setComments_count(int comments_count) { this.comments_count = comments_count; }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public void setDescription(String description) { this.description = description; }

    public void setDiscussion(String discussion) { this.discussion = discussion; }

    public void setDislikes_count(int dislikes_count) { this.dislikes_count = dislikes_count; }

    public void setForum_id(int forum_id) { this.forum_id = forum_id; }

    public void setId(int id) { this.id = id; }

    public void setImage(String image) { this.image = image; }

    public void setLikes_count(int likes_count) { this.likes_count = likes_count; }

    public void setSub_forum_id(int sub_forum_id) { this.sub_forum_id = sub_forum_id; }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public void setUser(User user) { this.user = user; }

    public void setUserReaction(String userReaction) { this.userReaction = userReaction; }

    public void setUser_id(int user_id) { this.user_id = user_id; }
}
