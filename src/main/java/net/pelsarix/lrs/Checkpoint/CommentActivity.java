/*
 * Shows one free-text survey question, built from the question, survey and AnswersHelper passed in
 * the intent, and keeps the question index in default SharedPreferences. Continue stores the typed
 * text as the answer keyed by the question's display order. Skip stores a skipped answer. Back
 * pops earlier indices from the helper's back list and drops the answer of the question it returns
 * to. Each path writes the new index, calls changeQuestion and finishes. On any question after the
 * first, a one-minute timer runs; if it fires, the answers are sent with
 * SendSurveyResponseAsyncTask and SurveyLaunchScreen is opened. Any edit to the text cancels that
 * timer.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.pelsarix.lrs.Checkpoint.data.AnswerStringCollection;
import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.AsyncResponseInterface;
import net.pelsarix.lrs.Checkpoint.util.SendSurveyResponseAsyncTask;

/**
 * Activity that displays the Comment question
 * 
 * 
 */
public class CommentActivity extends CommonQuestionActivity implements AsyncResponseInterface {

	// References to UI view/elements
	private EditText editText;
	private TextView continueButton, skipButton, questionText, questionNumber;
	private ImageView questImage;
	private ImageButton settingsButton, backButton;
	private View footerSpacer;

	private Timer timer;
	private TimerTask timerTask;
	private final Handler handler = new Handler();

	private SendSurveyResponseAsyncTask sendServerResponse;

	private int questionIndex;

