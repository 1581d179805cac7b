/*
 * Shows study-material files as cards in a RecyclerView, each with a checkbox, a title and an
 * image. Each bind sets the card's actions: a premium file of an unpurchased material is dimmed
 * and prompts a purchase. Otherwise, when the stored wallet id is not "0", a FILE item is handed
 * to a StudyMaterialFileItem, and other formats open a screen chosen by format. Those other
 * formats also get a download or delete images menu on long press. FILE items and that menu need
 * FileList as the host, and the two dialog listeners reach it through this adapter's context. The
 * purchase state comes from the shared static StudyMaterialState.studyMaterial.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.database.StudyMaterialStore;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.BlockList;
import com.renrebex.renrebex.activities.study_material.ExamDetail;
import com.renrebex.renrebex.activities.study_material.FileList;
import com.renrebex.renrebex.activities.study_material.MaterialDetail;
import com.renrebex.renrebex.activities.study_material.QuestionList;
import com.renrebex.renrebex.activities.study_material.QuestionModeSelector;
import com.renrebex.renrebex.activities.study_material.SlideDetail;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialFileItem;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.Study_material_file;

import java.util.ArrayList;

public class StudyMaterialFileAdapter extends RecyclerView.Adapter<StudyMaterialFileAdapter.FileViewHolder> {
    /**
     * Files are read by position from this list, which is kept by reference.
     */
    ArrayList<Study_material_file> files;
    /**
     * Package-visible, so the dialog listeners can cast it to FileList; it also starts activities
     * and builds dialogs.
     */
    Context context;

    public StudyMaterialFileAdapter(Context context, ArrayList<Study_material_file> files) {
        this.files = files;
        this.context = context;
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public FileViewHolder(CardView p) {
            super(p);
            cardView = p;
        }
    }

    /**
     * Flips the stored checked flag for the file's id on each change the user makes; bind sets the
     * box with no listener, so only user changes reach the store.
     */
    private void onFileChecked(Study_material_file file, CompoundButton buttonView, boolean isChecked) {
        new StudyMaterialStore(context).toggleChecked(file.getId());
    }
    /**
     * Static delegates keep the click lambdas short; the item object does the work.
     */
    private static void handleFileClick(StudyMaterialFileItem item, View view) {
        item.onItemClick();
    }
    /**
     * Returns true, so the long press is consumed and the card's click does not follow it.
     */
    private static boolean handleFileLongClick(StudyMaterialFileItem item, View view) {
        item.showDeleteDialog();
        return true;
    }
    /**
     * Picks the target screen by file format. ARTICLE and QUESTION pass the id as a string, while
     * PRESENTATION passes the raw id, so each receiving screen must read the matching type.
     * RESOURCE and EXAM start their own action and return, and any other format, including "FILE",
     * does nothing. A null format throws from the switch.
     */
    private void openFile(Study_material_file file, Study_material_file f, View view) {
        Intent intent;
        switch (file.getFile_format()) {
            case "ARTICLE":
                intent = new Intent(context, BlockList.class);
                intent.putExtra("study_material_file_id", String.valueOf(file.getId()));
                intent.putExtra("title", file.getTitle());
                // A question id of "0" with a real file id makes BlockList show the file's
                // article; QuestionAdapter sends the reverse.
                intent.putExtra("study_material_question_id", "0");
                intent.putExtra("text_format", "TEXT");
                break;
            case "QUESTION":
                StudyMaterialStore db = new StudyMaterialStore(context);
                // A question file that has options in the local store goes to the mode selector;
                // one without options opens the question list directly.
                if (db.hasQuestionOptions(String.valueOf(file.getId()))) {
                    intent = new Intent(context, QuestionModeSelector.class);
                } else {
                    intent = new Intent(context, QuestionList.class);
                }
                intent.putExtra("study_material_file_id", String.valueOf(file.getId()));
                intent.putExtra("title", file.getTitle());
                break;
            case "PRESENTATION":
                intent = new Intent(context, SlideDetail.class);
                intent.putExtra("study_material_file_id", file.getId());
                intent.putExtra("title", file.getTitle());
                break;
            case "FOLDER":
                intent = new Intent(context, FileList.class);
                // The whole file object goes as the extra, so FileList gets the folder itself;
                // putExtra requires it to be Serializable or Parcelable.
                intent.putExtra("FOLDER", file);
                break;
            case "RESOURCE":
                StudyMaterialHelper.openUrl(context, file.getLink());
                return;
            case "EXAM":
                Intent i = new Intent(context, ExamDetail.class);
                // The only caller passes the same file as both arguments, so this is the file's
                // own id.
                i.putExtra(ExamDetail.EXAM_FILE_ID_EXTRA, f.getId());
                context.startActivity(i);
                return;
            default:
                return;
        }
        context.startActivity(intent);
    }

    /**
     * Long-press menu for every non-FILE format. Returns true, so the long press is consumed and
     * the card's click does not follow it.
     */
    private boolean showImageMenu(Study_material_file file, View view) {
        // The message is left empty, so the dialog shows only its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("");
        builder.setPositiveButton("Download Images", new DownloadImagesListener(this, file));
        builder.setNegativeButton("Delete Images", new DeleteImagesListener(this, file));
        AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
        return true;
    }

    /**
     * Every visual and handler is set on each bind, because a recycled holder still carries the
     * previous file's checkbox, alpha, image and listeners.
     */
    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        final Study_material_file file = files.get(position);
        final CardView cardView = holder.cardView;
        CheckBox fileCheckbox = cardView.findViewById(R.id.file_checkbox);
        // A stored value of 1 means checked; any other value shows unchecked. The recycled
        // holder's listener is dropped first, so setting the box does not toggle its old file.
        fileCheckbox.setOnCheckedChangeListener(null);
        fileCheckbox.setChecked(file.getChecked() == 1);
        fileCheckbox.setOnCheckedChangeListener((buttonView, isChecked) ->
            onFileChecked(file, buttonView, isChecked)
        );
        TextView titleTv = cardView.findViewById(R.id.file_title);
        titleTv.setText(file.getTitle());
        final ImageView imageView = cardView.findViewById(R.id.file_image);
        String image = file.getImage();
        // getImage() must not be null. An empty string uses the file's local drawable, and
        // anything else is loaded as an online image in a fixed square box.
        if (image.equals("")) imageView.setImageDrawable(file.getDrawable());
        else { // online image
            Resources r = context.getResources();
            // Dp becomes px with rounding: at density 2.0, 50*2+0.5 = 100.5 gives 100 px and
            // 5*2+0.5 = 10.5 gives 10 px; at 1.5, 5 dp gives 8 px.
            int dp50 = (int) (50 * r.getDisplayMetrics().density + 0.5f);
            int dp5 = (int) (5 * r.getDisplayMetrics().density + 0.5f);
            // The image is sized 50 by 50 dp, centered vertically in the parent and placed right
            // of the checkbox, with 5 dp margins on every side.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(dp50, dp50);
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            lp.leftToRight = R.id.file_checkbox;
            lp.setMargins(dp5, dp5, dp5, dp5);
            imageView.setLayoutParams(lp);
            imageView.setAdjustViewBounds(true);
            new StudyImageHelper(context, "file").loadImageWithDrawable(imageView, file.getImage(), file.getDrawable(), false);
        }
        // Handlers of the item this holder showed before are dropped.
        cardView.setOnClickListener(null);
        cardView.setOnLongClickListener(null);
        // Any non-zero premium value counts as premium, but only while the shared material is not
        // purchased.
        if (!StudyMaterialState.studyMaterial.isPurchased() && file.getPremium() != 0) {
            cardView.setAlpha(0.4f);
            cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The prompt's Purchase button opens the material detail with purchase_intent
                    // set to true; Cancel only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Purchase this material to access this file");
                    builder.setPositiveButton("Purchase Material", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, MaterialDetail.class);
                            intent.putExtra("purchase_intent", true);
                            context.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    AlertDialog alertDialog1 = builder.create();
                    alertDialog1.show();
                }
           });
        } else {
            // Alpha is reset to full here, since a recycled holder may have been dimmed for a
            // premium file.
            cardView.setAlpha(1);
            // getWalletId() must not be null. When it is exactly "0", no handler is set, so the
            // card ignores touches because its handlers were cleared above.
            if (!new PreferencesManager(context).getWalletId().equals("0")) {
                if (file.getFile_format().equals("FILE")) {
                    // A FILE item and the image menu work through FileList; other hosts (the
                    // search screen, the overview's exam list) leave them out.
                    if (!(context instanceof FileList)) return;
                    // The item gets the host screen, the file and the card's status layout; a tap
                    // runs its click action and a long press shows its delete dialog.
                    StudyMaterialFileItem item = new StudyMaterialFileItem((FileList) context, file, cardView.findViewById(R.id.file_status_layout));
                    cardView.setOnClickListener(v -> StudyMaterialFileAdapter.handleFileClick(item, v));
                    cardView.setOnLongClickListener(v -> StudyMaterialFileAdapter.handleFileLongClick(item, v));
                } else {
                    // Tapping a non-FILE card opens it by format; the long-press image menu is
                    // added only under FileList, since its listeners cast to it.
                    cardView.setOnClickListener(v -> StudyMaterialFileAdapter.this.openFile(file, file, v));
                    if (context instanceof FileList)
                        cardView.setOnLongClickListener(v -> StudyMaterialFileAdapter.this.showImageMenu(file, v));
                }
            }
        }
    }

    /**
     * The root of the inflated layout must be a CardView or the cast throws; RecyclerView attaches
     * the view itself.
     */
    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View cardLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_card_study_material_file_list, parent, false);
        return new FileViewHolder((CardView) cardLayout);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

}
