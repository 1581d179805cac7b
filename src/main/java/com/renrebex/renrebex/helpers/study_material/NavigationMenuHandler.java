/*
 * Maps menu item IDs to screens: each known ID starts its activity, or opens Explore or the share
 * sheet, on the given activity. An unknown ID does nothing, and the method returns no result.
 */
package com.renrebex.renrebex.helpers.study_material;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.forum.ForumListActivity;
import com.renrebex.renrebex.activities.home.TopActivity;
import com.renrebex.renrebex.activities.home.search;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;

/**
 * Routes the bottom bar and the option menus to the top-level screens, and shares the app.
 * Items it does not know are left to the calling screen.
 */
public class NavigationMenuHandler {

    /**
     * The intents carry no flags or extras, so how each screen launches is left to the target
     * activity.
     */
    public void onNavigationItemSelected(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_nav) {
            activity.startActivity(new Intent(activity, SpaceDetailActivity.class));
        } else if (id == R.id.explore) {
            StudyMaterialHelper.openExplore(activity);
        } else if (id == R.id.forums) {
            activity.startActivity(new Intent(activity, ForumListActivity.class));
        } else if (id == R.id.studyMaterials) {
            activity.startActivity(new Intent(activity, search.class));
        } else if (id == R.id.more) {
            activity.startActivity(new Intent(activity, TopActivity.class));
        } else if (id == R.id.share) {
            shareApp(activity);
        }
    }

    /**
     * Sends plain text of the form "<app name>: <base url>", both taken from string resources,
     * with the app name also as the subject; the chooser asks the user to pick a target app each
     * time.
     */
    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + ": " + activity.getString(R.string.base_url));
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
