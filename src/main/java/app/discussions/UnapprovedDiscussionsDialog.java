/*
 * Full-screen dialog that lists a forum's discussions awaiting approval. The caller sets
 * subForums, forumId and forumAdminId before calling show. onCreateView finds the scroll view and
 * progress bar, and onViewCreated finds the container. onStart then widens the window to fill its
 * parent and embeds a DiscussionsFragment in "UNAPPROVED" mode with a fresh, empty pagination,
 * giving it those views and the sub-forum list.
 */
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

public class UnapprovedDiscussionsDialog extends DialogFragment {
    FrameLayout fragmentContainer;
    NestedScrollView scrollView;
    /**
     * Starts as an empty list, so a caller that never sets it passes no categories.
     */
    public ArrayList<Forum> subForums = new ArrayList<>();
    public int forumId,forumAdminId;
     ProgressBar progressBar;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then the window resize
        // is skipped.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Runs on every start, so returning to the dialog swaps in a new list fragment rather than
        // keeping the old one.
        loadUnapprovedDiscussions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentContainer = view.findViewById(R.id.frag_layout);
    }

    public void loadUnapprovedDiscussions() {
        DiscussionsFragment fragment = DiscussionsFragment.newInstance(forumId, forumAdminId,  "UNAPPROVED");
        fragment.refreshProgress = progressBar;
        fragment.nestedScroll = scrollView;
        fragment.setForums(subForums);
        // A new pagination on each load, so nothing is carried over from a previous load.
        fragment.setPagination(new DiscussionsPagination());

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // fragmentContainer is set in onViewCreated, and progressBar and scrollView in onCreateView, so this must run
        // after both.
        ft.replace(fragmentContainer.getId(), fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_dialog_unapproved_discussions, container, false);

        scrollView = rootView.findViewById(R.id.nestedScrollView);
        progressBar = rootView.findViewById(R.id.progressBar);

        return rootView;
    }
}
