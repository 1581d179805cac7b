/*
 * Lists the questions of one study material file and turns the same questions into flashcards.
 * LoadQuestionsTask reads the questions from the local store off the main thread, then builds the
 * scrolling list and the flashcard fragment on the main thread. Two tabs switch between the list
 * and the flashcards. Theme colors and font size come from PreferencesManager. The text views of
 * the cards on screen are tracked in lists so the size control can resize them.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StudyMaterialStore;
import app.comments.FlashcardFragment;

import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.flashcard.Flashcard;
import com.renrebex.renrebex.models.flashcard.FlashcardBlock;
import com.renrebex.renrebex.models.flashcard.FlashcardBlockType;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_article_block;
import com.renrebex.renrebex.models.material.question.Study_material_question;
import com.renrebex.renrebex.models.material.question.Study_material_question_header;

import app.adapters.QuestionAdapter;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

public class QuestionList extends androidx.appcompat.app.AppCompatActivity {

    RecyclerView questionRecyclerView;
    /**
     * Null until LoadQuestionsTask finishes, so setupRecyclerView and buildFlashcards must run
     * only after it does.
     */
    ArrayList<Study_material_question> questions;
    StudyMaterialStore dbHelper;
    String materialFileId, title;
    PreferencesManager themeHelper;
    RelativeLayout parentLayout;
    SeekBar sizeSeekBar;

    /**
     * These lists hold the text, math and web views of the cards on screen, as kept by the attach
     * listener in setupRecyclerView.
     */
    ArrayList<Flashcard> flashcards = new ArrayList<>();
    View flashcardLayout;
    ArrayList<WebView> webViews = new ArrayList<>();
    ArrayList<MathView> mathViews = new ArrayList<>();
    ArrayList<TextView> textViews = new ArrayList<>();

    /**
     * Appends one flashcard per question to the flashcards field rather than replacing the list.
     * The front holds an optional image block followed by the question text. The back holds the
     * question's article blocks.
     */
    private void buildFlashcards() {
        for (Study_material_question question : questions) {
            Flashcard flashcard = new Flashcard();
            ArrayList<FlashcardBlock> blocks = new ArrayList<>();
            // An image counts only when it is non-null, not the literal string "null" and not
            // blank. A question with image "q1.png" and MATH text yields blocks [IMAGE, MATH].
            if (question.getImage() != null && !question.getImage().equals("null") && !question.getImage().trim().equals("")) {
                blocks.add(new FlashcardBlock(question.getImage(), FlashcardBlockType.IMAGE));
            }
            blocks.add(new FlashcardBlock(question.getQuestion(), parseBlockType(question.getText_format())));
            flashcard.setBlocks(blocks);
            flashcard.setOptions(question.getOptions());
            // Answer blocks are fetched with "0" as the first argument and the question id as a
            // String.
            ArrayList<Study_material_article_block> articleBlocks = dbHelper.getArticleBlocksForQuestion("0", String.valueOf(question.get_id()));
            ArrayList<FlashcardBlock> answerBlocks = new ArrayList<>();
            for (Study_material_article_block articleBlock : articleBlocks) {
                // Blocks with format TEXT become text blocks typed by their text format. Every
                // other format is treated as an image named by image_name.
                FlashcardBlock flashcardBlock = articleBlock.getFormat().equals("TEXT") ? new FlashcardBlock(articleBlock.getText_body(), parseBlockType(articleBlock.getText_format())) : new FlashcardBlock(articleBlock.getImage_name(), FlashcardBlockType.IMAGE);
                answerBlocks.add(flashcardBlock);
            }
            flashcard.setAnswerBlocks(answerBlocks);
            flashcard.setAnswer(question.getAnswer_index());
            flashcards.add(flashcard);
        }
    }

    /**
     * Position 0 shows the question list and 1 the flashcards; any other value hides both.
     */
    private void showMode(int position) {
        questionRecyclerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        flashcardLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Unknown formats fall back to TEXT, so "MARKDOWN" gives TEXT. A null format throws
     * NullPointerException, since Java's switch on a String does.
     */
    public FlashcardBlockType parseBlockType(String format) {
        switch (format) {
            case "TEXT":
                return FlashcardBlockType.TEXT;
            case "MATH":
                return FlashcardBlockType.MATH;
            case "HTML":
                return FlashcardBlockType.HTML;
            default:
                return FlashcardBlockType.TEXT;
        }
    }

    /**
     * The fragment is handed the same flashcards list object and placed in flashcardLayout by that
     * layout's id.
     */
    public void showFlashcardFragment() {
        buildFlashcards();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FlashcardFragment fragment = new FlashcardFragment();
        fragment.flashcards = flashcards;
        transaction.replace(flashcardLayout.getId(), fragment);
        transaction.commit();
    }

    public void setupRecyclerView() {
        // An attached card is tinted with the theme background, its text views join the lists and
        // the size control is rebound to the lists. A detached card's views leave the lists, so
        // the lists follow the cards on screen. A rerun replaces the earlier listener.
        questionRecyclerView.clearOnChildAttachStateChangeListeners();
        questionRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                TextView textView = view.findViewById(R.id.card_text);
                textViews.remove(textView);
                MathView mathView = view.findViewById(R.id.card_text_mathView);
                mathViews.remove(mathView);
                WebView webView = view.findViewById(R.id.card_text_wv);
                webViews.remove(webView);
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setBackgroundColor(Color.parseColor(themeHelper.getThemeBackgroundColor()));
                WebView webView = view.findViewById(R.id.card_text_wv);
                webViews.add(webView);
                TextView textView = view.findViewById(R.id.card_text);
                textViews.add(textView);
                MathView mathView = view.findViewById(R.id.card_text_mathView);
                mathViews.add(mathView);
                themeHelper.bindFontSizeSeekBar(sizeSeekBar, textViews, mathViews, webViews);
            }
        });

        // The header is looked up by file id; with no header the text is hidden instead of left
        // empty.
        Study_material_question_header header = dbHelper.getQuestionHeader(materialFileId);
        TextView headerText = findViewById(R.id.header_tv);
        // Header size and color are read again on each call, so a theme change through
        // on_click_theme restyles it.
        headerText.setTextSize(themeHelper.getFontSize());
        headerText.setTextColor(Color.parseColor(themeHelper.getThemeTextColor()));
        if (header != null) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(header.getHeader());
        } else headerText.setVisibility(View.GONE);
        questionRecyclerView.setNestedScrollingEnabled(false);
        // A new adapter is built on each call, so rerunning after a theme change redraws every
        // card.
        QuestionAdapter adapter = new QuestionAdapter(this, questions);
        // The admin id comes from the shared material set by the detail screen. If that is null,
        // the adapter keeps its own default.
        Study_material parentMaterial = StudyMaterialState.studyMaterial;
        if (parentMaterial != null) {
            adapter.adminId = parentMaterial.getAdmin_id();
        }
        questionRecyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        questionRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onBackPressed() {
        // An open settings panel is closed first; back leaves the screen only when the panel is
        // hidden.
        if (findViewById(R.id.setting_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.setting_layout).setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView. FLAG_SECURE keeps the window
        // out of screenshots and off non-secure displays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_study_material_question_list);
        Intent intent = getIntent();
        materialFileId = intent.getStringExtra("study_material_file_id");
        title = intent.getStringExtra("title");
        sizeSeekBar = findViewById(R.id.size_sb);
        themeHelper = new PreferencesManager(this);
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout.setBackgroundColor(Color.parseColor(themeHelper.getThemeBackgroundColor()));
        Toolbar toolbar = findViewById(R.id.toolbar);
        StudyMaterialHelper.setToolbarTitle(toolbar, title, false);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        questionRecyclerView = findViewById(R.id.questionList);
        flashcardLayout = findViewById(R.id.flashcardLayout);
        dbHelper = new StudyMaterialStore(this);
        // The load starts before the tabs are set up. Its result arrives on the main thread after
        // onCreate returns, so the fields below are assigned by then.
        new QuestionList.LoadQuestionsTask().execute();
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Study Mode"));
        tabLayout.addTab(tabLayout.newTab().setText("Flashcard Mode"));
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                showMode(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        // The listener is added after the tabs, so the first tab's automatic selection does not
        // reach it; showMode(0) sets the starting mode instead.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        showMode(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bottombar_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        NavigationMenuHandler navigationMenuHandler = new NavigationMenuHandler();
        navigationMenuHandler.onNavigationItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * The clicked view must be a TextView whose text is the theme name to store. The list is then
     * rebuilt to apply it.
     */
    public void on_click_theme(View view) {
        TextView textView = (TextView) view;
        String theme = textView.getText().toString();
        themeHelper.setTheme(theme);
        setupRecyclerView();
    }

    public void on_close_setting_layout_clicked(View view) {
        findViewById(R.id.setting_layout).setVisibility(View.GONE);
    }

    public void onclick_share(View view) {
        NavigationMenuHandler navigationMenuHandler = new NavigationMenuHandler();
        navigationMenuHandler.shareApp(this);
    }

    /**
     * A non-static inner task, so it reads and writes the activity's fields directly. The returned
     * string carries no data.
     */
    public class LoadQuestionsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and only fills the questions field; all view work waits for
            // onPostExecute.
            questions = dbHelper.getQuestions(materialFileId, null, null);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Building the list before the flashcards ensures questions is loaded before
            // buildFlashcards iterates it.
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
            setupRecyclerView();
            showFlashcardFragment();
        }
    }

}
