/*
 * Builds a capped horizontal row of study space cards and holds the card helpers and cap that
 * MaterialListBuilder also uses; build appends to the layout without clearing it.
 */
package builders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.models.StudySpace;

import java.util.ArrayList;

import spaces.SpaceAdapter;

/**
 * Fills a horizontal row with space cards. Past MAX_CARDS the row ends with a "See more" card
 * that starts the given list screen.
 */
public class SpaceListBuilder {
    /**
     * Package-private so MaterialListBuilder applies the same cap.
     */
    static final int MAX_CARDS = 5;
    LinearLayout layout;
    ArrayList<StudySpace> spaces;
    String mode;
    Intent seeMoreIntent;

    public SpaceListBuilder(LinearLayout layout, ArrayList<StudySpace> spaces, String mode, Intent seeMoreIntent) {
        this.layout = layout;
        this.spaces = spaces;
        this.mode = mode;
        this.seeMoreIntent = seeMoreIntent;
    }

    public void build() {
        StudyImageHelper imageHelper = new StudyImageHelper(layout.getContext(), "space");
        // Gives at most MAX_CARDS cards: 4 spaces give 4 cards, and 9 give 5 plus "See more".
        for (int i = 0; i < spaces.size() && i < MAX_CARDS; i++) {
            StudySpace space = spaces.get(i);
            View card = addCard(layout, space.getTitle());
            imageHelper.loadImage(card.findViewById(R.id.item_image_iv), space.getImage(), R.drawable.empty_folder, false);
            // Each card captures its own space and passes the builder's mode to
            // SpaceAdapter.openSpace unchanged.
            card.setOnClickListener(v -> SpaceAdapter.openSpace(layout.getContext(), space, mode));
        }
        if (spaces.size() > MAX_CARDS)
            addSeeMoreCard(layout, seeMoreIntent);
    }

    /** Adds a card with the title to the row and returns it. */
    static View addCard(LinearLayout layout, String title) {
        // With attachToRoot false, inflate returns the card itself rather than the row, so callers
        // can look up its views; it is then added at the end of the row.
        View card = LayoutInflater.from(layout.getContext()).inflate(R.layout.include_card_hscroll_item, layout, false);
        ((TextView) card.findViewById(R.id.item_title_tv)).setText(title);
        layout.addView(card);
        return card;
    }

    /**
     * Both builders call this after their loop, so this card comes last; its image is set to an
     * arrow resource instead of a loaded picture.
     */
    static void addSeeMoreCard(LinearLayout layout, Intent seeMoreIntent) {
        View card = addCard(layout, "See more");
        ((ImageView) card.findViewById(R.id.item_image_iv)).setImageResource(R.drawable.ic_arrow_forward);
        card.setOnClickListener(v -> layout.getContext().startActivity(seeMoreIntent));
    }
}
