/*
 * Shows like, dislike and comment counts for one entity, named by a tag and an id taken from the
 * fragment arguments, and lets a logged-in user toggle a like or dislike. Counts and the user's
 * own reaction live in fields with public setters, and updateReactionViews repaints the panel from
 * them once the views from onCreateView exist. On each start the fragment either launches a load
 * task or just repaints, depending on needsLoad. A tap changes the local counts and repaints at
 * once, then starts a background task that adds or removes the reaction, and each task receives
 * the fragment through a WeakReference.
 */
package app.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tasks.AddReactionTask;
import tasks.LoadReactionsTask;
import tasks.RemoveReactionTask;

import androidx.fragment.app.Fragment;

import app.session.UserSession;

import androidx.core.content.ContextCompat;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

import java.lang.ref.WeakReference;

public class ReactionPanelFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag and id name the entity whose reactions are shown; both come from the arguments and are
     * passed on to the comments dialog.
     */
    private String entityTag;
    private int entityTagId;

    public View rootView;

    /**
     * Gates like and dislike taps behind a toast and is forwarded to the comments dialog; onCreate
     * overwrites this default with the argument value.
     */
    public boolean allowReaction = true;

    /**
     * Copied onto the comments dialog when it opens; nothing else in this class reads it.
     */
    public int adminId = 0;
    /**
     * While true, every onStart starts a new load task; when false, onStart only repaints from the
     * current fields.
     */
    public boolean needsLoad = true;

    FrameLayout reactionPanelFrame;

    LinearLayout likesLayout, dislikesLayout, commentLayout;
    TextView likesTv, dislikesTv, commentsTv;

    /**
     * The hide flags are read only in onCreateView, so they must be set before the view is created
     * to take effect.
     */
    boolean hideLikes = false;
    boolean hideDislikes = false;
    boolean hideCommentLayout = false;
    /**
     * Read by updateReactionViews, which hides the comment count when this is true.
     */
    boolean commentsDisabled = false;

    /**
     * The Bundle keys written here must match the keys that onCreate reads back.
     */
    public static ReactionPanelFragment newInstance(String entity_tag, int entity_tag_id, boolean allowReaction) {
        ReactionPanelFragment fragment = new ReactionPanelFragment();
        Bundle args = new Bundle();
        args.putString("entity_tag", entity_tag);
        args.putInt("entity_tag_id", entity_tag_id);
        args.putBoolean("allowReaction", allowReaction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Local copies of the counts; taps change them at once so the panel updates before any task
     * finishes.
     */
    private int likesCount = 0;
    private int dislikesCount = 0;
    private int commentsCount = 0;

    public void updateReactionViews(){
        // Depends on onCreateView having run, since every view field is used here, and on an
        // attached Context for the highlight color.
        reactionPanelFrame.setVisibility(View.VISIBLE);
        likesTv.setText(StudyMaterialHelper.formatCount(getLikesCount()));
        dislikesTv.setText(StudyMaterialHelper.formatCount(getDislikesCount()));
        if (isCommentsDisabled()){
            commentsTv.setVisibility(View.GONE);
        } else {
            commentsTv.setText(StudyMaterialHelper.formatCount(getCommentsCount()));
        }

        ((ImageView)dislikesLayout.findViewById(R.id.dislikes_iv)).clearColorFilter();
        ((ImageView)likesLayout.findViewById(R.id.likes_iv)).clearColorFilter();

        // The comment count's color serves as the neutral color, so resetting both labels to it
        // undoes an earlier highlight before the current one is applied.
        likesTv.setTextColor(commentsTv.getCurrentTextColor());
        dislikesTv.setTextColor(commentsTv.getCurrentTextColor());

        // Highlight the reaction the user has chosen
        if (userReaction.equals("LIKE")){
            ((ImageView)likesLayout.findViewById(R.id.likes_iv))
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            likesTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else if (userReaction.equals("DISLIKE")){
            ((ImageView)dislikesLayout.findViewById(R.id.dislikes_iv))
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            dislikesTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * LIKE and DISLIKE are highlighted; any other value, such as the initial NONE or the empty
     * string a removal sets, shows no reaction. It must not be null, because updateReactionViews
     * and onClick call equals on it.
     */
    private String userReaction = "NONE";

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getDislikesCount() {
        return dislikesCount;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public int getEntityTagId() {
        return entityTagId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void loadReactions(){
        // Each call creates and executes a fresh task; the WeakReference lets the fragment be
        // reclaimed while the task is still running.
        LoadReactionsTask loadReactionsTask =
                new LoadReactionsTask(new WeakReference<ReactionPanelFragment>(this));
        loadReactionsTask.execute();
    }

    public boolean isCommentsDisabled() {
        return commentsDisabled;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Load the reactions when needed, otherwise only refresh the views
        if (needsLoad) loadReactions();
        else updateReactionViews();
    }

    public void openCommentDialog(View v){
        // The header view and admin id are assigned after newInstance, so they are not part of the
        // dialog's arguments.
        CommentsDialogFragment dialogFragment = CommentsDialogFragment.newInstance(entityTag, entityTagId, allowReaction);
        dialogFragment.headerView = commentsTv;
        dialogFragment.adminId = adminId;
        dialogFragment.show(getActivity().getSupportFragmentManager(), "My  Fragment");
    }

    public void sendReaction(String reaction){
        // The counts and highlight were already changed by onClick before this runs.
        AddReactionTask addReactionTask =
                new AddReactionTask(new WeakReference<ReactionPanelFragment>(this), reaction);
        addReactionTask.execute();
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setDislikesCount(int dislikesCount) {
        this.dislikesCount = dislikesCount;
    }

    public void setHideCommentLayout(boolean hideCommentLayout) {
        this.hideCommentLayout = hideCommentLayout;
    }

    public void setCommentsDisabled(boolean commentsDisabled) {
        this.commentsDisabled = commentsDisabled;
    }

    public void setHideDislikes(boolean hideDislikes) {
        this.hideDislikes = hideDislikes;
    }

    public void setHideLikes(boolean hideLikes) {
        this.hideLikes = hideLikes;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setUserReaction(String userReaction) {
        this.userReaction = userReaction;
    }

    /**
     * Reads what newInstance stored. If getArguments() returns null, the fields keep their defaults:
     * entityTag null, entityTagId 0, allowReaction true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.entityTag = getArguments().getString("entity_tag");
            entityTagId = getArguments().getInt("entity_tag_id");
            allowReaction = getArguments().getBoolean("allowReaction");
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three layouts, registered in onCreateView, and picks the action
        // from the tapped view's id.
        switch (v.getId()){
            case R.id.commentLayout:
                openCommentDialog(v);
                break;

            case R.id.likes_layout:
                // The login check runs before the purchase check, and both return without touching
                // counts or sending anything.
                if (!UserSession.isLoggedIn()){
                    UserSession.showLoginDialog(requireContext(), "You must login to react");
                    return;
                }
                if (!allowReaction){
                    Toast.makeText(getContext(), "Purchase this material to react!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tapping the active reaction again removes it
                if (userReaction.equals("LIKE")){
                    // With 5 likes, 2 dislikes and LIKE active, a tap sets no reaction, shows 4
                    // likes, and then starts a RemoveReactionTask.
                    userReaction = "";
                    likesCount--;
                    updateReactionViews();
                    RemoveReactionTask removeReactionTask =
                            new RemoveReactionTask(new WeakReference<ReactionPanelFragment>(this));
                    removeReactionTask.execute();
                    break;
                }

                // Switching from dislike to like moves one from each count, e.g. 5 and 2 become 6
                // and 1, and only the new LIKE is sent, with no separate remove task.
                if (userReaction.equals("DISLIKE")){
                    dislikesCount--;
                }

                userReaction = "LIKE";
                likesCount++;
                updateReactionViews();
                sendReaction("LIKE");
                break;

            case R.id.dislikes_layout:
                if (!UserSession.isLoggedIn()){
                    UserSession.showLoginDialog(requireContext(), "You must login to react");
                    return;
                }
                if (!allowReaction){
                    Toast.makeText(getContext(), "Purchase this material to react!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Mirror of the likes branch: tapping an active dislike removes it, and switching
                // from LIKE moves one count across before DISLIKE is sent.
                if (userReaction.equals("DISLIKE")){
                    userReaction = "";
                    dislikesCount--;
                    updateReactionViews();
                    RemoveReactionTask removeReactionTask =
                            new RemoveReactionTask(new WeakReference<ReactionPanelFragment>(this));
                    removeReactionTask.execute();
                    break;
                }

                if (userReaction.equals("LIKE")){
                    likesCount--;
                }
                userReaction = "DISLIKE";
                dislikesCount++;
                updateReactionViews();
                sendReaction("DISLIKE");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reaction_panel, container, false);
        // The view starts hidden. updateReactionViews shows the frame, which is the layout's root.
        rootView.setVisibility(View.GONE);

        reactionPanelFrame = rootView.findViewById(R.id.reaction_panel_frame);
        reactionPanelFrame.setVisibility(View.GONE);

        commentLayout = rootView.findViewById(R.id.commentLayout);
        // Hidden layouts still get the click listener below, but a view set to GONE takes no taps,
        // so its branch in onClick never runs.
        if (hideCommentLayout) commentLayout.setVisibility(View.GONE);
        likesLayout = rootView.findViewById(R.id.likes_layout);
        if (hideLikes) likesLayout.setVisibility(View.GONE);
        dislikesLayout = rootView.findViewById(R.id.dislikes_layout);
        if (hideDislikes) dislikesLayout.setVisibility(View.GONE);

        likesTv = rootView.findViewById(R.id.likes_tv);
        dislikesTv = rootView.findViewById(R.id.dislikes_tv);
        commentsTv = rootView.findViewById(R.id.comments_tv);

        commentLayout.setOnClickListener(this);
        likesLayout.setOnClickListener(this);
        dislikesLayout.setOnClickListener(this);

        return rootView;
    }
}
