/*
 * Shows users as cards in a RecyclerView. Each bind fills the card through
 * StudyMaterialHelper.bindProfileHeader and then sets a default person icon when the user has no
 * picture.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.User;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    /**
     * Public and kept by reference, so callers can change the list directly; RecyclerView shows
     * the changes once notified.
     */
    public ArrayList<User> users;
    Context context;

    public UserAdapter(Context context, ArrayList<User> users) {
        this.users = users;
        this.context = context;
    }
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public UserViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User user = users.get(position);
        final CardView cardView = holder.cardView;
        // bindProfileHeader fills the card first. The placeholder below replaces the picture only when
        // getPic() is empty, and getPic() must not be null.
        StudyMaterialHelper.bindProfileHeader(cardView, user);
        if (user.getPic().equals("")) {
            // The card layout must contain profilePicImageView, or findViewById returns null and
            // setting the icon throws.
            ImageView iv = cardView.findViewById(R.id.profilePicImageView);
            iv.setImageResource(R.drawable.ic_baseline_person_24);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        CardView cardLayout = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.include_user_card, parent, false);
        return new UserViewHolder(cardLayout);
    }

}
