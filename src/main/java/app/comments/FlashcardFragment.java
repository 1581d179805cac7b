/*
 * Shows a deck of flashcards one at a time on a stack of layered cards, with previous/next
 * buttons, horizontal flings and a progress bar. renderCardStack inflates the stack and bindCard
 * fills its top card, storing it in currentCard, into which renderBlocks writes a question's
 * blocks and option rows or an answer's blocks. Navigation moves the 1-based cardPosition,
 * rebuilds the stack and updates progress, wrapping at both ends. Tapping a card that has an
 * answer runs a flip animation whose end toggles showingAnswer and re-renders the face. The
 * flashcards list must be filled before onCreateView renders the first card.
 */
package app.comments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.models.flashcard.Flashcard;
import com.renrebex.renrebex.models.flashcard.FlashcardBlock;
import com.renrebex.renrebex.models.flashcard.FlashcardBlockType;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

public class FlashcardFragment extends Fragment {
    PreferencesManager themeHelper;
    ViewGroup cardContainer;
    private ImageButton previousButton, nextButton;
    private ProgressBar progressBar;
    private GestureDetector gestureDetector;
    ViewGroup currentCard;
    int pageIndex = 0;
    public ArrayList<Flashcard> flashcards = new ArrayList<>();
    /**
     * 1-based position of the shown card; every lookup uses flashcards.get(cardPosition - 1), so
     * it stays within 1..flashcards.size() while the list is non-empty.
     */
    public Integer cardPosition = 1;
    private boolean showingAnswer = false;
    private String paramValue1;
    private String paramValue2;
    /**
     * Per-layer steps for the stack: layer n gets translationZ 10 * n and scaleX 1 - 0.03 * n.
     */
    private float stackElevation = 10;
    private float scaleStep = 0.03f;

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // The root keeps a gesture only when it takes its first event, so a fling can follow.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only when horizontal travel beats vertical travel and both distance
            // and speed pass 100; e.g. diffX -150, diffY 40, velocityX -800 moves to the next
            // card, while diffX 90 or a mostly vertical drag returns false.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        // Swiped right
                        showPreviousCard();
                    } else {
                        // Swiped left
                        showNextCard();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The face content changes only when the animation ends, so the card turns while still showing
     * the old side.
     */
    private void flipCard(View card) {
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(requireContext(), R.anim.card_flip_animation);
        animatorSet.setTarget(card);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is toggled before renderBlocks runs because renderBlocks reads it to
                // decide whether to append option rows, which belong only to the question side.
                showingAnswer = !showingAnswer;
                if (showingAnswer) {
                    Flashcard flashcard = flashcards.get(cardPosition - 1);
                    ArrayList<FlashcardBlock> answer = new ArrayList<>();
                    // getAnswer is a 1-based option number with 0 meaning none, so the "Answer:
                    // ..." line is prepended only for cards that have one, rendered with the
                    // options' block type.
                    if (flashcard.getAnswer() != 0)
                        answer.add(new FlashcardBlock("Answer: " + flashcard.getOptionAnswer(), flashcard.getOptionBlockType()));
                    answer.addAll(flashcard.getAnswerBlocks());
                    renderBlocks(answer);
                    TextView tapToRevealText = card.findViewById(R.id.tapToRevealTextView);
                    tapToRevealText.setText("Tap to view the question");
                } else {
                    renderBlocks(flashcards.get(cardPosition - 1).getBlocks());
                    TextView tapToRevealText = card.findViewById(R.id.tapToRevealTextView);
                    tapToRevealText.setText("Tap to reveal the answer");
                }
                // After every flip, whichever face was drawn, the current card's inner layout is
                // left rotated -180 degrees on the Y axis.
                currentCard.findViewById(R.id.cardGeneralLayout).setRotationY(-180f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Rebuilds the stack from scratch with up to five layers, one per remaining card counting the
     * current one: 8 cards at position 6 give 3. Only the last added layer, with the highest
     * elevation, is bound to data; the rest stay blank.
     */
    private void renderCardStack() {
        cardContainer.removeAllViews();
        int numVisible = Math.min(5, flashcards.size() + 1 - cardPosition);
        for (int layer = 0; layer < numVisible; layer++) {
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.include_flash_card, cardContainer, false);
            cardContainer.addView(view);
            float translationZ = stackElevation * layer;
            // Layer 4 gets translationZ 40 and scaleX 0.88; only horizontal scale changes, and
            // elevation applies only on API 21 and above.
            float scale = 1 - (layer * scaleStep);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.setTranslationZ(translationZ);
            view.setScaleX(scale);
        }
        // The inflated layout's root must be a CardView for this cast. With an empty list no layer
        // is added, getChildAt(-1) yields null and bindCard returns before using it.
        bindCard((CardView) cardContainer.getChildAt(cardContainer.getChildCount() - 1));
    }

    private void onPreviousClick(View v) {
        showPreviousCard();
    }

    private void onNextClick(View view) {
        showNextCard();
    }

    private void onCardClick(CardView cardView, View view) {
        flipCard(cardView);
    }

    /**
     * Advances one card, wrapping from the last to the first. The stack is rebuilt before the
     * animation starts, so normally the slide-out runs on the freshly bound top card, while on
     * wrap-around the whole container slides in.
     */
    private void showNextCard() {
        Animation animation = null;
        View viewToAnimate = null;
        if (cardPosition < flashcards.size()) {
            cardPosition++;
            renderCardStack();
            updateProgress();
            animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_left);
            viewToAnimate = currentCard;
        } else {
            cardPosition = 1;
            renderCardStack();
            updateProgress();
            animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_left);
            viewToAnimate = cardContainer;
        }
        viewToAnimate.startAnimation(animation);
    }

    /**
     * Goes back one card, wrapping from the first to the last; as in showNextCard the stack is
     * rebuilt first, then the new top card or, on wrap-around, the container is animated.
     */
    private void showPreviousCard() {
        Animation animation = null;
        View viewToAnimate = null;
        if (cardPosition > 1) {
            cardPosition--;
            renderCardStack();
            updateProgress();
            animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_left);
            viewToAnimate = currentCard;
        } else {
            cardPosition = flashcards.size();
            renderCardStack();
            updateProgress();
            animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_right);
            viewToAnimate = cardContainer;
        }
        viewToAnimate.startAnimation(animation);
    }

    /**
     * Replaces the content of currentCard's inner layout with one view per block, in list order; a
     * type without a case here adds nothing. currentCard must already be bound.
     */
    private void renderBlocks(ArrayList<FlashcardBlock> blocks) {
        LinearLayout contentLayout = currentCard.findViewById(R.id.cardLinearLayout);
        contentLayout.removeAllViews();
        for (FlashcardBlock block : blocks) {
            View view;
            switch (block.getType()) {
                case TEXT:
                    view = new TextView(requireContext());
                    ((TextView) view).setText(block.getText());
                    contentLayout.addView(view);
                    break;
                case HTML:
                    WebView webView = new WebView(requireContext());
                    webView.setOnClickListener(null);
                    webView.loadDataWithBaseURL(null, StudyMaterialHelper.buildHtml(block.getText(), themeHelper.getThemeTextColor(), themeHelper.getThemeBackgroundColor()), "text/html; charset=utf-8", "UTF-8", null);
                    contentLayout.addView(webView);
                    break;
                case IMAGE:
                    // A fixed 200dp slot converted with the system display metrics; at density 2.0
                    // that is 400 px, full width.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, Resources.getSystem().getDisplayMetrics());
                    ImageView imageView = new ImageView(requireContext());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    StudyImageHelper studyImageHelper = new StudyImageHelper(requireContext());
                    studyImageHelper.loadImageWithResourceName(imageView, block.getText(), "error", false);
                    contentLayout.addView(imageView);
                    break;
                case MATH:
                    view = new MathView(requireContext());
                    ((MathView) view).setDisplayText(block.getText());
                    ((MathView) view).setTextColor(Color.parseColor(themeHelper.getThemeTextColor()));
                    contentLayout.addView(view);
                    break;

            }
        }
        // On the question side each option gets its own row. Each radio button sits in its own
        // horizontal RadioGroup, so the outer group cannot make them mutually exclusive; the click
        // listener does it by hand.
        if (!showingAnswer) {
            ArrayList<RadioButton> radioButtons = new ArrayList<>();
            ArrayList<ImageView> optionImages = new ArrayList<>();
            Flashcard flashcard = flashcards.get(cardPosition - 1);
            RadioGroup radioGroup = new RadioGroup(requireContext());
            radioGroup.setOrientation(RadioGroup.VERTICAL);
            int count = 0;
            for (String option : flashcard.getOptionsArray()) {
                RadioGroup optionContainer = new RadioGroup(getContext());
                optionContainer.setOrientation(RadioGroup.HORIZONTAL);
                // Add tick mark or cross depending on correctness
                ImageView tickmarkImage = new ImageView(getContext());
                tickmarkImage.setVisibility(View.GONE);
                optionImages.add(tickmarkImage);
                ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(80, 60);
                tickmarkImage.setLayoutParams(imageViewParams);
                tickmarkImage.setMaxHeight(20);
                tickmarkImage.setMaxWidth(20);
                optionContainer.addView(tickmarkImage);
                // The check goes on the row whose 0-based index equals getAnswer() - 1: with
                // answer 2 the second option gets the check and the rest a cross; with 0 every row
                // gets a cross. Marks stay hidden until a pick.
                tickmarkImage.setImageResource((flashcard.getAnswer() - 1) == count ? R.drawable.check : R.drawable.x);
                RadioButton radioButton = new RadioButton(getContext());
                radioButtons.add(radioButton);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows only the mark beside the clicked button, matching both lists by
                        // index since rows were appended to each in the same order.
                        for (ImageView imageView : optionImages) {
                            imageView.setVisibility(optionImages.indexOf(imageView) != radioButtons.indexOf(view) ? View.GONE : View.VISIBLE);
                        }
                        for (RadioButton button : radioButtons)
                            button.setChecked(false);
                        ((RadioButton) view).setChecked(true);
                    }
                });
                optionContainer.addView(radioButton);
                radioGroup.addView(optionContainer);
                View optionView;
                // A TEXT option type gives a plain TextView; every other type is drawn as math.
                if (flashcard.getOptionBlockType().equals(FlashcardBlockType.TEXT)) {
                    optionView = new TextView(requireContext(), null);
                    ((TextView) optionView).setText(option);
                    ((TextView) optionView).setTextColor(Color.parseColor(themeHelper.getThemeTextColor()));
                } else {
                    optionView = new MathView(requireContext(), null);
                    ((MathView) optionView).setDisplayText(option);
                    ((MathView) optionView).setTextColor(Color.parseColor(themeHelper.getThemeTextColor()));
                }
                optionContainer.addView(optionView);
                radioGroup.addView(createDivider());
                count++;
            }
            contentLayout.addView(radioGroup);
        }
    }

    /**
     * Resets to the question side and sets currentCard before rendering, because renderBlocks
     * writes into currentCard.
     */
    private void bindCard(CardView cardView) {
        if (flashcards.isEmpty())
            return;
        showingAnswer = false;
        Flashcard flashcard = flashcards.get(cardPosition - 1);
        currentCard = cardView;
        renderBlocks(flashcard.getBlocks());
        // Hint and flip listener are added only when there is something to reveal; otherwise no
        // click listener is set and the card cannot flip.
        if (flashcard.getAnswer() != 0 || !flashcard.getAnswerBlocks().isEmpty()) {
            cardView.findViewById(R.id.tapToRevealTextView).setVisibility(View.VISIBLE);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCardClick(cardView, view);
                }
            });
        } else
            cardView.findViewById(R.id.tapToRevealTextView).setVisibility(View.GONE);
    }

    private void updateProgress() {
        // Truncated percentage of the deck reached: position 3 of 8 gives 37, the last card 100;
        // then clamped to 0..100.
        int progress = (int) (((float) cardPosition / flashcards.size()) * 100);
        if (progress < 0)
            progress = 0;
        else if (progress > 100)
            progress = 100;
        progressBar.setProgress(progress);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_flashcard, container, false);
        // Created before renderCardStack, since rendering reads theme colors from it.
        themeHelper = new PreferencesManager(getContext());
        gestureDetector = new GestureDetector(requireContext(), new FlingListener());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Found before renderCardStack and updateProgress, which use cardContainer and
        // progressBar.
        cardContainer = view.findViewById(R.id.cardContainer);
        previousButton = view.findViewById(R.id.btnPrevious);
        nextButton = view.findViewById(R.id.btnNext);
        progressBar = view.findViewById(R.id.progressBar);
        previousButton.setOnClickListener(this::onPreviousClick);
        nextButton.setOnClickListener(this::onNextClick);
        renderCardStack();
        updateProgress();
        return view;
    }

    public View createDivider() {
        View divider = new View(requireContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );
        params.setMargins(0, 8, 0, 8);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor(themeHelper.getThemeTextColor()));
        return divider;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramValue1 = getArguments().getString("param1");
            paramValue2 = getArguments().getString("param2");
        }
    }
}
