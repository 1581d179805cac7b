/*
 * Binds a list of StudySpace items to space cards in a RecyclerView, filling each row's title,
 * description and image and opening SpaceDetailActivity on a tap. The context, the list and the
 * mode string are set once in the constructor and shared by every row. openSpace is static, so
 * code outside the adapter can open a space the same way, with the space id and the mode as intent
 * extras.
 */
package spaces;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.models.StudySpace;

import java.util.ArrayList;

/**
 * Space cards in a list. A tap opens the space in the same mode: "EXPLORE" loads it online, any
 * other mode reads its saved copy.
 */
public class SpaceAdapter extends RecyclerView.Adapter<SpaceAdapter.SpaceViewHolder> {
    Context context;
    ArrayList<StudySpace> spaces;
    /**
     * The adapter never reads this itself; it only passes it to each space it opens.
     */
    String mode;

    public SpaceAdapter(Context context, ArrayList<StudySpace> spaces, String mode) {
        this.context = context;
        this.spaces = spaces;
        this.mode = mode;
    }

    @NonNull
    @Override
    public SpaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the card's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.include_card_space, parent, false);
        return new SpaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpaceViewHolder holder, int position) {
        StudySpace space = spaces.get(position);
        holder.title.setText(space.getTitle());
        holder.description.setText(space.getDescription());
        new StudyImageHelper(context, "space").loadImage(holder.image, space.getImage(), R.drawable.empty_folder, false);
        // The lambda captures this row's space, so a recycled holder gets a new listener on every
        // bind instead of keeping the space it showed before.
        holder.itemView.setOnClickListener(v -> openSpace(context, space, mode));
    }

    @Override
    public int getItemCount() {
        return spaces.size();
    }

    /**
     * The space id goes under "spaceID" and the mode under "mode"; these keys must match the ones
     * SpaceDetailActivity reads.
     */
    public static void openSpace(Context context, StudySpace space, String mode) {
        Intent intent = new Intent(context, SpaceDetailActivity.class);
        intent.putExtra("spaceID", space.getId());
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    static class SpaceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView description;

        SpaceViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.space_image_iv);
            title = view.findViewById(R.id.space_title_tv);
            description = view.findViewById(R.id.space_description_tv);
        }
    }
}
