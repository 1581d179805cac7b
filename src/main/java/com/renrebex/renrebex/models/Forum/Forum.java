/*
 * Holds one forum record with its admin and study material ids and a count of unapproved
 * discussions, plus nested state. That state is a page of approved discussions, a page of users
 * and a list of child forums of the same type, so forums can form a tree of any depth. Both
 * pagination fields start null and subForums starts as an empty list. Callers can iterate
 * subForums without a null check unless setSubForums is given null.
 */
package com.renrebex.renrebex.models.Forum;

import java.util.ArrayList;

public class Forum
{
    public int admin_id;
    public String created_at;
    public String description;
    public int forum_id;
    public int id;
    /**
     * Defaults to an empty string rather than null, so getImage returns "" when no image was set.
     */
    public String image = "";
    public int study_material_id;
    public String title;
    public int unapproved_discussions_count;
    public String updated_at;

    /**
     * Both pagination fields are package-private and stay null until their setters run.
     */
    DiscussionsPagination approvedDiscussionsPagination;
    UsersPagination usersPagination;

    /**
     * getSubForums returns this list itself, so adding or removing through it changes this forum's
     * children.
     */
    ArrayList<Forum> subForums = new ArrayList<>();

    public int getAdmin_id() { return admin_id; }

    public DiscussionsPagination getApprovedDiscussionsPagination()
    {
        return approvedDiscussionsPagination;
    }

    public String getCreated_at() { return created_at; }

    public String getDescription() { return description; }

    public int getForum_id() { return forum_id; }

    public int getId() { return id; }

    public String getImage() { return image; }

    public int getStudy_material_id() { return study_material_id; }

    public ArrayList<Forum> getSubForums() { return subForums; }

    public String getTitle() { return title; }

    public int getUnapproved_discussions_count() { return unapproved_discussions_count; }

    public String getUpdated_at() { return updated_at; }

    public UsersPagination getUsersPagination() { return usersPagination; }

    public void setAdmin_id(int admin_id) { this.admin_id = admin_id; }

    public void setApprovedDiscussionsPagination(DiscussionsPagination approvedDiscussionsPagination)
    {
        this.approvedDiscussionsPagination = approvedDiscussionsPagination;
    }

    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public void setDescription(String description) { this.description = description; }

    public void setForum_id(int forum_id) { this.forum_id = forum_id; }

    public void setId(int id) { this.id = id; }

    public void setImage(String image) { this.image = image; }

    public void setStudy_material_id(int study_material_id)
    {
        this.study_material_id = study_material_id;
    }

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * up here.
     */
    public void setSubForums(ArrayList<Forum> subForums) { this.subForums = subForums; }

    public void setTitle(String title) { this.title = title; }

    public void setUnapproved_discussions_count(int unapproved_discussions_count)
    {
        this.unapproved_discussions_count = unapproved_discussions_count;
    }

    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public void setUsersPagination(UsersPagination usersPagination)
    {
        this.usersPagination = usersPagination;
    }
}
