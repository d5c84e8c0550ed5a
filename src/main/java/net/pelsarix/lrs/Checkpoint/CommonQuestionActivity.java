/*
 * Base activity for survey pages that routes each page to its own screen. onCreate reads a Survey
 * from the launching intent, indexes its questions by GUID in an AnswersHelper, and stores the
 * question count, index 0 and survey ID in default SharedPreferences before calling
 * changeQuestion. changeQuestion reads those values back, sorts the survey's questions and starts
 * the activity matching the page type and question type, passing question, survey and helper as
 * extras. onPause writes the answers from the intent's helper to a timestamped JSON file, and
 * setCommonAnswer fills the fields that every answer shares.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponse;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyAnswerResponse;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

import org.json.JSONObject;

public class CommonQuestionActivity extends MainActivity {
    protected Survey activeSurvey;
    protected SurveyQuestion question;
    protected AnswersHelper answerHelper;
    /**
     * Set from the intent's survey in onCreate, then replaced in changeQuestion by a sorted copy.
     */
    private ArrayList<SurveyQuestion> questList;

    protected int surveyIndex;
    protected int questionCount;

    protected SharedPreferences prefs;

    /**
     * Filled only by setCommonAnswer; they keep their earlier values when no activation response
     * is available.
     */
    protected String locationGUID;
    protected String locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        answerHelper = new AnswersHelper();
        // When the extra is missing or the survey has no questions, the block below is skipped, so
        // no preferences are written and no page is opened.
        activeSurvey = (Survey) intent.getSerializableExtra(AppHelper.ACTIVE_SURVEY_OBJECT_STRING);
        answerHelper.setCurrentSurvey(activeSurvey);
        if (activeSurvey != null && activeSurvey.getQuestions() != null) {
            questionCount = activeSurvey.getQuestions().size();

            // The helper's own map is filled in place; a repeated GUID overwrites the earlier
            // question.
            HashMap<String, SurveyQuestion> questionList = answerHelper.getQuestionList();

            // The cast assumes getQuestions returns an ArrayList; any other Collection throws
            // ClassCastException here.
            questList = (ArrayList<SurveyQuestion>) activeSurvey.getQuestions();
            for (int i = 0; i < questionCount; i++) {
                SurveyQuestion question = questList.get(i);
                questionList.put(question.getGuid(), question);
                Log.i("Checkpoint", question.getGuid() + " ==> " + question.getDisplayOrder());
            }
            answerHelper.setQuestionList(questionList);

            // These preferences pass state to changeQuestion, which reads them instead of the
            // fields. apply updates the in-memory values at once, so the read in changeQuestion
            // already sees them.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(AppHelper.QUESTION_COUNT_STRING, questionCount);
            // Index 0 makes the first page shown the first question in sorted order.
            editor.putInt(AppHelper.QUESTION_INDEX_STRING, 0);
            editor.putInt(AppHelper.SURVEY_INDEX_STRING, activeSurvey.getSurveyID());
            editor.apply();

            changeQuestion(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        File filesDir = AppController.getInstance().getApplicationContext().getCacheDir();
        File mediaStorageDir = new File(filesDir.getAbsolutePath(), AppHelper.INCOMPLETE_SURVEY_FOLDER_NAME);

        // Remove leftover files from the incomplete survey folder
        if (mediaStorageDir.isDirectory()) {
            // Only regular files are deleted; subdirectories in the folder are left in place.
            String[] children = mediaStorageDir.list();
            for (String element : children) {
                File file = new File(mediaStorageDir  + File.separator + element);
                if(file.exists() && file.isFile())
                    file.delete();
            }
        }

        Context context = getApplicationContext();
        Intent intent = getIntent();
        // The helper saved here comes from the intent extra, not the one built in onCreate;
        // without that extra nothing is written.
        answerHelper = (AnswersHelper) intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);

        if (answerHelper != null) {
            // The structure must be built first, because getSurveyAnswerResponse reads the result
            // that this call leaves in AppHelper.
            AppHelper.createAnswerStructure(answerHelper, context);
            SurveyAnswerResponse ansResponse = AppHelper.getSurveyAnswerResponse();
            JSONObject json = AppHelper.createAnsResponseJSON(ansResponse);

            if (json != null) {
                try {
                    String surveyJson = json.toString();

                    // A failed mkdirs is only logged; the write below then fails and is caught by
                    // the outer handler.
                    if (!mediaStorageDir.exists()) {
                        if (!mediaStorageDir.mkdirs()) {
                            Log.d("Checkpoint", "Oops! Failed create checkpoint directory");
                        }
                    }

                    // Create a media file name
                    String timeString = DateFormat.format(AppHelper.LAST_CONNECTED_FILE_DATE_FORMAT, new Date()).toString();
                    // A later pause that yields the same formatted time string reuses this name,
                    // and FileOutputStream overwrites the file.
                    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeString + "_response.json");
                    // try-with-resources closes the stream even when write throws.
                    try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                        // getBytes uses the platform default charset.
                        fos.write(surveyJson.getBytes());
                    }
                } catch (Exception e) {
                    Log.e("Checkpoint", "Error while creating Response json file.", e);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * valueOf in changeQuestion maps the server's type string to these names, so spelling and case
     * must match exactly. The numbers are the ordinals. NONE has no branch and opens nothing.
     */
    protected enum QuestionType {
        RATING, // 0
        YESNO, // 1
        LONGFORM, // 2
        MULTIPLESELECTION, // 3
        MULTIPLECHOICE, // 4
        NONE
    }

    /**
     * Matched against the page type name by valueOf, so names must match exactly.
     */
    protected enum SurveyPageTypeEnum {
        TEXT, // 0
        VALIDATION, // 1
        SURVEY_START, // 2
        SURVEY_END, // 3
        QUESTION // 4
    }

    /**
     * Back is swallowed, so pages advance only through changeQuestion.
     */
    @Override
    public void onBackPressed() {
        // Do nothing!
    }

    /**
     * Opens the page at the stored question index. It reads the index, count and survey ID from
     * preferences, not from fields, so callers must store the next index before calling.
     */
    protected void changeQuestion(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing keys default to 0, which with a count of 0 goes straight to the feedback branch.
        int questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
        int questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
        int surveyIndex = prefs.getInt(AppHelper.SURVEY_INDEX_STRING, 0);

        SurveyAdaptor adaptor = SurveyAdaptor.getInstance();
        ArrayList<Survey> surveyList = adaptor.getSurveyList();
        // The stored survey ID is used as a position in the adaptor's list.
        activeSurvey = surveyList.get(surveyIndex);

        Collection<SurveyQuestion> quests = activeSurvey.getQuestions();
        questList = new ArrayList<SurveyQuestion>(quests);
        // Sorting uses SurveyQuestion's natural ordering, and the sorted list is also published in
        // the static AppHelper.questionList for other screens.
        Collections.sort(questList);
        AppHelper.questionList = questList;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The index of the page about to be shown is pushed before it advances, so the helper sent
        // to the next activity carries that history.
        ArrayList<Integer> backList =  answerHelper.getBackQuestion();
        backList.add(questionIndex);
        answerHelper.setBackQuestion(backList);

        // Example: with 3 questions an index of 0 to 2 opens a page, while 3 goes to the final
        // feedback screen.
        if(questionCount > questionIndex)
        {
            // Skips null entries. Example: if entry 1 is null and entry 2 is not, index 1 shows
            // entry 2. The advanced index is local and is not written back.
            do{
                question = questList.get(questionIndex);
                questionIndex++;
            }while(question == null);

            String surveyPageTypeName = question.getSurveyPageType().getName();
            // valueOf throws IllegalArgumentException when the name matches no constant.
            CommonQuestionActivity.SurveyPageTypeEnum surveyPageType = CommonQuestionActivity.SurveyPageTypeEnum.valueOf(surveyPageTypeName);

            String questionType = question.getSurveyQuestionType();
            QuestionType type = QuestionType.valueOf(questionType);

            switch (surveyPageType)
            {
                // Question pages dispatch again on the question type; NONE falls to the default
                // and starts nothing.
                case QUESTION:
                    switch (type) {
                        case YESNO:
                            Intent intentReq = new Intent(this, SelectOptionActivity.class);
                            intentReq.putExtra(AppHelper.QUESTION_STRING, question);
                            intentReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                            intentReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                            startActivity(intentReq);
                            break;
                        case MULTIPLESELECTION:
                            Intent intentCheckReq = new Intent(this, MultipleSelectionActivity.class);
                            intentCheckReq.putExtra(AppHelper.QUESTION_STRING, question);
                            intentCheckReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                            intentCheckReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                            startActivity(intentCheckReq);
                            break;
                        case MULTIPLECHOICE:
                            Intent intentRadioReq = new Intent(this, MultipleChoiceActivity.class);
                            intentRadioReq.putExtra(AppHelper.QUESTION_STRING, question);
                            intentRadioReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                            intentRadioReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                            startActivity(intentRadioReq);
                            break;
                        case RATING:
                            Intent intentRatingReq = new Intent(this, RatingActivity.class);
                            intentRatingReq.putExtra(AppHelper.QUESTION_STRING, question);
                            intentRatingReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                            intentRatingReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                            startActivity(intentRatingReq);
                            break;
                        case LONGFORM:
                            Intent intentEditTextReq = new Intent(this, CommentActivity.class);
                            intentEditTextReq.putExtra(AppHelper.QUESTION_STRING, question);
                            intentEditTextReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                            intentEditTextReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                            startActivity(intentEditTextReq);
                            break;
                        default:
                            break;
                    }
                    break;
                case TEXT:
                    Intent intentTextReq = new Intent(this, TextActivity.class);
                    intentTextReq.putExtra(AppHelper.QUESTION_STRING, question);
                    intentTextReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                    intentTextReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                    startActivity(intentTextReq);
                    break;
                // Start pages use the same TextActivity and extras as plain text pages.
                case SURVEY_START:
                    Intent intentStartReq = new Intent(this, TextActivity.class);
                    intentStartReq.putExtra(AppHelper.QUESTION_STRING, question);
                    intentStartReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                    intentStartReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                    startActivity(intentStartReq);
                    break;
                // An explicit end page reaches FeedbackActivity with its question, unlike the
                // run-out branch below, which sends the survey image instead.
                case SURVEY_END:
                    Intent intentFeedbackReq = new Intent(this, FeedbackActivity.class);
                    intentFeedbackReq.putExtra(AppHelper.QUESTION_STRING, question);
                    intentFeedbackReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                    intentFeedbackReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                    startActivity(intentFeedbackReq);
                    break;
                case VALIDATION:
                    Intent intentValidationReq = new Intent(this, ValidationEditActivity.class);
                    intentValidationReq.putExtra(AppHelper.QUESTION_STRING, question);
                    intentValidationReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
                    intentValidationReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
                    startActivity(intentValidationReq);
                    break;
                default:
                    break;
            }
        }
        else {
            // Reached when the index is at or past the count; no question extra is sent.
            Intent intentReq = new Intent(this, FeedbackActivity.class);
            intentReq.putExtra(AppHelper.SURVEY_IMAGE_STRING, activeSurvey.getSurveyImage());
            intentReq.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
            intentReq.putExtra(AppHelper.SURVEY_STRING, activeSurvey);
            startActivity(intentReq);
        }

    }

    /**
     * Copies survey, question and location details into answer and stamps the current UTC time.
     * The location comes from the device activation response when present.
     */
    protected void setCommonAnswer(Survey activeSurvey, SurveyQuestion question, AnswersResponse answer) {
        DeviceActivationResponse activeSurveysResponse = AppHelper.getDeviceActivationResponse();
        // With no activation response the location fields keep earlier values, which are null if
        // never set.
        if(activeSurveysResponse != null) {
            locationGUID = activeSurveysResponse.getReturnObject().getSpace().getGuid();
            locationName = activeSurveysResponse.getReturnObject().getSpace().getName();
        }

        answer.setQuestionObjectID(question.getQuestID());
        answer.setLocationGuid(locationGUID);
        answer.setLocationName(locationName);
        answer.setQuestion(question.getQuestionText());
        answer.setQuestionGuid(question.getGuid());
        answer.setSurveyGuid(activeSurvey.getGuid());
        answer.setSurveyName(activeSurvey.getName());
        answer.setSurveyQuestionType(question.getSurveyQuestionType());
        answer.setTimestamp(AppHelper.getCurrentUTCTimeStamp());
    }
}
