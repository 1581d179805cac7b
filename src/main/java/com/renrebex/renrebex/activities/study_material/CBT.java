/*
 * Runs a timed multiple-choice exam, or a read-only review of it in correction mode, over the
 * question lists in StudyMaterialState.questionGroups, with one list per subject tab.
 * questionIndexes keeps a 1-based current question number for each subject. Tab changes,
 * number-grid taps and next/prev buttons all change that number and call loadQuestion, which
 * redraws the question, image, options, answer info and grid. Choosing an option writes the
 * 1-based choice into the shared question object, so the 30-second autosave and submitExam see it
 * when they flatten every group into studyMaterialExam. The countdown keeps remainingTime current;
 * it is saved with the answers and reused after a configuration change or a stop and restart.
 */
package com.renrebex.renrebex.activities.study_material;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.renrebex.renrebex.R;
import com.renrebex.renrebex.activities.space.SpaceDetailActivity;
import com.renrebex.renrebex.helpers.study_material.PreferencesManager;
import com.renrebex.renrebex.helpers.study_material.Serializer;
import com.renrebex.renrebex.helpers.study_material.StudyImageHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialState;
import com.renrebex.renrebex.models.material.question.Study_material_question;

import app.comments.CalculatorFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import katex.hourglass.in.mathlib.MathView;

/**
 * StudyMaterialState.keywords, keywordList and questionGroups must be filled before this activity
 * is created, because the field initializers below read them during construction.
 */
