/*
 * Lists, pages, posts and reorders the comments of one entity, or the replies under one comment
 * when the level is above 1. Arguments read in onCreate pick the entity and comment, and
 * onCreateView binds the views and sets up the input bar for logged-in users. CommentsLoadTask and
 * CommentPostTask take a weak reference to this fragment and read its entity, comment, level,
 * orderBy and pagination through the public getters and fields. appendComments merges each loaded
 * page into the adapter. Two progress bars mark the loading state: progressBar for a full refresh
 * and lazyLoadProgressBar for a next-page fetch. The visibility of lazyLoadProgressBar also keeps
 * scrolling from starting a second fetch while one is running.
 */
package app.comments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CommentAdapter;
import androidx.fragment.app.Fragment;
import app.session.UserSession;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.CommentsPagination;

import comments.CommentPostTask;
import comments.CommentsLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommentsFragment extends Fragment {

    Spinner orderBySpinner;
    public RelativeLayout enterCommentLayout;
    public ProgressBar progressBar, lazyLoadProgressBar;
    public LinearLayout errorStateLayout;
    public TextView titleView;
    public boolean allowReaction = true;
    RecyclerView commentsRecyclerView;
    LinearLayout stateLayout;
    CommentAdapter commentsAdapter;
    NestedScrollView scrollView;
    CommentsPagination pagination;
    public int adminId = 0;
    private String entityTag;
    private int entityTagId;
    private int commentId;
    private int commentLevel;

    /**
     * Holds either "TIME" or "RELEVANCE", as set from the spinner text in setupOrderBySpinner.
     */
    public String orderBy = "TIME";
    /**
     * Set through setShowReplyDialog. It is only read in onViewCreated, so it must be set before
     * the view is created.
     */
    private boolean showReplyDialog = false;

    private void onScrollChanged(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Fires only at the exact bottom, where scrollY equals content height minus viewport
        // height. For example, 2400 of content in a 1600 viewport fires at scrollY 800. The GONE
        // check skips this while a page fetch is running, because fetchComments shows that bar and
        // the load handlers hide it.
        if (scrollY == nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight() && lazyLoadProgressBar.getVisibility() == View.GONE) {
            // Stops paging once the current pagination reports its last page.
            if (!pagination.isLastPage())
                fetchComments();
        }
    }

    private void onErrorRetry(View view) {
        // Retries only the next page and keeps the comments already listed, unlike onRetryClick,
        // which reloads everything.
        fetchComments();
    }

    private void onLoginPromptClick(View view) {
        UserSession.redirectToLogin(requireContext());
    }

    private void onCommentDisabledClick(View view) {
        Toast.makeText(requireContext(),"You are not allowed to comment",Toast.LENGTH_SHORT).show();
    }

    private void onRetryClick(View view) {
        refreshComments();
    }

    public CommentsFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle keys must match the ones read back in onCreate. A commentID of 0 with level 1
     * selects the entity's top-level comments.
     */
    public static CommentsFragment newInstance(String entityTag, int entityTagId, int commentID, int commentLevel, boolean allowReaction) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("entity_tag", entityTag);
        args.putInt("entity_tag_id", entityTagId);
        args.putInt("comment_id", commentID);
        args.putInt("comment_level", commentLevel);
        args.putBoolean("allowReaction", allowReaction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only for logged-in users. With reactions allowed, the send button posts the typed
     * text; otherwise the bar is dimmed and disabled, and tapping it shows a toast.
     */
    private void setupCommentInput() {

        TextView commentInput = enterCommentLayout.findViewById(R.id.comment_et);
        if (allowReaction) {
            enterCommentLayout.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String commentText = commentInput.getText().toString();
                    // Input that is blank or only whitespace is ignored, so nothing is posted.
                    if (!commentText.trim().equals("")) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard and empties the field after commentText has already
                        // captured the text, so the post still carries what was typed.
                        inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                        commentInput.setText("");
                        commentInput.clearFocus();
                        // The WeakReference lets the fragment be garbage-collected while the task
                        // is still running.
                        new CommentPostTask(new WeakReference<>(CommentsFragment.this), commentText).execute();

                    }

                }
            });
        } else {
            enterCommentLayout.setAlpha(0.5f);
            commentInput.setEnabled(false);
            enterCommentLayout.setOnClickListener(view -> onCommentDisabledClick(view));

        }


    }

    public void initRecyclerView() {
        progressBar.setVisibility(View.GONE);
        lazyLoadProgressBar.setVisibility(View.GONE);
        // The adapter is built over the current page's list, so this is the only path that fills
        // the adapter from scratch.
        commentsAdapter = new CommentAdapter(this, pagination.getData());
        commentsRecyclerView.setAdapter(commentsAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentsRecyclerView.setLayoutManager(layoutManager);
        // An empty page starts a load. When that load comes back empty as well, appendComments
        // finds both lists empty and shows the empty state, so this does not loop.
        if (pagination.getData().size() == 0) fetchComments();

        // Setting the listener replaces any earlier one, so running initRecyclerView again leaves
        // only one scroll handler.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    /**
     * Expects pagination to already hold the newly loaded page. A missing adapter, or an adapter
     * with no rows, is rebuilt from that page. When both the adapter and the page are empty, the
     * empty state is shown. Otherwise the page is added to the end of the list.
     */
    public void appendComments() {
        progressBar.setVisibility(View.GONE);
        lazyLoadProgressBar.setVisibility(View.GONE);
        if (commentsAdapter == null) {
            initRecyclerView();
        } else {
            if (commentsAdapter.comments.size() == 0 && pagination.getData().size() == 0) {
                showEmptyState();
            } else {
                if (commentsAdapter.comments.size() == 0) {
                    initRecyclerView();
                } else {
                    // the page's rows start at the old end
                    int curSize = commentsAdapter.getItemCount();
                    // Example: 10 rows already shown plus a page of 10 calls
                    // notifyItemRangeInserted(10, 10).
                    int newItemCount = getPagination().getData().size();
                    commentsAdapter.comments.addAll(getPagination().getData());
                    // Posting delays the insert notification to a later turn of the UI thread's
                    // queue instead of running it inside the current call.
                    commentsRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            commentsAdapter.notifyItemRangeInserted(curSize, newItemCount);
                        }
                    });
                }
            }

        }


    }

    public void fetchComments() {
        // Clears the error and state views and shows the bottom progress bar, which also blocks
        // onScrollChanged until the load finishes.
        errorStateLayout.setVisibility(View.GONE);
        lazyLoadProgressBar.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);

        new CommentsLoadTask(new WeakReference<>(this)).execute();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the spinner's selection is set up again each time the fragment
        // becomes visible.
        setupOrderBySpinner();
    }

    public int getCommentId() {
        return commentId;
    }

    public int getCommentLevel() {
        return commentLevel;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replies, which have a level above 1, get no input bar. Only a top-level list offers a
        // new comment there.
        if (getCommentLevel() > 1) {
            enterCommentLayout.setVisibility(View.GONE);
        }
        // The reply dialog opens only when setShowReplyDialog(true) was called before the view was
        // created and reactions are allowed.
        if (showReplyDialog && allowReaction) {

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_reply_comment, null);
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            dialog.setView(dialogView);
            dialog.show();
            EditText inputText = dialogView.findViewById(R.id.comment_reply_et);
            dialogView.findViewById(R.id.comment_reply_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes on every tap, even when the reply is blank and nothing
                    // gets posted.
                    dialog.dismiss();
                    String replyText = inputText.getText().toString().trim();
                    if (!replyText.equals("")) {
                        new CommentPostTask(new WeakReference<>(CommentsFragment.this), inputText.getText().toString().trim()).execute();
                    }

                }
            });

        }

    }

    /**
     * Starts over from the first page. It empties the adapter's list, swaps in a blank pagination,
     * and shows the full-screen progress bar instead of the bottom one.
     */
    public void refreshComments() {
        // Makes the list visible again after showNoInternetState has hidden it.
        commentsRecyclerView.setVisibility(View.VISIBLE);
        if (commentsAdapter != null) commentsAdapter.comments = new ArrayList<>();
        pagination = new CommentsPagination();

        progressBar.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);

        new CommentsLoadTask(new WeakReference<>(this)).execute();

    }

    public CommentsPagination getPagination() {
        return pagination;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public int getEntityTagId() {
        return entityTagId;
    }

    public void setPagination(CommentsPagination pagination) {
        this.pagination = pagination;
    }

    public void showEmptyState() {
        stateLayout.setVisibility(View.VISIBLE);
        // The state layout's button has no action for an empty list, so it is hidden.
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.comments, "No Comments Yet", "");
        Button button = stateLayout.<Button>findViewById(R.id.button);
        button.setVisibility(View.GONE);
    }

    /**
     * Hides every other view so that only the offline message and its retry button remain. Try
     * Again runs refreshComments, which shows the list again and reloads from the first page.
     */
    public void showNoInternetState() {

        stateLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        lazyLoadProgressBar.setVisibility(View.GONE);
        commentsRecyclerView.setVisibility(View.GONE);
        errorStateLayout.setVisibility(View.GONE);
        StudyMaterialHelper.showEmptyState(stateLayout, R.drawable.no_wifi,
                "No Internet Connection", "");
        Button button = stateLayout.findViewById(R.id.button);
        button.setText("Try Again");
        button.setOnClickListener((View view) -> onRetryClick(view));


    }

    public void setShowReplyDialog(boolean showReplyDialog) {
        this.showReplyDialog = showReplyDialog;
    }

    public void setupOrderBySpinner() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.orderBy_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderBySpinner.setAdapter(adapter);
        orderBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedItemStr = adapterView.getItemAtPosition(position).toString().toUpperCase();
                // The choice goes by the item text. For example, "Relevance" becomes "RELEVANCE",
                // and any text without that word, such as "Newest", becomes "TIME".
                orderBy = selectedItemStr.contains("RELEVANCE") ? "RELEVANCE" : "TIME";
                // Any change of order throws away the loaded pages and reloads from the first
                // page.
                refreshComments();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Selecting position 1 from the orderBy_array resource leads the listener above to set
        // orderBy and call refreshComments.
        orderBySpinner.setSelection(1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the level stays 0, which is not above 1, so the input bar is kept. The
        // comment id also stays 0.
        if (getArguments() != null) {
            entityTag = getArguments().getString("entity_tag");
            entityTagId = getArguments().getInt("entity_tag_id");
            commentId = getArguments().getInt("comment_id");
            commentLevel = getArguments().getInt("comment_level");
            allowReaction = getArguments().getBoolean("allowReaction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        orderBySpinner = view.findViewById(R.id.orderBySpinner);
        errorStateLayout = view.<LinearLayout>findViewById(R.id.lazyErrorState);
        errorStateLayout.setVisibility(View.GONE);
        // set error retry button clicks
        View errorRetryBtn = errorStateLayout.getChildAt(1);
        errorRetryBtn.setOnClickListener(v -> onErrorRetry(v));

        // set message
        TextView errorMessageTv = (TextView) errorStateLayout.getChildAt(0);
        errorMessageTv.setText("Error loading Comments");

        scrollView = view.findViewById(R.id.nestedScrollView);

        stateLayout = view.<LinearLayout>findViewById(R.id.stateLayout);
        stateLayout.setVisibility(View.GONE);

        commentsRecyclerView = view.findViewById(R.id.comments_recView);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        lazyLoadProgressBar = view.findViewById(R.id.lazyLoadProgressBar);
        lazyLoadProgressBar.setVisibility(View.GONE);


        enterCommentLayout = view.findViewById(R.id.enter_comment_layout);

        TextView loginPromptView = view.findViewById(R.id.loginPromptView);
        // Signed-out users see a login prompt instead of the input bar. The bar's listeners are
        // set up only in the logged-in branch.
        if (UserSession.isLoggedIn()) {
            loginPromptView.setVisibility(View.GONE);
            enterCommentLayout.setVisibility(View.VISIBLE);
            setupCommentInput();
        } else {
            loginPromptView.setVisibility(View.VISIBLE);
            loginPromptView.setOnClickListener(v -> onLoginPromptClick(v));
            enterCommentLayout.setVisibility(View.GONE);
        }

        return view;
    }
}
