/*
 * Shows one multiple-choice survey question with its image, its position in the survey and a list
 * of options the user can toggle, then records the chosen options in the shared AnswersHelper.
 * initialize reads the question, survey and answer helper from the launching intent and the
 * current index and count from default shared preferences. onCreate then wires the row, continue,
 * skip, settings and back handlers. Selection state lives in statusList (positions in tap order)
 * and in AppHelper.isSelected, which OptionsListAdapter reads to redraw rows. Continue, skip and
 * back each store a new question index in preferences and call changeQuestion, while from the
 * second question on a one-minute timer, cancelled in onStop, sends the collected answers and
 * returns to SurveyLaunchScreen when it fires.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
 * Uses prefs, activeSurvey, answerHelper, questionCount, setCommonAnswer and changeQuestion from
 * CommonQuestionActivity, as none of them is declared here.
 */
public class MultipleSelectionActivity extends CommonQuestionActivity implements AsyncResponseInterface{

    /**
     * Question shown on this screen; its display order, parsed as an integer, is the key of its
     * entry in the answers map.
     */
    private SurveyQuestion question;

    /**
     * Question image view.
     */
    private ImageView questImage;

    /**
     * Question text view.
     */
    private TextView questionTextView;

    /**
     * Option list; its adapter is attached only after a short delay in initialize.
     */
    private ListView answerListView;

    /**
     * Sorted options of the question.
     */
    private ArrayList<SurveyOptions> optionList;
    
    /**
     * Positions of the selected options.
     */
    private ArrayList<Integer> statusList;
    
    /**
     * Continue button, enabled only while at least one option is selected.
     */
    private TextView continueButton;
    
    /**
     * Skip Button.
     */
    private TextView skipButton;
    
    /**
     * Shows the one-based position of the question out of questionCount.
     */
    private TextView questionNumber;
    
    /**
     * Timer.
     */
    private Timer timer;
    
    /**
     * Timertask.
     */
    private TimerTask timerTask;
    
    /**
     * Handler.
     */
    private final Handler handler = new Handler();

    /**
     * Opens settings, or PIN verification when a PIN is set.
     */
    private ImageButton settingsButton;
    
    /**
     * Spacer next to skip, hidden together with it on required questions.
     */
    private View footerSpacer;

    /**
     * Back button, invisible on the first question.
     */
    private ImageButton backButton;

    /**
     * Zero-based position in the survey, read from preferences; continue and skip store it plus
     * one, back stores an earlier index popped from the helper.
     */
    private int questionIndex;

