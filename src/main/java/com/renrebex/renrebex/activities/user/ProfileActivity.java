/*
 * Shows the profile of a User passed as the Serializable "user" extra. When nobody is logged in,
 * or the logged-in id differs from the user's id, the edit button is hidden and the title shows
 * the user's first name. populateProfile binds the fields, loads the picture, makes a tap on the
 * picture open it in an ImageDialogFragment, and hides the mobile row when it is empty. onResume
 * reloads the picture from the same user object each time the screen returns.
 */
package com.renrebex.renrebex.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.User;

import app.comments.ImageDialogFragment;
import app.session.UserSession;

public class ProfileActivity extends AppCompatActivity {

    User user;

    private void populateProfile()
    {

        View profileView = findViewById(R.id.profileLayout);
        StudyMaterialHelper.bindProfile(profileView, user);

        // An empty picture string leaves the layout's default image.
        if(!user.getPic().equals(""))
        {
            StudyImageHelper imageHelper = new StudyImageHelper(this, "user");
            imageHelper.useNoCache = true;
            imageHelper.loadImage(findViewById(R.id.profilePicImageView), user.getPic(), R.drawable.ic_baseline_person_24, false);
        }


        // The dialog receives the picture view's current drawable.
        findViewById(R.id.profilePicImageView).setOnClickListener(v -> showProfilePicDialog(findViewById(R.id.profilePicImageView), v));

        // An empty mobile string hides the whole row.
        if(user.getMobile().equals(""))
            findViewById(R.id.mobileLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.mobileLayout).setVisibility(View.VISIBLE);
    }

    private void showProfilePicDialog(ImageView profilePicImageView, View view)
    {
        ImageDialogFragment imageDialog = new ImageDialogFragment();

        // Passes whatever drawable is shown at tap time, including the placeholder when no picture
        // has loaded.
        imageDialog.image = profilePicImageView.getDrawable();
        imageDialog.show( getSupportFragmentManager(), "My  Fragment" );
    }

    public void onClickEditProfile(View view)
    {
        Intent editProfileIntent = new Intent(this, EditProfileActivity.class);
        startActivity(editProfileIntent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //getting user from activity calling the profile activity
        user = (User)getIntent().getSerializableExtra("user");

        //if clicked profile pic on another user, remove edit button and set title
        if(!UserSession.isLoggedIn() || UserSession.currentUser.getId() != user.getId())
        {
            // The isLoggedIn check comes first, so currentUser is not read when nobody is logged
            // in. For example, logged-in id 5 viewing user 9 hides the button and sets the title.
            findViewById(R.id.editProfileButton).setVisibility(View.GONE);
            TextView toolbarTitleTv = findViewById(R.id.toolbar_title);
            toolbarTitleTv.setText(user.getFirstName()+"'s Profile");
        }

        //initializing the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setting up the actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Runs after the toolbar is set up, with user already read from the intent.
        populateProfile();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(item.getItemId()==android.R.id.home) //clicked the back button
        {
            onBackPressed(); //go back
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the first display loads the picture twice,
        // once from each path.
        if(!user.getPic().equals(""))
        {
            StudyImageHelper imageHelper = new StudyImageHelper(this, "user");
            imageHelper.useNoCache = true;
            imageHelper.loadImage(findViewById(R.id.profilePicImageView), user.getPic(), R.drawable.ic_baseline_person_24, false);
        }

    }
}
