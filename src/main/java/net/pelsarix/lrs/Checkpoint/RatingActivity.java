/*
 * Shows one rating-style survey question, turns the chosen star count into one of the question's
 * options, records it in the shared answer helper and moves the survey on. The question, survey
 * and answer helper arrive as intent extras. The current question index and total count live in
 * default shared preferences, and every handler rereads or rewrites the index before calling
 * changeQuestion. Skip stores a skipped answer, back pops the back-question list and drops that
 * question's answer, and a rating may page a manager before jumping to a branch target or the next
 * index. Past the first question, a one-minute idle timer starts SendSurveyResponseAsyncTask with
 * the helper and returns to the launch screen.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.pelsarix.lrs.Checkpoint.data.AnswerGUIDStringCollection;
import net.pelsarix.lrs.Checkpoint.data.AnswerStringCollection;
import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyOptions;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.AsyncResponseInterface;
import net.pelsarix.lrs.Checkpoint.util.SendPagerNotificationAsyncTask;
import net.pelsarix.lrs.Checkpoint.util.SendSurveyResponseAsyncTask;

/**
 * prefs, questionCount, answerHelper, setCommonAnswer and changeQuestion are not declared here, so
 * they come from CommonQuestionActivity.
 */
public class RatingActivity extends CommonQuestionActivity implements AsyncResponseInterface {

    private SurveyQuestion question;
    private ImageView questImage;
    private TextView questionTextView;
    private TextView skipButton;
    private ImageButton settingsButton;
    private TextView questionNumber;
    /**
     * Zero-based position in AppHelper.questionList, cached from preferences and refreshed by each
     * handler before use.
     */
    private int questionIndex;
    private ImageButton backButton;
    /**
     * A non-null timer means the idle timeout is armed; onResume relies on this to avoid
     * scheduling a second one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created with the activity, so the timer task can hand its work back to this handler's looper
     * instead of touching views from the Timer thread.
     */
    private final Handler handler = new Handler();
    private SendSurveyResponseAsyncTask sendServerResponse;
    private RatingBar ratingBar;
    private Survey activeSurvey;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated
     * rating_question layout.
     */
    void initialize() {
        Intent intent = getIntent();
        question =(SurveyQuestion) intent.getSerializableExtra(AppHelper.QUESTION_STRING);
        activeSurvey = (Survey) intent.getSerializableExtra(AppHelper.SURVEY_STRING);
        answerHelper = (AnswersHelper) intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);

