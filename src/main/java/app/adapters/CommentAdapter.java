package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.CommentsFragment;
import app.comments.ReactionPanelFragment;
import app.session.UserSession;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Comment;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.time.ZoneId;
import java.util.ArrayList;

/**
 * Lists one level of comments for a CommentsFragment. Replies are child CommentsFragments placed
 * inside each row, one level deeper.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    public ArrayList<Comment> comments;
    CommentsFragment host;
    Context context;

    /**
     * Define the viewholder class
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder  {
        private ConstraintLayout layout;


        public CommentViewHolder(ConstraintLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }

    /**
     * Constructor for the comment adapter
     *
     * @param host the calling fragment for the comment adapter
     * @param comments an arraylist of comment objects
     */
    public CommentAdapter(CommentsFragment host, ArrayList<Comment> comments) {
        super();
        this.comments = comments;
        this.host = host;
    }

    /**
     * Handles the option selected action for the {@link CommentAdapter}
     *
     * Notes::
     * - calls a carrying class {@link CommentDeleteListener} which
     * handles the deletion for positive option case if clicked
     *
     * @param items display options as string
     * @param comment the current comment in which longclick was performed
     * @param position the adapters position with respect to the comment position
     * @param dialog the implemented dialog for proceeding with alert
     * @param item the position chosen which actually defines the index for items
     */

    private void onOptionSelected(final CharSequence[] items, Comment comment, int position, DialogInterface dialog, int item) {
        // Options are matched by their label text, so these strings must equal the ones built in
        // onCommentLongClick.
        if (items[item].equals("Delete")) {
            // Deletion runs only from the positive button, through CommentDeleteListener. The
            // negative button has no listener and just closes the dialog.
            new AlertDialog.Builder(host.requireContext())
                    .setTitle("Delete")
                    .setMessage("Do you really want to delete this comment?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new CommentDeleteListener(this, comment, position))
                    .setNegativeButton(android.R.string.no, null).show();

        } else if (items[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }

    /***
     * Handle logic for comment long click action
     * @param comment the comment on which the long click was performed
     * @param position the position of the comment in the list
     * @param v  the current view where the action has been performed
     * @return always false
     */

    private boolean onCommentLongClick(Comment comment, int position, View v) {
        // These labels must match the strings compared in onOptionSelected.
        final CharSequence[] items = {"Delete", "Cancel"};
        new AlertDialog.Builder(host.requireContext())
                .setItems(items, (dialog, item) -> onOptionSelected(items, comment, position, dialog, item)).show();
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /***
     * Load replies for a given comment into a designated layout
     * @param comment the parent comment whose replies are to be loaded
     * @param repliesLayout the layout where replies should be displayed
     * @param toggleVector the image view which toggles replies visibility
     * @param isDialog indicates whether the reply dialog should be shown
     */
    private void loadReplies(Comment comment, LinearLayout repliesLayout, ImageView toggleVector, boolean isDialog) {

        repliesLayout.setVisibility(View.VISIBLE);
        toggleVector.setImageResource(R.drawable.ic_expand_less_black_24dp);

        FrameLayout frameLayout = new FrameLayout(repliesLayout.getContext());
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A generated id gives each row's child fragment its own container id. An id from layout
        // XML would repeat in every row.
        frameLayout.setId(View.generateViewId());

        // The container is emptied on every load, so each expand builds a new frame and a new
        // child fragment instead of showing the old ones again.
        repliesLayout.removeAllViews();
        repliesLayout.addView(frameLayout);

        // The child keeps the same entity tag and id, takes this comment's id as parent, and sits
        // one level deeper. That level drives the reply-button cutoff in onBindViewHolder.
        CommentsFragment commentsFragment = CommentsFragment.newInstance(host.getEntityTag(), host.getEntityTagId(), comment.getId(), host.getCommentLevel() + 1, host.allowReaction);
        commentsFragment.setShowReplyDialog(isDialog);
        commentsFragment.adminId = host.adminId;

        FragmentTransaction fragmentTransaction = host.getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(frameLayout.getId(), commentsFragment);
        fragmentTransaction.commit();
    }

    /***
     * Load likes for a comment into a defined layout
     * @param layout the layout in which reaction panel will be displayed
     * @param comment the comment whose reactions are to be loaded
     */

    private void loadLikes(ConstraintLayout layout, Comment comment) {
        LinearLayout likesLinearLayout = layout.findViewById(R.id.comment_likes_linearlayout);

        ReactionPanelFragment reactionPanel = ReactionPanelFragment.newInstance("COMMENT", comment.getId(), host.allowReaction);
        // The panel sits inside a comment row, so the comment input and dislikes are hidden. It is
        // preset with the comment's own like count and the user's reaction.
        reactionPanel.setHideCommentLayout(true);
        reactionPanel.setHideDislikes(true);
        reactionPanel.setLikesCount(comment.getLikes_count());
        reactionPanel.setUserReaction(comment.getUserReaction());
        reactionPanel.needsLoad = false;

        FragmentTransaction fragmentTransaction = host.getChildFragmentManager().beginTransaction();
        // The first child gets a fresh id and is emptied before the panel is added. This gives
        // every row a distinct container and clears a recycled row's earlier panel.
        Fragment previousPanel = host.getChildFragmentManager().findFragmentById(likesLinearLayout.getChildAt(0).getId());
        if (previousPanel != null) fragmentTransaction.remove(previousPanel);
        likesLinearLayout.getChildAt(0).setId(View.generateViewId());
        ((ViewGroup) likesLinearLayout.getChildAt(0)).removeAllViews();
        fragmentTransaction.replace(likesLinearLayout.getChildAt(0).getId(), reactionPanel);
        fragmentTransaction.commit();
    }

    /***
     * Setup long click listener for a comment view
     * @param layout the comment view layout
     * @param comment the comment whose long click action is handled
     * @param position the position of the commonet in the recyclerview
     */

    private void setupLongClick(ConstraintLayout layout, Comment comment, int position) {
        // The position is captured at bind time and later passed to CommentDeleteListener.
        layout.setOnLongClickListener(view -> onCommentLongClick(comment, position, view));
    }

    /***
     * Bind reply display logic for comment
     *
     * @param layout the comment view layout
     * @param repliesLayout the container for replies
     * @param comment the comment whose replies are being displayed
     */
    private void bindReplies(ConstraintLayout layout, LinearLayout repliesLayout, Comment comment) {
        LinearLayout toggleLayout = layout.findViewById(R.id.comment_replies_toggle_layout);
        ImageView toggleIcon = layout.findViewById(R.id.comment_replies_toggle_iv);
        TextView toggleText = layout.findViewById(R.id.comment_replies_tv);

        // A count of 1 gives "1 reply", other counts give "N replies". A count of 0 hides the
        // toggle below.
        String toggleTextString = comment.getComments_count() + " replies";

        if (comment.getComments_count() == 1) {
            toggleTextString = comment.getComments_count() + " reply";
        }
        toggleText.setText(toggleTextString);

        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means collapsed. Expanding always reloads the replies.
                if (repliesLayout.getVisibility() == View.GONE) {
                    loadReplies(comment, repliesLayout, toggleIcon, false);
                } else {
                    repliesLayout.setVisibility(View.GONE);
                    toggleIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });

        // Visibility is set both ways because the row may be recycled from a comment with a
        // different reply count.
        toggleLayout.setVisibility(View.VISIBLE);
        if (comment.getComments_count() == 0) {
            toggleLayout.setVisibility(View.GONE);
        }
    }

    /***
     * Bind data to the viewholder when the item is bound
     * @param holder the viewholder class of the recyclerview
     * @param position the position of data in the dataset
     */

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final Comment comment = comments.get(position);

        final ConstraintLayout layout = holder.layout;

        LinearLayout repliesLayout = layout.findViewById(R.id.comments_frag_Linearlayout);

        // let the comment's owner or the admin delete the comment
        if (UserSession.getUserIdOrDefault(0) == comment.getUser().getId()
                || UserSession.getUserIdOrDefault(0) != 0 &&
                (UserSession.getUserIdOrDefault(0) == this.host.adminId)) {
            // A signed-out user reads as 0. The != 0 check keeps an adminId of 0 from granting
            // deletion to signed-out users.
            setupLongClick(layout, comment, position);
        } else {
            // a recycled row keeps no listener set for an earlier comment
            layout.setOnLongClickListener(null);
        }
        StudyMaterialHelper.bindProfileHeader(layout, comment.getUser());

        // show the admin badge on the admin's comments
        if (this.host.adminId != 0 && (comment.getUser().getId() == this.host.adminId)) {
            layout.findViewById(R.id.adminBadge).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.adminBadge).setVisibility(View.GONE);
        }

        ExpandableTextView commentTextView = layout.findViewById(R.id.commentExpandableTextView);
        commentTextView.setText(comment.getComment());

        TextView replyTV = layout.findViewById(R.id.comment_reply_tv);
        // Hide the reply button for deeply nested comments or when replying isn't allowed
        if (this.host.getCommentLevel() > 2 || !this.host.allowReaction || !UserSession.isLoggedIn()) {
            replyTV.setVisibility(View.GONE);
        }
        replyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply opens the replies with the reply dialog enabled. It shows the toggle even
                // when the comment has no replies yet.
                repliesLayout.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.comment_replies_toggle_layout).setVisibility(View.VISIBLE);
                loadReplies(comment, repliesLayout, layout.findViewById(R.id.comment_replies_toggle_iv), true);
            }
        });

        bindReplies(layout, repliesLayout, comment);


        // The comment time is read as a UTC wall-clock time and turned into epoch millis. The
        // label is then a span relative to now, such as "5 minutes ago".
        long commentTimeMillis = comment.getCommentTime().atZone(ZoneId.of("UTC+00:00")).toInstant().toEpochMilli();
        TextView timeTextView = layout.findViewById(R.id.comment_time_tv);
        timeTextView.setText(DateUtils.getRelativeTimeSpanString(commentTimeMillis));

    }
    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_comment_item, parent, false);
        return new CommentViewHolder(layout);
    }

    @Override
    public void onViewAttachedToWindow(CommentViewHolder holder) {
        Comment comment = comments.get(holder.getAdapterPosition());
        loadLikes(holder.layout, comment);
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The context is set only here, not in the constructor.
        this.context = recyclerView.getContext();
        // cap the vertical fling velocity
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Vertical flings faster than 4500 px/s are clamped with their sign kept, e.g.
                // -7000 becomes -4500. Returning true marks the original fling as handled, so only
                // the clamped one runs.
                if (Math.abs(velocityY) > 4500) {
                    velocityY = (int) Math.signum(velocityY) * 4500;
                    recyclerView.fling(velocityX, velocityY);
                    return true;
                }
                return false;
            }
        });
    }
}
