/*
 * Shows a survey page that only displays text and collects no input. The question, survey and
 * answer helper come from the launching intent, and the question position and count come from
 * default SharedPreferences. Continue records an answer holding one fixed "text" entry. Back pops
 * the back-question list and drops the answer of the page it returns to. Skip marks the answer as
 * skipped. Each button writes the new index to preferences, calls changeQuestion and finishes, so
 * the next screen depends on that stored index. On any page but the first, a one-minute timer
 * sends the collected answers and returns to the launch screen unless onStop cancels it first.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
 * This Activity UI class for Text type questions.
 */
public class TextActivity extends CommonQuestionActivity implements AsyncResponseInterface {

	private ImageView questImage;
	private TextView headerText, bodyText;
	private ImageButton settingsButton,backButton;
	private TextView continueButton, skipButton;
	private View footerSpacer;
	/**
	 * Zero-based position of this page. It is read from preferences, written back on every
	 * navigation, and displayed as index+1 over the count.
	 */
	private int questionIndex;
	private TextView questionNumber;
	private SendSurveyResponseAsyncTask sendServerResponse;
	/**
	 * Created while the activity is constructed, which ties it to the main thread. The timer
	 * callback uses it to run UI work there.
	 */
	private final Handler handler = new Handler();
	/**
	 * A null value means no timeout is pending. onResume checks this to decide whether to start a
	 * new one.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Must run after setContentView because every view lookup depends on the inflated layout. For
	 * example, stored index 2 and count 10 display "3", FORWARD_SLASH and "10".
	 */
	void initialize() {
		questImage = (ImageView)findViewById(R.id.text_quest_image);
		headerText = (TextView)findViewById(R.id.text_header);
		bodyText = (TextView)findViewById(R.id.text_body);
		bodyText.setMovementMethod(new ScrollingMovementMethod());
		settingsButton = (ImageButton)findViewById(R.id.setting_button);
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		hideSoftKeyboard();
		Intent intent=getIntent();
		question = (SurveyQuestion)intent.getSerializableExtra(AppHelper.QUESTION_STRING);
		activeSurvey=(Survey)intent.getSerializableExtra(AppHelper.SURVEY_STRING);
		answerHelper=(AnswersHelper)intent.getSerializableExtra(AppHelper.ANSWER_HELPER_STRING);
		continueButton = (TextView) findViewById(R.id.continue_button);
		backButton=(ImageButton)findViewById(R.id.backButton);
		skipButton=(TextView)findViewById(R.id.skip_button);
		footerSpacer = findViewById(R.id.footer_spacer);
		questionNumber = (TextView)findViewById(R.id.question_number);
		prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		questionIndex=prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);
		questionCount=prefs.getInt(AppHelper.QUESTION_COUNT_STRING, 0);
		questionNumber.setText((questionIndex+1)+AppHelper.FORWARD_SLASH+questionCount);