	/**
	 * Must run after setContentView because it looks up views. It also fills the inherited
	 * question, activeSurvey and answerHelper fields that the click handlers use.
	 */
	void initialize() {

		questImage = (ImageView) findViewById(R.id.comment_quest_image);
		questionText = (TextView) findViewById(R.id.comment_question_text);
		editText = (EditText) findViewById(R.id.comment);
		settingsButton = (ImageButton) findViewById(R.id.setting_button);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		hideSoftKeyboard();
		
		Intent intent = getIntent();
		question = (SurveyQuestion) intent.getSerializableExtra(AppHelper.QUESTION_STRING);
		activeSurvey = (Survey) intent.getSerializableExtra(AppHelper.SURVEY_STRING);
		answerHelper = (AnswersHelper) intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
		
		continueButton = (TextView) findViewById(R.id.continue_button);
		backButton = (ImageButton) findViewById(R.id.backButton);
		skipButton = (TextView) findViewById(R.id.skip_button);
		footerSpacer = findViewById(R.id.footer_spacer);
		questionNumber = (TextView) findViewById(R.id.question_number);
		

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
		questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
		
		// The shown number is 1-based: stored index 2 with count 5 shows 3 and 5 joined by
		// AppHelper.FORWARD_SLASH.
		questionNumber.setText((questionIndex + 1) + AppHelper.FORWARD_SLASH + (questionCount));
		
		// The first question never gets the inactivity timer.
		if(questionIndex > 0){
			startTimer();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_question);
		initialize();
		setupUI(findViewById(R.id.parent));

		if (question != null) {
			questionText.setText(question.getQuestionText());
			if (question.getSurveyImage() != null) {
				if (question.getSurveyImage().getImageLocalURL() != null) {
					AppHelper.displayImageView(questImage, question.getSurveyImage().getImageLocalURL());
				} else {
					// When there is no local image path, the image is loaded from its remote URL
					// with Ion.
					Ion.with(getApplicationContext()).load(question.getSurveyImage().getImageURL()).withBitmap().intoImageView(questImage);
				}
			}
		}

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button stays disabled for 1 second, so repeated taps cannot open settings or
				// the PIN check more than once.
				settingsButton.setEnabled(false);
				Pin pin = AppHelper.getPinCode();
				if(pin != null && pin.isSet()){
					AppHelper.verificationOfPin(CommentActivity.this,answerHelper);
				} else {
					Intent settingsAction = new Intent(getApplicationContext(), SettingsActivity.class);
					// launch the settings activity
					settingsAction.putExtra(AppHelper.ANSWER_HELPER_STRING, answerHelper);
					startActivity(settingsAction);
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						settingsButton.setEnabled(true);

					}
				}, 1000);

			}
		});

		// Continue stays disabled until the text watcher sees non-empty text.
		continueButton.setEnabled(false);
		continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
		continueButton.setTextColor(getResources().getColor(R.color.disabled));
		
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setBackgroundColor(getResources().getColor(R.color.selector));
				SharedPreferences.Editor editor = prefs.edit();
				if (editText.getText() != null) {
					HashMap<Integer, AnswersResponse> answersList = answerHelper
							.getAnswersList();
					// The display order is the map key. A non-numeric value throws
					// NumberFormatException.
					Integer index = Integer.parseInt(question
							.getDisplayOrder());
					// An answer saved on an earlier visit is reused and overwritten rather than
					// added a second time.
					AnswersResponse answer = answersList.get(index);
					if (answer == null) {
						answer = new AnswersResponse();
					}
					setCommonAnswer(activeSurvey, question, answer);
					ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
					AnswerStringCollection answers = new AnswerStringCollection();
					// The whole text becomes a single-element answer list.
					answers.setStrObject(editText.getText().toString());
					answerList.add(answers);
					answer.setAnswerList(answerList);

					answersList.put(index, answer);
					answerHelper.setAnswersList(answersList);
				}
				// The incremented index is written before changeQuestion is called.
				editor.putInt(AppHelper.QUESTION_INDEX_STRING,
						++questionIndex);
				editor.apply();
				changeQuestion(getApplicationContext());
				finish();
				
			}
		});

		if (questionIndex == 0)	{
			backButton.setVisibility(View.INVISIBLE);	
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// Pops visited indices. For example, [0, 2, 4] loses 4 and then 2, leaving [0] and
				// questionIndex 2. With one entry, that entry is used. With an empty list,
				// questionIndex stays unchanged.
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
				// The destination question's stored answer is removed so it is answered again from
				// scratch.
				SurveyQuestion tempQuestion = questList.get(questionIndex);
				if (tempQuestion != null) {
					HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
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
		
		continueButton.setEnabled(false);
		continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
		continueButton.setTextColor(getResources().getColor(R.color.disabled));
		// A required question cannot be skipped, so Skip is hidden and Continue is stretched to
		// full width.
		if (question.getRequired()
				.equalsIgnoreCase(AppHelper.BOOLEAN_TRUE_STRING)) {
			skipButton.setVisibility(View.GONE);
			skipButton.setVisibility(View.GONE);
			continueButton.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		} 

		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setBackgroundColor(getResources().getColor(R.color.selector));
				prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// Skip reads the index back from preferences instead of using the field.
				questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING,
						0);
				
				HashMap<Integer, AnswersResponse> answersList = answerHelper
						.getAnswersList();
				Integer index = Integer.parseInt(question.getDisplayOrder());
				AnswersResponse answer = answersList.get(index);
				if (answer == null) {
					answer = new AnswersResponse();
				}
				// The skip flag is set on the existing answer object if there is one, otherwise on
				// a new one.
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

		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing cancels the inactivity timer. Only onResume starts it again.
				stoptimertask();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				stoptimertask();
			}

			public void afterTextChanged(Editable s) {

				// Continue is enabled first, then disabled again if the text is empty.
				continueButton.setEnabled(true);
				continueButton.setBackgroundResource(R.drawable.bg_button_enabled);
				// mark as invalid answer
				if (s.toString().length() == 0) {
					continueButton.setEnabled(false);
					continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
				}
				
				// cap response to 300 chars
				if (s.toString().length() > 300)
				{
					// Longer input is cut to its first 300 characters; for example, a
					// 305-character paste keeps 300. setText fires this watcher again, and the
					// second pass sees exactly 300 characters, so the text is not cut again.
					editText.setText(s.toString().subSequence(0, 300));
				}

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// stoptimertask in onStop sets timer to null, so returning to the screen starts a fresh
		// 60-second wait.
		if(timer == null && questionIndex > 0){
			startTimer();
		}
	}
	
	protected void onStop() {
		super.onStop();
		stoptimertask();
		EasyTracker.getInstance(this).activityStop(this); 
	}

	/**
	 * Method to handle the touch event outside the keyboard and hides the
	 * keyboard on touched outside area
	 * 
	 * @param view
	 */
	public void setupUI(View view) {

		// Every view except an EditText hides the keyboard when touched. Returning false lets the
		// touch still reach the view's own handlers.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					String str = editText.getText().toString();
					if (str.equals(AppHelper.EMPTY_STRING)) {
						editText.setText(AppHelper.EMPTY_STRING);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					View focused = CommentActivity.this.getCurrentFocus();
					if (focused != null) {
						imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
					}
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Recurses through the whole view tree under the root passed in.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
	
	//timer scheduler
	public void startTimer() {
		
		
		// A new Timer is created on each call. Its single task runs once, 60000 ms later.
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 1000 * 60); // 1 minute

	}

	// cancel the timer if the activity or condition is over
	public void stoptimertask() {

		if (timer != null) {
			// cancel discards the scheduled task. Setting timer to null makes an already-posted
			// runnable do nothing.
			timer.cancel();
			timer = null;
		}
	}

	// task that would be executed on the timer schedule set
	public void initializeTimerTask() {

		timerTask = new TimerTask() {
			public void run() {

				// The TimerTask runs on the Timer's own thread. The handler, created with the
				// activity, posts the work to the main thread so it can start activities.
				handler.post(new Runnable() {
					public void run() {

						String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
						// Without a stored activation code, nothing happens, and the timer is not
						// scheduled again.
						if (timer != null && activationCode != null) {

							Intent intent = new Intent(CommentActivity.this,
									SurveyLaunchScreen.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							sendServerResponse = new SendSurveyResponseAsyncTask(
									getApplicationContext(), answerHelper);
							sendServerResponse.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
							startActivity(intent);
							finish();
						}
					}
				});
			}

		};
	}
	
	/**
	 * Nothing is done when the upload completes.
	 */
	@Override
	public void onTaskComplete() {

	}
	
	/**
	 * Helper method to hide soft keyboard
	 */
	public void hideSoftKeyboard() {
	    // Only acts when a view has focus. It then hides the keyboard using the content root's
	    // window token.
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	    }
	}

}
