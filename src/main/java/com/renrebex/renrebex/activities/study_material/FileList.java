/*
 * Lists the locally stored files of one study-material folder and lets the user search it, or
 * download and delete its images. onCreate reads the folder from the "FOLDER" intent extra and
 * fills the RecyclerView from StudyMaterialStore, or shows an empty state. A submitted search goes
 * to search_local only when the shared StudyMaterialState material is purchased; otherwise a
 * dialog offers MaterialDetail. Image work gathers image names from the store for an ARTICLE,
 * QUESTION or FOLDER item and hands them to StudyImageHelper. While that runs, showWait/hideWait
 * or showProgress/hideProgress dim the screen and block touches.
 */
package com.renrebex.renrebex.activities.study_material;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StudyMaterialFileAdapter;
import app.database.StudyMaterialStore;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.Study_material_file;

import java.util.ArrayList;

public class FileList extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set once in onCreate. openSearch, confirmDelete and ImageLoadTask all read its ids, so none
     * of them can run before onCreate.
     */
    Study_material_file folder;
    RecyclerView fileList;
    CardView progressLayout;
    /**
     * blurLayout is dimmed to alpha 0.4 while waitLayout or progressLayout is shown, and set back
     * to 1 when they are hidden.
     */
    LinearLayout blurLayout, waitLayout, stateLayout;
    SearchView searchView;

    /**
     * Only submission acts. Text changes return false, and so does submit, which leaves the
     * SearchView's default handling in place.
     */
    private void setupSearchListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                openSearch(query);
                return false;
            }
        });
    }

    public void openSearch(String query){
        // StudyMaterialState.studyMaterial is shared static state and must be set before this
        // activity is used. Ids go into the extras as strings; for example, folder id 12 becomes
        // "12".
        if (StudyMaterialState.studyMaterial.isPurchased()){
            Intent intent = new Intent(this, search_local.class);
            intent.putExtra("study_material_id", String.valueOf(folder.getStudy_material_id()));
            intent.putExtra("parent_folder_id", String.valueOf(folder.getId()));
            intent.putExtra("parent_folder_title", String.valueOf(folder.getTitle()));
            intent.putExtra("query", query);
            startActivity(intent);
        }

        else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Purchase this material to access the search feature");
            alertDialog.setPositiveButton("Purchase Material", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens MaterialDetail with purchase_intent set to true; no material or folder
                    // id is passed along.
                    Intent intent = new Intent(FileList.this, MaterialDetail.class);
                    intent.putExtra("purchase_intent", true);
                    startActivity(intent);
                }
            });
            // Cancel has no action; the dialog just closes.
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.create().show();
        }
    }

    /**
     * Undoes showProgress: it removes the overlay, restores full opacity and lets touches through
     * again.
     */
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        blurLayout.setAlpha(1);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Same as hideProgress but for the wait overlay; ImageLoadTask calls it before it shows its
     * dialog.
     */
    public void hideWait () {
        waitLayout.setVisibility(View.GONE);
        blurLayout.setAlpha(1);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Nothing is deleted until the user confirms. itemType picks the store query: a single article
     * or question id is wrapped in a one-item list, while a folder gathers its images within its
     * study material. An unknown type leaves the list empty, and that empty list is still passed
     * to deleteImagesAsync.
     */
    public void confirmDelete(final String itemId, final String itemType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Do you want to delete images from this file? (You can always download it again.)");
        alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StudyMaterialStore database = new StudyMaterialStore(FileList.this);
                StudyImageHelper imageHelper = new StudyImageHelper(FileList.this);
                ArrayList<String> images = new ArrayList<>();
                switch (itemType) {
                    case "ARTICLE":
                        ArrayList<String> tempArtIdArray = new ArrayList<>();
                        tempArtIdArray.add(itemId);
                        images = database.getArticleImages(tempArtIdArray, "file");
                        break;
                    case "QUESTION":
                        ArrayList<String> tempQuesIdArray = new ArrayList<>();
                        tempQuesIdArray.add(itemId);
                        images = database.getQuestionImagesForFiles(tempQuesIdArray);
                        break;
                    case "FOLDER":
                        images = database.collectImages(String.valueOf(folder.getStudy_material_id()), itemId);
                        break;

                }
                imageHelper.deleteImagesAsync(blurLayout, waitLayout, images);

            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.create().show();
    }

    public void loadImageList(String itemId, String itemType) {
        // showWait runs on the UI thread before the task starts, so touches are blocked while the
        // store is queried; ImageLoadTask.onPostExecute undoes it.
        showWait();
        new ImageLoadTask().execute(itemId, itemType);

    }

    /**
     * The string result is unused. The image list reaches onPostExecute through the images field,
     * and AsyncTask makes values set in doInBackground visible to onPostExecute.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, String> {
        String itemId, itemType;
        ArrayList<String> images = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            itemId = strings[0];
            itemType = strings[1];

            StudyMaterialStore database = new StudyMaterialStore(FileList.this);
            // Other item types keep the empty list, so onPostExecute reports no images.
            switch (itemType) {
                case "ARTICLE":
                    ArrayList<String> tempArtIdArray = new ArrayList<>();
                    tempArtIdArray.add(itemId);
                    images = database.getArticleImages(tempArtIdArray, "file");
                    break;
                case "QUESTION":
                    ArrayList<String> tempQuesIdArray = new ArrayList<>();
                    tempQuesIdArray.add(itemId);
                    images = database.getQuestionImagesForFiles(tempQuesIdArray);
                    break;
                case "FOLDER":
                    // strings[0] holds the same value as itemId.
                    images = database.collectImages(String.valueOf(folder.getStudy_material_id()), strings[0]);
                    break;

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideWait();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FileList.this);
            // Zero images gives only an Ok button; otherwise the dialog shows the count with
            // Download and Cancel.
            if (images.size() < 1) {
                alertDialog.setMessage("This Folder or File has no images");
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            else {
                alertDialog.setMessage("There are " + images.size() + " images in this file");
                // Only a folder with more than 150 images gets the longer note. For example, 151
                // images in a FOLDER get it, while 151 in an ARTICLE keep the plain message, and
                // exactly 150 in a folder do not.
                if (itemType.equals("FOLDER") && images.size() > 150) {
                    alertDialog.setMessage("There are " + images.size() + " images in this folder \n\nNOTE\nIf you don't need all the images right away, open the folder, long click on the files or questions you need their images and download them.");

                }
                alertDialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StudyImageHelper imageHelper = new StudyImageHelper(FileList.this);
                        // The download starts from the dialog on the UI thread, and progressLayout
                        // and blurLayout are passed to the helper.
                        imageHelper.downloadImagesAsync(progressLayout, blurLayout, images);

                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            alertDialog.create().show();
        }
    }

    /**
     * Looks up both views inside progressLayout on every call. percent goes straight to the bar,
     * so its range is set by the bar's maximum.
     */
    public void updateProgress(int percent, String status) {
        ProgressBar progressBar = progressLayout.findViewById(R.id.progress_bar);
        TextView progressText = progressLayout.findViewById(R.id.progress_bar_text);
        progressBar.setProgress(percent);
        progressText.setText(status);
    }

    /**
     * Fills stateLayout with the empty-folder picture and title, then hides its action button.
     */
    public void showEmptyState() {
        stateLayout.setVisibility(View.VISIBLE);
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.empty_folder, "Empty Folder!", "");
        stateLayout.findViewById(R.id.button).setVisibility(View.GONE);
    }

    /**
     * Resets the bar to 0 and the text to "Connecting..." on every call, so a new download never
     * starts at the previous percent.
     */
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        blurLayout.setAlpha(0.4f);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ProgressBar progressBar = progressLayout.findViewById(R.id.progress_bar);
        TextView progressText = progressLayout.findViewById(R.id.progress_bar_text);
        progressBar.setProgress(0);
        progressText.setText("Connecting...");
    }

    public void showWait() {
        waitLayout.setVisibility(View.VISIBLE);
        blurLayout.setAlpha(0.4f);
        // Passing the flag as both value and mask sets FLAG_NOT_TOUCHABLE, so the window ignores
        // every touch until hideWait or hideProgress clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_file_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        fileList = findViewById(R.id.fileList);
        progressLayout = findViewById(R.id.progress_layout);
        blurLayout = findViewById(R.id.layout_to_blur);
        waitLayout = findViewById(R.id.wait_layout);
        searchView = findViewById(R.id.searchView);
        // searchView must be found before setupSearchListener attaches its listener.
        setupSearchListener();
        stateLayout = findViewById(R.id.stateLayout);
        // Stays hidden unless showEmptyState runs for an empty folder.
        stateLayout.setVisibility(View.GONE);
        /****Important, retrieves the folder to list from the intent****/
        Intent intent = getIntent();
        // The extra must hold a Study_material_file; without it, folder is null and getTitle
        // throws.
        folder = (Study_material_file) intent.getSerializableExtra("FOLDER");
        StudyMaterialHelper.setToolbarTitle(toolbar, folder.getTitle(), false);

        StudyMaterialStore database = new StudyMaterialStore(this);
        // Queried on the UI thread, using the material id and folder id, both as strings.
        ArrayList<Study_material_file> files = database.getFilesInFolder(String.valueOf(folder.getStudy_material_id()), String.valueOf(folder.getId()));
        // The adapter and layout manager are set only when there are files; an empty folder shows
        // the empty state instead.
        if (files.size() > 0) {
            StudyMaterialFileAdapter fileAdapter = new StudyMaterialFileAdapter(this, files);
            fileList.setAdapter(fileAdapter);
            LinearLayoutManager fileLayoutManager = new LinearLayoutManager(this);
            fileList.setLayoutManager(fileLayoutManager);
        }

        else {
            //if there are no files in this folder show empty state
            showEmptyState();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bottombar_menu, menu);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // FileList does not override onBackPressed, so the up arrow gives the default back
        // behaviour.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        else {
            new NavigationMenuHandler().onNavigationItemSelected(this, item);
            return super.onOptionsItemSelected(item);
        }
    }
}
