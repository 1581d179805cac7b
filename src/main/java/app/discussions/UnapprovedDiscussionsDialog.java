package app.discussions;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.Forum.DiscussionsPagination;
import com.renrebex.renrebex.models.Forum.Forum;

import java.util.ArrayList;

/**
 * forumId, forumAdminId and subForums must be assigned before the dialog is shown. Otherwise the
 * list loads with 0 ids and no sub-forums.
 */
public class UnapprovedDiscussionsDialog extends DialogFragment {
    FrameLayout fragmentContainer;
    NestedScrollView scrollView;
    public ArrayList<Forum> subForums = new ArrayList<>();
    public int forumId,forumAdminId;
     ProgressBar progressBar;

    @Override
    public void L0() {
        super.L0();

        Dialog dialog = H1();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the dialog fill the window instead of wrapping
            // its content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        // Each call builds a fresh child that starts from an empty pagination.
        loadUnapprovedDiscussions();
    }

    @Override
    public void N0(View view, Bundle savedInstanceState) {
        super.N0(view, savedInstanceState);

        fragmentContainer = view.findViewById(R.id.frag_layout);
    }

    public void loadUnapprovedDiscussions() {
        DiscussionsFragment fragment = DiscussionsFragment.newInstance(forumId, forumAdminId,  "UNAPPROVED");
        fragment.loadingProgress = progressBar;
        fragment.nestedScroll = scrollView;
        fragment.setForums(subForums);
        fragment.setPagination(new DiscussionsPagination());

        FragmentTransaction ft = r().k();
        // fragmentContainer is set in N0, and progressBar and scrollView in s0, so this must run
        // after both.
        ft.o(fragmentContainer.getId(), fragment);
        ft.r(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.h();
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.s0(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_dialog_unapproved_discussions, container, false);

        scrollView = rootView.findViewById(R.id.nestedScrollView);
        progressBar = rootView.findViewById(R.id.progressBar);

        return rootView;
    }
}
