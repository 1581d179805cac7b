/*
 * Shows one drawable full-screen in a dialog with a close button. onCreateView inflates the
 * layout, keeps the TouchImageView and wires the close button to dismiss; onViewCreated then puts
 * the image field into that view, and onStart stretches the dialog window to fill the screen.
 */
package app.comments;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.TouchImageView;

public class ImageDialogFragment extends DialogFragment {

    /**
     * Read only in onViewCreated, after imageView has been looked up in onCreateView. Later assignments do not reach
     * the view.
     */
    public Drawable image;
    /**
     * Assigned in onCreateView, which runs before onViewCreated reads it.
     */
    TouchImageView imageView;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // The window is stretched in both dimensions only when getDialog() returns a dialog.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView.setImageDrawable(image);
    }

    private void dismissDialog(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_dialog_image, container, false);

        imageView = view.findViewById(R.id.imageView);
        // A tap on the close button dismisses the dialog.
        view.findViewById(R.id.closeButton).setOnClickListener(this::dismissDialog);

        return view;
    }
}