		// The first page never gets a timeout.
		if(questionIndex>0){
			startTimer();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_question);
		initialize();
		setupUI(findViewById(R.id.parent));
		boolean showBackButton=true;
		if(question != null) {		
			headerText.setText(question.getHeaderText());
			bodyText.setText(question.getBodyText());
			if(question.getSurveyImage()!=null){
				if (question.getSurveyImage().getImageLocalURL() != null) {
					AppHelper.displayImageView(questImage, question.getSurveyImage().getImageLocalURL());
				} else {
					Ion.with(getApplicationContext())
							.load(question.getSurveyImage().getImageURL())
							.withBitmap()
							.intoImageView(questImage);
				}
			}

			// A SURVEY_START page hides the back button, labels continue "Start" and gives it the
			// taller start-button height.
			String surveyPageTypeName = question.getSurveyPageType().getName();
			if (SurveyPageTypeEnum.SURVEY_START.toString().equals(surveyPageTypeName)) {
				showBackButton=false;
				continueButton.setText("Start");
				ViewGroup.LayoutParams params = continueButton.getLayoutParams();
				params.height = getResources().getDimensionPixelSize(R.dimen.start_button_height);

				continueButton.setLayoutParams(params);
			}
		}			
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled for one second after a tap so repeated taps do nothing.
				// It is re-enabled on both the PIN path and the direct path.
				settingsButton.setEnabled(false);
				Pin pin = AppHelper.getPinCode();
				// When a PIN is set, access goes through PIN verification. Otherwise the settings
				// screen opens directly with the answer helper.
				if(pin != null && pin.isSet()) {
					AppHelper.verificationOfPin(TextActivity.this, answerHelper);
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
		continueButton.setEnabled(false);
		continueButton.setBackgroundResource(R.drawable.bg_button_disabled);
		continueButton.setTextColor(getResources().getColor(R.color.disabled));
		continueButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.setBackgroundColor(getResources().getColor(R.color.selector));
				SharedPreferences.Editor editor = prefs.edit();
				HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
				// Answers are keyed by the display order parsed as an integer, and a non-numeric
				// value throws NumberFormatException. An existing answer object is reused, so
				// fields set on it earlier are kept.
				Integer index = Integer.parseInt(question.getDisplayOrder());
				AnswersResponse answer = answersList.get(index);
				if (answer == null) {
					answer = new AnswersResponse();
				}
				setCommonAnswer(activeSurvey, question, answer);
				ArrayList<AnswerStringCollection> answerList = new ArrayList<AnswerStringCollection>();
				AnswerStringCollection answers = new AnswerStringCollection();
				answers.setStrObject("text");
				answerList.add(answers);
				// Any previous answer list is replaced by a single entry holding the string
				// "text".
				answer.setAnswerList(answerList);
				answersList.put(index, answer);
				answerHelper.setAnswersList(answersList);
				// The pre-increment updates the field and stores the next position: index 3
				// becomes 4.
				editor.putInt(AppHelper.QUESTION_INDEX_STRING, ++questionIndex);
				editor.apply();
				changeQuestion(getApplicationContext());
				finish();
			}
		});
		if(questionIndex==0 || !showBackButton){
			backButton.setVisibility(View.INVISIBLE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				ArrayList<Integer> backList=answerHelper.getBackQuestion();
				int size=backList.size();
				// With two or more entries, the last two are removed and the second one removed
				// becomes the target. For example, [0, 2, 5] removes 5, then 2, leaving [0] with
				// questionIndex 2. One entry is popped and used directly. An empty list leaves the
				// index unchanged.
				if(size>1){
					questionIndex=backList.remove(size-1);
					questionIndex=backList.remove(size-2);
					answerHelper.setBackQuestion(backList);
				}else if(size==1){
					questionIndex=backList.remove(size-1);
					answerHelper.setBackQuestion(backList);
				}

				ArrayList<SurveyQuestion> questList=(ArrayList<SurveyQuestion>)AppHelper.questionList;
				// Throws if the chosen index falls outside the shared question list.
				SurveyQuestion tempQuestion=questList.get(questionIndex);
				if(tempQuestion!=null){
					HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
					Integer key=Integer.valueOf(tempQuestion.getDisplayOrder());
					// The target page's stored answer is removed, so that page starts unanswered
					// when it is shown again.
					if(answersList.containsKey(key)){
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
		continueButton.setEnabled(true);
		continueButton.setBackgroundResource(R.drawable.bg_button_enabled);
		skipButton.setVisibility(View.GONE);
		footerSpacer.setVisibility(View.GONE);
		continueButton.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundColor(getResources().getColor(R.color.selector));
				prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Skip rereads the index from preferences instead of using the field, then
				// advances it by one as continue does.
				questionIndex=prefs.getInt(AppHelper.QUESTION_INDEX_STRING, 0);				
				HashMap<Integer, AnswersResponse> answersList = answerHelper.getAnswersList();
				Integer index = Integer.parseInt(question.getDisplayOrder());
				AnswersResponse answer = answersList.get(index);
				if (answer == null) {
					answer = new AnswersResponse();
				}				
				// Only the skip flag and the common fields are set here. The answer's string list
				// is left as it was.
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop nulls the timer, so returning to a later page starts a fresh full minute. On
		// first display, initialize has already set the timer, so this check does not start a
		// second one.
		if(timer==null && questionIndex>0){
			startTimer();
		}		
	}

	@Override
	protected void onStop() {
		super.onStop();
		stoptimertask();
		EasyTracker.getInstance(this).activityStop(this);

	}


	public void setupUI(View view) {
	}

	public void startTimer(){
		timer = new Timer();
		initializeTimerTask();
		// One-shot delay of 60000 ms, or one minute. It fires on the Timer's own background
		// thread, not the UI thread.
		timer.schedule(timerTask, 60000);
	}

	public void stoptimertask() {
		if (timer != null) {
			// Nulling the field also blocks a callback that is already posted, because the
			// runnable checks that timer is non-null.
			timer.cancel();
			timer = null;
		}
	}

	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				// after the timeout, send the collected answers and return to the launch screen
				handler.post(new Runnable() {
					public void run() {
						// Acts only when the timer has not been stopped between firing and this
						// runnable running, and when an activation code is stored.
						String activationCode=prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
						if(timer!=null && activationCode!=null){
							Intent intent = new Intent(TextActivity.this, SurveyLaunchScreen.class);
							// CLEAR_TOP removes any activities above an existing launch screen in
							// the task, so the survey pages do not stay on the back stack.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							sendServerResponse=new SendSurveyResponseAsyncTask(getApplicationContext(),answerHelper);
							// The thread-pool executor lets this upload run alongside other
							// AsyncTasks instead of queuing behind them on the default serial
							// executor.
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

	public void hideSoftKeyboard() {
		// The keyboard is hidden only when some view has focus, using the content view's window
		// token.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}

}
