package com.renrebex.renrebex.models.Forum;

import com.renrebex.renrebex.models.Pagination;
import com.renrebex.renrebex.models.User;

import java.util.ArrayList;

/**
 * One page of Users, as the server sends it.
 */
public class UsersPagination extends Pagination {
    ArrayList<User> data = new ArrayList<>();

    public ArrayList<User> getData() { return data; }

    public void setData(ArrayList<User> data) { this.data = data; }
}
