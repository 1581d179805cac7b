/*
 * Renders the blocks of a study article, one row per block. Each row holds a text view, an image
 * view, a math view and a web view, and at most one of them is shown. Font size and theme colours
 * are read from the preferences manager on every bind. The block's format, and for text blocks its
 * text format, decide which view becomes visible.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.material.Study_material_article_block;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.StudyMaterialViewHolder> {
    ArrayList<Study_material_article_block> blocks;
    Context context;
    /**
     * Built once from the constructor's context; its getters are called again on every bind.
     */
    PreferencesManager settings;

    public StudyMaterialAdapter(Context context, ArrayList<Study_material_article_block> blocks) {
        super();
        this.blocks = blocks;
        this.context = context;
        this.settings = new PreferencesManager(context);
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @Override
    public void onBindViewHolder(StudyMaterialViewHolder holder, int position) {
        Study_material_article_block block = blocks.get(position);
        LinearLayout layout = holder.layout;

        TextView tv = layout.findViewById(R.id.block_tv);
        tv.setTextSize(this.settings.getFontSize());
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
        // stored theme colours must be in a form it accepts, such as "#RRGGBB".
        tv.setBackgroundColor(Color.parseColor(this.settings.getThemeBackgroundColor()));
        tv.setTextColor(Color.parseColor(this.settings.getThemeTextColor()));
        // All four views and the online-view panel start hidden on each bind, so a recycled row
        // shows nothing left over from the block it held before.
        tv.setVisibility(View.GONE);

        ImageView iv = layout.findViewById(R.id.block_iv);
        iv.setVisibility(View.GONE);

        MathView mv = layout.findViewById(R.id.block_mv);
        // The math and web views take whole-number sizes, so the font size is rounded, e.g. 16.6
        // becomes 17.
        mv.setTextSize(Math.round(this.settings.getFontSize()));
        mv.setBackgroundColor(Color.parseColor(this.settings.getThemeBackgroundColor()));
        mv.setTextColor(Color.parseColor(this.settings.getThemeTextColor()));
        mv.setVisibility(View.GONE);

        WebView wv = layout.findViewById(R.id.block_wv);
        wv.getSettings().setDefaultFontSize(Math.round(this.settings.getFontSize()));
        // The listener consumes long presses and long click is also turned off, so long-pressing
        // the HTML text does nothing.
        wv.setOnLongClickListener(v -> true);
        wv.setLongClickable(false);
        wv.setVisibility(View.GONE);

        LinearLayout onlineViewLayout = layout.findViewById(R.id.online_view_layout);
        onlineViewLayout.setVisibility(View.GONE);

        switch (block.getFormat()) {
            case "TEXT":
                // A text format of TEXT gives plain text, HTML gives a themed page built by the
                // helper, and any other value goes to the math view.
                if (block.getText_format().equals("TEXT")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(block.getText_body());
                }
                else if (block.getText_format().equals("HTML")) {
                    // With a null base URL the page loads as about:blank, and relative links in
                    // the HTML have no base to resolve against.
                    wv.loadDataWithBaseURL(null,
                            StudyMaterialHelper.buildHtml(block.getText_body(), this.settings.getThemeTextColor(), this.settings.getThemeBackgroundColor()),
                            "text/html; charset=utf-8",
                            "UTF-8",
                            null);
                    wv.setVisibility(View.VISIBLE);
                }
                else {
                    mv.setDisplayText(block.getText_body());
                    mv.setVisibility(View.VISIBLE);

                    // The listener is set on each bind, so a long press hands the helper the
                    // online-view model and id of the block the row now shows.
                    mv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            StudyMaterialHelper.showOnlineMathView(context, mv, onlineViewLayout, block.getOnline_view_model(), String.valueOf(block.get_id()));
                            return true;
                        }
                    });
                }
                break;
            case "IMAGE":
                iv.setVisibility(View.VISIBLE);
                // A new image helper is created on each bind and looks up the image by its
                // resource name.
                StudyImageHelper studyImageHelper = new StudyImageHelper(context);
                studyImageHelper.loadImageWithResourceName(iv, block.getImage_name(), "error", true);
                break;
            // Any other block format leaves the row with every view hidden.
            default:
                break;
        }
    }

    @Override
    public StudyMaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_card_study_material_block, parent, false);
        return new StudyMaterialViewHolder(layout);
    }

    public static class StudyMaterialViewHolder extends RecyclerView.ViewHolder  {
        private LinearLayout layout;
        public StudyMaterialViewHolder(LinearLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }
}
