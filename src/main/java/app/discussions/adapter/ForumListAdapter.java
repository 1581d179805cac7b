/*
 * Lists forums as cards in a RecyclerView, each showing a shortened title and an image. Tapping a
 * card opens ForumActivity for that forum. The list and the context come from the constructor, and
 * the card's inner views are looked up again on every bind.
 */
package app.discussions.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.forum.ForumActivity;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Forum.Forum;

import java.util.ArrayList;

public class ForumListAdapter extends RecyclerView.Adapter<ForumListAdapter.ForumViewHolder> {

    ArrayList<Forum> forums;

    Context context;

    public ForumListAdapter(Context context, ArrayList<Forum> forums) {
        this.forums = forums;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return forums.size();
    }

    @Override
    public void onBindViewHolder(ForumViewHolder holder, int position) {
        Forum forum = forums.get(position);

        View v = holder.card;
        TextView titleTV = v.findViewById(R.id.entityTitleTV);
        titleTV.setText(StudyMaterialHelper.truncate(forum.getTitle(),60));

        ImageView forumIV = v.findViewById(R.id.entityIV);

        StudyImageHelper studyImageHelper = new StudyImageHelper(context);
        studyImageHelper.loadImage(forumIV, forum.getImage(), R.drawable.discussion, false);

        // The shared card layout has admin and status labels that forums do not use. Both are
        // hidden on every bind, so a reused card never shows them.
        View adminTextView = v.findViewById(R.id.entityAdminTV);
        adminTextView.setVisibility(View.GONE);

        View approvalTextView = v.findViewById(R.id.entityStatusTV);
        approvalTextView.setVisibility(View.GONE);

        // The listener captures this position's forum, and ForumActivity receives its
        // study_material_id and title as extras. startActivity runs on the context given to the
        // constructor.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForumActivity.class);
                intent.putExtra("study_material_id",forum.getStudy_material_id());
                intent.putExtra("title", forum.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ForumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to CardView, so the cast fails if the layout's root is a
        // different view type.
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_card_study_entity_list, parent, false);
        return new ForumViewHolder(v);
    }

    /**
     * Keeps only the card, because onBindViewHolder finds the inner views itself.
     */
    public static class ForumViewHolder extends RecyclerView.ViewHolder {
        private CardView card;

        public ForumViewHolder(CardView v) {
            super(v);
            card = v;
        }
    }
}
