package app.forum.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.activities.user.UserListActivity;
import com.renrebex.renrebex.models.Forum.UsersPagination;

import java.lang.ref.WeakReference;

import app.net.ServerRequest;

/**
 * Loads the next page of users for the list's search text (and forum, when it has one), then hands
 * the page to the screen. A failed first page shows the screen's no-internet state; a failed later
 * page shows the retry row under the list.
 */
public class UserListTask extends AsyncTask<Void, Void, UsersPagination> {
    WeakReference<UserListActivity> activityRef;
    String path;
    boolean firstPage;
    /** The list's pagination when the page was asked for; a new search replaces it. */
    UsersPagination listed;

    public UserListTask(WeakReference<UserListActivity> activityRef) {
        this.activityRef = activityRef;
        UserListActivity activity = activityRef.get();
        listed = activity.pagination;
        firstPage = listed.getData().isEmpty();
        path = "/api/users?page=" + activity.pagination.nextPage()
                + "&search=" + Uri.encode(activity.searchQuery)
                + "&forum_id=" + activity.forumId;
    }

    @Override
    protected UsersPagination doInBackground(Void... voids) {
        try {
            return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(ServerRequest.get(path), UsersPagination.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UsersPagination page) {
        UserListActivity activity = activityRef.get();
        // a page asked for before the list was reset (a later search) is dropped
        if (activity == null || activity.pagination != listed) return;
        if (page == null) {
            if (firstPage) {
                activity.showNoInternetState();
            } else {
                activity.lazyLoadProgressBar.setVisibility(View.GONE);
                activity.lazyErrorState.setVisibility(View.VISIBLE);
            }
            return;
        }
        activity.pagination = page;
        activity.onUsersLoaded();
    }
}
