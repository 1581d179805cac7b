/*
 * Displays one study-material item, either a whole file or a single question, as a scrolling list
 * of text and image blocks in a full-screen window marked secure. onCreate reads the file id,
 * question id, title and text format from the intent, attaches a reaction panel fragment, and then
 * calls loadBlocks, which builds the blocks from StudyMaterialStore and hands them to
 * StudyMaterialAdapter. An attach/detach listener keeps lists of the text, math and web views on
 * screen, so the font-size seek bar in PreferencesManager acts only on attached views. Picking a
 * theme stores it and calls loadBlocks again to rebuild the rows.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.question.Study_material_question_sub;

import app.comments.ReactionPanelFragment;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

import app.adapters.StudyMaterialAdapter;
import app.database.StudyMaterialStore;

public class BlockList extends AppCompatActivity {
    RecyclerView blockList;
    StudyMaterialStore repository;
    String textFormat,questionId,title,studyMaterialFileId;
    PreferencesManager themeHelper;
    RelativeLayout parentLayout;
    SeekBar sizeSeekBar;
    /**
     * These three lists hold the block views currently attached to the window; the listener in
     * loadBlocks adds and removes them as rows scroll.
     */
    ArrayList<WebView> webViews = new ArrayList<>();
    ArrayList<MathView> mathViews = new ArrayList<>();
    ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Block order: the title as a TEXT block first. For a question, the question image goes in
     * front of the title, then for each sub an optional image and its text. Article blocks for the
     * file come last. Example: a question with an image and two subs, only the first with an
     * image, gives image, title, sub image, sub text, sub text, article blocks.
     */
    public void loadBlocks() {
        blockList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The theme background is set on every attach, so rows rebound after a theme
                // change pick up the new color.
                view.setBackgroundColor(Color.parseColor(themeHelper.getThemeBackgroundColor()));
                WebView webView = view.findViewById(R.id.block_wv);
                webViews.add(webView);
                TextView textView = view.findViewById(R.id.block_tv);
                textViews.add(textView);
                MathView mathView = view.findViewById(R.id.block_mv);
                mathViews.add(mathView);
                // Rebinding on each attach keeps the seek bar acting on the current view lists.
                themeHelper.bindFontSizeSeekBar(sizeSeekBar, textViews, mathViews, webViews);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Removing detached views keeps font changes limited to rows that are on screen.
                TextView textView = view.findViewById(R.id.block_tv);
                textViews.remove(textView);
                MathView mathView = view.findViewById(R.id.block_mv);
                mathViews.remove(mathView);
                WebView webView = view.findViewById(R.id.block_wv);
                webViews.remove(webView);
            }
        });
        ArrayList<Study_material_article_block> blocks = new ArrayList<>();
        Study_material_article_block block = new Study_material_article_block();
        block.setFormat("TEXT");
        block.setText_format(textFormat);
        block.setText_body(title);
        blocks.add(block);
        // A question id of "0" means the whole file. The extra must be present, since equals is
        // called on it.
        if (!questionId.equals("0")) {
            block.setOnline_view_model("question");
            String image = repository.getQuestion(questionId).getImage();
            Log.e("block list: ",questionId);
            // An image counts only if it is non-null, not the literal text "null" and not blank;
            // sub images use the same check.
            if (image!= null && !image.equals("null") && !image.trim().equals("")) {
                Study_material_article_block block1 = new Study_material_article_block();
                block1.setFormat("IMAGE");
                block1.setText_format(textFormat);
                block1.setImage_name(image);
                // Index 0 places the question image above the title block.
                blocks.add(0, block1);
            }
            for (Study_material_question_sub sub:repository.getQuestionSubs(questionId)){
                if (sub.getImage()!= null && !sub.getImage().equals("null") && !sub.getImage().trim().equals("")){
                    Study_material_article_block block1 = new Study_material_article_block();
                    block1.setFormat("IMAGE");
                    block1.setText_format(textFormat);
                    block1.setImage_name(sub.getImage());
                    blocks.add(block1);
                }
                Study_material_article_block block1 = new Study_material_article_block();
                block1.setFormat("TEXT");
                block1.setText_format(textFormat);
                block1.setText_body(sub.getText());
                block1.setOnline_view_model("sub");
                blocks.add(block1);
            }
        }
        // Stored article blocks for this file and question are appended after the title and
        // question blocks.
        blocks.addAll(repository.getArticleBlocksForQuestion(studyMaterialFileId, questionId));
        StudyMaterialAdapter adapter = new StudyMaterialAdapter(this, blocks);
        blockList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        blockList.setLayoutManager(layoutManager);
    }
    @Override
    public void onBackPressed(){
        View layout = findViewById(R.id.setting_layout);
        if (layout.getVisibility()==View.VISIBLE) findViewById(R.id.setting_layout).setVisibility(View.GONE);
        else super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE makes the window content secure, so the system blocks screenshots of it and
        // its display on non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_study_material_block_list);
        Intent intent = getIntent();
        studyMaterialFileId = intent.getStringExtra("study_material_file_id");
        questionId  = intent.getStringExtra("study_material_question_id");
        title   = intent.getStringExtra("title");
        textFormat   = intent.getStringExtra("text_format");
        sizeSeekBar = findViewById(R.id.size_sb);
        themeHelper = new PreferencesManager(this);
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout.setBackgroundColor(Color.parseColor(themeHelper.getThemeBackgroundColor()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ReactionPanelFragment fragment;
        // For a whole file, the panel targets the file id, which must parse as an integer. For a
        // question, it targets the question id with likes, dislikes and comments hidden and
        // needsLoad set to false.
        if (questionId.equals("0")) {
            fragment = ReactionPanelFragment.newInstance("STUDY_MATERIAL_FILE", Integer.parseInt(studyMaterialFileId), true);
            // The admin id comes from the shared StudyMaterialState only when a material is loaded
            // there.
            Study_material material = StudyMaterialState.studyMaterial;
            if (material!= null) fragment.adminId = material.getAdmin_id();
        } else {
            fragment = ReactionPanelFragment.newInstance("STUDY_MATERIAL_QUESTION", Integer.parseInt(questionId), true);
            Study_material material = StudyMaterialState.studyMaterial;
            if (material!= null) fragment.adminId = material.getAdmin_id();
            fragment.setHideLikes(true);
            fragment.setHideDislikes(true);
            fragment.setCommentsDisabled(true);
            fragment.needsLoad = false;
        }
        transaction.replace(R.id.reaction_panel_layout, fragment);
        transaction.commit();
        Toolbar toolbar = findViewById(R.id.toolbar);
        StudyMaterialHelper.setToolbarTitle(toolbar, title, false);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        blockList = findViewById(R.id.blockList);
        // The store must exist before loadBlocks, which queries it.
        repository = new StudyMaterialStore(this);
        loadBlocks();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bottombar_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        NavigationMenuHandler navHandler = new NavigationMenuHandler();
        navHandler.onNavigationItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }
    /**
     * The theme name is taken from the tapped label's text, and loadBlocks rebuilds the adapter so
     * every row is redrawn with the new colors.
     */
    public void on_click_theme(View view){
        TextView themeView = (TextView) view;
        String theme = themeView.getText().toString();
        themeHelper.setTheme(theme);
        loadBlocks();
    }
    /**
     * Hides the settings overlay, the same thing back does while it is open.
     */
    public void on_close_setting_layout_clicked(View view){
        findViewById(R.id.setting_layout).setVisibility(View.GONE);
    }
    /**
     * Sharing is handled entirely by NavigationMenuHandler.shareApp.
     */
    public void onclick_share(View view){
        NavigationMenuHandler navHandler = new NavigationMenuHandler();
        navHandler.shareApp(this);
    }
}
