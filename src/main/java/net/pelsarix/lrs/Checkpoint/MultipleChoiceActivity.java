/*
 * Shows one single-answer survey question, stores the tapped option or a skip in the shared
 * AnswersHelper, and moves on. The current position lives in default SharedPreferences under the
 * question index key. Each action (option tap, skip, back) writes the next index there, calls
 * changeQuestion, and finishes this screen. Answers are keyed by the question's display order,
 * parsed as an integer. From the second question on, a one-shot 60-second timer sends the
 * collected answers and returns to SurveyLaunchScreen if it fires while no stop has cancelled it
 * and an activation code is stored.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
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

public class MultipleChoiceActivity extends CommonQuestionActivity implements
		AsyncResponseInterface {

	private TextView questionNumber;
	private ImageView questImage;
	private TextView questionTextView;
	private TextView skipButton;
	private ImageButton settingsButton;
	private ListView answerListView;
	/**
	 * Copy of the question's options, sorted by SurveyOptions' natural order. Item clicks read the
	 * option back through the adapter by list position, so the adapter must keep this order.
	 */
	private ArrayList<SurveyOptions> optionList;
	private SurveyQuestion question;
	/**
	 * Zero-based position in AppHelper.questionList. The skip and option handlers re-read it from
	 * preferences before advancing instead of relying on this field.
	 */
	private int questionIndex;
	private ImageButton backButton;
	private SendSurveyResponseAsyncTask sendServerResponse;
	/**
	 * Null whenever no timeout is pending. The posted timeout runnable checks it, so a run queued
	 * just before stoptimertask does nothing.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Created with the activity, so TimerTask callbacks, which run on the Timer's own thread, are
	 * posted back here before they start activities or finish.
	 */
	private final Handler handler = new Handler();

	/**
	 * Looks up views, so it must run after setContentView. Question, survey and answer helper all
	 * arrive as serializable intent extras.
	 */
	void initialize() {

		AppHelper.isSelected.clear();
		Intent intent = getIntent();
		question = (SurveyQuestion) intent
				.getSerializableExtra(AppHelper.QUESTION_STRING);
		activeSurvey = (Survey) intent
				.getSerializableExtra(AppHelper.SURVEY_STRING);
		answerHelper = (AnswersHelper) intent
				.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
		questImage = (ImageView) findViewById(R.id.quest_image);
		questionTextView = (TextView) findViewById(R.id.question_text);
		skipButton = (TextView) findViewById(R.id.skip_button);
		// Required questions cannot be skipped, so their skip control is removed from the layout.
		if (question.getRequired().equalsIgnoreCase(
				AppHelper.BOOLEAN_TRUE_STRING)) {
			skipButton.setVisibility(View.GONE);
		}
		settingsButton = (ImageButton) findViewById(R.id.setting_button);
		questionNumber = (TextView) findViewById(R.id.question_number);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
		questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
		backButton = (ImageButton) findViewById(R.id.backButton);

		// For example, index 2 with count 5 shows 3, then the separator, then 5.
		questionNumber.setText((questionIndex + 1) + AppHelper.FORWARD_SLASH
				+ questionCount);
		if (question != null) {
			questionTextView.setText(question.getQuestionText());
			// A locally stored image is preferred. Otherwise Ion fetches the remote URL
			// asynchronously and fills the view when it arrives.
			if (question.getSurveyImage() != null) {
				if (question.getSurveyImage().getImageLocalURL() != null) {
					AppHelper.displayImageView(questImage, question
							.getSurveyImage().getImageLocalURL());
				} else {

					Ion.with(getApplicationContext())
							.load(question.getSurveyImage().getImageURL())
							.withBitmap().intoImageView(questImage);

				}
			}
		}

		Collection<SurveyOptions> options = question.getOptionList();
		optionList = new ArrayList<SurveyOptions>(options);
		Collections.sort(optionList);
		answerListView = (ListView) findViewById(R.id.listOptions);
		answerListView.setAdapter(null);

		// The adapter needs the laid-out line count of the question text
		final Handler handlerInner = new Handler();
		// getLineCount returns 0 until the text view has been laid out, so the adapter is built
		// 100 ms later. Until then the list has no adapter and shows no rows.
		handlerInner.postDelayed(new Runnable() {
			public void run() {
				OptionsListAdapter optionListAdapter = new OptionsListAdapter(
						getApplicationContext(), optionList,
						questionTextView.getLineCount());
				answerListView.setAdapter(optionListAdapter);
			}
		}, 100);

		// The first question never starts the inactivity timeout.
		if (questionIndex > 0) {
			startTimer();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiple_choice_question);
		initialize();

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("Question Show", // Event
																	// category
																	// (required)
				"Question", // Event action (required)
				"Question Show", // Event label
				null) // Event value
				.build());

		// session start tracker
		EasyTracker.getInstance(this).activityStart(this);

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored answer for this question is reused, so only the skip flag and the
				// common fields change. Skipping always advances by one and ignores any branching.
				v.setBackgroundColor(getResources().getColor(R.color.selector));
				prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				questionIndex = prefs.getInt(
						AppHelper.QUESTION_INDEX_STRING, 0);
				HashMap<Integer, AnswersResponse> answersList = answerHelper
						.getAnswersList();
				Integer index = Integer.parseInt(question.getDisplayOrder());
				AnswersResponse answer = answersList.get(index);
				if (answer == null) {
					answer = new AnswersResponse();
				}
				answer.setSkip(true);
				setCommonAnswer(activeSurvey, question, answer);
				answersList.put(index, answer);
				answerHelper.setAnswersList(answersList);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(AppHelper.QUESTION_INDEX_STRING,
						++questionIndex);
				editor.apply();
				changeQuestion(getApplicationContext());
				finish();

			}
		});
		
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled for one second so repeated taps cannot open the settings or PIN flow
				// twice.
				settingsButton.setEnabled(false);
				
				Pin pin = AppHelper.getPinCode();
				// With a set PIN the helper runs its verification flow. Otherwise settings opens
				// directly and receives the answer helper.
				if (pin != null && pin.isSet()) {
					AppHelper.verificationOfPin(MultipleChoiceActivity.this, answerHelper);
				} else {
					Intent settingsAction = new Intent(
							getApplicationContext(), SettingsActivity.class);
					settingsAction.putExtra(AppHelper.ANSWER_HELPER_STRING,
							answerHelper);
					startActivity(settingsAction);
				}
				
				
				Handler handler = new Handler();
				Runnable action = new Runnable() {
					public void run() {
						settingsButton.setEnabled(true);
					}
				};
				handler.postDelayed(action, 1000);
			}
		});

		if (questionIndex == 0) {
			backButton.setVisibility(View.INVISIBLE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// backList is a stack of visited indices. remove(int) removes by position here,
				// not by value. With [0, 2, 5], removing 5 and then 2 leaves [0] and sets the
				// index to 2. With one entry, that entry is popped. With none, the current field
				// value is kept.
				ArrayList<Integer> backList = answerHelper.getBackQuestion();
				int size = backList.size();
				if (size > 1) {
					questionIndex = backList.remove(size - 1);
					questionIndex = backList.remove(size - 2);
					answerHelper.setBackQuestion(backList);
				} else if (size == 1) {
					questionIndex = backList.remove(size - 1);
					answerHelper.setBackQuestion(backList);
				}
				ArrayList<SurveyQuestion> questList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
				// Any answer already stored for the question being returned to is dropped, so it
				// is answered again from scratch.
				SurveyQuestion tempQuestion = questList.get(questionIndex);
				if(tempQuestion != null) {
					HashMap<Integer, AnswersResponse> answersList = answerHelper
							.getAnswersList();
					Integer key = Integer.valueOf(tempQuestion.getDisplayOrder());
					if (answersList.containsKey(key)) {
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

		// Each tap replaces the question's label and GUID lists with single-entry lists, so only
		// the most recent choice is kept.
		answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				view.setBackgroundColor(getResources().getColor(
						R.color.selector));
				// Shows the check mark on the tapped row before the screen changes.
				ImageView image = (ImageView) view
						.findViewById(R.id.correctSign);
				image.setVisibility(View.VISIBLE);
				prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				questionIndex = prefs.getInt(
						AppHelper.QUESTION_INDEX_STRING, 0);
				SharedPreferences.Editor editor = prefs.edit();
				HashMap<Integer, AnswersResponse> answersList = answerHelper
						.getAnswersList();
				Integer index = Integer
						.parseInt(question.getDisplayOrder());
				AnswersResponse answer = answersList.get(index);
				if (answer == null) {
					answer = new AnswersResponse();
				}
				setCommonAnswer(activeSurvey, question, answer);
				OptionsListAdapter optionListAdapter = (OptionsListAdapter) answerListView
						.getAdapter();
				AnswerStringCollection answers = new AnswerStringCollection();
				ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
				SurveyOptions option = optionListAdapter.getItem(position);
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

				// Options flagged for paging call the notify-manager helper and also start a pager
				// notification task. The task runs on the thread pool executor rather than the
				// serial default.
				if (option.getPageManager().equalsIgnoreCase(
						AppHelper.BOOLEAN_TRUE_STRING)) {
					AppHelper.callNotifyManagerAPI(index,
							option.getLabel(), answerHelper, activeSurvey,
							getApplicationContext());
					SendPagerNotificationAsyncTask sendPagerNotification = new SendPagerNotificationAsyncTask(
							index, option.getLabel(), answerHelper,
							activeSurvey, getApplicationContext());
					sendPagerNotification.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}

				// Linear search over the global question list by GUID. If no question matches, i
				// ends equal to the list size, and that value is stored as the next index.
				if (option.getBranchTo() != null) {

					int i = 0;
					ArrayList<SurveyQuestion> questionList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
					for (i = 0; i < questionList.size(); i++) {
						// This local shadows the field, so the displayed question is not changed
						// by the search.
						SurveyQuestion question = questionList.get(i);
						if (question.getGuid().equals(option.getBranchTo())) {
							break;
						}
					}
					editor.putInt(AppHelper.QUESTION_INDEX_STRING, i);
					editor.apply();
				} else {
					editor.putInt(AppHelper.QUESTION_INDEX_STRING,
							++questionIndex);
					editor.apply();
				}
				finish();
				changeQuestion(getApplicationContext());
			}

		});

	}

	public void onTaskComplete() {

	}

	/**
	 * onStop nulls the timer, so returning to the screen restarts the full 60 seconds. On first
	 * launch initialize has already set the timer, so no second one starts here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (timer == null && questionIndex > 0) {
			startTimer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stoptimertask();
		// session stop tracker
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Creates a new Timer on each call and schedules a single, non-repeating run after 60,000 ms.
	 */
	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 60000L);
	}

	/**
	 * Cancelling discards the pending run. Nulling the field lets onResume restart the timer and
	 * makes an already-posted runnable return early.
	 */
	public void stoptimertask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {

			@Override
			public void run() {

				// Runs on the Timer thread, so the work is handed to the main-thread handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Without a stored activation code the timeout does nothing and is not
						// rescheduled.
						String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
						if (timer != null && activationCode != null) {
							Intent intent = new Intent(MultipleChoiceActivity.this,
									SurveyLaunchScreen.class);
							// CLEAR_TOP removes any activities above an existing
							// SurveyLaunchScreen in the task. The answers are sent asynchronously
							// before the launch screen starts and this screen finishes.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							sendServerResponse = new SendSurveyResponseAsyncTask(
									MultipleChoiceActivity.this.getApplicationContext(), answerHelper);
							sendServerResponse.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

							startActivity(intent);
							finish();
						}

					}
				});

			}
		};

	}

}
