/*
 * Shows a row of keyword chips above a list of materials for the current keyword. load records the
 * keyword, hides the list and the state view, and starts an ExploreTask. The task fetches the
 * keywords and the matching materials and hands them to showResults. showResults rebuilds the
 * chips with the current one checked, then shows the list, an empty-search state, or a
 * no-connection state with a retry button. Each chip and each state button calls load again, so
 * every tap starts a fresh request.
 */
package explore;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialJsonParser;
import com.renrebex.renrebex.models.material.Study_material;

import adapters.MaterialAdapter;

import app.net.ServerRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * MainActivity's content: the server's materials with keyword chips, as on the Explore tab of the
 * study-material home. A chip tap filters the list by that keyword.
 */
public class ExploreFragment extends Fragment {
    ProgressBar progressBar;
    ChipGroup keywordChipGroup;
    RecyclerView materialsList;
    View stateLayout;
    /**
     * Keyword of the latest load; an empty string means no filter. showResults checks the chip
     * equal to it, and the no-connection retry reloads it.
     */
    String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        keywordChipGroup = view.findViewById(R.id.keyword_chip_group);
        materialsList = view.findViewById(R.id.materialsRecView);
        materialsList.setLayoutManager(new LinearLayoutManager(getContext()));
        stateLayout = view.findViewById(R.id.stateLayout);
        // Runs on every view creation, so returning to the fragment fetches again with no keyword.
        load("");
        return view;
    }

    void load(String query) {
        keyword = query;
        stateLayout.setVisibility(View.GONE);
        materialsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Each call starts a new task; earlier tasks are not cancelled.
        new ExploreTask(this).execute(query);
    }

    /** materials is null when the server could not be reached. */
    void showResults(ArrayList<String> keywords, ArrayList<Study_material> materials) {
        progressBar.setVisibility(View.GONE);
        if (materials == null) {
            // The chips are left as they were, and the retry button reloads the same keyword.
            showState(R.drawable.no_wifi, "No Internet Connection!", "", "  Try Again  ", keyword);
            return;
        }
        // The old chips are removed first, so repeated loads do not stack chips.
        keywordChipGroup.removeAllViews();
        for (String item : keywords) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.include_choice_chip, keywordChipGroup, false);
            chip.setText(item);
            // Only a chip whose text equals the current keyword is checked. After an empty load
            // none match, because prependDistinct adds a blank query as no chip.
            chip.setChecked(item.equals(keyword));
            // Tapping any chip, including the one already checked, reloads with that chip's text
            // as the keyword.
            chip.setOnClickListener(v -> load(item));
            keywordChipGroup.addView(chip);
        }
        if (materials.isEmpty()) {
            // The Explore button clears the filter by reloading with an empty query.
            showState(R.drawable.search_empty, getString(R.string.no_search_result_title),
                    getString(R.string.no_search_result_desc), "  Explore  ", "");
        } else {
            materialsList.setVisibility(View.VISIBLE);
            // A new adapter on each load replaces the previous list.
            materialsList.setAdapter(new MaterialAdapter(getContext(), materials));
        }
    }

    /**
     * retryQuery is the keyword that the state's button loads when tapped.
     */
    private void showState(int image, String title, String description, String buttonText, String retryQuery) {
        StudyMaterialHelper.showEmptyState(stateLayout, image, title, description);
        Button button = stateLayout.findViewById(R.id.button);
        button.setText(buttonText);
        button.setOnClickListener(v -> load(retryQuery));
    }

    /** GET get_keywords/{kw} and keywords_search[/{kw}], the calls of the Explore tab. */
    static class ExploreTask extends AsyncTask<String, Void, Void> {
        /**
         * Held weakly, so a fragment that has been closed is not kept alive while the requests
         * run.
         */
        final WeakReference<ExploreFragment> fragmentRef;
        ArrayList<String> keywords;
        ArrayList<Study_material> materials;

        ExploreTask(ExploreFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(String... query) {
            // Encoded once for both URLs. The raw query goes to prependDistinct, so the first chip
            // shows the text as typed.
            String kw = Uri.encode(query[0]);
            try {
                StudyMaterialJsonParser parser = new StudyMaterialJsonParser();
                // Keywords are fetched first. If this call returns "error" or bad JSON, the
                // JSONArray throws, the materials are never fetched, and the fragment shows the
                // no-connection state.
                keywords = parser.prependDistinct(new JSONArray(ServerRequest.get("/api/study_material/get_keywords/" + kw, 5000)), query[0]);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown material keys are skipped instead of failing the whole list.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // An empty keyword calls keywords_search with no trailing path segment.
                String results = ServerRequest.get("/api/study_material/keywords_search" + (kw.isEmpty() ? "" : "/" + kw), 5000);
                // An empty id array means no file is marked completed.
                materials = parser.parseStudyMaterials(mapper, new JSONArray(results), new int[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // null tells showResults the load failed. It returns before reading keywords, so a
                // null keywords list does no harm.
                materials = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            ExploreFragment fragment = fragmentRef.get();
            // Skipped when the fragment is gone or detached, because showResults touches its views
            // and its layout inflater.
            if (fragment != null && fragment.isAdded()) fragment.showResults(keywords, materials);
        }
    }
}
