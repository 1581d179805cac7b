/*
 * Builds MaterialDetail for a backend material given one admin and two contributors, opens the
 * user list through its see-more link, and drives the list from there. A search typed in quick
 * steps must end showing only the last query's match. A query with no match shows a state layout
 * whose button loads all users, 10 to a page. Scrolling to the bottom then adds the eleventh user
 * with a single insert notice.
 */
package com.renrebex.renrebex.accounts;

import static com.renrebex.renrebex.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.activities.user.UserListActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.Study_material;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The user list, opened from a material's contributors: search, and all users (11 in the seed,
 * 10 a page) paged at the bottom of the scroll. Each list shows each matching user once.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListTest {

    @Test
    public void contributorsSearchAndAllUsersListEachUserOnce() throws Exception {
        BackendServer server = TestSupport.backend();
        // Unknown fields are ignored, so any field of the record that Study_material lacks does
        // not fail the read.
        Study_material material = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(server.find("materials", 1).toString(), Study_material.class);
        material.setAdmin(user(server, 1));
        material.setContributors(new ArrayList<>(List.of(user(server, 2), user(server, 5))));
        // Set before MaterialDetail is built, so the screen is created with this material.
        StudyMaterialState.studyMaterial = material;
        MaterialDetail detail = Robolectric.buildActivity(MaterialDetail.class).setup().get();
        detail.findViewById(R.id.HScrollview_header_seeMore_tv).performClick();
        // visible attaches the window so views get measured and the scroll view can scroll; the
        // intent is the one the see-more click started.
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, TestSupport.started(detail)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.usersRecView);
        // The list opens with the 2 contributors and no loading shown.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.lazyLoadProgressBar.getVisibility());

        // "e" matches 9 users and "em" 3, typed before their pages arrive; "emek" matches 1
        SearchView search = activity.findViewById(R.id.searchView);
        // Three queries are set back to back without waiting. The final count of 1 shows that the
        // first two queries' results do not remain in the list.
        search.setQuery("e", false);
        search.setQuery("em", false);
        search.setQuery("emek", false);
        TestSupport.waitFor(() -> activity.lazyLoadProgressBar.getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getItemCount());

        search.setQuery("nobody", false);
        View state = activity.findViewById(R.id.stateLayout);
        TestSupport.waitFor(() -> state.getVisibility() == View.VISIBLE);
        assertEquals("No User Matched", text(state, R.id.titleTextView));
        state.findViewById(R.id.button).performClick();
        // The state button loads all users, and the first page of 10 fills the list.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10 && activity.lazyLoadProgressBar.getVisibility() == View.GONE);

        // the next page's one user is announced as inserted after the first ten
        List<String> inserted = TestSupport.insertions(list.getAdapter());
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollView);
        // Scrolls to the largest offset, the content height less the viewport height. For example,
        // a 2000 px child in a 600 px view scrolls to 1400, which asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11 && !inserted.isEmpty());
        // One recorded notice means the new user was announced as a single insert after the first
        // ten, not as a full refresh.
        assertEquals(List.of("10+1"), inserted);
        list.measure(0, 0);
        // Laying the list out at its full measured height binds every row, so the 11 child views
        // confirm the view matches the adapter.
        list.layout(0, 0, 320, list.getMeasuredHeight());
        assertEquals(11, list.getChildCount());
    }
}
