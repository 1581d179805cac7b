/*
 * Shows a full-screen dialog that hosts a CommentsFragment for one entity. The entity tag, id and
 * reaction flag travel as arguments, which onCreateView reads. onViewCreated then finds the
 * container, and onStart, which runs after both, sizes the window and puts a new child fragment
 * into that container. adminId and headerView are plain fields that a caller sets on the instance
 * before it starts, and they are handed to the child at that point. The close button dismisses the
 * dialog.
 */
package app.comments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renrebex.renrebex.R;

public class CommentsDialogFragment extends DialogFragment {

    /**
     * Defaults to true and is replaced by the argument value in onCreateView whenever arguments
     * exist.
     */
    public boolean allowReaction = true;
    public int adminId = 0;
    FrameLayout commentsLayout;
    public TextView headerView;
    private String entityTag;
    private int entityTagId;

    private void onCloseClicked(View view) {
        dismiss();
    }

    public CommentsDialogFragment() {
        // Required empty public constructor
    }

    public static CommentsDialogFragment newInstance(String entity_tag, int entity_tag_id, boolean allowReaction) {
        CommentsDialogFragment fragment = new CommentsDialogFragment();
        Bundle args = new Bundle();
        args.putString("entity_tag", entity_tag);
        args.putInt("entity_tag_id", entity_tag_id);
        args.putBoolean("allowReaction", allowReaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog's window to the full width and height; the null check skips
            // this when the fragment is not being shown as a dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A comment id of 0 and level 1 ask for the entity's top-level comments. adminId and
        // titleView are set as fields, not arguments, so a recreated child does not get them back.
        CommentsFragment fragment = CommentsFragment.newInstance(entityTag, entityTagId, 0, 1, allowReaction);
        fragment.adminId = adminId;
        // Only a non-null header replaces the child's titleView, so leaving headerView unset keeps
        // whatever the child already has.
        if (headerView!=null){
            fragment.titleView = headerView;
        }
        // replace removes any child already in the container, so each run of onStart shows a newly
        // created CommentsFragment.
        transaction.replace(commentsLayout.getId(), fragment);
        transaction.commit();


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsLayout = view.findViewById(R.id.comments_frag_layout);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialog_comments, container, false);

        // Without arguments, entityTag stays null and entityTagId stays 0, and both are still
        // passed to the child in onStart.
        if (getArguments() != null) {
            entityTag = getArguments().getString("entity_tag");
            entityTagId = getArguments().getInt("entity_tag_id");
            allowReaction = getArguments().getBoolean("allowReaction");
        }


        view.findViewById(R.id.closeButton).setOnClickListener(v -> onCloseClicked(v));

        return view;
    }

}
