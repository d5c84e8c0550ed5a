/*
 * Shows the feedback for an answered question, then after five seconds sends the collected answers
 * and returns to SurveyLaunchScreen. initialize reads the survey, question, image and
 * AnswersHelper from the launching intent, and onCreate fills the header, body and image from the
 * question. A Handler callback then runs launchTask, which starts SendSurveyResponseAsyncTask on
 * the thread pool, before opening the launch screen and finishing. onDestroy removes pending
 * callbacks, and back presses are ignored so the user leaves through the timer rather than the
 * back key.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyImage;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.AsyncResponseInterface;
import net.pelsarix.lrs.Checkpoint.util.SendSurveyResponseAsyncTask;

/**
 * Shows the feedback text and image of the answered question, sends the survey answers and then returns to the survey launch screen.
 */
public class FeedbackActivity extends CommonQuestionActivity implements AsyncResponseInterface {
    private TextView headerText;
    private TextView bodyText;
    private ImageView questImage;
    private SurveyImage surveyImage;
    private ImageButton settingsButton;
    /**
     * Holds the sending task started by launchTask.
     */
    private SendSurveyResponseAsyncTask sendServerResponse;
    private Survey surveyObj;
    /**
     * Created while the activity is constructed on the main thread, so posted callbacks run on the
     * main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each extra must be stored under the matching AppHelper key; a missing extra gives null.
     * question and answerHelper are fields declared in CommonQuestionActivity.
     */
    void initialize(){
        settingsButton = (ImageButton) findViewById(R.id.setting_button);
        questImage =(ImageView) findViewById(R.id.quest_image);
        headerText = (TextView) findViewById(R.id.feedback_header);
        bodyText = (TextView) findViewById(R.id.feedback_body);
        bodyText.setMovementMethod(new ScrollingMovementMethod());
        final Intent intent = getIntent();
        surveyImage = (SurveyImage) intent.getSerializableExtra(AppHelper.SURVEY_IMAGE_STRING);
        surveyObj = (Survey) intent.getSerializableExtra(AppHelper.SURVEY_STRING);
        question = (SurveyQuestion) intent.getSerializableExtra(AppHelper.QUESTION_STRING);
        answerHelper = (AnswersHelper)intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
        settingsButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initialize();
        // With a PIN set, the PIN check runs first; otherwise settings open directly.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pin pin = AppHelper.getPinCode();
                if ( pin != null && pin.isSet()) {
                    AppHelper.verificationOfPin(FeedbackActivity.this, answerHelper);
                } else {
                    Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    startActivity(settingsIntent);
                }
            }
        });

        // With no question, the texts and image set in the layout stay as they are.
        if ( question != null ) {
            headerText.setText(question.getHeaderText());
            bodyText.setText(question.getBodyText());
            // A locally stored image is shown directly; otherwise Ion downloads the image URL in
            // the background and fills questImage when the download completes.
            if ( question.getSurveyImage() != null ) {
                if ( question.getSurveyImage().getImageLocalURL() != null ) {
                    AppHelper.displayImageView(questImage, question.getSurveyImage().getImageLocalURL());
                } else {
                    Ion.with(getApplicationContext())
                            .load(question.getSurveyImage().getImageURL())
                            .withBitmap()
                            .intoImageView(questImage);
                }
            } 
        }

        // After 5000 ms the answers are sent and the launch screen opens. The post is dropped
        // when the activity is destroyed, so a recreated screen sends them once.
        handler.postDelayed(new Runnable() {

            /*
             * Sends the answers and returns to the launch screen after 5 seconds.
             */

            @Override
            public void run() {
                // The answers are sent from a background thread using the application context, so
                // sending goes on after this activity finishes.
                launchTask();
                Intent nextIntent=new Intent(FeedbackActivity.this,SurveyLaunchScreen.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The survey goes back to the launch screen under the "surveyObject" key.
                nextIntent.putExtra("surveyObject", surveyObj);
                startActivity(nextIntent);
                finish();
            }

        }, 5000);

    }

    /**
     * Nothing happens when sending completes; the screen has already moved on by the time the task
     * ends.
     */
    @Override
    public void onTaskComplete() {

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Empty, so the back key cannot skip sending the answers.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the delayed send.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing it
     * on the default serial executor.
     */
    public void launchTask(){
        sendServerResponse = new SendSurveyResponseAsyncTask(getApplicationContext(), answerHelper);
        sendServerResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
