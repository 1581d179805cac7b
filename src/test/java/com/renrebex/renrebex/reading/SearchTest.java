/*
 * Each test gets a downloaded material's detail screen from Reading, opens its root file list,
 * submits a query in that list's search box and then checks the counts, result rows and empty
 * state of the search screen that the list starts.
 */
package com.renrebex.renrebex.reading;

import static com.renrebex.renrebex.reading.Reading.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.FileList;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.activities.study_material.search_local;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Search inside a downloaded material, started from its file list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /** Submits the query in the root folder's search box and opens the search screen it starts. */
    search_local search(String query) throws Exception {
        MaterialDetail detail = Reading.downloaded(backend, 1, 1);
        detail.on_click_action_btn(null);
        // The file list is built from the intent TestSupport.started reports for the detail
        // screen, so the action-button press above has to come first.
        FileList root = Robolectric.buildActivity(FileList.class, TestSupport.started(detail)).setup().get();
        ((SearchView) root.findViewById(R.id.searchView)).setQuery(query, true);
        Intent intent = TestSupport.started(root);
        // The list must pass the material id on as the text "1", not as an int extra.
        assertEquals("1", intent.getStringExtra("study_material_id"));
        search_local screen = Robolectric.buildActivity(search_local.class, intent).setup().get();
        // Counts are read only after the progress layout is GONE; waitFor polls until then, so the
        // test never sees half-filled counts.
        TestSupport.waitFor(() -> screen.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * INVISIBLE and GONE both count as not shown here.
     */
    static boolean shown(search_local screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void findsFilesBlocksAndQuestionsInEveryFolder() throws Exception {
        search_local screen = search("force");

        // The expected counts for "force" come from the backend's seed data: one file, two
        // questions and three articles.
        assertEquals("1", text(screen, R.id.file_count_tv));
        assertEquals("2", text(screen, R.id.question_count_tv));
        assertEquals("3", text(screen, R.id.article_count_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.stateLayout).getVisibility());
    }

    @Test
    public void aDocumentIsListedAndNoMatchShowsTheEmptyState() throws Exception {
        search_local documents = search("Lecture");
        assertEquals("1", text(documents, R.id.file_count_tv));
        assertEquals("Lecture notes", ((TextView) Reading.row(documents.findViewById(R.id.fileList), 0)
                .findViewById(R.id.file_title)).getText().toString());

        search_local none = search("zzz");
        // All three result cards must be hidden, and the state title then carries the no-result
        // text.
        assertEquals(false, shown(none, R.id.file_card) || shown(none, R.id.question_card) || shown(none, R.id.article_card));
        assertEquals("No search result!", text(none, R.id.titleTextView));
    }
}
