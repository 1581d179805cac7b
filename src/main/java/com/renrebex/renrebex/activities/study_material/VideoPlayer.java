/*
 * Plays one study material file as video with ExoPlayer, using a copy in the app's external
 * documents folder when one exists and the server address otherwise. onCreate reads the file from
 * the intent, shows the reaction panel, picks the source and builds the player. onStart and onStop
 * start and pause playback, and onDestroy releases the player. A fullscreen button switches
 * between portrait with the reaction panel and landscape immersive without it.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatActivity;
import app.comments.ReactionPanelFragment;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_file;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;

public class VideoPlayer extends AppCompatActivity {
    private SimpleExoPlayer player;
    PlayerView playerView;
    View reactionPanel;
    Study_material_file studyFile;
    private View decorView;
    /**
     * Flags read when the player is built, so leaving fullscreen can restore them.
     */
    private int savedSystemUiVisibility;
    Boolean fullscreen = false;

    /**
     * Must run before onStart, which calls setPlayWhenReady on player; onCreate calls it as its
     * last step.
     */
    private void initPlayer(Uri mediaUri) {
        playerView = findViewById(R.id.player_view);
        this.decorView = getWindow().getDecorView();
        this.savedSystemUiVisibility = this.decorView.getSystemUiVisibility();
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The check only warns; the source is still set and prepared, so a local file plays
        // without a network.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            Toast.makeText(
                    getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT
            ).show();
        }
        // The second argument to DefaultDataSourceFactory is the user agent sent with requests;
        // the same progressive source serves file and remote URIs.
        player.setMediaSource(new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, "user-agent")
        ).createMediaSource(mediaUri));
        player.prepare();
        ((Button) findViewById(R.id.fullscreen_button)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFullscreen();
                }
           }
        );
    }

    /**
     * Does nothing while fullscreen. The fragment is keyed by the file id and gets an admin id
     * only when StudyMaterialState holds a parent study material.
     */
    private void showReactionPanel() {
        if (!fullscreen) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ReactionPanelFragment fragment = ReactionPanelFragment.newInstance(
                    "STUDY_MATERIAL_FILE",
                    studyFile.getId(),
                    true
            );
            Study_material parentStudyMaterial = StudyMaterialState.studyMaterial;
            if (parentStudyMaterial != null) {
                fragment.adminId = parentStudyMaterial.getAdmin_id();
            }
            transaction.replace(R.id.reaction_panel_layout, fragment);
            transaction.commit();
        }
    }

    /**
     * Each branch sets orientation, window flag, resize mode, system UI flags, the fullscreen
     * field and the panel's visibility together, so they stay in step. Entering hides status and
     * navigation bars with sticky immersive mode; leaving restores the saved flags.
     */
    private void toggleFullscreen() {
        if (this.fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            this.decorView.setSystemUiVisibility(this.savedSystemUiVisibility);
            this.fullscreen = false;
            reactionPanel.setVisibility(View.VISIBLE);
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.fullscreen = true;
        reactionPanel.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Intent intent = getIntent();
        studyFile = (Study_material_file) intent.getSerializableExtra("FILE");
        reactionPanel = findViewById(R.id.reaction_panel_layout);
        showReactionPanel();
        File externalDocumentsDir = new File(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "study_material_file"
        );
        // A false result is only logged; the path is built either way.
        if (!externalDocumentsDir.mkdirs()) {
            Log.e("Error", "Directory not created");
        }
        Uri uri;
        File file = new File(externalDocumentsDir.getAbsoluteFile(), studyFile.getLink());
        // A regular file named by the link wins. For link "a.mp4" that is
        // study_material_file/a.mp4 in the documents folder, otherwise base_url +
        // "/storage/study_material_file/a.mp4".
        if (file.isFile()) {
            uri = Uri.fromFile(file);
        } else {
            uri = Uri.parse(getResources().getString(R.string.base_url) +
                    "/storage/study_material_file/" +
                    this.studyFile.getLink());
        }
        initPlayer(uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; it must not be used after this.
        player.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses without releasing, so onStart resumes from the same point.
        player.setPlayWhenReady(false);
    }
}
