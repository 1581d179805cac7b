/*
 * Shows forum discussions in a RecyclerView and lets users act on them. Each row is filled in
 * onBindViewHolder from the discussion at its position. The reaction panel is added later, in
 * onViewAttachedToWindow, as a child fragment of the owning DiscussionsFragment. Long-press,
 * approve and delete actions open dialogs or start update and delete tasks that report back to
 * that fragment, and each action first shows the fragment's refreshProgress view. The context
 * field is set only in onAttachedToRecyclerView, so binding relies on the adapter being attached
 * first.
 */
package app.discussions.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.ImageDialogFragment;
import app.comments.ReactionPanelFragment;
import app.discussions.DiscussionsFragment;
import app.discussions.tasks.DeleteDiscussionTask;
import app.discussions.tasks.UpdateDiscussionTask;
import app.session.UserSession;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Forum.Discussion;
import com.renrebex.renrebex.models.Forum.Forum;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.lang.ref.WeakReference;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionViewHolder> {
    public ArrayList<Discussion> discussions;
    DiscussionsFragment fragment;
    /**
     * Taken from the RecyclerView when the adapter is attached; it is null before that.
     */
    Context context;
    /**
     * When true, rows show the approve and delete controls to the admin, and no reaction panels
     * are added.
     */
    boolean approvalMode;
    /**
     * Passed through unchanged to every ReactionPanelFragment this adapter creates.
     */
    boolean reactionsEnabled;

    public DiscussionAdapter(DiscussionsFragment fragment, ArrayList<Discussion> discussions, boolean approvalMode, boolean reactionsEnabled) {
        this.discussions = discussions;
        this.fragment = fragment;
        this.approvalMode = approvalMode;
        this.reactionsEnabled = reactionsEnabled;
    }


    @Override
    public void onBindViewHolder(DiscussionViewHolder holder, int position) {
        Discussion discussion = discussions.get(position);
        ConstraintLayout cl = holder.itemLayout;

        // The approval buttons are visible only to the fragment's admin. Both branches set the
        // visibility because row views are reused across positions, so a hidden state must be
        // restored explicitly.
        if (approvalMode) {
            if (fragment.getAdminId() == UserSession.getUserIdOrDefault(0)) {

                View buttonsLayout = cl.findViewById(R.id.approval_buttons_layout);
                buttonsLayout.setVisibility(View.VISIBLE);
            } else {
                View buttonsLayout = cl.findViewById(R.id.approval_buttons_layout);
                buttonsLayout.setVisibility(View.GONE);
            }



            // These listeners capture this position's discussion and are replaced on every bind,
            // so a recycled row never acts on an earlier item.
            View deleteButton = cl.findViewById(R.id.delete_button);

            deleteButton.setOnClickListener(v -> deleteDiscussion(discussion, v));



            View approveButton = cl.findViewById(R.id.approve_button);

            approveButton.setOnClickListener(v -> approveDiscussion(discussion, v));
        }



        // Only the admin or the discussion's author gets the long-press menu. For anyone else the
        // listener is cleared, since a recycled row could still hold one set for a different
        // discussion.
        if (fragment.getAdminId() == UserSession.getUserIdOrDefault(0) ||
            UserSession.getUserIdOrDefault(0) == discussion.getUser().getId())
            setLongClickMenu(cl, discussion);
        else
            cl.setOnLongClickListener(null);

        StudyMaterialHelper.bindProfileHeader(cl, discussion.getUser());

        // The badge marks posts written by the forum admin. Both states are set for the same
        // recycling reason.
        if (discussion.getUser().getId() == fragment.getAdminId())
        {
            View badge = cl.findViewById(R.id.adminBadge);
            badge.setVisibility(View.VISIBLE);
        }
        else
        {
            View badge = cl.findViewById(R.id.adminBadge);
            badge.setVisibility(View.GONE);
        }


        ExpandableTextView discussionTextView = cl.findViewById(R.id.discussion_tv);
        discussionTextView.setText(discussion.getDiscussion());

        TextView timeTextView = cl.findViewById(R.id.discussion_time_tv);
        // The comment time is placed in UTC and converted to epoch milliseconds.
        // getRelativeTimeSpanString then measures it against the current time, so a post 5 minutes
        // old shows as "5 minutes ago".
        long discussionDateInEpochMilli =
                discussion.getCommentTime()
                        .atZone(ZoneId.of("UTC+00:00"))
                        .toInstant()
                        .toEpochMilli();


        CharSequence timeText = DateUtils.getRelativeTimeSpanString(discussionDateInEpochMilli);
        timeTextView.setText(timeText);

        ImageView iv = cl.findViewById(R.id.discussion_iv);
        // The image name "none" marks a discussion without a picture. Any other value is loaded by
        // resource name with "error" as the fallback name, and tapping the image opens it in a
        // dialog.
        if (discussion.getImage().equals("none")) iv.setVisibility(View.GONE);
        else {
            iv.setVisibility(View.VISIBLE);
            StudyImageHelper studyImageHelper = new StudyImageHelper(context, "discussion");
            studyImageHelper.loadImageWithResourceName(iv, discussion.getImage(), "error", false);

            iv.setOnClickListener(v -> showImage(iv, v));
        }
    }







    @Override
    public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated and cast to ConstraintLayout, so the cast fails if the layout's
        // root is a different view type.
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_forum_disscussion, parent, false);
        return new DiscussionViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(DiscussionViewHolder holder) {
        // Reactions are bound on attach rather than on bind, so a new panel fragment is created
        // each time the row comes onto the screen. getAdapterPosition gives the row's position at
        // that moment.
        Discussion discussion = discussions.get(holder.getAdapterPosition());
        ConstraintLayout cl = holder.itemLayout;


        if (!approvalMode) bindReactions(cl, discussion);



        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        return discussions.size();
    }





    /**
     * Holds the row's root layout; the views inside it are looked up with findViewById on every
     * bind.
     */
    public class DiscussionViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout itemLayout;

        public DiscussionViewHolder(ConstraintLayout v) {
            super(v);
            itemLayout = v;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.context = recyclerView.getContext();


        // Vertical flings are capped at 4500 in either direction. For example, -6000 becomes
        // -4500, is passed to fling, and true is returned. At or below the cap (the test is strict >)
        // it returns false and changes nothing.
        recyclerView.setOnFlingListener(
                new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Calling recyclerView.fling with the capped value passes through this
                        // listener again. A speed of exactly 4500 is not above the cap, so that
                        // nested call returns false and RecyclerView performs its normal fling.
                        int max = 4500;
                        if (Math.abs(velocityY) > max) {
                            velocityY =  (int)Math.signum(velocityY) * max;

                            recyclerView.fling(velocityX, velocityY);
                        return true;
                        }
                        return false;
                    }

                });
    }









    /**
     * Shows the progress view and starts the delete task. The task holds the fragment only weakly,
     * so it does not keep a closed fragment from being collected.
     */
    private void deleteDiscussion(Discussion discussion, View v) {
        fragment.refreshProgress.setVisibility(View.VISIBLE);

        DeleteDiscussionTask deleteDiscussionTask = new DeleteDiscussionTask(new WeakReference<>(fragment), discussion.getId());

        deleteDiscussionTask.execute();


    }

    /**
     * Approval is sent as an update with the single field approved set to "1". It uses the same
     * update task as edits.
     */
    private void approveDiscussion(Discussion discussion, View v) {
        fragment.refreshProgress.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<>();
        map.put("approved", "1");

        UpdateDiscussionTask updateDiscussionTask = new UpdateDiscussionTask(new WeakReference<>(fragment), discussion.getId(), map);
        updateDiscussionTask.execute();
    }

    /**
     * The dialog gets the drawable already shown in the row, so the image is not loaded a second
     * time.
     */
    private void showImage(ImageView iv, View v) {
        ImageDialogFragment dialogFragment = new ImageDialogFragment();
        dialogFragment.image = iv.getDrawable();
        dialogFragment.show(fragment.getChildFragmentManager(), "My  Fragment");
    }

    /**
     * Text that is empty or only whitespace does nothing and leaves the dialog open. Otherwise the
     * dialog closes and the text and the chosen forum id are sent as an update.
     */
    private void saveEdit(EditText discussionEt, AlertDialog dialog, ArrayList<Integer> forumIds, ArrayList<String> forumNames, Spinner spinner, Discussion discussion, View v) {
        String text = discussionEt.getText().toString();
        if (!text.trim().equals("")) {
            fragment.refreshProgress.setVisibility(View.VISIBLE);
            dialog.dismiss();

                fragment.refreshProgress.setVisibility(View.VISIBLE);

                Map<String, String> map = new HashMap<>();
                map.put("discussion", text);
                Object selectedForumName = spinner.getSelectedItem();
                // The name and id lists run in parallel, so the selected name's index gives its
                // id. With forums A (id 7) and B (id 9), the lists are ["none", "A", "B"] and [0,
                // 7, 9]; choosing "B" gives index 2 and id 9, and choosing "none" sends 0. If two
                // forums share a title, indexOf finds the first one, so that forum's id is sent.
                int forumId = forumIds.get(forumNames.indexOf(selectedForumName));


                map.put("sub_forum_id", String.valueOf(forumId));

                UpdateDiscussionTask updateDiscussionTask = new UpdateDiscussionTask(new WeakReference<>(fragment), discussion.getId(), map);
                updateDiscussionTask.execute();


        }
    }

    /**
     * Choices are matched by their label text, so these strings must stay identical to those built
     * in showOptionsMenu. Delete asks again through a confirmation dialog whose Yes button runs
     * DeleteConfirmListener, while No only closes that dialog.
     */
    private void onOptionSelected(CharSequence[] items, Discussion discussion, DialogInterface dialog, int which) {
        if (items[which].equals("Edit")) {
            showEditDialog(discussion);
        } else if (items[which].equals("Delete")) {
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle("Delete")
                    .setMessage("Do you really want to delete this discussion?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this, discussion))
                    .setNegativeButton(android.R.string.no, null).show();
        } else if (items[which].equals("Cancel")) {
            dialog.dismiss();
        }
    }



    /**
     * The author gets Edit and Delete. An admin who is not the author gets Delete only. Returning
     * false leaves the long press unconsumed.
     */
    private boolean showOptionsMenu(Discussion discussion, View view) {
        CharSequence items[];
        if (UserSession.currentUser.getId() == discussion.getUser().getId())
            items = new CharSequence[]{"Edit", "Delete", "Cancel"};
        else
            items = new CharSequence[]{"Delete", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        CharSequence[] finalItems = items;
        // finalItems is an effectively final copy, so the lambda can capture the array chosen
        // above.
        builder.setItems(items, (dialog, which) -> onOptionSelected(finalItems, discussion, dialog, which));
        builder.show();

        return false;
    }

    /**
     * Reuses the new-discussion layout for editing. The image upload control is hidden, so the
     * image cannot be changed here; the text is prefilled and the post button is relabelled
     * "Edit".
     */
    private void showEditDialog(Discussion discussion) {
        View v = fragment.getLayoutInflater().inflate(R.layout.dialog_forum_discussion, null);
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());

        dialog = builder.create();
        dialog.setView(v);
        dialog.show();



        View uploadButton = v.findViewById(R.id.imageUploadIv);
        uploadButton.setVisibility(View.GONE);





        // Index 0 of both lists is the "none" entry with id 0, which puts every forum one place
        // after its position in getForums().
        ArrayList<String> forumNames = new ArrayList<String>();
        forumNames.add("none");

        ArrayList<Integer> forumIds = new ArrayList<Integer>();
        forumIds.add(0);


        // forum names and ids, index for index, after the "none" entry
        for (int i = 0; i < fragment.getForums().size(); i++){
            Forum forum = fragment.getForums().get(i);
            forumNames.add(forum.getTitle());
            forumIds.add(forum.getId());
        }

        //spinner
        LinearLayout spinnerContainer = v.findViewById(R.id.discussion_spinner_layout);
        Spinner spinner = spinnerContainer.findViewById(R.id.spinner_proper);
        TextView spinnerLabel = spinnerContainer.findViewById(R.id.spinner_label);
        spinnerLabel.setVisibility(View.VISIBLE);
        spinnerLabel.setText("Category");

        //Creating the ArrayAdapter instance having the forum names
        ArrayAdapter forumAdapter = new ArrayAdapter(fragment.requireContext(), android.R.layout.simple_spinner_item, forumNames);
        forumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(forumAdapter);
        // The spinner starts on the discussion's current forum; for example, sub_forum_id 9 with
        // ids [0, 7, 9] selects index 2.
        spinner.setSelection(forumIds.indexOf(discussion.getSub_forum_id()));


        // Define fields
        EditText discussionEt = v.findViewById(R.id.discussion_et);
        discussionEt.setText(discussion.getDiscussion());
        Button postButton = v.findViewById(R.id.post_discussion_btn);
        postButton.setText("Edit");
        // The dialog, lists and spinner are captured so that saveEdit can read the final text and
        // selection and then close the dialog.
        postButton.setOnClickListener(v2->saveEdit(discussionEt, dialog, forumIds, forumNames, spinner, discussion, v2));

    }

    private void setLongClickMenu(ConstraintLayout cl, Discussion discussion) {

        cl.setOnLongClickListener(v -> showOptionsMenu(discussion, v));
    }

    /**
     * Builds a fresh reaction panel seeded with the counts and the user's reaction already held by
     * the discussion. It places the panel in the first child of the reaction-panel layout,
     * replacing whatever that container held.
     */
    private void bindReactions(ConstraintLayout cl, Discussion discussion) {

        LinearLayout linearLayout = cl.findViewById(R.id.discussion_reaction_panel);


        ReactionPanelFragment reactionPanelFragment = ReactionPanelFragment.newInstance("FORUM_DISCUSSION", discussion.getId(), reactionsEnabled );
        reactionPanelFragment.adminId = fragment.getAdminId();
        reactionPanelFragment.setCommentsCount(discussion.getComments_count());
        reactionPanelFragment.setLikesCount(discussion.getLikes_count());
        reactionPanelFragment.setDislikesCount(discussion.getDislikes_count());
        reactionPanelFragment.setUserReaction(discussion.getUserReaction());
        reactionPanelFragment.needsLoad = false;

        FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager().beginTransaction();

        View transactLayout = linearLayout.getChildAt(0);


        // fresh id for the container the panel is placed into, once the panel a recycled row
        // still holds in it is removed
        Fragment previousPanel = fragment.getChildFragmentManager().findFragmentById(transactLayout.getId());
        // A recycled row's container still carries the id it got on its last attach, so a panel
        // found under that id belongs to an earlier discussion. It is removed in this same
        // transaction.
        if (previousPanel != null) fragmentTransaction.remove(previousPanel);
        // A newly generated id keeps each row's container distinct, so the fragment manager does
        // not mix up the panels of two rows.
        transactLayout.setId(View.generateViewId());
        ((ViewGroup)transactLayout).removeAllViews();

        // The child is read again after setId, so the replace targets the new id.
        fragmentTransaction.replace(linearLayout.getChildAt(0).getId(), reactionPanelFragment);

        // commit schedules the transaction instead of running it at once, so the panel appears on
        // a later main-thread pass.
        fragmentTransaction.commit();
    }


}
