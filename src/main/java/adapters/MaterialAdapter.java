/*
 * Binds a list of study materials to cards in a RecyclerView and turns each card into a link to
 * the detail screen. The adapter keeps the caller's list by reference, so items added or removed
 * there appear only after the caller notifies the adapter. Each bind fills the holder's cached
 * views from the material at that position and sets a new click listener, so a recycled card opens
 * the material it now shows.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.models.material.Study_material;

import java.util.ArrayList;

/**
 * Material cards: cover, title, price status and description. A tap opens MaterialDetail with
 * the material in the "BUNDLE" extra.
 */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MaterialViewHolder> {
    private final Context context;
    private final ArrayList<Study_material> materials;

    public MaterialAdapter(Context context, ArrayList<Study_material> materials) {
        this.context = context;
        this.materials = materials;
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the card the parent's layout params,
        // while RecyclerView itself attaches the view.
        return new MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.include_card_material, parent, false));
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        Study_material material = materials.get(position);
        holder.title.setText(material.getTitle());
        holder.price.setText(material.getPriceStatus());
        holder.description.setText(material.getDescription());
        // A new StudyImageHelper is made on every bind, and the cover is looked up by the
        // material's image name.
        new StudyImageHelper(context).loadImageWithResourceName(holder.image, material.getImage(), "material", false);
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The whole material travels as a Serializable under "material" inside the bundle, so
            // Study_material has to stay Serializable for the detail screen to receive it.
            bundle.putSerializable("material", material);
            Intent intent = new Intent(context, MaterialDetail.class);
            intent.putExtra("BUNDLE", bundle);
            context.startActivity(intent);
        });
    }

    static class MaterialViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, description;

        /**
         * The views are looked up once per holder, not on every bind.
         */
        MaterialViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.materialImage);
            title = view.findViewById(R.id.materialTitle);
            price = view.findViewById(R.id.materialPrice);
            description = view.findViewById(R.id.materialDescription);
        }
    }
}
