/*
 * Text-entry survey question that accepts only a code from the question's validation list,
 * compared uppercased and trimmed. On acceptance it stores the typed text as the answer keyed by
 * display order, advances the question index in preferences and hands off to changeQuestion.
 * Question, survey and answer helper arrive as intent extras; index and count come from
 * preferences. For any question after the first, a one-minute inactivity timer sends the collected
 * answers and returns to the launch screen. Typing cancels that timer and a failed validation
 * restarts it. Back pops the answer helper's back-question list, drops that question's answer and
 * reopens it.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.pelsarix.lrs.Checkpoint.data.AnswerStringCollection;
import net.pelsarix.lrs.Checkpoint.data.AnswersResponse;
import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.SurveyQuestion;
import net.pelsarix.lrs.Checkpoint.data.SurveyValidationItem;
import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.AsyncResponseInterface;
import net.pelsarix.lrs.Checkpoint.util.SendSurveyResponseAsyncTask;

public class ValidationEditActivity extends CommonQuestionActivity implements
		AsyncResponseInterface, View.OnKeyListener {
	private TextView questionText;
	private ImageView questImage;
	private EditText editText;
	private TextView continueButton;
	private TextView skipButton;
	private ImageButton settingsButton;
	private ImageButton backButton;
	private TextView questionNumber;
	/**
	 * Zero-based and read from preferences; the counter shows it one-based, so index 2 of count 5
	 * displays "3" + FORWARD_SLASH + "5".
	 */
	private int questionIndex;
	private SendSurveyResponseAsyncTask sendServerResponse;
	private View footerSpacer;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Created on the UI thread, so the timer thread can post navigation back to the main thread
	 * through it.
	 */
	final private Handler handler = new Handler();

	void initialize() {
		questImage = (ImageView) findViewById(R.id.comment_quest_image);
		questionText = (TextView) findViewById(R.id.comment_question_text);
		editText = (EditText) findViewById(R.id.comment);
		editText.setOnKeyListener(this);
		settingsButton = (ImageButton) findViewById(R.id.setting_button);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		hideSoftKeyboard();
		Intent intent = getIntent();
		question = (SurveyQuestion) intent
				.getSerializableExtra(AppHelper.QUESTION_STRING);
		activeSurvey = (Survey) intent.getSerializableExtra(AppHelper.SURVEY_STRING);
		answerHelper = (AnswersHelper) intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
		continueButton = (TextView) findViewById(R.id.continue_button);
		backButton = (ImageButton) findViewById(R.id.backButton);
		skipButton = (TextView) findViewById(R.id.skip_button);
		footerSpacer = findViewById(R.id.footer_spacer);
		questionNumber = (TextView) findViewById(R.id.question_number);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		questionIndex = prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
		questionCount = prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
		questionNumber.setText((questionIndex + 1) + AppHelper.FORWARD_SLASH
				+ questionCount);

		// The first question never gets the inactivity timeout.
		if (questionIndex > 0) {
			startTimer();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.validation_edit_question);
		initialize();
		// Runs after initialize because it compares views against continueButton and its touch
		// handler reads editText.
		setupUI(findViewById(R.id.parent));
		if (question != null) {
			questionText.setText(question.getQuestionText());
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
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled for one second so a double tap cannot open the PIN check or settings
				// twice.
				settingsButton.setEnabled(false);
				Pin pin = AppHelper.getPinCode();
				if (pin != null && pin.isSet()) {
					AppHelper.verificationOfPin(ValidationEditActivity.this, answerHelper);
				} else {
					Intent settingsAction = new Intent(
							getApplicationContext(), SettingsActivity.class);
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
		// Continue starts disabled; afterTextChanged enables it once any text is present.
		continueButton.setEnabled(false);
		continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
		continueButton.setTextColor(getResources().getColor(R.color.disabled));
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundColor(getResources().getColor(
						R.color.selector));
				validateAndContinue();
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
				 ArrayList<Integer> backList = answerHelper.getBackQuestion();
				// With two or more entries the last two are popped and the second one becomes the
				// target: [0, 2, 4] pops 4 and then 2, giving index 2 and leaving [0]. With one
				// entry that entry is used. With none the index stays unchanged.
				int size = backList.size();
				if(size > 1)
				{
				questionIndex = backList.remove(size -1).intValue();
				questionIndex = backList.remove(size -2).intValue();
				answerHelper.setBackQuestion(backList);
				}else if(size == 1)
				{
					questionIndex = backList.remove(size -1).intValue();
					answerHelper.setBackQuestion(backList);
				}
				
				ArrayList<SurveyQuestion> questList = (ArrayList<SurveyQuestion>) AppHelper.questionList;
				// The target question's stored answer is removed by display order, so reopening it
				// starts without a saved answer.
				SurveyQuestion tempQuestion = questList.get(questionIndex);
				if(tempQuestion != null)
				{
				HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
				Integer key = Integer.valueOf(tempQuestion.getDisplayOrder());
				if(answersList.containsKey(key))
				{
					answersList.remove(key);
				}
				answerHelper.setAnswersList(answersList);
				}
				// Stored under the same key that initialize reads, before changeQuestion is called
				// and this screen finishes.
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

		// Skip is hidden on this screen and continue takes the full width instead.
		skipButton.setVisibility(View.GONE);
		footerSpacer.setVisibility(View.GONE);
		continueButton.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit cancels the timeout. Typing does not restart it; only a failed
				// validation or onResume with no timer running does.
				stoptimertask();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				stoptimertask();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled first, then disabled again when the text is empty: typing "A" enables
				// it, and deleting it disables it.
				continueButton.setEnabled(true);
				continueButton.setBackgroundResource(R.drawable.bg_button_enabled);
				if (s.toString().length() == 0) {
					continueButton.setEnabled(false);
					continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
				}
				// Caps the text at 300 characters; the setText call fires this watcher again with
				// at most 300 characters, so it does not loop.
				if (s.toString().length() > 300) {
					editText.setText(s.toString().subSequence(0, 300));
				}
			}
		});

	}

	private void validateAndContinue() {

		SharedPreferences.Editor editor = prefs.edit();
		if (editText.getText() != null) {
			// Uppercased and trimmed on both sides, so " abc " matches a code "ABC".
			String value = editText.getText().toString().toUpperCase().trim();
			boolean found = false;
			// When the question has no validation items, the whole check is skipped and any text
			// is accepted.
			if (question.getSurveyValidation() != null
					&& question.getSurveyValidation().getSurveyValidationItems() != null
					&& question.getSurveyValidation().getSurveyValidationItems().size() > 0) {
				Collection<SurveyValidationItem> items = question
						.getSurveyValidation().getSurveyValidationItems();
				if (items != null) {
					for (Iterator<SurveyValidationItem> iterator = items
							.iterator(); iterator.hasNext();) {
						SurveyValidationItem item = iterator.next();
						String code = item.getCode().toUpperCase().trim();
						if (value.equals(code)) {
							found = true;
							break;
						}
					}
				}
				if (!found) {

					// An empty value and an unknown value get different error messages; both keep
					// the user on this question.
					if (value.length() == 0) {
						editText.setError(Html.fromHtml("<font color='red'>Validation value is required.</font>"));
					} else {
						editText.setError(Html.fromHtml("<font color='red'>The validation value entered is not recognized. Please try again.</font>"));
					}

					continueButton.setEnabled(false);
					continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
					// The keyboard is forced visible only if the field actually took focus.
					if (editText.requestFocus())
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					// Stops and restarts the timer, so a failed attempt gives a fresh 60-second
					// window.
					stoptimertask();
					startTimer();
					return;
				}
			}
			
			HashMap<Integer, AnswersResponse> answersList = answerHelper
					.getAnswersList();
			// Answers are keyed by the numeric display order; parseInt throws
			// NumberFormatException on non-numeric text.
			Integer index = Integer.parseInt(question.getDisplayOrder());
			AnswersResponse answer = answersList.get(index);
			// An existing answer for this question is reused. Its answer list is then replaced by
			// one entry holding the raw typed text, not the uppercased value.
			if (answer == null) {
				answer = new AnswersResponse();
			}
			setCommonAnswer(activeSurvey, question, answer);
			ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
			AnswerStringCollection answers = new AnswerStringCollection();
			answers.setStrObject(editText.getText().toString());
			answerList.add(answers);
			answer.setAnswerList(answerList);
			answersList.put(index, answer);
			answerHelper.setAnswersList(answersList);

		}
		// Pre-increment stores the next index, so index 2 saves 3.
		editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
		editor.apply();
		changeQuestion(getApplicationContext());
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Restarts only when no timer is running and this is not the first question.
		if ((timer == null) && (questionIndex > 0)) {
			startTimer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelled on stop so the timeout cannot fire while the screen is hidden.
		stoptimertask();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Walks the view tree recursively. Every view except EditTexts and continueButton gets a touch
	 * listener that hides the keyboard. It returns false, so each view still handles its own
	 * touches.
	 */
	public void setupUI(View view) {

		if (!(view instanceof EditText)) {
			if (view == continueButton)
				return;

			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					String str = editText.getText().toString();
					if (str.equals(AppHelper.EMPTY_STRING)) {
						editText.setText(AppHelper.EMPTY_STRING);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					View focused = getCurrentFocus();
					if (focused != null) {
						imm.hideSoftInputFromWindow(
								focused.getWindowToken(), 0);
					}
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * A fresh Timer runs the task once after 60 × 1000 = 60,000 ms on the timer's own background
	 * thread.
	 */
	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 60 * 1000);
	}

	/**
	 * Nulling the field also tells an already posted runnable not to navigate.
	 */
	public void stoptimertask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						String activationCode = prefs.getString(
								AppHelper.ACTIVATION_CODE_STRING, null);
						// Both checks must pass: the timer must not have been stopped after
						// firing, and an activation code must be stored.
						if (timer != null && activationCode != null) {
							Intent intent = new Intent(
									ValidationEditActivity.this,
									SurveyLaunchScreen.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							// Answers are sent on the thread-pool executor while the launch screen
							// opens; CLEAR_TOP removes activities stacked above an existing launch
							// screen.
							sendServerResponse = new SendSurveyResponseAsyncTask(
									getApplicationContext(), answerHelper);
							sendServerResponse.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);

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

	/**
	 * Acts only when some view has focus, and hides the keyboard using the content root's window
	 * token.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter key-down, or a keyCode equal to the search or done action constants, submits the
		// same way as continue and consumes the event; any other key goes on to the EditText.
		if ((keyCode == EditorInfo.IME_ACTION_SEARCH)
				|| (keyCode == EditorInfo.IME_ACTION_DONE)
				|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

			validateAndContinue();
			return true;
		}
		return false;
	}
}
