/*
 * Robolectric tests of the screens that show a file's content. An article screen is built with the
 * same string extras FileList puts on an article tap, once material 1 is downloaded, and its five
 * rows and font-size bar are checked. The article's image row leads to ImageZoom, which is polled
 * until it shows more than a placeholder. A video file built in the test, with nothing downloaded,
 * is streamed by VideoPlayer until the player reports ready, and the fullscreen button is toggled.
 */
package com.renrebex.renrebex.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.TestSupport;
import com.renrebex.renrebex.activities.study_material.BlockList;
import com.renrebex.renrebex.activities.study_material.ImageZoom;
import com.renrebex.renrebex.activities.study_material.VideoPlayer;
import com.renrebex.renrebex.helpers.study_material.TouchImageView;
import com.renrebex.renrebex.models.material.Study_material_file;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import katex.hourglass.in.mathlib.MathView;

import backend.BackendServer;

/** Reading: an article's blocks with the font-size bar, an image zoomed, a video streamed. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * A fresh fake server from setUp, which openArticle downloads from.
     */
    BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /**
     * True when the view with this id in the row is VISIBLE, not merely present.
     */
    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The article "Newton's laws" (file 2 of material 1) on its screen, once user 1 has bought and downloaded it. */
    BlockList openArticle() throws Exception {
        Reading.downloaded(backend, 1, 1);
        // Article id 2 with question id "0" and format TEXT, as a tap on the article in FileList
        // passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockList.class)
                .putExtra("study_material_file_id", "2").putExtra("title", "Newton's laws")
                .putExtra("study_material_question_id", "0").putExtra("text_format", "TEXT");
        return Robolectric.buildActivity(BlockList.class, intent).setup().get();
    }

    @Test
    public void anArticleShowsTextMathImageAndHtmlAndTheBarSizesTheText() throws Exception {
        BlockList article = openArticle();
        RecyclerView blocks = article.findViewById(R.id.blockList);
        // Five rows: a title row and then the four blocks stored for file 2.
        assertEquals(5, blocks.getAdapter().getItemCount());

        // Kept, because the size check at the end reads this same title view after the bar moves.
        TextView title = Reading.row(blocks, 0).findViewById(R.id.block_tv);
        assertEquals("Newton's laws", title.getText().toString());
        assertTrue(((TextView) Reading.row(blocks, 1).findViewById(R.id.block_tv)).getText().toString().startsWith("Newton's first law"));
        // The math row keeps its display text wrapped in $$ delimiters.
        assertEquals("$$F = ma$$", ((MathView) Reading.row(blocks, 2).findViewById(R.id.block_mv)).getDisplayText());
        assertTrue(shown(Reading.row(blocks, 3), R.id.block_iv));
        assertTrue(shown(Reading.row(blocks, 4), R.id.block_wv));

        ((SeekBar) article.findViewById(R.id.size_sb)).setProgress(14);
        // Dividing the pixel size by scaledDensity gives sp; a bar progress of 14 sets 24 sp.
        assertEquals(24f, title.getTextSize() / article.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void anArticlesImageOpensZoomable() throws Exception {
        BlockList article = openArticle();

        // Row 3 is the image block; clicking it passes the image's file name to ImageZoom.
        Reading.row(article.findViewById(R.id.blockList), 3).findViewById(R.id.block_iv).performClick();
        Intent zoom = TestSupport.started(article);
        assertEquals("forces.png", zoom.getStringExtra("image_name"));
        ImageZoom screen = Robolectric.buildActivity(ImageZoom.class, zoom).setup().get();

        TouchImageView image = screen.findViewById(R.id.iv_zoom);
        // Polls until the view shows a drawable that was made neither from the loading resource
        // nor from the error resource, which means the real image was loaded.
        TestSupport.waitFor(() -> {
            Drawable shown = image.getDrawable();
            return shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.loading
                    && shadowOf(shown).getCreatedFromResId() != R.drawable.error;
        });
    }

    @Test
    public void aVideoStreamsFromTheServerAndThePlayerGetsReady() {
        // Built by hand with no download, so the player has to stream intro.mp4 from the server.
        Study_material_file file = new Study_material_file();
        file.setId(5);
        file.setFile_format("FILE");
        file.setLink("intro.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("FILE", file);
        VideoPlayer video = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        Player player = ((PlayerView) video.findViewById(R.id.player_view)).getPlayer();
        List<Integer> states = new ArrayList<>();
        // Records every playback state, so the wait below cannot miss READY if it passes quickly.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });

        TestSupport.waitFor(() -> states.contains(Player.STATE_READY));
        // playWhenReady is true, so playback starts without a tap.
        assertTrue(player.getPlayWhenReady());

        // Fullscreen hides the reaction panel, and a second press shows it again.
        video.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.reaction_panel_layout).getVisibility());
        video.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.reaction_panel_layout).getVisibility());
    }
}
