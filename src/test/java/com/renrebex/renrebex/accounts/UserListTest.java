package com.renrebex.renrebex.accounts;

import static com.renrebex.renrebex.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.user.UserListActivity;
import com.renrebex.renrebex.models.Forum.UsersPagination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user list (11 users in the seed, 10 a page): paging at the bottom of the scroll, and search. */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    @Test
    public void pagesAndSearches() {
        TestSupport.backend();
        Bundle bundle = new Bundle();
        bundle.putSerializable("usersPagination", new UsersPagination());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("BUNDLE", bundle);
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.usersRecView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10 && activity.lazyLoadProgressBar.getVisibility() == View.GONE);

        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.measure(0, 0);
        list.layout(0, 0, 320, list.getMeasuredHeight());
        assertEquals(11, list.getChildCount());

        SearchView search = activity.findViewById(R.id.searchView);
        search.setQuery("kemi", false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("nobody", false);
        TestSupport.waitFor(() -> activity.findViewById(R.id.stateLayout).getVisibility() == View.VISIBLE);
        assertEquals("No User Matched", text(activity.findViewById(R.id.stateLayout), R.id.titleTextView));
    }
}
