/*
 * Shows one forum and lets a signed-in member post a new discussion in it. onStart calls
 * refreshData, which hides the state view, shows the progress bar owned by the host activity and
 * runs a ForumLoadTask that holds only a weak reference to this fragment; the public setForum,
 * showForumContent and showNoInternet methods are there for a caller to apply the result.
 * showForumContent reveals the header, embeds a DiscussionsFragment for approved discussions,
 * updates the unapproved button and member strip, and points the activity's floating button at the
 * new-discussion dialog. That dialog pairs a title list with an id list for the category spinner,
 * takes an optional gallery photo that onActivityResult stores Base64 in photoData, and posts
 * through CreateDiscussionTask. Fields holding views are only set in onCreateView, so refreshData
 * and the show methods need it to have run first.
 */
package app.discussions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.forum.ForumActivity;
import com.renrebex.renrebex.activities.user.UserListActivity;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.Forum.Forum;

import androidx.fragment.app.Fragment;
import app.session.UserSession;
import app.forum.tasks.CreateDiscussionTask;
import app.forum.tasks.ForumLoadTask;
import app.widgets.MemberListRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ForumFragment extends Fragment
{
    /**
     * Set from the fragment arguments in onCreate and read back through getForumId.
     */
    private int forumId;
    private int studyMaterialId;
    private int offset;
    Forum forum;
    View stateView;
    private String encodedPhoto = "";
    /**
     * Base64 JPEG of the photo attached to the new discussion. showNewDiscussionDialog resets it
     * to empty, and submitDiscussion sends it unchanged, so an empty string goes out when no photo
     * was picked.
     */
    public String photoData="";
    public String sortOrder = "RELEVANCE";
    /**
     * Defaults to true, but onCreate overwrites it from the arguments. When false, starting a
     * discussion only shows a toast, and the embedded list gets it as showAuthor.
     */
    boolean allowReaction = true;

    public SearchView searchView;
    ImageView uploadImageView;
    public NestedScrollView scrollView;
    public ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;

    LinearLayout membersLayout;
    Button unapprovedButton;

    View rootView;
    View headerView;

    private void populateMembers()
    {
        // Hidden first so that an empty member list leaves no strip from an earlier load.
        membersLayout.setVisibility(View.GONE);
        if (forum.getUsersPagination().getData().size() > 0)
        {
            membersLayout.setVisibility(View.VISIBLE);
            ((TextView)membersLayout.findViewById(R.id.HScrollview_header_title_tv)).setText("Members");
            ((LinearLayout)membersLayout.findViewById(R.id.HScrollview_linearlayout)).removeAllViews();
            new MemberListRenderer(membersLayout.findViewById(R.id.HScrollview_linearlayout),forum.getUsersPagination().getData()).render();
            membersLayout.findViewById(R.id.HScrollview_header_seeMore_tv).setOnClickListener(this::onSeeMoreMembersClick);
        }
    }

    private void onStartDiscussionClick(View view)
    {
        // Login is checked before membership, so a guest gets the login prompt rather than the
        // members-only toast.
        if (UserSession.isLoggedIn())
        {
            if(allowReaction)
            {
                showNewDiscussionDialog();
            }
            else
            {
                Toast.makeText(requireContext(),"Only members are allowed to start discussions",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            UserSession.showLoginDialog(requireContext(), "You must login to start a discussion");
        }
    }

    private void onSeeMoreMembersClick(View view)
    {
        // Hands over the users pagination already loaded with the forum, wrapped in a bundle under
        // the "BUNDLE" extra.
        Intent intent = new Intent(getContext(), UserListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("forumID",forum.getId());
        bundle.putSerializable("usersPagination",forum.getUsersPagination());
        intent.putExtra("BUNDLE", bundle);
        getContext().startActivity(intent);
    }

    private void onRetryClick(View view)
    {
        refreshData();
    }

    private void submitDiscussion(EditText discussionEt, AlertDialog dialog, ArrayList<Integer> ids, ArrayList<String>titles, Spinner spinner, View view)
    {
        // With empty or whitespace-only text nothing happens and the dialog stays open.
        String message = discussionEt.getText().toString();
        if(!message.trim().equals(""))
        {
            progressBar.setVisibility(View.VISIBLE);
            dialog.dismiss();
            // The category id is found at the position of the selected title in titles, which is
            // the same position in ids because both lists are filled together. Picking "none"
            // gives 0, and picking the first sub-forum (position 1) gives its id. If two
            // sub-forums share a title, indexOf returns the first match, so both map to the first
            // one's id.
            new CreateDiscussionTask(new WeakReference<>(this),message,ids.get(titles.indexOf(spinner.getSelectedItem())),photoData).execute();
        }
    }

    private void onPhotoClick(View view)
    {
        showImagePicker();
    }

    private void onUnapprovedClick(View view)
    {
        UnapprovedDiscussionsDialog discussionsDialog = new UnapprovedDiscussionsDialog();
        discussionsDialog.subForums = forum.getSubForums();
        discussionsDialog.forumId = forum.getId();
        discussionsDialog.forumAdminId = forum.getAdmin_id();
        discussionsDialog.show(getActivity().getSupportFragmentManager(),"My  Fragment");
    }

    public static ForumFragment newInstance(int study_material_id,int forumId,boolean allowReaction)
    {
        ForumFragment fragment = new ForumFragment();
        // Arguments are used so the values survive when the system recreates the fragment.
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putInt("study_material_id",study_material_id);
        args.putInt("forumID",forumId);
        args.putBoolean("allowReaction",allowReaction);
        fragment.setArguments(args);

        return fragment;
    }

    private void showImagePicker() {
        // These labels are compared as strings in onClick, so a label changed here must also be
        // changed there.
        final CharSequence[] options = { "Choose from Gallery","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo"))
                {

                    File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    Uri pickedImage;
                    if (Build.VERSION.SDK_INT>=23)
                        pickedImage= FileProvider.getUriForFile(getContext(),"com.renrebex.renrebex.provider",f);
                    else
                        pickedImage = Uri.fromFile(f);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, pickedImage);
                    startActivityForResult(intent, 1);

                }
                else if (options[item].equals("Choose from Gallery"))
                {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 2 sends the result to the gallery case of onActivityResult.
                    startActivityForResult(Intent.createChooser(intent,"Select Picture"), 2);

                }
                else if (options[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    private void showNewDiscussionDialog() {
        // Cleared so that a photo picked in an earlier dialog is not posted with this discussion.
        photoData = "";
        View promptsView = getLayoutInflater().inflate(R.layout.dialog_forum_discussion, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(promptsView);
        alertDialog.show();
        // Kept in a field because onActivityResult, which runs later, shows the picked photo in
        // this view.
        uploadImageView = promptsView.findViewById(R.id.imageUploadIv);

        ArrayList<String> titles = new ArrayList<>();
        // Position 0 is "none" with id 0, so sub-forum i ends up at position i+1 in both lists.
        titles.add("none");
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(0);
        for(int i = 0; i< forum.getSubForums().size(); i++)
        {
            titles.add(forum.getSubForums().get(i).getTitle());
            ids.add(forum.getSubForums().get(i).getId());
        }


        LinearLayout spinnerLayout = promptsView.findViewById(R.id.discussion_spinner_layout);
        Spinner spinner = spinnerLayout.findViewById(R.id.spinner_proper);

        TextView spinnerLabel = spinnerLayout.findViewById(R.id.spinner_label);
        spinnerLabel.setVisibility(View.VISIBLE);
        spinnerLabel.setText("Category");


        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, titles);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(categoryAdapter);


        EditText discussionEt = promptsView.findViewById(R.id.discussion_et);

        promptsView.findViewById(R.id.post_discussion_btn).setOnClickListener(view -> {
            submitDiscussion(discussionEt,alertDialog,ids,titles,spinner,view);
        });
        uploadImageView.setOnClickListener(view -> onPhotoClick(view));
    }

    private void updateUnapprovedButton()
    {
        // The button is hidden when the count is zero, but its text and listener are set in every
        // case.
        unapprovedButton.setVisibility((forum.getUnapproved_discussions_count() == 0)?View.GONE:View.VISIBLE);
        unapprovedButton.setText("Unapproved Discussions(" + forum.getUnapproved_discussions_count() + ")");
        unapprovedButton.setOnClickListener(this::onUnapprovedClick);
    }

    public String encodeBitmap(Bitmap bm)
    {
        String ans;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // bm is the bitmap object
        bm.compress(Bitmap.CompressFormat.PNG, 60, baos);

        byte[] byteArrayImage = baos.toByteArray();

        ans = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        // The result is both kept in encodedPhoto and returned.
        encodedPhoto = ans;
        return ans;
    }

    public void loadApprovedDiscussions()
    {
        // A new child fragment is built on every call, and replace swaps it into the container, so
        // repeated refreshes still leave a single list. It shares this fragment's search view,
        // progress bar and scroll view, and starts from the approved-discussions pagination
        // already held by forum.
        DiscussionsFragment discussionsFragment = DiscussionsFragment.newInstance(forum.getId(),forum.getAdmin_id(), "APPROVED");
        discussionsFragment.searchView = this.searchView;
        discussionsFragment.refreshProgress=progressBar;
        discussionsFragment.showAuthor = allowReaction;
        discussionsFragment.nestedScroll = scrollView;
        discussionsFragment.setForums(forum.getSubForums());
        discussionsFragment.setPagination(forum.getApprovedDiscussionsPagination());

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.approved_discussions_fragment_layout, discussionsFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, for example after returning
        // from UserListActivity, so the forum is reloaded every time.
        refreshData();
    }

    public void showForumContent()
    {
        // Requires forum to be set. The cast on the toolbar line means the fragment must be hosted
        // by a ForumActivity.
        rootView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadApprovedDiscussions();
        updateUnapprovedButton();
        populateMembers();
        StudyMaterialHelper.setToolbarTitle(((ForumActivity)getContext()).toolbar,forum.getTitle(),false);
        FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.fab);
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(this::onStartDiscussionClick);
    }

    public void refreshData()
    {
        // The swipe spinner is stopped at once because the shared progress bar shows the loading
        // instead.
        swipeRefresh.setRefreshing(false);
        stateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new ForumLoadTask(new WeakReference<>(this)).execute();
    }

    public Forum getForum() {
        return forum;
    }

    public int getForumId() {
        return forumId;
    }

    // Scales the bitmap so that its longer side equals longerSide, keeping the aspect ratio
    public Bitmap scaleBitmap(Bitmap bitmap, int longerSide) {
        // Example: for 800x400 with longerSide 400, the ratio is 2.0, so the result is 400x200.
        // For 300x600 the ratio is 0.5, so the result is 200x400. A square image takes the else
        // branch and becomes longerSide by longerSide.
        float aspectRatio = ((float)bitmap.getWidth())/((float)bitmap.getHeight());
        int newWidth,newHeight;
        if(aspectRatio>1.0)
        {
            newHeight = (int)(longerSide/aspectRatio);
            newWidth=longerSide;
        }
        else
        {
            newHeight = longerSide;
            newWidth=(int)(longerSide*aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public int getStudyMaterialId() {
        return studyMaterialId;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public void showNoInternet() {
        headerView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);


        // The retry button reruns refreshData, which hides this state view again.
        StudyMaterialHelper.showEmptyState(stateView, R.drawable.no_wifi, "No Internet Connection", "");
        Button retry = stateView.findViewById(R.id.button);
        retry.setText("Try Again");
        retry.setOnClickListener(this::onRetryClick);
    }

    // Request code 1: camera capture, 2: gallery pick
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Results without a content URI are ignored.
            if(data.getData()!=null){

                switch (requestCode)
                {
                    case 1:
                        File f = new File(Environment.getExternalStorageDirectory().toString());
                        for (File temp : f.listFiles()) {
                            if (temp.getName().equals("temp.jpg")) {
                                f = temp;
                                break;
                            }
                        }
                        try {
                            Bitmap bm;
                            BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                            bm = BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);

                            bm=scaleBitmap(bm,400);

                            uploadImageView.setImageBitmap(bm);
                            encodeBitmap(bm);
                            String path = android.os.Environment
                                    .getExternalStorageDirectory()
                                    + File.separator
                                    + "Phoenix" + File.separator + "default";
                            f.delete();
                            OutputStream outFile = null;
                            File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                            try {
                                outFile = new FileOutputStream(file);
                                bm.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                                outFile.flush();
                                outFile.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;


                    case 2:
                        Uri selectedImage = data.getData();
                        try {
                            Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),selectedImage);
                            // getByteCount is the decoded size in memory, not the file size. For
                            // example, a 2000x1500 ARGB_8888 image is 12,000,000 bytes, about
                            // 11718 KB, so it is scaled to 1000x750.
                            if(bm.getByteCount()/1024>1000)
                                bm = scaleBitmap(bm,1000);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // This JPEG at quality 90 is what gets posted; the preview shows the
                            // bitmap itself.
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                            byte[] byteArrayImage = baos.toByteArray();

                            // Base64.DEFAULT inserts line breaks into the output, and the string
                            // is sent with them.
                            photoData = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                            uploadImageView.setImageBitmap(bm);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a read failure photoData keeps its earlier value and the preview
                            // is left unchanged.
                            Toast.makeText(requireContext(), "The photo could not be read", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, the ids stay 0 and allowReaction keeps its default of true.
        if(getArguments()!=null)
        {
            studyMaterialId = getArguments().getInt("study_material_id");
            forumId = getArguments().getInt("forumID");
            allowReaction = getArguments().getBoolean("allowReaction");
            offset = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_forum,container,false);

        stateView = rootView.findViewById(R.id.stateLayout);
        // The state view and header stay hidden until a load finishes and shows one of them.
        stateView.setVisibility(View.GONE);

        headerView = rootView.findViewById(R.id.forumHeader);
        headerView.setVisibility(View.GONE);

        membersLayout = rootView.findViewById(R.id.horizontal_scrollview);

        // progressBar and swipeRefresh are looked up through getActivity(), not rootView, so they are
        // outside this fragment's layout.
        progressBar = getActivity().findViewById(R.id.progressBar);

        swipeRefresh = getActivity().findViewById(R.id.swipeRefreshLayout);
        // Pulling to refresh reruns the same load as onStart.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        unapprovedButton = rootView.findViewById(R.id.unapproved_discussions_btn);
        // Hidden until updateUnapprovedButton finds a non-zero count.
        unapprovedButton.setVisibility(View.GONE);

        return rootView;
    }
}
