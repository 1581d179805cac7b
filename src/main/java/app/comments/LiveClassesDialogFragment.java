package app.comments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MeetingAdapter;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.models.Meeting;

import java.util.ArrayList;

/**
 * Dialog listing meetings in a vertical RecyclerView, with its window stretched to fill the screen
 * when a dialog exists.
 */
public class LiveClassesDialogFragment extends DialogFragment {

    /**
     * Read only when the adapter is built in onViewCreated, so the list must be assigned before then.
     */
    public ArrayList<Meeting> meetings = new ArrayList<>();
    private RecyclerView recyclerView;
    private MeetingAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView and its layout manager are set up in onCreateView; the adapter is attached here,
        // once the view exists.
        adapter = new MeetingAdapter(meetings, getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_classes_dialog, container, false);

        recyclerView = view.findViewById(R.id.meetingRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }
}