        questImage = (ImageView) findViewById(R.id.quest_image);
        questionTextView = (TextView) findViewById(R.id.question_text);
        skipButton = (TextView) findViewById(R.id.skip_button);
        settingsButton = (ImageButton) findViewById(R.id.setting_button);
        questionNumber = (TextView) findViewById(R.id.question_number);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
        questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
        backButton = (ImageButton) findViewById(R.id.backButton);
        // Shown one-based, so a stored index of 2 with a count of 5 reads 3, FORWARD_SLASH, 5.
        questionNumber.setText(questionIndex + 1 + AppHelper.FORWARD_SLASH + questionCount);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // The first question gets no idle timer, so an untouched start page never sends answers or
        // jumps back.
        if (questionIndex > 0) {
            startTimer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_question);
        initialize();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder.createEvent("Question Show", "Question", "Question Show", null)
                        .build()
        );
        EasyTracker.getInstance(this).activityStart(this);

        // The required flag is a string, compared case-insensitively with BOOLEAN_TRUE_STRING;
        // required questions lose the skip option.
        if(question.getRequired().equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)){
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(getResources().getColor(R.color.selector));
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The index is reread from preferences so the increment below starts from the
                // stored value, not the one cached at creation.
                questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);

                HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
                // Answers are keyed by display order parsed as an int; a non-numeric display order
                // throws NumberFormatException here.
                Integer index = Integer.parseInt(question.getDisplayOrder());
                AnswersResponse answer = answersList.get(index);
                if (null == answer) {
                    answer = new AnswersResponse();
                }
                // An existing answer for this question is reused, so the skip flag is added to
                // whatever it already held.
                answer.setSkip(true);
                setCommonAnswer(activeSurvey, question, answer);
                answersList.put(index, answer);
                answerHelper.setAnswersList(answersList);

                SharedPreferences.Editor editor = prefs.edit();
                // Pre-increment stores the following index, e.g. 3 becomes 4, before
                // changeQuestion reads it.
                editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
                editor.apply();
                changeQuestion(getApplicationContext());
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The button stays disabled for one second so a double tap does not open PIN
                // verification or settings twice.
                settingsButton.setEnabled(false);
                Pin pin =AppHelper.getPinCode();
                if (pin != null && pin.isSet()) {
                    AppHelper.verificationOfPin(RatingActivity.this,answerHelper);
                } else {
                    Intent settingsAction = new Intent(getApplicationContext(), SettingsActivity.class);
                    settingsAction.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                    startActivity(settingsAction);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingsButton.setEnabled(true);
                    }
                }, 1000);
            }
        });

        if (questionIndex == 0) {
            backButton.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                ArrayList<Integer> backList = answerHelper.getBackQuestion();
                // The back list holds visited indexes with the current question last; for [0, 2,
                // 5] on question 5, both removes leave [0] and set the index to 2.
                int size = backList.size();
                if (size > 1) {
                    // Need to remove the last but one as that would be one current question
                    questionIndex = backList.remove(size - 1);
                    questionIndex = backList.remove(size - 2);
                    answerHelper.setBackQuestion(backList);
                } else if (size == 1) {
                    // With a single entry, that entry itself becomes the target index.
                    questionIndex = backList.remove(size - 1);
                    answerHelper.setBackQuestion(backList);
                }

                ArrayList<SurveyQuestion> questList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
                // With an empty back list, questionIndex keeps the value loaded at creation.
                SurveyQuestion tempQuestion = questList.get(questionIndex);
                if (tempQuestion != null) {
                    HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
                    Integer index = Integer.valueOf(tempQuestion.getDisplayOrder());
                    // The answer of the question being returned to is dropped so it must be
                    // answered again.
                    if (answersList.containsKey(index)) {
                        answersList.remove(index);
                    }
                    answerHelper.setAnswersList(answersList);
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(AppHelper.QUESTION_INDEX_STRING, questionIndex);
                editor.apply();
                changeQuestion(getApplicationContext());
                // The page is closed after changeQuestion so it does not stay beneath the question
                // being revisited.
                finish();
            }
        });

        if (question != null) {
            questionTextView.setText(question.getQuestionText());

            // A local image path is preferred; otherwise Ion loads the remote URL into the view
            // asynchronously.
            if (question.getSurveyImage() != null) {
                if (question.getSurveyImage().getImageLocalURL() != null) {
                    AppHelper.displayImageView(questImage, question.getSurveyImage().getImageLocalURL());
                } else {
                    Ion.with(getApplicationContext())
                            .load(question.getSurveyImage().getImageURL())
                            .withBitmap()
                            .intoImageView(questImage);
                }
            }
        }


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Zero stars picks no option; the first rating ends the page, so later touches
                // are not taken.
                if (rating < 1) {
                    return;
                }
                ratingBar.setEnabled(false);
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
                SharedPreferences.Editor editor = prefs.edit();

                HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
                Integer index = Integer.parseInt(question.getDisplayOrder());
                AnswersResponse answer = answersList.get(index);
                if (null == answer) {
                    answer = new AnswersResponse();
                }

                setCommonAnswer(activeSurvey, question, answer);
                ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
                AnswerStringCollection answers = new AnswerStringCollection();
                Collection<SurveyOptions> options = question.getOptionList();
                ArrayList<SurveyOptions> optionList = new ArrayList<SurveyOptions>(options);
                // Stars map to options in the collection's iteration order: 3 stars picks element
                // 2, and a half-star value such as 2.5 truncates to 2, picking element 1. A rating
                // above the option count throws IndexOutOfBoundsException.
                SurveyOptions option = optionList.get((int) rating-1);
                // Label and GUID are stored as parallel one-element lists, replacing any earlier
                // selection for this question.
                answers.setStrObject(option.getLabel());
                answerList.add(answers);
                answer.setAnswerList(answerList);

                ArrayList<AnswerGUIDStringCollection> answerguidList = new ArrayList<AnswerGUIDStringCollection>();
                AnswerGUIDStringCollection answerGUID = new AnswerGUIDStringCollection();
                answerGUID.setStrObject(option.getGuid());
                answerguidList.add(answerGUID);
                answer.setAnswerGuidList(answerguidList);

                answersList.put(index, answer);
                answerHelper.setAnswersList(answersList);

                // The page-manager flag is a string like the required flag; when true, both the
                // direct API call and the background task receive the same index, label, helper
                // and survey.
                if (option.getPageManager().equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)) {
                    AppHelper.callNotifyManagerAPI(index, option.getLabel(), answerHelper, activeSurvey, getApplicationContext());
                    SendPagerNotificationAsyncTask sendPagerNotification =
                            new SendPagerNotificationAsyncTask(index, option.getLabel(), answerHelper, activeSurvey, getApplicationContext());
                    sendPagerNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                if (option.getBranchTo() != null) {
                    ArrayList<SurveyQuestion> questionList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
                    int i;
                    // Linear search by GUID; the loop stops with i at the matching position, and
                    // with no match i ends equal to the list size and that value is stored.
                    for (i = 0; i < questionList.size(); i++) {
                        // This local variable shadows the question field only inside the loop; the
                        // field is not changed.
                        SurveyQuestion question = questionList.get(i);
                        if (question.getGuid().equals(option.getBranchTo())) {
                            break;
                        }
                    }

                    editor.putInt(AppHelper.QUESTION_INDEX_STRING, i);
                    editor.apply();
                } else {
                    editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
                    editor.apply();
                }
                // The next index is already applied to preferences, so changeQuestion reads the
                // new position even though finish was called first.
                finish();
                changeQuestion(getApplicationContext());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rearms the timeout after onStop cancelled it, but only past the first question and only
        // when none is pending.
        if ((timer == null) && questionIndex > 0) {
            startTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        stoptimertask();
    }

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // One-shot: the task fires once after 60000 ms unless stoptimertask cancels it first.
        timer.schedule(timerTask, 60000);
    }


    public void stoptimertask() {
        if (timer != null) {
            // Cancel drops any pending task; nulling the field lets onResume rearm it and makes an
            // already posted runnable do nothing.
            timer.cancel();
            timer = null;
        }
    }

    /*
     * Checks if the user is inactive for the last 1 minute to go back to the launch survey
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                // run executes on the Timer thread, so the navigation is posted to the main
                // handler.
                handler.post(new Runnable() {
                    public void run() {
                        String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
                        // Requires an activation code in preferences and a timer that was not
                        // stopped between firing and this post.
                        if (timer != null && activationCode != null) {
                            Intent intent = new Intent(RatingActivity.this, SurveyLaunchScreen.class);
                            // CLEAR_TOP removes activities stacked above an existing launch screen
                            // so the survey starts over from it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            sendServerResponse = new SendSurveyResponseAsyncTask(getApplicationContext(), answerHelper);
                            sendServerResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onTaskComplete() {
    }
}
