/*
 * Robolectric tests of the MaterialDetail screen against the fake backend, with login, purchase
 * and opening done through the Reading helpers. A download is started by the Download button and
 * counts as finished once the progress layout is gone. The tests then read the screen's labels,
 * the local StudyMaterialStore, the latest toast, and the image files kept by StudyImageHelper.
 * They cover the labels and tabs, a full download, a refused download, rows missing a field,
 * update and delete, and image download, image delete and a broken image stream.
 */
package com.renrebex.renrebex.reading;

import static com.renrebex.renrebex.reading.Reading.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import app.database.StudyMaterialStore;
import backend.BackendServer;

/** The material's detail screen: what it shows, download, refresh, delete, and its images. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDetailTest {
    /**
     * A fresh fake server from setUp; tests edit its rows in place.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @Test
    public void showsTitlePriceDescriptionAdminAndOverview() throws Exception {
        Reading.downloaded(backend, 1, 1);
        MaterialDetail detail = Reading.openDetail(backend, 1);
        // The counts are still empty right after setup, so the test polls until the file count is
        // filled before reading any label.
        TestSupport.waitFor(() -> !text(detail, R.id.fileCountTV).isEmpty());

        assertEquals("Physics 101", text(detail, R.id.title_tv));
        assertEquals("Purchased", text(detail, R.id.priceTextView));
        // The seed gives material 1 eight files, two of them documents, and one assessment with
        // none done.
        assertEquals("Files (8)", text(detail, R.id.fileCountTV));
        assertEquals("Documents (2)", text(detail, R.id.docCountTV));
        assertEquals("Assessments (0/1)", text(detail, R.id.assessmentCountTV));
        TabLayout tabs = detail.findViewById(R.id.material_detail_tabs);
        // The description is shown by the second tab and the admin's profile by the third.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.descTV).getVisibility());
        assertEquals("Motion, forces and energy.", text(detail, R.id.expandable_text));
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adminLayout).getVisibility());
        assertEquals("Ada Okafor", text(detail, R.id.profileNameTextView));
        assertEquals("ada@example.com", text(detail, R.id.profileEmailTextview));
    }

    @Test
    public void aBoughtMaterialDownloadsEverySectionWithProgress() throws Exception {
        Reading.login(backend, 1);
        Reading.buy(backend, 1, 1);
        MaterialDetail detail = Reading.openDetail(backend, 1);
        // Before the download the price still shows "NGN 500", even though the material is bought;
        // it reads "Purchased" only after the download.
        assertEquals("NGN 500", text(detail, R.id.priceTextView));

        detail.findViewById(R.id.downloadButton).performClick();
        // The progress card is visible straight after the click, so the download runs after the
        // click returns and the test has to wait for it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progress_layout).getVisibility());
        TestSupport.waitFor(() -> detail.findViewById(R.id.progress_layout).getVisibility() == View.GONE);

        StudyMaterialStore store = new StudyMaterialStore(detail);
        // Six rows in folder 1, three questions with one sub-question for file 3, four blocks for
        // article 2 and two slides for file 4 show every section was stored.
        assertEquals(6, store.getFilesInFolder("1", "0").size());
        assertEquals(3, store.getQuestions("3", null, null).size());
        assertEquals(1, store.getQuestionSubs("3").size());
        assertEquals(4, store.getArticleBlocksForQuestion("2", "0").size());
        assertEquals(1, store.getArticleBlocksForQuestion("0", "1").size());
        assertEquals(2, store.getSlides(4).size());
        assertEquals("Purchased", text(detail, R.id.priceTextView));
        assertEquals("Update", text(detail, R.id.downloadButton));
        // After a download, more options is shown and the purchase button is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.moreOptions).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.purchaseButton).getVisibility());
    }

    @Test
    public void aMaterialNotBoughtIsRefusedAndNothingIsStored() throws Exception {
        Reading.login(backend, 2);
        MaterialDetail detail = Reading.openDetail(backend, 3);

        // User 2 has not bought material 3; the refusal is reported with the same connection
        // toast, and nothing is stored.
        Reading.download(detail);

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new StudyMaterialStore(detail).hasFiles("3"));
        assertEquals("Download", text(detail, R.id.downloadButton));
        assertEquals(View.GONE, detail.findViewById(R.id.moreOptions).getVisibility());
    }

    @Test
    public void anEntryLackingAFieldFailsTheDownload() throws Exception {
        Reading.login(backend, 1);
        Reading.buy(backend, 1, 1);
        MaterialDetail detail = Reading.openDetail(backend, 1);
        // Each entry names a table, a row id and the field to null in that row.
        String[][] entries = {{"files", "2", "updated_at"}, {"questions", "1", "order"},
                {"article_blocks", "1", "study_material_question_id"}};
        for (String[] entry : entries) {
            ObjectNode row = backend.find(entry[0], Integer.parseInt(entry[1]));
            JsonNode kept = row.get(entry[2]);
            row.putNull(entry[2]);
            // Clears old toasts so the message checked below comes from this round's download.
            ShadowToast.reset();

            Reading.download(detail);

            // The table name is the assertion message, so a failure shows which entry was not
            // refused.
            assertEquals(entry[0], "No internet connection", ShadowToast.getTextOfLatestToast());
            assertEquals(entry[0], "Download", text(detail, R.id.downloadButton));
            // Puts the field back, so the next entry's row is the only one missing a field.
            row.set(entry[2], kept);
        }
    }

    @Test
    public void updateFetchesTheServersChangesAndDeleteRemovesTheMaterial() throws Exception {
        MaterialDetail detail = Reading.downloaded(backend, 1, 1);
        // Changes the first article block on the server after the first download, so a second
        // download has a change to fetch.
        backend.find("article_blocks", 1).put("text_body", "Newton's first law, revised.");

        Reading.download(detail);
        StudyMaterialStore store = new StudyMaterialStore(detail);
        assertEquals("Newton's first law, revised.", store.getArticleBlocksForQuestion("2", "0").get(0).getText_body());

        // Delete asks for confirmation first, and the positive button confirms it.
        detail.on_click_delete_material(null);
        Reading.press(TestSupport.dialogWith("permanently delete"), android.R.id.button1);
        TestSupport.waitFor(() -> "Study material deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.hasFiles("1"));
        // After deleting, the screen moves on to SpaceDetailActivity.
        assertEquals(SpaceDetailActivity.class.getName(), TestSupport.started(detail).getComponent().getClassName());
    }

    @Test
    public void theMaterialsImagesAreDownloadedThenDeleted() throws Exception {
        MaterialDetail detail = Reading.downloaded(backend, 1, 1);
        StudyImageHelper images = new StudyImageHelper(detail);

        detail.on_click_download_images(null);
        // The confirmation counts the material's images; the seed has one, forces.png.
        Reading.press(TestSupport.dialogWith("There are 1 images"), android.R.id.button1);
        TestSupport.waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(images.fileExists("forces.png"));

        detail.on_click_delete_images(null);
        Reading.press(TestSupport.dialogWith("delete images"), android.R.id.button1);
        TestSupport.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(images.fileExists("forces.png"));
    }

    @Test
    public void aGifWhoseDownloadBreaksOffIsNotKept() {
        StudyImageHelper images = new StudyImageHelper(RuntimeEnvironment.getApplication());
        // Yields the GIF89a header bytes and then throws on the next read, so the stream breaks
        // partway through.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream("GIF89a".getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        });

        // saveStream reports false, and no partial file stays on disk under the name.
        assertFalse(images.saveStream(broken, "spinner.gif"));
        assertFalse(images.fileExists("spinner.gif"));
    }
}
