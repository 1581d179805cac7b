/*
 * Shows the slides of one study material file as flashcards, with a navigation drawer holding one
 * entry per slide title. onCreate loads the slides from StudyMaterialStore, fills the drawer and
 * shows slide 1. Choosing a drawer entry shows the slide with that entry's order and closes the
 * drawer. The home button checks the entry for the slide now shown, read from
 * slideFragment.cardPosition, and opens the drawer.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.comments.FlashcardFragment;
import app.database.StudyMaterialStore;

import com.google.android.material.navigation.NavigationView;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.FlashcardBuilder;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.material.StudyMaterialSlide;

import java.util.ArrayList;

public class SlideDetail extends AppCompatActivity {
    int fileId;
    NavigationView navigationView;

    DrawerLayout drawerLayout;
    ArrayList<StudyMaterialSlide> slides = new ArrayList<>();
    View contentView;
    FlashcardFragment slideFragment = new FlashcardFragment();
    /**
     * Every drawer item is added with id 0, so the item's order, not its id, says which slide to
     * show; returning true marks the selection as handled.
     */
    private boolean onDrawerItemSelected(MenuItem menuItem) {
        showSlide(menuItem.getOrder());
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Checks the one item whose order equals order and unchecks all others; if none matches, every
     * item ends up unchecked. With order 2, only the second item stays checked.
     */
    private void checkMenuItem(int order) {
        Menu menu = navigationView.getMenu();
        MenuItem selectedMenuItem = null;
        for (int j = 0; j < menu.size(); j++) {
            MenuItem menuItem2 = menu.getItem(j);
            if (menuItem2.getOrder() == order) {
                selectedMenuItem = menuItem2;
            } else {
                menuItem2.setChecked(false);
            }
        }
        if (selectedMenuItem != null) {
            selectedMenuItem.setChecked(true);
        }
    }

    /**
     * Items get order index + 1, so the first slide has order 1, also when two titles are the
     * same. This matches showSlide(1) in onCreate and the lookup in checkMenuItem.
     */
    private void populateNavigationMenu(ArrayList<String> menuTitles) {
        Menu menu = navigationView.getMenu();
        // Clearing first keeps repeated calls from listing the titles twice.
        menu.clear();
        for (int i = 0; i < menuTitles.size(); i++) {
            menu.add(0, 0, i + 1, menuTitles.get(i));
        }
    }

    /**
     * Replaces the content with a new FlashcardFragment that gets the whole flashcard list built
     * from slides plus the 1-based position to open. Its cardPosition is read back later when the
     * home button marks the drawer entry.
     */
    public void showSlide(int position){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        slideFragment = new FlashcardFragment();
        FlashcardBuilder flashcardBuilder = new FlashcardBuilder();
        slideFragment.cardPosition = position;
        slideFragment.flashcards = flashcardBuilder.buildFlashcards(this, slides);
        transaction.replace(contentView.getId(),
                slideFragment
        );
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_detail);
        Intent intent = getIntent();
        // Arrives as an int extra and is 0 when absent.
        fileId = intent.getIntExtra("study_material_file_id", 0);
        String folderTitle = intent.getStringExtra("title");
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        StudyMaterialStore database = new StudyMaterialStore(this);
        // Slides must be loaded before the drawer is filled and before showSlide, since both build
        // from this list.
        slides = database.getSlides(fileId);
        FlashcardBuilder flashcardBuilder = new FlashcardBuilder();
        populateNavigationMenu(flashcardBuilder.buildSlideTitles(slides));
        // Found before showSlide, which uses its id as the fragment container.
        contentView = findViewById(R.id.flashcardLayout);
        showSlide(1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        StudyMaterialHelper.setToolbarTitle(
                toolbar, folderTitle, false
        );
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A menu icon, because here the home button opens the drawer instead of going back.
        actionBar.setHomeAsUpIndicator(R.drawable.baseline_menu_24);
        navigationView.setNavigationItemSelectedListener(item -> onDrawerItemSelected(item));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bottombar_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                checkMenuItem(slideFragment.cardPosition);
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                (new NavigationMenuHandler()).onNavigationItemSelected(this, item);
                return super.onOptionsItemSelected(item);
        }
    }
}
