package com.renrebex.renrebex.models;

import java.util.ArrayList;

/**
 * One page of Comments, as the server sends it.
 */
public class CommentsPagination extends Pagination {
    ArrayList<Comment> data = new ArrayList<>();

    public ArrayList<Comment> getData() { return data; }

    public void setData(ArrayList<Comment> data) { this.data = data; }
}
