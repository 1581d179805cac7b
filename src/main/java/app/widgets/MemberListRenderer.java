/*
 * Inflates one member item per user into a given LinearLayout and leaves filling each item to
 * StudyMaterialHelper.bindProfileHeader.
 */
package app.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.User;

import java.util.ArrayList;

/**
 * Fills a horizontal strip with one avatar and name per user; a tap opens that user's profile.
 */
public class MemberListRenderer {
    LinearLayout layout;
    ArrayList<User> users;

    public MemberListRenderer(LinearLayout layout, ArrayList<User> users) {
        this.layout = layout;
        this.users = users;
    }

    /**
     * Appends without clearing the layout, so a second call adds a second set of items; an empty
     * list adds nothing.
     */
    public void render() {
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (User user : users) {
            // Inflated with attachToRoot false so the item gets the row's layout params, then
            // added explicitly below.
            View item = inflater.inflate(R.layout.include_member_item, layout, false);
            StudyMaterialHelper.bindProfileHeader(item, user);
            layout.addView(item);
        }
    }
}
