/*
 * Builds a capped row of study material cards and borrows SpaceListBuilder's card inflation, its
 * cap and its "See more" card, so both kinds of rows look and behave alike.
 */
package builders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.models.material.Study_material;

import java.util.ArrayList;

/**
 * Fills a horizontal row with material cards; a tap opens the material. Past
 * SpaceListBuilder.MAX_CARDS the row ends with a "See more" card that starts the given list screen.
 */
public class MaterialListBuilder {
    LinearLayout layout;
    ArrayList<Study_material> materials;
    Intent seeMoreIntent;

    public MaterialListBuilder(LinearLayout layout, ArrayList<Study_material> materials, Intent seeMoreIntent) {
        this.layout = layout;
        this.materials = materials;
        this.seeMoreIntent = seeMoreIntent;
    }

    public void build() {
        StudyImageHelper imageHelper = new StudyImageHelper(layout.getContext(), "study_material");
        // Stops at the shorter of the list and the cap: 3 materials give 3 cards, and 8 give 5
        // cards plus "See more".
        for (int i = 0; i < materials.size() && i < SpaceListBuilder.MAX_CARDS; i++) {
            Study_material material = materials.get(i);
            View card = SpaceListBuilder.addCard(layout, material.getTitle());
            imageHelper.loadImage(card.findViewById(R.id.item_image_iv), material.getImage(), R.drawable.material, false);
            card.setOnClickListener(v -> openMaterial(material));
        }
        // The test is strictly greater, so exactly 5 materials show all five cards and no "See
        // more".
        if (materials.size() > SpaceListBuilder.MAX_CARDS)
            SpaceListBuilder.addSeeMoreCard(layout, seeMoreIntent);
    }

    /**
     * The material travels serialized inside a nested Bundle stored under "BUNDLE" with key
     * "material", so the detail screen has to unpack both levels.
     */
    private void openMaterial(Study_material material) {
        Intent intent = new Intent(layout.getContext(), MaterialDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("material", material);
        intent.putExtra("BUNDLE", bundle);
        layout.getContext().startActivity(intent);
    }
}