public class CBT extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Drives the periodic autosave. A cancelled java.util.Timer rejects any further scheduling, so
     * onRestart makes a new one after onStop.
     */
    Timer saveTimer = new Timer();
    /**
     * Created only by startCountdown, which runs only outside correction mode, so this stays null
     * while reviewing corrections.
     */
    CountDownTimer countDownTimer;
    /**
     * calculatorShown records whether a CalculatorFragment sits in fragment_layout. correctionMode
     * comes from the launching intent. activated, set in onCreate, decides whether questions
     * beyond the fifth can be opened.
     */
    boolean calculatorShown, correctionMode, activated;
    /**
     * The same object that is held in questionGroups, not a copy, so setting the user answer on it
     * also updates the list that autosave and submit serialize.
     */
    Study_material_question currentQuestion;
    /**
     * activeSubjectIndex is the selected tab position. It indexes both subjects and
     * StudyMaterialState.questionGroups.
     */
    int optionCounter, activeSubjectIndex = 0;
    /**
     * One 1-based question number per subject, in tab order; loadQuestion subtracts 1 to index the
     * group. For example, [3, 1] with activeSubjectIndex 0 shows the third question of the first
     * subject.
     */
    int[] questionIndexes;
    /**
     * Milliseconds handed to CountDownTimer, parsed as an int during construction, so a
     * non-numeric keyword throws NumberFormatException. onCreate replaces it with the saved
     * remaining time after a configuration change, and onRestart replaces it with remainingTime.
     */
    long timeLimit = Integer.parseInt(StudyMaterialState.keywords[1]);
    PreferencesManager theme;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick. It is cast to int
     * when stored as the exam duration.
     */
    long remainingTime;
    /**
     * The same list object as StudyMaterialState.keywordList. Its order must match questionGroups,
     * because a tab position indexes both.
     */
    ArrayList<String> subjects = StudyMaterialState.keywordList;
    TabLayout subjectTabs;
    TextView timerView;

    /**
     * i is the 1-based number read from a grid button's label. Without activation, numbers above 5
     * open the activation prompt instead of the question.
     */
    public void selectNumber(int i) {
        if (!activated && i > 5) {
            showActivationPrompt();
        } else {
            questionIndexes[activeSubjectIndex] = i;
            loadQuestion();
        }
    }

    /**
     * Each radio button sits in its own RadioGroup, so Android does not uncheck the others
     * automatically; this loop checks only the button at position user answer minus one. A stored
     * 0 (unanswered) gives -1, which no counter matches, so nothing is checked. For example, a
     * stored 3 checks the third button.
     */
    public void updateOptionChecks(ArrayList<RadioButton> answerOptions) {
        int counter = 0;

        for (RadioButton answerOption : answerOptions) {
            if (currentQuestion.getUser_answer_index() - 1 == counter) {
                answerOption.setChecked(true);
            } else {
                answerOption.setChecked(false);
            }
            counter++;
        }
    }

    /**
     * Removes whatever fragment occupies fragment_layout. The flag makes repeated calls no-ops,
     * because back, outside taps and the toggle button all route here.
     */
    public void hideCalculator() {
        if (calculatorShown) {
            calculatorShown = false;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.fragment_layout));
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns one entry per question of the active subject, in order; 0 means unanswered.
     * showNumberGrid colours its buttons from this list.
     */
    public ArrayList<Integer> getUserAnswerIndexes() {
        ArrayList<Integer> userAnswerIndexes = new ArrayList<>();
        ArrayList<Study_material_question> questions = StudyMaterialState.questionGroups.get(activeSubjectIndex);
        for (Study_material_question q : questions
        ) {
            userAnswerIndexes.add(q.getUser_answer_index());
        }
        return userAnswerIndexes;
    }

    /**
     * Does nothing outside correction mode. An answer_index of 0 shows "No answer yet"; otherwise
     * the letter at answer_index - 1 is shown, so answer_index 2 shows the second letter.
     */
    public void showAnswerInfo() {
        if (correctionMode) {
            TextView answerView = findViewById(R.id.answer);
            answerView.setTextColor(Color.parseColor(theme.getThemeTextColor()));
            answerView.setVisibility(View.VISIBLE);
            String answer = "No answer yet";
            if (currentQuestion.getAnswer_index() != 0) {
                answer = "Answer: " + currentQuestion.get_options_letters()[currentQuestion.getAnswer_index() - 1];
            }
            answerView.setText(answer);

            Button showExp = findViewById(R.id.showExp);
            // The explanation button is visible only for questions with an article block. Its
            // listener is replaced on every load, so it always opens BlockList for the question
            // being shown.
            showExp.setVisibility(currentQuestion.get_has_article_block() ? View.VISIBLE : View.GONE);
            showExp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CBT.this, BlockList.class);
                    intent.putExtra("study_material_file_id", "0");
                    intent.putExtra("title", currentQuestion.get_theory_question_string_with_option_answer());
                    intent.putExtra("study_material_question_id", String.valueOf(currentQuestion.get_id()));
                    intent.putExtra("text_format", String.valueOf(currentQuestion.getText_format()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Exactly one of three views is made visible, chosen by text_format: "TEXT" uses the plain
     * TextView, "HTML" uses the WebView, and any other value uses MathView. Each is prefixed with
     * the current question number.
     */
    public void showQuestion() {
        WebView questionWebView = findViewById(R.id.question_webView);
        MathView questionView = findViewById(R.id.question_wv);
        TextView questionTv = findViewById(R.id.question_tv);

        if (currentQuestion.getText_format().equals("TEXT")) {
            questionView.setVisibility(View.GONE);
            questionTv.setVisibility(View.VISIBLE);
            questionWebView.setVisibility(View.GONE);

            questionTv.setText(questionIndexes[activeSubjectIndex] + ". " + currentQuestion.getQuestion());
            questionTv.setTextColor(Color.parseColor(theme.getThemeTextColor()));

        } else if (currentQuestion.getText_format().equals("HTML")) {
            questionView.setVisibility(View.GONE);
            questionTv.setVisibility(View.GONE);
            questionWebView.setVisibility(View.VISIBLE);

            // buildHtml gets the theme text and background colours, so the WebView matches the
            // rest of the screen.
            String webViewData = StudyMaterialHelper.buildHtml(questionIndexes[activeSubjectIndex] + ". " + currentQuestion.getQuestion(), theme.getThemeTextColor(), theme.getThemeBackgroundColor());
            questionWebView.loadDataWithBaseURL(null, webViewData, "text/html; charset=utf-8", "UTF-8", null);

        } else {
            questionWebView.setVisibility(View.GONE);
            questionView.setVisibility(View.VISIBLE);
            questionTv.setVisibility(View.GONE);

            questionView.setDisplayText(questionIndexes[activeSubjectIndex] + ". " + currentQuestion.getQuestion());
            questionView.setTextColor(Color.parseColor(theme.getThemeTextColor()));
        }
    }

    public void showImage() {
        ImageView imageView = findViewById(R.id.question_imageView);
        // Hidden first, so an image from the previous question does not stay visible when the new
        // question has none.
        imageView.setVisibility(View.GONE);

        // Treats null, the literal string "null" and blank names all as "no image".
        if (currentQuestion.getImage() != null && !currentQuestion.getImage().equals("null") && !currentQuestion.getImage().trim().equals("")) {

            imageView.setVisibility(View.VISIBLE);

            StudyImageHelper imgHelper = new StudyImageHelper(this);
            imgHelper.loadImageWithResourceName(imageView, currentQuestion.getImage(), "error", false);

        }
    }

    /**
     * Rebuilds every option view from scratch on each call. Each option gets its own horizontal
     * RadioGroup holding an optional status icon, a radio button and a label, appended to
     * answerGroup in option order.
     */
    public void showOptions() {
        LinearLayout answerGroup = findViewById(R.id.answerGroup);
        answerGroup.removeAllViews();

        ArrayList<RadioButton> optionViews = new ArrayList<>();

        // Loop through array of optionArray
        optionCounter = 0;
        String[] optionLetters = currentQuestion.get_options_letters();
        for (String option : currentQuestion.get_options_array()) {

            //creating radio group to a view
            RadioGroup optionView = new RadioGroup(this);
            optionView.setOrientation(RadioGroup.HORIZONTAL);

            //creating image view
            if (correctionMode) {
                ImageView statusIndicator = new ImageView(this);
                statusIndicator.setLayoutParams(new ViewGroup.LayoutParams(80, 60));
                statusIndicator.setMaxHeight(20);
                statusIndicator.setMaxWidth(20);
                optionView.addView(statusIndicator);
                // Because of the else-if, the correct option always shows the check mark, and the
                // x appears only on a different option the user chose. A user who answered
                // correctly sees only the check.
                if (currentQuestion.getAnswer_index() - 1 == optionCounter) {
                    statusIndicator.setImageResource(R.drawable.check);
                } else if (currentQuestion.getUser_answer_index() - 1 == optionCounter) {
                    statusIndicator.setImageResource(R.drawable.x);
                }
            }
            //creating radio button
            RadioButton radioButtonOption = new RadioButton(this);
            radioButtonOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In correction mode a tap redraws the options, which resets the radio button
                    // the tap just changed, so the stored answer cannot be altered.
                    if (correctionMode) {
                        showOptions();
                    } else {
                        //Saving user answer index(position) to questions list
                        currentQuestion.setUser_answer_index(optionViews.indexOf(v) + 1);

                        //Marking the option as checked in the answer options view
                        updateOptionChecks(optionViews);
                    }

                }
            });

            optionViews.add(radioButtonOption);

            //add radio button to option view
            optionView.addView(radioButtonOption);

            //Creating textview text or latex
            View optionTextView;

            // Only "TEXT" gets a plain TextView. HTML and every other format are rendered through
            // MathView here, unlike showQuestion, which uses a WebView for HTML.
            if (currentQuestion.getText_format().equals("TEXT")) {
                optionTextView = new TextView(this, null);
                ((TextView) optionTextView).setText(optionLetters[optionCounter] + ". " + option);
                ((TextView) optionTextView).setTextColor(Color.parseColor(theme.getThemeTextColor()));
            } else {
                optionTextView = new MathView(this, null);
                ((MathView) optionTextView).setDisplayText(optionLetters[optionCounter] + ". " + option);
                ((MathView) optionTextView).setTextColor(Color.parseColor(theme.getThemeTextColor()));
            }

            optionView.addView(optionTextView);

            //add option to the view
            answerGroup.addView(optionView);

            // Highlighting the option if it was previously selected
            updateOptionChecks(optionViews);
            optionCounter++;
        }
    }

    /**
     * Each subject keeps its own question number, so returning to a tab shows the question last
     * viewed there.
     */
    public void setActiveSubjectIndex(int tabPosition) {
        activeSubjectIndex = tabPosition;

        loadQuestion();
    }

    /**
     * Assumes questionIndexes for the active subject is between 1 and the group size. Callers keep
     * it in that range, and anything outside throws IndexOutOfBoundsException. currentQuestion is
     * set first because every show method reads it.
     */
    public void loadQuestion() {

        currentQuestion = StudyMaterialState.questionGroups.get(activeSubjectIndex).get(questionIndexes[activeSubjectIndex] - 1);
        showQuestion();
        showImage();
        showOptions();
        showAnswerInfo();
        showNumberGrid();

    }

    /**
     * Adds one button per question in the active subject. Answered questions are green, and the
     * current question is red because that colour is set last and overrides green.
     */
    public void showNumberGrid() {
        GridLayout gridLayout = findViewById(R.id.myGrid);
        gridLayout.removeAllViews();
        int counter = 1;
        for (int userAnswerIndex : getUserAnswerIndexes()) {
            Button numberButton = new Button(this);
            numberButton.setText("" + counter);
            numberButton.setMinWidth(0);
            numberButton.setMinHeight(0);
            numberButton.setMinimumHeight(0);
            numberButton.setMinimumWidth(0);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Buttons are square at a tenth of the screen width in pixels, so a 1080-pixel-wide
            // screen gives 108-pixel buttons.
            int width = metrics.widthPixels / 10;

            numberButton.setWidth(width);
            numberButton.setHeight(width);

            numberButton.setPadding(0, 0, 0, 0);
            if (userAnswerIndex != 0) {
                numberButton.setBackgroundColor(Color.GREEN);
            }

            if (counter == questionIndexes[activeSubjectIndex]) {
                numberButton.setBackgroundColor(Color.RED);
            }


            // Adding click listener to button
            numberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button buttonView = (Button) v;
                    // The question number is parsed back from the button label, so the label must
                    // stay a bare integer.
                    int selectedNumber = Integer.parseInt(buttonView.getText().toString());
                    selectNumber(selectedNumber);
                }
            });

            gridLayout.addView(numberButton);
            counter++;
        }
    }

    /**
     * Toggles the calculator: it adds a new fragment when hidden and removes it when shown.
     */
    public void displayCalculator(View view) {
        if (!calculatorShown) {
            // Show calculator
            calculatorShown = true;
            CalculatorFragment calculator = new CalculatorFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_layout, calculator);
            fragmentTransaction.commit();

        } else {
            hideCalculator();
        }

    }

    /**
     * The first save runs after 1 second, then every 30 seconds. Each run flattens the subject
     * groups in tab order into one list; for example, groups of 40 and 50 give a 90-question list.
     * The run then stores that list and the remaining time and serializes the exam on a new
     * thread.
     */
    public void scheduleAutoSave() {
        saveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        StudyMaterialState.studyMaterialExam.setQuestions(StudyMaterialState.questionGroups.stream().flatMap(ArrayList::stream).collect(Collectors.toCollection(ArrayList::new)));
                        StudyMaterialState.studyMaterialExam.setDuration((int) remainingTime);
                        Serializer.serializeExamObject(CBT.this);
                    }
                };
                thread.start();

            }
        }, 1000, 30000);
    }

    /**
     * Adds one tab per subject, in the order of subjects. A selection callback turns the tab
     * position into activeSubjectIndex and reloads the question.
     */
    public void setupSubjectTabs() {

        subjectTabs = findViewById(R.id.tabs);

        for (final String sub : subjects) {
            subjectTabs.addTab(subjectTabs.newTab().setText(sub));
            subjectTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setActiveSubjectIndex(subjectTabs.getSelectedTabPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });
        }
        // Restores the tab saved across a configuration change. initExam calls loadQuestion right
        // after this, so a question is shown even if no selection callback fires.
        subjectTabs.getTabAt(activeSubjectIndex).select();
    }

    public void startCountdown() {
        // Start the countdown timer
        timerView = findViewById(R.id.timer_tv);
        // Ticks once per second, counting down from timeLimit milliseconds. When time runs out,
        // submission happens only through the dialog button's listener; back or a tap outside does
        // not close the dialog.
        countDownTimer = new CountDownTimer(timeLimit, 1000) {
            public void onFinish() {
                // When the time is up, display an alert dialog
                AlertDialog.Builder timeUpAlert = new AlertDialog.Builder(CBT.this);
                timeUpAlert.setMessage("Your time is up!!").setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                submitExam();
                            }
                        });
                timeUpAlert.create().show();
            }

            public void onTick(long millisUntilFinished) {
                // Kept for autosave, submitExam and onSaveInstanceState.
                remainingTime = millisUntilFinished;
                // Convert milliseconds to hours, minutes, and seconds
                long hours = millisUntilFinished / 3600000;
                millisUntilFinished %= 3600000;
                long minutes = millisUntilFinished / 60000;
                millisUntilFinished %= 60000;
                long seconds = millisUntilFinished / 1000;

                // Update the TextView to display the time in hh:mm:ss format
                timerView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }
        }.start();
    }

    public void showActivationPrompt() {
        // Build AlertDialog
        AlertDialog.Builder req_dialog = new AlertDialog.Builder(CBT.this);
        req_dialog.setMessage("Your app is not activated. You can only view five questions \n\nActivate to view all the questions (Activation is free)")
                .setNegativeButton("Activate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        req_dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        //show dialog
        req_dialog.create().show();
    }

    /**
     * Every subject starts at question 1. Java fills new int arrays with 0, which would make
     * loadQuestion index -1 without this loop.
     */
    public void initQuestionIndexes() {
        // Initiate the starting question numbers for the question view
        questionIndexes = new int[subjects.size()];
        for (int subjectIndex = 0; subjectIndex < subjects.size(); subjectIndex++) {
            questionIndexes[subjectIndex] = 1;
        }
    }

    /**
     * Autosave starts only when an exam object exists and not in correction mode, matching the
     * guards in onRestart.
     */
    public void initExam() {
        //setup exam
        setupSubjectTabs();
        loadQuestion();
        if (StudyMaterialState.studyMaterialExam != null && !correctionMode) {
            scheduleAutoSave();
        }
    }

    /**
     * The save timer is cancelled before the final save so no further autosave is scheduled. The
     * exam is then stored with all answers, the remaining time and submitted set to true before
     * CBT_RESULT starts and reads it.
     */
    public void submitExam() {

        if (StudyMaterialState.studyMaterialExam != null) {
            //stopping the save timer
            saveTimer.cancel();
            StudyMaterialState.studyMaterialExam.setQuestions(StudyMaterialState.questionGroups.stream().flatMap(ArrayList::stream).collect(Collectors.toCollection(ArrayList::new)));
            StudyMaterialState.studyMaterialExam.setDuration((int) remainingTime);
            StudyMaterialState.studyMaterialExam.setSubmitted(true);
            Serializer.serializeExamObject(CBT.this);
        }

        // This dereference relies on startCountdown having run; the submit paths that reach here
        // run only outside correction mode.
        countDownTimer.cancel();

        Intent i = new Intent(this, CBT_RESULT.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // While the calculator is open, back only closes it; otherwise a confirmation dialog
        // appears.
        if (!calculatorShown) {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(CBT.this);
            if (correctionMode) {
                // In both modes "Yes" opens SpaceDetailActivity without calling submitExam, so
                // only what autosave has already written is kept.
                confirmDialog.setMessage("Are you sure you want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(CBT.this, SpaceDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });
            } else {
                confirmDialog.setMessage("Quit exam without submitting?");
                // Quitting without submitting
                confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(CBT.this, SpaceDetailActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });
            }
            confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            confirmDialog.create().show();
        } else {
            hideCalculator();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why these come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_study_material_cbt);

        theme = new PreferencesManager(this);

        activated = true;

        //getting intent data
        correctionMode = getIntent().getBooleanExtra("correctionMode", false);

        //setup app bar
        Toolbar topToolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(topToolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        Button submitButton = topToolbar.findViewById(R.id.submitButton);

        // After a configuration change the countdown resumes from the saved remaining time, and
        // the saved question numbers and tab replace the defaults.
        if (savedInstanceState != null) {
            timeLimit = savedInstanceState.getLong("time_remaining");
            questionIndexes = savedInstanceState.getIntArray("currentNumber");
            activeSubjectIndex = savedInstanceState.getInt("activeSubjectIndex");
        } else {
            initQuestionIndexes();
        }

        // Correction mode gets no countdown; the submit button becomes Exit and leads to the exit
        // confirmation.
        if (!correctionMode) {
            startCountdown();
        } else {
            //loading correction mode
            submitButton.setText("Exit");
        }

        // setting up the exam object
        // and/or preparing exam variables
        initExam();

    }

    /**
     * Without activation, moving past question 5 opens the prompt. Otherwise it advances only
     * while a next question exists in this subject, so on the last question it does nothing.
     */
    public void onNextPressed(View view) {
        if (!activated && questionIndexes[activeSubjectIndex] >= 5) {
            showActivationPrompt();
        } else {
            if (questionIndexes[activeSubjectIndex] < StudyMaterialState.questionGroups.get(activeSubjectIndex).size()) {
                questionIndexes[activeSubjectIndex] += 1;
                loadQuestion();
            }
        }
    }

    /**
     * Stops at question 1; there is no wrap-around.
     */
    public void onPrevPressed(View view) {
        if (questionIndexes[activeSubjectIndex] > 1) {
            questionIndexes[activeSubjectIndex] -= 1;
            loadQuestion();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current step and remaining time to the Bundle
        outState.putLong("time_remaining", remainingTime);
        outState.putIntArray("currentNumber", questionIndexes);
        outState.putInt("activeSubjectIndex", activeSubjectIndex);
    }

    /**
     * Only outside correction mode were the timers started, so only then are they cancelled, which
     * keeps the null countDownTimer untouched in correction mode.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!correctionMode) {
            countDownTimer.cancel();
            saveTimer.cancel();
        }
    }

    /**
     * onStop cancelled both timers: the countdown goes on from the time left and autosave starts
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!correctionMode) {
            timeLimit = remainingTime;
            startCountdown();
            if (StudyMaterialState.studyMaterialExam != null) {
                saveTimer = new Timer();
                scheduleAutoSave();
            }
        }
    }

    /**
     * Outside correction mode this asks before submitting. In correction mode the same button is
     * labelled Exit and asks before leaving.
     */
    public void on_click_submit(View view) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(CBT.this);
        if (correctionMode) {
            confirmDialog.setMessage("Are you sure you want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(CBT.this, SpaceDetailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        } else {
            confirmDialog.setMessage("Are you sure you want to submit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    submitExam();
                }
            });
        }
        confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        confirmDialog.create().show();

    }

    /**
     * A tap on the background closes the calculator if it is open.
     */
    public void parentLayoutClicked(View view) {
        hideCalculator();
    }

}
