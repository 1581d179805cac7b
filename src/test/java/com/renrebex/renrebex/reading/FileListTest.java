/*
 * Robolectric tests of the FileList screen, run against a fake backend whose rows a test may edit
 * before any screen loads. Most tests log user 1 in, buy and download material 1 through the
 * Reading helpers, press Open on the detail screen and build FileList from the intent that press
 * started. The card and tap helpers find a row by its exact title, click it and return the intent
 * the list then started, so each assertion checks which screen and extras a tap produces. The
 * tests cover opening files by type, saving a document, a failed save, long-press menus, locked
 * premium files and checkbox state on a recycled row.
 */
package com.renrebex.renrebex.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.BlockList;
import com.renrebex.renrebex.activities.study_material.ExamDetail;
import com.renrebex.renrebex.activities.study_material.FileList;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.activities.study_material.QuestionModeSelector;
import com.renrebex.renrebex.activities.study_material.SlideDetail;
import com.renrebex.renrebex.activities.study_material.VideoPlayer;
import com.renrebex.renrebex.models.material.Study_material_file;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.database.StudyMaterialStore;
import backend.BackendServer;

/** A downloaded material's folders and files, each opened by its type. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Rebuilt by setUp before every test, so edits made through find(...).put never reach another
     * test.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /** The root folder, as the detail screen's Open button starts it. */
    FileList openRoot(int userId, int materialId) throws Exception {
        // Logs in, buys and downloads first, because the Open button is pressed on a material
        // already stored on the device.
        MaterialDetail detail = Reading.downloaded(backend, userId, materialId);
        // The handler is called directly, so its view argument is null; the intent it starts
        // becomes FileList's launch intent.
        detail.on_click_action_btn(null);
        return Robolectric.buildActivity(FileList.class, TestSupport.started(detail)).setup().get();
    }

    /**
     * Lays out and checks every adapter position in turn and compares the title text exactly; if
     * no row matches, it throws AssertionError, so a wrong title fails the test instead of
     * returning null.
     */
    static View card(FileList list, String title) {
        RecyclerView files = list.findViewById(R.id.fileList);
        for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
            View row = Reading.row(files, i);
            if (title.equals(((TextView) row.findViewById(R.id.file_title)).getText().toString())) return row;
        }
        throw new AssertionError("no card " + title);
    }

    /**
     * Returns the intent the list started after the click, so a caller can check its target and
     * extras without launching that screen.
     */
    static Intent tap(FileList list, String title) {
        card(list, title).performClick();
        return TestSupport.started(list);
    }

    @Test
    public void foldersAndFilesOpenByTheirType() throws Exception {
        FileList root = openRoot(1, 1);

        // Tapping a folder opens FileList again, carrying the folder itself as the serialized
        // FOLDER extra; Mechanics has id 1.
        Intent folder = tap(root, "Mechanics");
        assertEquals(1, ((Study_material_file) folder.getSerializableExtra("FOLDER")).getId());
        // A second FileList built from that intent lists the folder's own files, such as the
        // article and quiz tapped next.
        FileList mechanics = Robolectric.buildActivity(FileList.class, folder).setup().get();
        Intent article = tap(mechanics, "Newton's laws");
        assertEquals(BlockList.class.getName(), article.getComponent().getClassName());
        // Article and quiz ids travel as strings, and question id "0" is passed along with the
        // article.
        assertEquals("2", article.getStringExtra("study_material_file_id"));
        assertEquals("0", article.getStringExtra("study_material_question_id"));
        Intent quiz = tap(mechanics, "Mechanics quiz");
        assertEquals(QuestionModeSelector.class.getName(), quiz.getComponent().getClassName());
        assertEquals("3", quiz.getStringExtra("study_material_file_id"));

        // The flashcards' id is read as an int extra, unlike the string ids above, with 0 as the
        // default.
        assertEquals(4, tap(root, "Forces flashcards").getIntExtra("study_material_file_id", 0));
        Intent link = tap(root, "Further reading");
        // A link file is handed to the system as ACTION_VIEW on its URL under the server's
        // study_material_file storage path.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8090/storage/study_material_file/notes.pdf", link.getDataString());
        Intent exam = tap(root, "Mechanics exam");
        assertEquals(ExamDetail.class.getName(), exam.getComponent().getClassName());
        assertEquals(8, exam.getIntExtra(ExamDetail.EXAM_FILE_ID_EXTRA, 0));
    }

    @Test
    public void aDocumentIsDownloadedThenOpensAndAVideoOffersThePlayer() throws Exception {
        FileList root = openRoot(1, 1);
        View notes = card(root, "Lecture notes");
        // Before it is saved, the document card reads "Download".
        assertEquals("Download", ((TextView) notes.findViewById(R.id.file_status_tv)).getText().toString());

        // A single tap both saves the file and opens it: a content URI typed application/pdf, with
        // exactly CLEAR_TOP and a read-permission grant as flags.
        Intent open = tap(root, "Lecture notes");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags());
        assertEquals("saved", ((TextView) notes.findViewById(R.id.file_status_tv)).getText().toString());
        // The saved copy sits in the app's external Documents folder, under the same
        // study_material_file/notes.pdf path the server uses.
        File saved = new File(root.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "study_material_file/notes.pdf");
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).startsWith("%PDF"));

        // A video card does not start a screen directly; it shows a list dialog, and its first
        // item opens the player.
        card(root, "Introduction video").performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        Intent video = TestSupport.started(root);
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("intro.mp4", ((Study_material_file) video.getSerializableExtra("FILE")).getLink());
    }

    @Test
    public void aDownloadThatCannotBeSavedIsReportedAndNotStartedAgain() throws Exception {
        // Gives file 6 a link inside a subfolder and serves a file at that path, so the server has
        // content to return for it.
        backend.find("files", 6).put("link", "week1/notes.pdf");
        backend.putFile("study_material_file", "week1/notes.pdf", "%PDF-1.4".getBytes());
        FileList root = openRoot(1, 1);
        View notes = card(root, "Lecture notes");

        notes.performClick();

        // The failure is reported with the "No internet connection" toast, and the test polls
        // until that toast appears.
        TestSupport.waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // The card still reads "Download", so the failed save is not marked as saved.
        assertEquals("Download", ((TextView) notes.findViewById(R.id.file_status_tv)).getText().toString());
    }

    /** A finger held on the card past the long-press time, then lifted. */
    static void longPress(View card) {
        // Both events share one down time, as one gesture, at the same point (1, 1).
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Runs the main looper 100 ms past the long-press timeout, so the view's pending
        // long-press callback fires before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the release queued, such as showing a dialog.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLongPressShowsItsMenuAndOpensNothing() throws Exception {
        FileList root = openRoot(1, 1);
        // Puts a saved copy of the notes on disk first, so the long press acts on a document that
        // is already on the device.
        File saved = new File(root.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "study_material_file/notes.pdf");
        saved.getParentFile().mkdirs();
        java.nio.file.Files.write(saved.toPath(), "%PDF-1.4".getBytes());

        longPress(card(root, "Lecture notes"));
        Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(delete.isShowing());
        // No started activity means the release after the long press did not also count as a tap.
        assertNull(shadowOf(root).getNextStartedActivity());

        longPress(card(root, "Forces flashcards"));
        // The flashcards card shows a dialog of its own, not the document's one.
        assertNotSame(delete, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(root).getNextStartedActivity());
    }

    @Test
    public void anUnboughtFreemiumMaterialHasItsPremiumFilesLockedAndWithheld() throws Exception {
        // Marks file 10 premium before material 2 is opened, so both the download and the list see
        // the change.
        backend.find("files", 10).put("premium", 1);
        Reading.login(backend, 2);
        MaterialDetail detail = Reading.openDetail(backend, 2);
        // User 2 downloads without buying; the store then keeps the article's block for file 9 but
        // no questions for the premium file 10.
        Reading.download(detail);
        StudyMaterialStore store = new StudyMaterialStore(detail);
        assertEquals(1, store.getArticleBlocksForQuestion("9", "0").size());
        assertEquals(0, store.getQuestions("10", null, null).size());

        detail.on_click_action_btn(null);
        FileList root = Robolectric.buildActivity(FileList.class, TestSupport.started(detail)).setup().get();
        View quiz = card(root, "Chemistry quiz");
        // A locked card is drawn at about 0.4 alpha.
        assertEquals(0.4f, quiz.getAlpha(), 0.01f);
        quiz.performClick();
        // button1 is the dialog's positive button; pressing it leads to MaterialDetail with
        // purchase_intent set to true.
        Reading.press(TestSupport.dialogWith("Purchase this material"), android.R.id.button1);
        Intent purchase = TestSupport.started(root);
        assertEquals(MaterialDetail.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra("purchase_intent", false));
    }

    @Test
    public void aRecycledCardsCheckboxTogglesOnlyItsOwnFile() throws Exception {
        FileList root = openRoot(1, 1);
        RecyclerView files = root.findViewById(R.id.fileList);
        RecyclerView.Adapter adapter = files.getAdapter();
        // Builds and binds a holder by hand rather than through layout, so the same holder can
        // then be rebound to another position, as recycling does.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(files, 0);
        adapter.bindViewHolder(holder, 0);
        ((CheckBox) holder.itemView.findViewById(R.id.file_checkbox)).performClick();

        // Rebinding the holder to position 1 after its box was ticked for position 0 is the case
        // the stored checks below test.
        adapter.bindViewHolder(holder, 1);

        StudyMaterialStore store = new StudyMaterialStore(root);
        // Only the first file is stored as checked; the second keeps 0, so rebinding did not carry
        // the tick over.
        assertEquals(1, store.getFilesInFolder("1", "0").get(0).getChecked());
        assertEquals(0, store.getFilesInFolder("1", "0").get(1).getChecked());
    }
}
