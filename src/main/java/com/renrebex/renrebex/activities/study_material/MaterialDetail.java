/*
 * Shows one study material and routes the user's actions on it. onCreate takes the material from
 * the launching bundle, or from the shared StudyMaterialState when there is no bundle, and stores
 * it back there. It then binds the header, tabs, reaction panel and admin card. bindViews rereads
 * the material's purchased and downloaded state into the views and is called again after actions
 * that can change that state. Purchase, download, image and delete work runs in background tasks
 * that get a weak reference to this activity, while the wait layout blocks touches.
 */
package com.renrebex.renrebex.activities.study_material;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.comments.LiveClassesDialogFragment;
import app.comments.MaterialOverviewFragment;
import app.comments.ReactionPanelFragment;
import app.db.MeetingRepository;
import app.database.StudyMaterialStore;
import app.discussions.ForumFragment;
import app.session.UserSession;
import app.studymaterial.tasks.DeleteMaterialTask;
import app.studymaterial.tasks.MaterialDownloadTask;
import app.studymaterial.tasks.MaterialImagesTask;
import app.studymaterial.tasks.PurchaseCheckTask;

import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.forum.ForumActivity;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.Meeting;
import com.renrebex.renrebex.models.material.Study_material;
import com.renrebex.renrebex.models.material.Study_material_file;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import meetings.LoadMeetingsTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MaterialDetail extends androidx.appcompat.app.AppCompatActivity {
    public CardView progressLayout;
    public LinearLayout blurLayout;
    /**
     * The single material this screen works on; it is also written to
     * StudyMaterialState.studyMaterial so the next screens read the same object.
     */
    public Study_material material;
    public PreferencesManager themeHelper;
    public StudyMaterialStore materialStore;
    /**
     * These fields stay null until bindViews or setupTabs first runs, so methods that use them
     * depend on that call having happened.
     */
    TextView priceTextView, titleTextView;
    TabLayout tabLayout;
    FrameLayout fragmentLayout, reactionPanelLayout;
    MaterialOverviewFragment overviewFragment;
    ForumFragment forumFragment;
    LinearLayout adminLayout, horizontalScrollLayout, waitLayout;
    ExpandableTextView descriptionTextView;
    /**
     * Stays null until showMeetings receives a non-empty list; onClickLiveClasses passes it to the
     * dialog as it is.
     */
    private ArrayList<Meeting> meetings;
    /**
     * Positive button of the open-button prompt; the dialog arguments are ignored and a throwaway
     * View stands in for the clicked one, since on_click_download_btn does not read it.
     */
    private void downloadFromDialog(DialogInterface dialog, int which) {
        on_click_download_btn(new View(this));
    }

    /**
     * Negative button target; doing nothing lets the dialog close by itself.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
    }
    /**
     * Positive button of the action-button prompts; it behaves the same as downloadFromDialog.
     */
    private void downloadFromSecondaryDialog(DialogInterface dialog, int which) {
        on_click_download_btn(new View(this));
    }

    private static void dismissSecondaryDialog(DialogInterface dialog, int which) {
    }

    // Adds the fragment only if it is neither on the back stack nor already attached
    private void showFragment(Fragment fragment) {
        // The fragment's class name serves as both back stack name and tag. A second call with the
        // same class therefore finds the attached instance and adds nothing, so repeated bindViews
        // calls keep a single overview fragment.
        String backStateName = fragment.getClass().getName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean isFragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        Fragment currentlyAddingFragment = fragmentManager.findFragmentByTag(backStateName);

        if (!isFragmentPopped && currentlyAddingFragment == null) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_layout, fragment, backStateName);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();

        }
    }

    /**
     * Fills the horizontal strip with the material's contributors under the label "Contributors".
     */
    private void showContributors() {
        StudyMaterialHelper.showUserList(horizontalScrollLayout, material.getContributors(), "Contributors");
    }

    public Study_material getMaterial() {
        return material;
    }

    public void loadMeetings() {
        new LoadMeetingsTask(new WeakReference<>(this)).execute();
    }

    /**
     * Views are bound first because onClickPurchaseMaterial calls showWaitLayout, which needs
     * waitLayout. The purchase check starts on its own only when the launching intent carries
     * purchase_intent=true.
     */
    public void handlePurchaseIntent() {
        bindViews();
        boolean shouldPurchase = getIntent().getBooleanExtra("purchase_intent", false);
        if (shouldPurchase) {
            onClickPurchaseMaterial(new View(this));
        }
    }

    /**
     * Counterpart of showWaitLayout: it hides the overlay and gives touch input back to the
     * window.
     */
    public void hideWaitLayout() {
        waitLayout.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @SuppressLint("WrongViewCast")
    public void bindViews() {
        // A downloaded material turns the download button into "Update" and shows the extra
        // options. Otherwise the options are hidden, so a later call after deletion hides them
        // again.
        if (material.isDownloaded()) {
            ((Button) findViewById(R.id.downloadButton)).setText("Update");
            findViewById(R.id.moreOptions).setVisibility(View.VISIBLE);
        } else findViewById(R.id.moreOptions).setVisibility(View.GONE);
        // Meetings are fetched only for purchased material; the purchase button is hidden in that
        // case but never shown again here.
        if (material.isPurchased()) {
            findViewById(R.id.purchaseButton).setVisibility(View.GONE);
            loadMeetings();
        }
        priceTextView = findViewById(R.id.priceTextView);
        priceTextView.setText(material.getPriceStatus());
        adminLayout = findViewById(R.id.adminLayout);
        fragmentLayout = findViewById(R.id.fragment_layout);
        // Safe to call repeatedly because showFragment skips the overview when its tag is already
        // attached.
        showFragment(overviewFragment);
        horizontalScrollLayout = findViewById(R.id.horizontal_scrollview);
        showContributors();
        descriptionTextView = findViewById(R.id.descTV);
        descriptionTextView.setText(material.getDescription());
        progressLayout = findViewById(R.id.progress_layout);
        blurLayout = findViewById(R.id.layout_to_blur);
        waitLayout = findViewById(R.id.wait_layout);
        ImageView materialImage = findViewById(R.id.material_image);
        StudyImageHelper studyImageHelper = new StudyImageHelper(this);
        // The image is looked up by the resource name the material stores, using the "material"
        // category.
        studyImageHelper.loadImageWithResourceName(materialImage, material.getImage(), "material", false);
        titleTextView = findViewById(R.id.title_tv);
        titleTextView.setText(material.getTitle());
    }

    public void showAdminCard() {
        StudyMaterialHelper.bindProfile(adminLayout.findViewById(R.id.adminCard), material.getAdmin());
    }

    public void setupTabs() {
        // The three titles match the positions that updateTabContent handles: 0 overview, 1
        // description, 2 admin.
        String[] titles = {"Overview", "Description", "Admin"};
        tabLayout = findViewById(R.id.material_detail_tabs);
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabContent();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        // The listener is attached before the tabs are added, so selecting tab 0 runs
        // updateTabContent and sets the first visibilities.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        tabLayout.removeAllTabs();
        for (int i = 0; i < 3; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        tabLayout.getTabAt(0).select();
    }

    /**
     * An empty list changes nothing, so the badge and live classes button stay as they were. For
     * three meetings the badge reads "3".
     */
    public void showMeetings(ArrayList<Meeting> meetings) {
        if (!meetings.isEmpty()) {
            this.meetings = meetings;
            TextView badge = findViewById(R.id.badgeTextView);
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(meetings.size()));
            findViewById(R.id.liveClassesButton).setVisibility(View.VISIBLE);
            MeetingRepository meetingRepository = new MeetingRepository(this);
            // The repository is pruned against the fetched list for this material before the
            // per-meeting lookups below.
            meetingRepository.deleteMeetingsExcept(meetings, material.getId());
            for (Meeting m : meetings) {
                // Marks each meeting as reminded if the repository still holds its id after the
                // pruning above.
                m.setRemindMeSelected(meetingRepository.hasMeeting(m.getId()));
                // Any ongoing meeting starts the blinking animation on the live classes button;
                // several ongoing meetings restart the same animation.
                if (m.isMeetingOngoing()) {
                    Button liveClassesButton = findViewById(R.id.liveClassesButton);
                    Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.blinking_animation);
                    liveClassesButton.startAnimation(startAnimation);
                }
            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE stops the window from taking touches until hideWaitLayout clears it, so
     * no second action can start while a task runs.
     */
    public void showWaitLayout() {
        waitLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Positions 0 and 1 fall through to hide the admin layout. Position 2 shows it and returns
     * early so it stays visible. Any other value, such as -1 when no tab is selected, returns
     * without changing anything.
     */
    public void updateTabContent() {
        if (tabLayout.getSelectedTabPosition() == 0) {
            fragmentLayout.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.GONE);
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            fragmentLayout.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.VISIBLE);
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            fragmentLayout.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);
            adminLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            return;
        }
        adminLayout.setVisibility(View.GONE);
    }

    public void onClickForum(View view) {
        Intent forumIntent = new Intent(this, ForumActivity.class);
        // ForumActivity receives the material id and title as extras.
        forumIntent.putExtra("study_material_id", material.getId());
        forumIntent.putExtra("title", material.getTitle());

        startActivity(forumIntent);
    }

    public void onClickLiveClasses(View view) {
        LiveClassesDialogFragment dialogFragment = new LiveClassesDialogFragment();
        dialogFragment.meetings = meetings;
        dialogFragment.show(getSupportFragmentManager(), "My  Fragment");
    }

    /**
     * There are three outcomes. A logged-out user gets the login dialog. A downloaded material
     * opens its file list. Any other material gets a prompt to download first.
     */
    public void onClickOpenBtn(View view) {
        if (!UserSession.isLoggedIn()) {
            UserSession.showLoginDialog(this, "Login to access this study material");

        } else if (material.isDownloaded()) {
            // The shared state is refreshed before FileList starts, since the intent carries only
            // the root folder.
            StudyMaterialState.studyMaterial = getMaterial();
            Intent intent = new Intent(MaterialDetail.this, FileList.class);
            // A placeholder file with id 0 and the material's title stands for the material's
            // top-level folder.
            Study_material_file parent_file = new Study_material_file();
            parent_file.setStudy_material_id(material.getId());
            parent_file.setId(0);
            parent_file.setTitle(material.getTitle());
            intent.putExtra("FOLDER", parent_file);
            MaterialDetail.this.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Download this material to access it offline");
            builder.setPositiveButton("Download Now", (dialog, which) -> downloadFromDialog(dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The wait overlay goes up before the task starts so the user cannot tap again during the
     * check.
     */
    public void onClickPurchaseMaterial(View view) {
        showWaitLayout();
        new PurchaseCheckTask(new WeakReference<>(this)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // A missing bundle falls back to the shared state, so one of the two must hold a material
        // or the next line throws.
        material = bundle != null ? (Study_material) bundle.getSerializable("material") : StudyMaterialState.studyMaterial;
        // Both flags are set before bindViews, which reads isPurchased and isDownloaded.
        material.setIsPurchased(this);
        material.setDownloaded(this);
        StudyMaterialState.studyMaterial = getMaterial();
        forumFragment = ForumFragment.newInstance(getMaterial().getId(), 0, true);
        overviewFragment = MaterialOverviewFragment.newInstance(material);
        themeHelper = new PreferencesManager(this);
        materialStore = new StudyMaterialStore(this);

        // When the material arrives without files, they are loaded from the local store by id. The
        // id is turned into a String to match the store's method.
        if (material.getStudy_material_files().size() == 0) {
            material.setStudy_material_files(materialStore.getFiles(material.getId() + ""));
        }
        // handlePurchaseIntent already calls bindViews; the second call binds the views once more
        // after that.
        handlePurchaseIntent();
        bindViews();
        // The current file is cleared so later screens start without one being chosen.
        StudyMaterialState.currentFile = null;

        reactionPanelLayout = findViewById(R.id.reaction_panel_layout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The reaction panel shows its comment bar only for a purchased material and gets the
        // admin id from the material.
        boolean showCommentBar = getMaterial().isPurchased();
        ReactionPanelFragment reactionPanelFragment = ReactionPanelFragment.newInstance("STUDY_MATERIAL", getMaterial().getId(), showCommentBar);
        reactionPanelFragment.adminId = material.getAdmin_id();
        transaction.replace(R.id.reaction_panel_layout, reactionPanelFragment);
        transaction.commit();

        setupTabs();

        Toolbar toolbar = findViewById(R.id.toolbar);
        StudyMaterialHelper.setToolbarTitle(toolbar, material.getTitle(), false);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The title is drawn by StudyMaterialHelper into the toolbar, so the action bar's own
        // title is turned off.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // This runs last because adminLayout is bound in bindViews.
        showAdminCard();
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
        // The home arrow acts as back. All other items go to NavigationMenuHandler and then to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        NavigationMenuHandler navigationMenuHandler = new NavigationMenuHandler();
        navigationMenuHandler.onNavigationItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Views are refreshed first so the state checks below see the current flags. The order
     * matters: downloaded opens the material, then purchased or freemium prompts for download. A
     * material that is none of these gets no response.
     */
    public void on_click_action_btn(View view) {
        bindViews();
        if (material.isDownloaded()) {
            onClickOpenBtn(view);
        } else if (material.isPurchased()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Download this material to access it offline");
            builder.setPositiveButton("Download Now", (dialog, which) -> downloadFromSecondaryDialog(dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> dismissSecondaryDialog(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (material.isFreemium()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Download this material to access it offline");
            builder.setPositiveButton("Download Now", (dialog, which) -> downloadFromSecondaryDialog(dialog, which));
            builder.setNegativeButton("Cancel", (dialog, which) -> dismissSecondaryDialog(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Deletes the material's stored images, looked up by material id, passing blurLayout and
     * waitLayout to the helper while it works.
     */
    public void on_click_delete_images(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete images from this material? (You can always download it again.)");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StudyMaterialStore studyMaterialStore = new StudyMaterialStore(MaterialDetail.this);
                StudyImageHelper studyImageHelper = new StudyImageHelper(MaterialDetail.this);
                studyImageHelper.deleteImagesAsync(blurLayout, waitLayout, studyMaterialStore.getAllImages(String.valueOf(material.getId())));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void on_click_delete_material(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to permanently delete this material?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The wait overlay is raised before the delete task starts, so the screen stays
                // locked during deletion.
                MaterialDetail.this.showWaitLayout();
                new DeleteMaterialTask(new WeakReference<>(MaterialDetail.this)).execute();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void on_click_download_btn(View view) {
        // Storage permission is requested before the download starts. The progress card is shown
        // and the task gets the material id as a String.
        StudyMaterialHelper.checkStoragePermissions(this);
        progressLayout.setVisibility(View.VISIBLE);
        new MaterialDownloadTask(new WeakReference<>(MaterialDetail.this)).execute(material.getId() + "");
    }

    public void on_click_download_images(View view) {
        // Image download locks the screen through the wait layout, unlike the material download,
        // which shows only the progress card.
        showWaitLayout();
        new MaterialImagesTask(new WeakReference<>(MaterialDetail.this)).execute();
    }

    // Toggles the sibling that follows the clicked header and swaps its arrow icon
    public void on_click_expandable(View view) {
        // The clicked header must be a ViewGroup whose second child is the arrow ImageView, and it
        // must have a sibling after it. For a header at index 2, the child at index 3 is toggled.
        ViewGroup container = (ViewGroup) view.getParent();
        int idx = container.indexOfChild(view);
        ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(1);
        int childVisibility = container.getChildAt(idx + 1).getVisibility();
        int newImgResource;
        if (childVisibility == View.GONE) {
            container.getChildAt(idx + 1).setVisibility(View.VISIBLE);
            newImgResource = R.drawable.ic_expand_less_black_24dp;
        } else {
            container.getChildAt(idx + 1).setVisibility(View.GONE);
            newImgResource = R.drawable.ic_expand_more_black_24dp;
        }
        imageView.setImageResource(newImgResource);
    }

    /**
     * The downloaded flag is read again and the views are rebound, so the buttons and options
     * match the new state.
     */
    public void on_secondary_purchase_btn_clicked(View view) {
        material.setDownloaded(this);
        bindViews();
    }

    public void onclick_share(View view) {
        NavigationMenuHandler navigationMenuHandler = new NavigationMenuHandler();
        navigationMenuHandler.shareApp(this);

    }

}
