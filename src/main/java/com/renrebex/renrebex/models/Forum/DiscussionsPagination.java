package com.renrebex.renrebex.models.Forum;

import com.renrebex.renrebex.models.Pagination;

import java.util.ArrayList;

/**
 * One page of Discussions, as the server sends it.
 */
public class DiscussionsPagination extends Pagination {
    ArrayList<Discussion> data = new ArrayList<>();

    public ArrayList<Discussion> getData() { return data; }

    public void setData(ArrayList<Discussion> data) { this.data = data; }
}