    /**
     * Initializer initializes all the values
     * to their default value.
     */
    void initialize()
    {
        // Clears selection marks from a previous question, because the adapter colours rows from
        // this shared map by position alone.
        AppHelper.isSelected.clear();
        questImage = (ImageView) findViewById(R.id.quest_image);
        questionTextView = (TextView) findViewById(R.id.question_text);
        // Starts empty, which is why continue starts disabled.
        statusList = new ArrayList<Integer>();
        Intent intent = getIntent();
        question = (SurveyQuestion) intent.getSerializableExtra(AppHelper.QUESTION_STRING);
        activeSurvey = (Survey) intent.getSerializableExtra(AppHelper.SURVEY_STRING);
        answerHelper = (AnswersHelper) intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
        questionNumber = (TextView) findViewById(R.id.question_number);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0 when nothing is stored, which makes this the first question: back stays
        // hidden and no timer starts.
        questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
        questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
        backButton = (ImageButton) findViewById(R.id.backButton);
        continueButton = (TextView) findViewById(R.id.continue_button);
        continueButton.setEnabled(false);
        continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
        continueButton.setTextColor(getResources().getColor(R.color.disabled));
        if(question != null)
        {
            questionTextView.setText(question.getQuestionText());
            // Uses the local image path when there is one, otherwise Ion loads the image from its
            // URL into the view.
            if(question.getSurveyImage() != null) {
                if (question.getSurveyImage().getImageLocalURL() != null) {
                    AppHelper.displayImageView(questImage, question.getSurveyImage().getImageLocalURL());
                } else {
                    Ion.with(getApplicationContext())
                            .load(question.getSurveyImage().getImageURL())
                            .withBitmap().intoImageView(questImage);
                }
            }
        }
        // Evaluated left to right: index 2 and count 5 first add to the integer 3, then
        // concatenate into 3, FORWARD_SLASH and 5.
        questionNumber.setText(questionIndex + 1 + AppHelper.FORWARD_SLASH +  questionCount);
        Collection<SurveyOptions> options = question.getOptionList();
        // Sorts a new list by the natural order of SurveyOptions; row positions, statusList and
        // isSelected all refer to this sorted order.
        optionList = new ArrayList<SurveyOptions>(options);
        Collections.sort(optionList);
        answerListView = (ListView)findViewById(R.id.listOptions);
        answerListView.setAdapter(null);
        answerListView.setAdapter(null);
        Handler h = new Handler();
        // A TextView reports zero lines before layout, so building the adapter 100 ms later lets
        // the question text be laid out before its line count is passed in.
        h.postDelayed(new Runnable(){
            @Override
            public void run()
            {
                OptionsListAdapter optionListAdapter = new OptionsListAdapter(getApplicationContext(), optionList, questionTextView.getLineCount());
                answerListView.setAdapter(optionListAdapter);
            }
        }, 100);
        skipButton = (TextView) findViewById(R.id.skip_button);
        footerSpacer = findViewById(R.id.footer_spacer);
        // Required questions, flagged by a value matching BOOLEAN_TRUE_STRING ignoring case, hide
        // skip and its spacer and stretch continue across.
        if(question.getRequired().equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)){
            skipButton.setVisibility(View.GONE);
            footerSpacer.setVisibility(View.GONE);
            continueButton.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        settingsButton = (ImageButton) findViewById(R.id.setting_button);
        // Only later questions get the timeout; onResume restarts it after a stop.
        if(questionIndex > 0)
        {
            startTimer();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_selection_question);
        initialize();
        // Sends a "Question Show" analytics event and starts EasyTracker activity tracking, which
        // onStop ends.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder.createEvent("Question Show",
                "Question",
                "Question Show",
                null).build());
        EasyTracker.getInstance(this).activityStart(this);

        ArrayList<String> stringList = new ArrayList<String>();
        for(int i=0;i<optionList.size();i++)
        {
            stringList.add(i, optionList.get(i).getLabel());
        }

        answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The checkmark's visibility on the tapped row is the toggle state: visible means
                // the option is currently selected.
                ImageView image = (ImageView)view.findViewById(R.id.correctSign);
                if(image.getVisibility() == View.VISIBLE)
                {
                    view.setBackgroundColor(Color.WHITE);
                    if(statusList.size() > 0)
                    {
                        // Passing an Integer object removes the matching value, not the element at
                        // that index; e.g. statusList [3, 1] after tapping row 1 again becomes
                        // [3].
                        statusList.remove(Integer.valueOf(position));
                    }
                    image.setVisibility(View.INVISIBLE);
                    AppHelper.isSelected.put(position, false);

                }
                else{
                    view.setBackgroundColor(getResources().getColor(R.color.selector));
                    statusList.add(position);
                    image.setVisibility(View.VISIBLE);
                    AppHelper.isSelected.put(position, true);
                }
                // After each toggle the button follows whether any selection remains.
                if(statusList.size() > 0)
                {
                    continueButton.setEnabled(true);
                    continueButton.setBackgroundResource(R.drawable.bg_button_enabled);
                }
                if(statusList.size() == 0)
                {
                    continueButton.setEnabled(false);
                    continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
                    continueButton.setTextColor(getResources().getColor(R.color.disabled));
                }

            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(getResources().getColor(R.color.selector));
                SharedPreferences.Editor editor = prefs.edit();
                // The pre-increment updates the field as well as the stored index before the
                // answer is built.
                editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
                editor.apply();
                HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
                // Reuses any existing entry for this display order so setCommonAnswer fills it,
                // otherwise starts a new one.
                Integer index = Integer.parseInt(question.getDisplayOrder());
                AnswersResponse answer = answersList.get(index);
                if(answer == null){
                    answer = new AnswersResponse();
                }
                setCommonAnswer(activeSurvey, question, answer);
                ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
                ArrayList<AnswerGUIDStringCollection> answerguidList = new ArrayList<AnswerGUIDStringCollection>();
                boolean sentMessage = false;
                // Walks selections in tap order, keeping label and GUID for the same option at the
                // same position in the two lists.
                for(int i=0;i<statusList.size();i++){
                    AnswerStringCollection answers = new AnswerStringCollection();
                    SurveyOptions option = optionList.get(statusList.get(i));
                    answers.setStrObject(option.getLabel());
                    answerList.add(answers);
                    AnswerGUIDStringCollection answerGUID = new AnswerGUIDStringCollection();
                    answerGUID.setStrObject(option.getGuid());
                    answerguidList.add(answerGUID);
                    // Only the first selected option whose page manager flag matches
                    // BOOLEAN_TRUE_STRING triggers the notify call and the pager task; later
                    // flagged options only add answers.
                    if(!sentMessage) {
                        if(option.getPageManager().equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)) {
                            AppHelper.callNotifyManagerAPI(index, option.getLabel(), answerHelper, activeSurvey, getApplicationContext());
                            SendPagerNotificationAsyncTask sendPagerNotification = new SendPagerNotificationAsyncTask(index, option.getLabel(), answerHelper, activeSurvey, getApplicationContext());
                            sendPagerNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            sentMessage = true;
                        }
                    }
                }
                answer.setAnswerList(answerList);
                answer.setAnswerGuidList(answerguidList);
                // Puts this question's entry back under its display order and hands the map back
                // to the helper.
                answersList.put(index, answer);
                answerHelper.setAnswersList(answersList);
                finish();
                changeQuestion(getApplicationContext());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(getResources().getColor(R.color.selector));
                // Reads the index again from preferences instead of using the field before
                // incrementing it.
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
                HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
                Integer index = Integer.parseInt(question.getDisplayOrder());
                AnswersResponse answer = answersList.get(index);
                if(answer == null) {
                    answer = new AnswersResponse();
                }
                // Marks the entry skipped before the common fields are filled and it is stored.
                answer.setSkip(true);
                setCommonAnswer(activeSurvey, question, answer);
                answersList.put(index, answer);
                answerHelper.setAnswersList(answersList);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
                editor.apply();
                changeQuestion(getApplicationContext());
                finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled for 100 ms so a quick double tap cannot open settings twice.
                settingsButton.setEnabled(false);
                Pin pin = AppHelper.getPinCode();
                // With a set PIN, verificationOfPin controls access; otherwise SettingsActivity
                // opens directly with the answer helper.
                if(pin!= null && pin.isSet())
                    AppHelper.verificationOfPin(MultipleSelectionActivity.this, answerHelper );
                else {
                    Intent settingsAction = new Intent(getApplicationContext(), SettingsActivity.class);
                    settingsAction.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                    startActivity(settingsAction);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        settingsButton.setEnabled(true);
                    }
                }, 100);
            }
        });
        if(questionIndex == 0)
            backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The back list is used as a stack: the last entry is popped, and with two or more
                // the one before it becomes the new index; e.g. [0, 1, 3] leaves [0] and index 1.
                // With an empty list the index keeps its current value.
                ArrayList<Integer> backList = answerHelper.getBackQuestion();
                int size = backList.size();
                if(size > 1){
                    questionIndex = backList.remove(size - 1);
                    questionIndex = backList.remove(size -2);
                    answerHelper.setBackQuestion(backList);
                }
                else
                if(size == 1){
                    questionIndex = backList.remove(size - 1);
                    answerHelper.setBackQuestion(backList);
                }
                ArrayList<SurveyQuestion> questList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
                // The answer recorded for the question being returned to is removed, keyed by its
                // display order, so it is answered again.
                SurveyQuestion tempQuestion = questList.get(questionIndex);
                if(tempQuestion != null){
                    HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
                    Integer key = Integer.valueOf(tempQuestion.getDisplayOrder());
                    if(answersList.containsKey(key)) {
                        answersList.remove(key);
                    }
                    answerHelper.setAnswersList(answersList);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(AppHelper.QUESTION_INDEX_STRING, questionIndex);
                editor.apply();
                changeQuestion(getApplicationContext());
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A non-null timer is still pending from initialize; after onStop it is null, so coming
        // back starts a fresh full minute.
        if(timer == null && questionIndex > 0)
            startTimer();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels the pending timeout whenever the screen stops.
        stoptimertask();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Start timer to trigger after 1 minute .
     */
    public void startTimer()
    {
        // A new Timer is created each time because a cancelled java.util.Timer cannot schedule
        // again.
        timer = new Timer();
        initializeTimerTask();
        // Runs once, 60000 ms (one minute) after scheduling.
        timer.schedule(timerTask, 60000);
    }

    /**
     * Stops the timer.
     */
    public void stoptimertask()
    {
        // Null marks that no timeout is pending; onResume and the posted runnable both check it.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Initialize the timer task
     */
    public void initializeTimerTask()
    {
        timerTask = new TimerTask()
        {
            public void run()
            {
                // TimerTask runs on the timer's own thread, so the work is posted to the handler
                // created with the activity to run on the main thread.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
                        // Checks timer again because onStop may have cancelled it after this
                        // runnable was posted; acts only when an activation code is stored.
                        if(timer != null && activationCode != null)
                        {
                            Intent intent = new Intent(MultipleSelectionActivity.this, SurveyLaunchScreen.class);
                            // CLEAR_TOP removes activities above an existing SurveyLaunchScreen
                            // instead of stacking a new screen over the survey.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Sends the helper's answers in the background, then opens the launch
                            // screen and closes this question.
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

    /**
     * Task that sends the collected answers when the timeout fires.
     */
    private SendSurveyResponseAsyncTask sendServerResponse;

    /**
     * Callback required by AsyncResponseInterface; it does nothing here.
     */
    @Override
    public void onTaskComplete()
    {

    }
}
