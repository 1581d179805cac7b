/*
 * Binds study-material questions to cards in a RecyclerView. Each bind resets the card's views,
 * picks one of three renderers by the question's text format, and styles it from the display
 * preferences. It then loads an optional image, renders sub-questions into a nested layout and
 * wires an answer button that opens BlockList. When a card is attached to the window, a reaction
 * panel fragment is put into it through the activity's fragment manager, so the context must be an
 * AppCompatActivity. Attaching to a RecyclerView replaces the context with the RecyclerView's and
 * caps vertical fling speed.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.comments.ReactionPanelFragment;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.study_material.BlockList;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    /**
     * Questions are read by position from this list, which is kept by reference; the caller's
     * changes show once RecyclerView is notified.
     */
    ArrayList<Study_material_question> questions;
    /**
     * Used for intents, dialogs, image loading and the fragment manager; onAttachedToRecyclerView
     * overwrites the constructor's value with the RecyclerView's context.
     */
    Context context;
    /**
     * Font size and theme colors are read from it on every bind, so a changed preference shows on
     * the next bind.
     */
    PreferencesManager displayPrefs;
    public int adminId = 0;

    public QuestionAdapter(Context context, ArrayList<Study_material_question> questions) {
        this.questions = questions;
        this.context = context;
        this.displayPrefs = new PreferencesManager(context);
    }
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public QuestionViewHolder(CardView cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }
    /**
     * Builds a panel keyed by "STUDY_MATERIAL_QUESTION" and the question id, with likes and
     * dislikes hidden and comments disabled. Its needsLoad and adminId are set before the
     * transaction runs. The reaction layout must have at least one child, since its first child is
     * the fragment container.
     */
    private void showReactionPanel(CardView cardView, Study_material_question question) {
        LinearLayout reactionLayout = cardView.findViewById(R.id.reaction_panel_layout);
        ReactionPanelFragment reactionPanel = ReactionPanelFragment.newInstance("STUDY_MATERIAL_QUESTION", question.get_id(), true);
        reactionPanel.setHideLikes(true);
        reactionPanel.setHideDislikes(true);
        reactionPanel.setCommentsDisabled(true);
        reactionPanel.needsLoad = false;
        // The adapter's adminId starts at 0 and is public for callers to set.
        reactionPanel.adminId = adminId;
        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The container has no id in the layout. It gets its own generated id once, so the
        // fragment is placed in this card and not in another card's container, and a card that
        // attaches again replaces its own earlier panel.
        if (reactionLayout.getChildAt(0).getId() == View.NO_ID) reactionLayout.getChildAt(0).setId(View.generateViewId());
        fragmentTransaction.replace(reactionLayout.getChildAt(0).getId(), reactionPanel);
        // commit schedules the replace rather than running it at once, so the panel appears when
        // the fragment manager runs its pending transactions.
        fragmentTransaction.commit();
    }
    /**
     * Every view is hidden first and only the one that matches the question is shown again,
     * because holders are recycled and a card can still show the previous question's view.
     */
    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        final Study_material_question question = questions.get(position);
        final CardView cardView = holder.cardView;
        // The number is the question's first index in the list plus one, found with equals; for
        // example, index 2 gives the prefix "3. ".
        int questionNumber = questions.indexOf(question) + 1;
        final ImageView imageView = cardView.findViewById(R.id.card_image);
        imageView.setVisibility(View.GONE);
        final TextView titleTv = cardView.findViewById(R.id.card_text);
        titleTv.setTextSize(displayPrefs.getFontSize());
        titleTv.setVisibility(View.GONE);
        // The stored theme color must be a string that Color.parseColor accepts, such as
        // "#RRGGBB", or the bind throws.
        titleTv.setTextColor(Color.parseColor(displayPrefs.getThemeTextColor()));
        final MathView mathView = cardView.findViewById(R.id.card_text_mathView);
        // The math view and WebView take whole sizes, so the preference size is rounded; for
        // example, 14.6 becomes 15.
        mathView.setTextSize(Math.round(displayPrefs.getFontSize()));
        mathView.setTextColor(Color.parseColor(displayPrefs.getThemeTextColor()));
        final WebView webView = cardView.findViewById(R.id.card_text_wv);
        webView.getSettings().setDefaultFontSize(Math.round(displayPrefs.getFontSize()));
        webView.setVisibility(View.GONE);
        // layout handed to the math view's long-press handler
        final LinearLayout onlineViewLayout = cardView.findViewById(R.id.online_view_layout);
        onlineViewLayout.setVisibility(View.GONE);
        // target layout for sub (children) questions
        final LinearLayout subLayout = cardView.findViewById(R.id.sub_layout);
        subLayout.setVisibility(View.GONE);
        Button answerBtn = cardView.findViewById(R.id.answer_btn);
        // getText_format() must not be null. "TEXT" uses the plain TextView, "HTML" the WebView,
        // and any other value falls through to the math view.
        if (question.getText_format().equals("TEXT")) {
            mathView.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(questionNumber + ". " + question.get_theory_question_string());
        } else if (question.getText_format().equals("HTML")) {
            mathView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The long press is consumed and disabled, so pressing and holding the HTML text does
            // nothing.
            webView.setOnLongClickListener(v->true);
            webView.setLongClickable(false);
            // The numbered text is wrapped in HTML with the theme text and background colors and
            // loaded with no base URL as UTF-8.
            webView.loadDataWithBaseURL(null, StudyMaterialHelper.buildHtml(questionNumber+". "+question.get_theory_question_string(), displayPrefs.getThemeTextColor(), displayPrefs.getThemeBackgroundColor()), "text/html; charset=utf-8", "UTF-8", null);
        } else {
            mathView.setVisibility(View.VISIBLE);
            mathView.setDisplayText(questionNumber + ". " + question.get_theory_question_string());
            // A long press on the math view hands the view, the card's online layout, the tag
            // "question" and the question id to the helper.
            mathView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    StudyMaterialHelper.showOnlineMathView(context, mathView, onlineViewLayout, "question", String.valueOf(question.get_id()));
                    return true;
                }
            });
        }
        Log.e("onBindViewHolder: ", String.valueOf(question.get_id()));
        // An image counts as absent when it is null, the literal string "null" or blank after
        // trimming; the image view then stays hidden from the reset above.
        if (question.getImage() == null || question.getImage().equals("null") || question.getImage().trim().equals("")) {
        } else {
            imageView.setVisibility(View.VISIBLE);
            new StudyImageHelper(this.context).loadImageWithResourceName(imageView, question.getImage(), "error", true);
        }
        // getSubs() must not be null. Sub-questions are rendered into this card's sub layout with
        // the parent's text format.
        if (question.getSubs().size() > 0) {
            StudyMaterialHelper.renderQuestions(context, subLayout, question.getText_format(), question.getSubs());
        }
        // The answer button shows, with a listener, only when the question has an article block.
        // The file id is "0" and the question id is set, the reverse of the ARTICLE case in the
        // file list.
        answerBtn.setVisibility(question.get_has_article_block() ? View.VISIBLE : View.GONE);
        if (question.get_has_article_block()) {
            answerBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, BlockList.class);
                    intent.putExtra("study_material_file_id", "0");
                    intent.putExtra("title", question.get_theory_question_string_with_option_answer());
                    intent.putExtra("study_material_question_id", String.valueOf(question.get_id()));
                    intent.putExtra("text_format", question.getText_format());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The layout is inflated without attaching, since RecyclerView adds the view itself; its root
     * must be a CardView or the cast throws.
     */
    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View questionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_card_study_material_question, parent, false);
        QuestionViewHolder vh = new QuestionViewHolder((CardView) questionView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
    /**
     * Runs when the adapter is set on a RecyclerView, before any card of it is bound there.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
        // caps the vertical fling velocity
        RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A fling above 4500 on either side is restarted at exactly 4500 with its sign
                // kept; for example, -6000 becomes -4500. Returning true tells RecyclerView this
                // fling was handled, and a fling at or below the cap returns false so the default
                // fling runs. If RecyclerView passes the new fling through this listener again,
                // the capped value is not above 4500, so that pass returns false.
                int maxY = 4500;
                boolean result = (Math.abs(velocityY) > maxY);
                if (result) {
                    velocityY = (int) Math.signum(velocityY) * maxY;
                    recyclerView.fling(velocityX, velocityY);
                }
                return result;
            }
        };
        recyclerView.setOnFlingListener(flingListener);
    }
    /**
     * Runs each time a card comes onto the window, so the panel is replaced on every reappearance,
     * not only on first bind. The question is looked up by the holder's current adapter position.
     */
    @Override
    public void onViewAttachedToWindow(QuestionViewHolder holder) {
        // showReactionPanel
        Study_material_question question = this.questions.get(holder.getAdapterPosition());
        CardView cardView = holder.cardView;
        showReactionPanel(cardView, question);
        super.onViewAttachedToWindow(holder);
    }
}
