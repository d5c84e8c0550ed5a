/*
 * Shows one two-choice survey question and records the user's choice, a skip, or a step back into
 * the shared answer map held by answerHelper. It then moves on by writing the next question index
 * to the default shared preferences, calling the inherited changeQuestion and finishing. The
 * question, survey and answer helper arrive as serializable intent extras, and the question
 * position and total count are read from preferences. Answers are keyed by the question's display
 * order, parsed as an integer. From the second question on, a one-minute timer sends the collected
 * responses and returns to SurveyLaunchScreen if the screen is left untouched; onStop cancels the
 * timer and onResume restarts it.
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

public class SelectOptionActivity extends CommonQuestionActivity implements AsyncResponseInterface {
	private ImageView questImage;
	private TextView questionTextView;
	private TextView yesButton;
	private TextView noButton;
	private TextView skipButton;
	private ImageButton settingsButton;
	private ImageButton backButton;
	private SendSurveyResponseAsyncTask sendServerResponse;
	/**
	 * Created along with the activity, so posted runnables run on the main thread, where views and
	 * activities may be touched.
	 */
	private final Handler handler = new Handler();
	/**
	 * Non-null only while a countdown is scheduled. Both onResume and the timer's posted runnable
	 * treat null as stopped.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private TextView questionNumber;
	/**
	 * Zero-based position of this question in the survey. It is shown to the user as this value
	 * plus one.
	 */
	private int questionIndex;

	/**
	 * Initialize variables.
	 */
	void initialize() {
		questImage = (ImageView) findViewById(R.id.truefalse_quest_image);
		questionTextView = (TextView) findViewById(R.id.truefalse_question_text);
		yesButton = (TextView) findViewById(R.id.true_button);
		noButton = (TextView) findViewById(R.id.false_button);

		Intent intent = getIntent();
		question = (SurveyQuestion) intent
				.getSerializableExtra(AppHelper.QUESTION_STRING);
		activeSurvey = (Survey) intent.getSerializableExtra(AppHelper.SURVEY_STRING);
		answerHelper = (AnswersHelper) intent
				.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
		
		//get a shared preference to get the last answered question.
		prefs = PreferenceManager.getDefaultSharedPreferences
				(getApplicationContext());
		questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
		skipButton = (TextView) findViewById(R.id.skip_button);
		// The required flag is a string compared without case, so a required question cannot be
		// skipped.
		if (question.getRequired().equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)) {
			// hide the skip button.
			skipButton.setVisibility(View.GONE);
		}

		settingsButton = (ImageButton) findViewById(R.id.setting_button);
		questionNumber = (TextView) findViewById(R.id.question_number);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
		questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
		// The two ints are added before the string joins in, so an index of 2 with a count of 10
		// shows "3", the separator, then "10".
		questionNumber.setText(questionIndex + 1 + AppHelper.FORWARD_SLASH
				+ questionCount);
		backButton = (ImageButton) findViewById(R.id.backButton);
		// No countdown runs on the first question, so an idle device can sit on it indefinitely.
		if (questionIndex > 0) {
			startTimer();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.truefalse_question);
		initialize();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder
		    .createEvent("Question Show",     // Event category (required)
		                 "Question",  // Event action (required)
		                 "Question Show",   // Event label
		                 null)            // Event value
		    .build()
		    );
		// GAnalytics Activity Start
		EasyTracker.getInstance(this).activityStart(this);
		// Skip re-reads the index from preferences, marks this question's answer as skipped, and
		// advances by exactly one without following any branch.
		skipButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.setBackgroundColor(getResources().getColor(R.color.selector));
				// set question index
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
				HashMap<Integer,AnswersResponse> answersList = answerHelper.getAnswersList();
				// parseInt throws NumberFormatException if the display order is not a plain
				// integer.
				Integer index = Integer.parseInt(question.getDisplayOrder());
				// An existing answer under the same key is reused, so fields set earlier for this
				// question are kept alongside the skip flag.
				AnswersResponse answer = answersList.get(index);
				if(answer == null){
					answer = new AnswersResponse();
				}
				answer.setSkip(true);

				setCommonAnswer(activeSurvey,question,answer);
				answersList.put(index, answer);
				answerHelper.setAnswersList(answersList);
				SharedPreferences.Editor editor = prefs.edit();
				// The pre-increment stores index + 1. apply updates the in-memory preferences at
				// once, and only the disk write is deferred.
				editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
				editor.apply(); // async
				// show the next question
				changeQuestion(getApplicationContext());
				// end the activity.
				finish();
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// When a PIN is set, the user must pass verification before settings open.
				// Otherwise settings open directly with the current answer helper.
				Pin pin = AppHelper.getPinCode();
				if (pin != null && pin.isSet()) {
					AppHelper.verificationOfPin(SelectOptionActivity.this, answerHelper);
				} else {
					Intent settingsAction = new Intent(getApplicationContext(),
							SettingsActivity.class);
					settingsAction.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
					startActivity(settingsAction);
				}
			}
		});
		if (question != null) {
			questionTextView.setText(question.getQuestionText());
			// A locally stored copy of the image is preferred. Only when it is absent is the image
			// fetched by URL through Ion.
			if (question.getSurveyImage() != null) {
				if (question.getSurveyImage().getImageLocalURL() != null) {
					AppHelper.displayImageView(questImage, question.getSurveyImage()
							.getImageLocalURL());
				} else {
					Ion.with(getApplicationContext())
							.load(question.getSurveyImage().getImageURL())

							// Be sure to call withBitmap!
							.withBitmap()

							.intoImageView(questImage);
				}
			}
		}

		// The button pressed first disables both, so a quick second tap cannot record a second
		// answer.
		yesButton.setOnClickListener(new View.OnClickListener() {

			// Yes always maps to the first option in the question's option list.
			public void onClick(View v) {
				v.setBackgroundColor(getResources().getColor(R.color.selector));
				v.setEnabled(false);
				noButton.setEnabled(false);
				saveDataIntoDataBase(true);
				changeQuestion(getApplicationContext());
				finish();
			}
		});

		// include the event listener
		noButton.setOnClickListener(new View.OnClickListener() {
			// No always maps to the second option in the question's option list.
			public void onClick(View v) {
				v.setBackgroundColor(getResources().getColor(R.color.selector));
				v.setEnabled(false);
				yesButton.setEnabled(false);
				saveDataIntoDataBase(false);
				// took next question.
				changeQuestion(getApplicationContext());
				finish();
			}
		});

		// INVISIBLE keeps the button's space in the layout, so the row does not shift on the first
		// question.
		if (questionIndex == 0) {
			backButton.setVisibility(View.INVISIBLE);
		}
		// The back list holds the indices of earlier questions. The chosen question's stored
		// answer is removed so it is answered afresh.
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				ArrayList<Integer> backList = answerHelper.getBackQuestion();
				int size = backList.size();
				// If back List size is greater than 1
				if (size > 1) {
					// With two or more entries, the last two are removed and the second-to-last is
					// kept as the target. For example, [0, 3, 5] gives index 3 and leaves [0].
					// With an empty list, the current index is left unchanged.
					questionIndex = backList.remove(size - 1);
					questionIndex = backList.remove(size - 2);

					answerHelper.setBackQuestion(backList);
				} /*
				 * If back List size is equal to 1 then just update the
				 * questionIndex and edit the backQuestion list.
				 */else if (size == 1) {
					questionIndex = backList.remove(size - 1);
					answerHelper.setBackQuestion(backList);
				}

				ArrayList<SurveyQuestion> questList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
				SurveyQuestion tempQuestion = questList.get(questionIndex);
				if(tempQuestion != null){
					HashMap<Integer,AnswersResponse> answersList = answerHelper.getAnswersList();
					Integer key = Integer.valueOf(tempQuestion.getDisplayOrder());
					if(answersList.containsKey(key)){
						answersList.remove(key);
					}
					answerHelper.setAnswersList(answersList);
				}
				

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(AppHelper.QUESTION_INDEX_STRING, questionIndex);
				editor.apply(); // async
				changeQuestion(getApplicationContext());
				finish();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// start 60 seconds timer on resume of this activity.
		if (timer == null && questionIndex > 0) {
			startTimer();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// stop timer on stop of activity.
		stoptimertask();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Schedules one run only, after 60,000 ms. It replaces the timerTask field each time.
	 */
	public void startTimer() {
		// set a new Timer
		timer = new Timer();

		// initialize the TimerTask's job
		initializeTimerTask();

		// run the TimerTask once after 60 seconds
		timer.schedule(timerTask, 1000 * 60);
	}

	public void stoptimertask() {
		// stop the timer, if it's not already null
		if (timer != null) {
			// Cancelling discards any task not yet run. Setting the field to null tells the posted
			// runnable and onResume that the countdown was stopped.
			timer.cancel();
			timer = null;
		}
	}

	public void initializeTimerTask() {

		timerTask = new TimerTask() {
			// Timer runs its tasks on its own background thread, so the work is handed to the
			// main-thread handler.
			public void run() {

				// use a handler to run on the main thread
				handler.post(new Runnable() {
					public void run() {
						// completion of 1 minute block.
						String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
						// The timer check drops a run that was posted just before onStop cancelled
						// the countdown. Without a stored activation code, nothing happens.
						if (timer != null && activationCode != null) {
							Intent intent = new Intent(SelectOptionActivity.this,
									SurveyLaunchScreen.class);
							// CLEAR_TOP removes any activities above an existing
							// SurveyLaunchScreen in the task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Sends the gathered responses on the thread pool and does not wait
							// for the result before leaving this screen.
							sendServerResponse = new SendSurveyResponseAsyncTask(
									getApplicationContext(), answerHelper);
							sendServerResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] {});
							startActivity(intent);
							finish();
						}

					}
				});
			}
		};
	}

	/**
	 * Callback required by AsyncResponseInterface; nothing here reacts to it.
	 */
	public void onTaskComplete() {

	}

	/**
	 * Builds this question's answer from the chosen option, stores it under the display-order key,
	 * sends a pager notification if the option asks for one, and writes the next index. It
	 * requires at least two options, since option 1 is read for No.
	 */
	private void saveDataIntoDataBase(boolean value) {
		SharedPreferences.Editor editor;
		// set question index
		editor = prefs.edit();

		// prepare answerHelper
		HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
		// get list
		Integer index = Integer.parseInt(question.getDisplayOrder());
		AnswersResponse answer = answersList.get(index);
		if (answer == null) {
			answer = new AnswersResponse();
		}

		// send common params.
		setCommonAnswer(activeSurvey, question, answer);

		ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
		// set String params.
		AnswerStringCollection answers = new AnswerStringCollection();
		// set answerOption which is selected by user
		Collection<SurveyOptions> options = question.getOptionList();
		// Copying the collection gives positional access. Option order follows the collection's
		// iteration order.
		ArrayList<SurveyOptions> optionList = new ArrayList<SurveyOptions>(options);

		SurveyOptions option;
		// true gives 0 and false gives 1. The same number is stored as the answer text and selects
		// the option whose GUID is recorded.
		int optionIndex = value ? 0 : 1;
		option = optionList.get(optionIndex);
		answers.setStrObject(String.valueOf(optionIndex));

		// add answers to the answerHelper
		answerList.add(answers);
		answer.setAnswerList(answerList);

		// set GUID params.
		ArrayList<AnswerGUIDStringCollection> answerguidList = new ArrayList<AnswerGUIDStringCollection>();
		AnswerGUIDStringCollection answerGUID = new AnswerGUIDStringCollection();
		answerGUID.setStrObject(option.getGuid());
		answerguidList.add(answerGUID);
		
		answer.setAnswerGuidList(answerguidList);

		answersList.put(index, answer);
		answerHelper.setAnswersList(answersList);

		// Options flagged for the pager case-insensitively trigger both the notify-manager call
		// and an asynchronous pager notification.
		if (option.getPageManager().equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)) {
			AppHelper.callNotifyManagerAPI(index,option.getLabel(),answerHelper,activeSurvey,getApplicationContext());
			SendPagerNotificationAsyncTask sendPagerNotification = new SendPagerNotificationAsyncTask(
					index,option.getLabel(), answerHelper,activeSurvey,getApplicationContext());
			sendPagerNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}
		// A branch jumps to the question whose GUID matches branchTo. With five questions and a
		// match at position 3, the stored index is 3. With no match, the loop ends at 5, one past
		// the last question.
		if (option.getBranchTo() != null) {
			ArrayList<SurveyQuestion> questionList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
			int i = 0;
			for (i = 0; i < questionList.size(); i++) {
				SurveyQuestion question = questionList.get(i);
				if (question.getGuid().equals(option.getBranchTo())) {
					break;
				}
			}
			editor.putInt(AppHelper.QUESTION_INDEX_STRING, i);
			editor.apply();
		} else {
			// With no branch, the index simply advances by one, the same as a skip.
			editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
			editor.apply(); // async
		}
		finish();

	}
}
