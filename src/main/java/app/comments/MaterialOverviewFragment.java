/*
 * Shows a summary of one study material: labelled counts of its files, folders, question files,
 * articles, links, documents and assessments, plus an expandable list of exam files. The material
 * arrives through the arguments bundle and is read in onCreate, the views are looked up in
 * onCreateView, and updateCounts fills them on every onResume. The assessment section appears only
 * for purchased material with a nonzero assessment count.
 */
package app.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StudyMaterialFileAdapter;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.material.Study_material;

import java.util.Map;

public class MaterialOverviewFragment extends Fragment {
    TextView fileCountView, folderCountView, articleCountView, questionCountView, linkCountView, assessmentCountView, documentCountView;
    LinearLayout assessmentLayout;
    ProgressBar assignmentProgress;
    /**
     * Stays null when the fragment has no arguments, yet updateCounts dereferences it, so the
     * fragment must be built with newInstance.
     */
    private Study_material material;

    /**
     * The material travels in the arguments bundle under "material", so Study_material must be
     * Serializable; onCreate reads it back under the same key.
     */
    public static MaterialOverviewFragment newInstance(Study_material material) {
        MaterialOverviewFragment fragment = new MaterialOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("material", material);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each expand creates a fresh adapter over material.getExamFiles(), so the list shows the
     * files at that moment; collapsing only hides the list and swaps the arrow icon.
     */
    private void onAssessmentToggle(View v) {
        RecyclerView assessmentsRecView = assessmentLayout.findViewById(R.id.assessmentsRecView);
        ImageView toggleImg = assessmentLayout.findViewById(R.id.assessmentToggleIv);
        if (assessmentsRecView.getVisibility() == View.GONE) {
            toggleImg.setImageResource(R.drawable.ic_expand_less_black_24dp);
            assessmentsRecView.setVisibility(View.VISIBLE);
            assessmentsRecView.setAdapter(new StudyMaterialFileAdapter(requireContext(), material.getExamFiles()));
            assessmentsRecView.setLayoutManager(new LinearLayoutManager(requireContext()));
        } else {
            toggleImg.setImageResource(R.drawable.ic_expand_more_black_24dp);
            assessmentsRecView.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the section and makes its header toggle the exam file list.
     */
    private void showAssessmentToggle() {
        assessmentLayout.setVisibility(View.VISIBLE);
        assessmentLayout.findViewById(R.id.assessmentToggleLayout).setOnClickListener(this::onAssessmentToggle);
    }

    private void updateCounts() {
        // The file count is the size of the file list; the other counts come as strings from
        // getFilesCount and are appended as they stand.
        fileCountView.setText(new StringBuilder("Files (").append(String.valueOf(material.getStudy_material_files().size())).append(")").toString());
        Map<String, String> counts = material.getFilesCount();
        folderCountView.setText(new StringBuilder("Folders (").append(counts.get("folderCount")).append(")").toString());
        questionCountView.setText(new StringBuilder("Question Files (").append(counts.get("questionCount")).append(")").toString());
        articleCountView.setText(new StringBuilder("Articles(").append(counts.get("articleCount")).append(")").toString());
        linkCountView.setText(new StringBuilder("Links (").append(counts.get("resourceFilesCount")).append(")").toString());
        documentCountView.setText(new StringBuilder("Documents (").append(counts.get("documentCount")).append(")").toString());
        // With completedAssessmentCount "3" and assessmentCount "5" the label reads "Assessments
        // (3/5)".
        assessmentCountView.setText(new StringBuilder("Assessments (").append(counts.get("completedAssessmentCount")).append("/").append(counts.get("assessmentCount")).append(")").toString());
        if (counts.get("assessmentCount").equals("0") || !material.isPurchased()) {
            assessmentLayout.setVisibility(View.GONE);
        } else {
            showAssessmentToggle();
            // Both values must be numeric strings for parseInt; with "3" and "5" the bar shows 3
            // of 5.
            assignmentProgress.setProgress(Integer.parseInt(counts.get("completedAssessmentCount")));
            assignmentProgress.setMax(Integer.parseInt(counts.get("assessmentCount")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels are recomputed each time onResume runs, so they reflect the material's current counts.
        updateCounts();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            material = (Study_material) getArguments().getSerializable("material");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_material_overview, container, false);
        // Kept in fields because updateCounts fills them later, from onResume.
        fileCountView = view.findViewById(R.id.fileCountTV);
        folderCountView = view.findViewById(R.id.folderCountTV);
        questionCountView = view.findViewById(R.id.questionCountTV);
        articleCountView = view.findViewById(R.id.articleCountTV);
        linkCountView = view.findViewById(R.id.linkCountTV);
        assessmentCountView = view.findViewById(R.id.assessmentCountTV);
        documentCountView = view.findViewById(R.id.docCountTV);
        assessmentLayout = view.findViewById(R.id.assessmentLayout);
        assignmentProgress = view.findViewById(R.id.assignmentProgressBar);
        return view;
    }
}
