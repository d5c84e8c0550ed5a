/*
 * Decides, each time this launch screen is created or resumed, whether to forward straight to
 * CommonQuestionActivity with an active survey, to ask the server for the page and survey lists,
 * or to show a "no active surveys" screen with the stored location and device name. State is
 * shared through SharedPreferences (the "updated_model" flag, active survey GUID and index,
 * location and device names, request keys) and through AppHelper's static activation response and
 * stored survey JSON. getActiveManagerList and getActiveSurveyList only queue Volley requests on
 * AppController's queue, so their results arrive later in listeners. Those listeners set
 * activeSurvey and may call displaySurvey, which finishes this activity. initialize must run first
 * in onCreate because everything after it reads the views, prefs and progress dialog it sets up.
 */
package net.pelsarix.lrs.Checkpoint;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponse;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponseBody;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;
import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.requests.ActiveSurveyRequest;
import net.pelsarix.lrs.Checkpoint.requests.PagerRequest;
import net.pelsarix.lrs.Checkpoint.requests.PagerRequestSchema;
import net.pelsarix.lrs.Checkpoint.requests.RequestObject;
import net.pelsarix.lrs.Checkpoint.services.HMAC;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.CheckInternetConnection;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;
import net.pelsarix.lrs.Checkpoint.util.TransmitterCheckAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyLaunchScreen extends MainActivity {

	/**
	 * Writes null fields as explicit JSON nulls; both request bodies below are serialized with it,
	 * so every request field appears in the posted JSON even when unset.
	 */
	final Gson gson = new GsonBuilder().serializeNulls().create();
	private SharedPreferences prefs;
	private ImageButton settingsButton;
	private TextView startSurveyButton;
	private TextView surveyName;
	private ImageView surveyImage;
	private View startAboveView;
	private View startBelowButton;
	public static final String TAG = AppController.class.getSimpleName();
	private EasyTracker easyTracker;
	private Survey survey;
	private TextView deviceName;
	/**
	 * True only when the launching intent carries the device-status extra as true (the default is
	 * false); it selects the activation branch in onCreate and the extra display checks in
	 * onResume.
	 */
	private boolean statusDevice ;
	private Survey activeSurvey;
	private ProgressDialog progress;
	/**
	 * Read from the "updated_model" preference in onCreate; once true, onCreate skips the list
	 * fetch when a survey is already stored, and onResume reloads activeSurvey from the stored
	 * JSON.
	 */
	private boolean updatedModel;
	/**
	 * Incremented on each getActiveSurveyList call; each request captures the value it had when
	 * sent so its response can be matched to it in debug messages.
	 */
	private int invocationCount = 0;
	/**
	 * Holds the GUID of the last survey that displaySurvey forwarded to the question screen.
	 */
	private String lastSurveyGuid = null;
	AppController appContext;
	
	
	private static final String GET_ACTIVE_SURVEY_LIST = "api/v1/survey/getList";
	private static final String GET_ACTIVE_SURVEYS_FOR_SPACE_API_1 = "api/v3/spaces/";
	private static final String GET_ACTIVE_SURVEYS_FOR_SPACE_API_2 = "/surveys";
	
	/**
	 * Every change to activeSurvey in this class goes through this setter, which passes the survey
	 * name (or "null") to debug before assigning.
	 */
	public void setActiveSurvey(final Survey s)
	{
		debug("Set activeSurvey="+(s==null?"null":s.getName())+"  ");
		this.activeSurvey = s;		
	}


	/**
	 * Must run after setContentView, because the findViewById calls need the inflated layout; a
	 * null intent survey and a false device status are the defaults when the extras are missing.
	 */
	void initialize(){

		Intent intent = getIntent();
		appContext = (AppController) getApplicationContext();
		survey = (Survey)intent.getSerializableExtra(appContext.getString(R.string.survey_intent_string));
		statusDevice =  intent.getBooleanExtra(appContext.getString(R.string.device_status_intent_string), false);
		easyTracker =  EasyTracker.getInstance(this);
		settingsButton = (ImageButton) findViewById(R.id.settings_button);
		startSurveyButton = (TextView) findViewById(R.id.start_button);
		surveyName = (TextView) findViewById(R.id.survey_name);
		surveyImage = (ImageView) findViewById(R.id.survey_image);
		startAboveView = findViewById(R.id.start_above_button);
		startBelowButton = findViewById(R.id.start_below_button);
		progress = new ProgressDialog(this);
		progress.setMessage(appContext.getString(R.string.get_survey_list));
		progress.setCancelable(false);
		// Replaces the shared question list with a new empty list each time the launch screen is
		// created.
		AppHelper.questionList = new ArrayList<>(1);
		startSurveyButton.setVisibility(View.INVISIBLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		deviceName = (TextView) findViewById(R.id.deviceName);
		
		//Start the Transmitter check now (if it hasn't already been started)
        if (!AppHelper.transmitterCheckStarted) {
        	TransmitterCheckAsyncTask t = new TransmitterCheckAsyncTask();
        	t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
		
	}
	
	/**
	 * Runs three stages in order: optional list fetch driven by activation and the "updated_model"
	 * flag, the display decision (intent survey, then activeSurvey, then the no-survey screen),
	 * and click listener setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_launch_screen);
		initialize();
		EasyTracker.getInstance(this).activityStart(this);
		// The flag is set true right after the first fetch is queued from here, so later creations
		// skip the network path whenever a stored active survey exists.
		updatedModel = prefs.getBoolean("updated_model", false);
		if(prefs != null && statusDevice) //Successful device activation
		{
			deviceName.setVisibility(View.INVISIBLE);
			String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, AppHelper.EMPTY_STRING);
			DeviceActivationResponse response = AppHelper.getDeviceActivationResponse();
			
			if(response != null)
			{
				DeviceActivationResponseBody activationResponseBody = response.getReturnObject();
				if(activationResponseBody != null)
				{
					surveyImage.setVisibility(View.GONE);
					surveyName.setVisibility(View.GONE);
					// Loads the active survey from the survey JSON already stored on the device,
					// before any network call, so a device that has one can show it without
					// waiting.
					setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
					
					if(activeSurvey != null)
					{
						debug("active survey wasn't null");
						if (!updatedModel)
						{
							//Haven't done the model update yet - fetch the lists again
							progress.show();
							// The requests are asynchronous; the setActiveSurvey call two lines
							// below reads the JSON stored before the response arrives, and the
							// response listener sets activeSurvey again later. The "updated_model"
							// commit also happens right after queueing, whether or not the request
							// succeeds.
							getActiveManagerList();
							getActiveSurveyList(activationResponseBody, activationCode, false);
							setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
							SharedPreferences.Editor edit = prefs.edit();
			                edit.putBoolean("updated_model", true);
			                Log.d("Checkpoint", "Updated the Active Surveys.");
			                edit.commit();
						}
						else
						{
							displaySurvey();
						}
					}
					else
					{
						// No stored active survey on an activated device, so the lists are fetched
						// regardless of the "updated_model" flag.
						progress.show();
						getActiveManagerList();
						getActiveSurveyList(activationResponseBody, activationCode, false);
						setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
					}
				}		
			}
		}
		else
		{
			// Without activation status from the intent, a fetch happens only on the first run
			// (flag false) and only if an activation response is stored.
			if (!updatedModel)
			{
				progress.show();
				getActiveManagerList();
				String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, AppHelper.EMPTY_STRING);
				DeviceActivationResponse response = AppHelper.getDeviceActivationResponse();
				// With no stored activation there is nothing to fetch.
				DeviceActivationResponseBody activationResponseBody = response != null ? response.getReturnObject() : null;
				
				if (activationResponseBody != null)
				{
					// Passing true makes the response listener forward the survey even when its
					// GUID equals the current activeSurvey.
					getActiveSurveyList(activationResponseBody, activationCode, true);
					SharedPreferences.Editor edit = prefs.edit();
	                edit.putBoolean("updated_model", true);
	                Log.d("Checkpoint", "Updated the Active Surveys.");
	                edit.commit();
				}
				else
				{
					progress.dismiss();
				}
			}
			else
			{
				setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
			}
		}
		
		// A survey passed in the intent wins over anything loaded above: it is marked as
		// on-device, made active and forwarded at once.
		if(survey != null)
		{
			deviceName.setVisibility(View.INVISIBLE);
			survey.setStatusOnDevice(true);
			setActiveSurvey(survey);		
			displaySurvey();
			}
		 // End a survey was passed in with the intent
		else
		{  
			if ( activeSurvey != null)
			{
				deviceName.setVisibility(View.INVISIBLE);
				displaySurvey();
			}
						
			else  // no survey and null active survey.
			{
				// The no-survey screen is shown only when both stored names exist; otherwise the
				// layout keeps the state initialize left it in.
				String locationName = prefs.getString(AppHelper.LOCATION_NAME_STRING, null);
				String device = prefs.getString(AppHelper.DEVICE_NAME_STRING, null);
				
				if(locationName != null && device != null)
				{
					deviceName.setVisibility(View.VISIBLE);
					deviceName.setText(locationName + "   " + device);
					startAboveView.setVisibility(View.INVISIBLE);
					startBelowButton.setVisibility(View.INVISIBLE);
					startSurveyButton.setVisibility(View.INVISIBLE);
					surveyImage.setImageResource(R.drawable.ok_logo_white);
					surveyName.setText(R.string.no_active_surveys_message);
				}
			}
		}
		
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled for 1000 ms so that repeated taps cannot open the PIN
				// check or settings screen twice.
				settingsButton.setEnabled(false);
				Pin pin = AppHelper.getPinCode();
				// With a PIN set, AppHelper handles the check; without one, settings opens
				// directly and this screen finishes.
				if(pin!=null && pin.isSet()) //A pin code is set
				{
					AppHelper.verificationOfPin(SurveyLaunchScreen.this, null);
				}
				else {
					Intent settingsAction = new Intent(getApplicationContext(), SettingsActivity.class);
					startActivity(settingsAction);
					finish();        					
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
		
		// Logs a tracking event, then forwards the current activeSurvey to the question screen and
		// closes this one.
		startSurveyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				easyTracker.send(MapBuilder.createEvent("Question Show", "Question",
						   "Question Show", null)
						   .build()
						  );
				
				Intent questionIntent = new Intent(SurveyLaunchScreen.this, CommonQuestionActivity.class);
				questionIntent.putExtra(AppHelper.ACTIVE_SURVEY_OBJECT_STRING, activeSurvey);
				startActivity(questionIntent);
				finish();
			}
		});
		
		//Send a screen view to GA
        easyTracker.send(MapBuilder.createEvent("SurveyScreen", "Show",
				   "Survey launch", null)
				   .build()
				  );
					
		
	}
	
	private void debug(String s)
	{
		return;
		
	}
	
	/**
	 * Does nothing when activeSurvey is null; otherwise sends a tracking event, passes the survey
	 * in the intent extra and finishes this activity, so any code after a call should expect the
	 * screen to be closing.
	 */
	private void displaySurvey()
	{
		debug("displaySurvey()");
		if (activeSurvey != null)
		{
			EasyTracker easyTracker =  EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder.createEvent("Survey Show", "Survey Show",
					   "Survey Show", null)
					   .build());
			
			Intent questionIntent = new Intent(this, CommonQuestionActivity.class);
			questionIntent.putExtra(AppHelper.ACTIVE_SURVEY_OBJECT_STRING, activeSurvey);
			lastSurveyGuid = activeSurvey.getGuid();
			startActivity(questionIntent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		deviceName.setVisibility(View.INVISIBLE); //when coming back from settings
		String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, AppHelper.EMPTY_STRING);

		DeviceActivationResponse response = AppHelper.getDeviceActivationResponse();
		String activeSurveyGUID = prefs.getString(AppHelper.ACTIVE_SURVEY_GUID, null);

		// First path: an activation exists and no active survey GUID is stored in preferences.
		if(response != null && activeSurveyGUID == null)
		{	
			debug("onResume and activeSurveyGUID null");
			DeviceActivationResponseBody activationResponseBody = response.getReturnObject();
			if(activationResponseBody != null)
			{
				String cachePath = AppController.getInstance()
						.getApplicationContext().getCacheDir().getAbsolutePath();
				// The stored survey JSON lives at
				// cacheDir/SURVEY_FOLDER_NAME/SURVEY_JSON_FILE_NAME; its absence means nothing has
				// been stored yet, so all survey views are hidden and both lists are fetched.
				File jsonFile = new File(cachePath + File.separator + AppHelper.SURVEY_FOLDER_NAME,  AppHelper.SURVEY_JSON_FILE_NAME);

				if(!jsonFile.exists())
				{ // no cached survey JSON yet, fetch the lists
					progress.show();
					startAboveView.setVisibility(View.GONE);
					startBelowButton.setVisibility(View.GONE);
					startSurveyButton.setVisibility(View.GONE);
					surveyImage.setVisibility(View.GONE);
					surveyName.setVisibility(View.GONE);
					getActiveManagerList();
					getActiveSurveyList(activationResponseBody, activationCode, false);
					setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
				}
				// On an activated device, a loaded survey is forwarded at once; with none, the
				// lists are requested again.
				if(prefs != null && statusDevice)
				{
					deviceName.setVisibility(View.INVISIBLE);
					if(activationResponseBody != null)
					{
						surveyImage.setVisibility(View.GONE);
						surveyName.setVisibility(View.GONE);
						setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());

						if(activeSurvey != null)
						{
							//There are active surveys
							progress.show();
							displaySurvey();
						}
						else
						{
							if (activeSurvey == null)
							{
								progress.show();
								getActiveManagerList();
								getActiveSurveyList(activationResponseBody, activationCode, false);
								setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
								}
						}
					}
				}
			}
		}
		else if(activeSurveyGUID != null) // app just upgraded
		{
			DeviceActivationResponseBody activationResponseBody = response != null ? response.getReturnObject() : null;
			if(activationResponseBody != null)
			{
				deviceName.setVisibility(View.VISIBLE);
				progress.setMessage(appContext.getString(R.string.upgrading_checkpoint_dotdotdot));
				progress.show();
				deviceName.setText(R.string.upgrading_checkpoint);
				surveyName.setText(R.string.upgrading_checkpoint_dotdotdot);
				getActiveManagerList();
				getActiveSurveyList(activationResponseBody, activationCode, false);
				setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
			}
			debug("onResume and activeSurveyGUID="+activeSurveyGUID);
			return;
		}
		if (updatedModel) { // so that activeSurvey is not null and we go into the checks below
			setActiveSurvey(AppHelper.getActiveSurveyOnDeviceFromJSON());
		}
		// Same display order as onCreate: intent survey first, then activeSurvey, then the
		// no-survey screen when both stored names exist.
		if(survey != null)
		{
			deviceName.setVisibility(View.INVISIBLE);
			survey.setStatusOnDevice(true);
			setActiveSurvey(survey);
			displaySurvey();
		}
		else
		{
			if ( activeSurvey != null)
			{   deviceName.setVisibility(View.INVISIBLE);
				displaySurvey();
			}
			else
			{
				String locationName = prefs.getString(AppHelper.LOCATION_NAME_STRING, null);
				String device = prefs.getString(AppHelper.DEVICE_NAME_STRING, null);
				if(locationName != null && device != null)
				{
					deviceName.setVisibility(View.VISIBLE);
					deviceName.setText(locationName + "   " + device);
					startAboveView.setVisibility(View.INVISIBLE);
					startBelowButton.setVisibility(View.INVISIBLE);
					startSurveyButton.setVisibility(View.INVISIBLE);
					surveyImage.setImageResource(R.drawable.ok_logo_white);
					surveyName.setText(R.string.no_active_surveys_message);
				}
			}
		}
	}



	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}



	/**
	 * Posts a signed request for the current space's surveys; the response listener stores the
	 * survey JSON, picks the active survey and either forwards it or shows the no-survey screen.
	 * The updatedModel parameter shadows the field of the same name and only controls redisplay.
	 */
	private void getActiveSurveyList(final DeviceActivationResponseBody activationResponseObj,
														final String activationCode, final boolean updatedModel)
	{
		try {

			invocationCount++;
			debug("getActiveSurveyList:request:count:"+invocationCount);
			final int internalCount = invocationCount;
			
			// Produces getAppURL() + "api/v3/spaces/" + space GUID + "/surveys"; if
			// AppHelper.getSpace() returns null, the exception is caught and logged at the end of
			// this method and nothing is queued.
			final String surveysBySpaceUrl = GET_ACTIVE_SURVEYS_FOR_SPACE_API_1+
											 AppHelper.getSpace().getGuid()+
											 GET_ACTIVE_SURVEYS_FOR_SPACE_API_2;
			final String URL = appContext.getAppURL() + surveysBySpaceUrl ;
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
					URL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							
							// Any response whose text contains AppHelper.ERROR_CAP is treated as
							// an error, whatever its status.
							if (!(response.toString().contains(AppHelper.ERROR_CAP))) {
								debug("getActiveSurveyList:response:count:"+internalCount);
								Log.i("Checkpoint","SUCCESS --- " + response.toString());
								final SharedPreferences.Editor edit = prefs.edit();	
								AppHelper.storeSurveyObject(response.toString());
								
								// The list is read from SurveyAdaptor right after the response
								// JSON is stored, and every decision below is based on its size.
								ArrayList<Survey> surveyList = SurveyAdaptor.getInstance().getSurveyList();
								
								if (surveyList.size() > 0) {
									DownloadJsonFile asyncJsonFileDownload = new DownloadJsonFile(response.toString());
									asyncJsonFileDownload.execute();
									AppHelper.getImagesForOffline();
								} 		
								// An empty list shows the no-survey screen, refreshes the stored
								// names and records the last-connected time in the US-locale date
								// format.
								if (surveyList.size() == 0)
								{
									String locationName = prefs.getString(AppHelper.LOCATION_NAME_STRING, null);
									String device = prefs.getString(AppHelper.DEVICE_NAME_STRING, null);
									surveyImage.setVisibility(View.VISIBLE);
									surveyName.setVisibility(View.VISIBLE);
									deviceName.setVisibility(View.VISIBLE);
									if(locationName != null && device != null) {
										deviceName.setText(locationName + "   " + device);
									}
									else {
										// When either stored name is missing, both are filled from
										// the activation response (space name and device name) and
										// then read back for display.
										edit.putString(AppHelper.LOCATION_NAME_STRING, activationResponseObj.getSpace().getName());
		    							edit.putString(AppHelper.DEVICE_NAME_STRING, activationResponseObj.getName());
		    							edit.apply();
		    							locationName = prefs.getString(AppHelper.LOCATION_NAME_STRING, null);
		    							device = prefs.getString(AppHelper.DEVICE_NAME_STRING, null);
		    							deviceName.setText(locationName + "   " + device);
									}

									SimpleDateFormat sdfDateTime = new SimpleDateFormat(AppHelper.LAST_CONNECTED_DATE_FORMAT, Locale.US);
			        				String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
			        				
			        				edit.putString(AppHelper.LAST_CONNECTED_STRING, newtime);
			        				edit.apply();
		    						surveyName.setText(R.string.no_active_surveys_message);
		    						progress.dismiss();
								} 	
								else {
									// All surveys are first marked inactive so that exactly the
									// one chosen below is marked on-device.
									SurveyAdaptor.deactivateAllSurveys();
									final String activeSurveyGUID = prefs.getString(AppHelper.ACTIVE_SURVEY_GUID, null);
									final int storedSurveyId = prefs.getInt(AppHelper.ACTIVE_SURVEY_ID_STRING, 0);
									// A stored index past the end falls back to 0: with a stored
									// index of 3 and a 2-survey list, survey 0 is chosen.
									final int activeSurveyId = storedSurveyId < surveyList.size() ? storedSurveyId : 0;
									
									// The GUID is matched against each survey in order; on a match
									// its index replaces the GUID in preferences, so a later
									// onResume no longer takes the GUID path. With no match,
									// survey keeps whatever value it already had.
									if(activeSurveyGUID != null) {
										for(int i=0; i<surveyList.size(); i++) {
											Survey obj = surveyList.get(i);
											if(obj.getGuid().equals(activeSurveyGUID)) {
												edit.putInt(AppHelper.ACTIVE_SURVEY_ID_STRING, i);
												edit.remove(AppHelper.ACTIVE_SURVEY_GUID);
												SurveyAdaptor.setStatusOnDevice(i, true);
												edit.apply();
												survey = obj;
												break;
											}
										}
									}
									else {			
										// With no stored GUID, the stored index is used, and it
										// defaults to 0, the first survey, as does an index past
										// the end of a shorter list.
										SurveyAdaptor.setStatusOnDevice(activeSurveyId, true);
										edit.putInt(AppHelper.ACTIVE_SURVEY_ID_STRING, activeSurveyId);
										edit.commit();
										survey = surveyList.get(activeSurveyId);
									}		
									// survey can still be null here only if the GUID search found
									// nothing and no survey came with the intent.
									if (survey != null)
									{
										boolean displayIt = true;
										
										// Skipping redisplay when the GUID is unchanged and the
										// caller passed false keeps a refetch from restarting the
										// question screen for the survey already active.
										if (!updatedModel && 
											activeSurvey != null &&
											(survey.getGuid().equals(activeSurvey.getGuid())))
										{
											displayIt = false;
											debug("Same guid, don't redisplay:"+survey.getGuid());
										}
										
										setActiveSurvey(survey);
										if ( displayIt )
											displaySurvey();
										
										SimpleDateFormat sdfDateTime = new SimpleDateFormat(AppHelper.LAST_CONNECTED_DATE_FORMAT, Locale.US);
				        				String currentTime = sdfDateTime.format(new Date(System.currentTimeMillis()));
				        				
				        				// activeSurvey was just set to survey, so the stored names
				        				// and last-connected time come from the chosen survey.
				        				edit.putString(AppHelper.LOCATION_NAME_STRING, activeSurvey.getSpaceName());
										edit.putString(AppHelper.DEVICE_NAME_STRING, activeSurvey.getDeviceName());
										edit.putString(AppHelper.LAST_CONNECTED_STRING, currentTime);
										
										edit.apply();
									}

            						// The dismiss is wrapped so that an exception from the dialog
            						// is only logged and does not escape the listener.
            						try {
    	            		            if (progress != null && progress.isShowing()) {
    	            		              progress.dismiss();
    	            		            }
    	            		        } catch (final Exception e) {
    	            		            Log.e("Checkpoint", e.getMessage());
    	            		        }
								}
							}
							else {
								Gson gson = new GsonBuilder().serializeNulls().create();
								String errorString = null;
								
								// If the error field does not parse, errorString stays null and
								// parsing it gives a null ErrorDetail; the dismiss below still
								// runs.
								try {
									// If the error field is missing, JSONException skips this
									// dismiss, but the dismiss after the branches still runs.
									errorString = response.getString(AppHelper.ERROR_STRING);
									progress.dismiss();
								} catch (JSONException e) {
									Log.e("Checkpoint", "Error while parsing a error JSON.", e);
								}
								
								ErrorDetail error = gson.fromJson(errorString, ErrorDetail.class);
								errorString = error != null ? error.getErrorText() : null;

								// Either the deactivation text or error code 1012 marks the device
								// deactivated and replaces this screen with DeviceActivation,
								// clearing activities above it and keeping it out of history.
								if(AppHelper.DEVICE_DEACTIVATED.equals(errorString) || (error != null && error.getCode() == 1012))
								{	
									AppHelper.setDeactivate();
									Intent intent = new Intent(getBaseContext(), DeviceActivation.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
												Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
	        				}
							
							// Runs for success and error responses alike, so the progress dialog
							// is closed whatever branch was taken.
							if (progress != null)
								progress.dismiss();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Checkpoint", "Error: " + error.getMessage());
							progress.dismiss();
						}
					}) {
				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

					Response<JSONObject> volleyResponse = null;
					try {

						String jsonString = new String(response.data,
								AppHelper.UTF_EIGHT_STRING);

						volleyResponse = Response.success(new JSONObject(jsonString),
					            HttpHeaderParser.parseCacheHeaders(response));

					} catch (UnsupportedEncodingException e) {

						volleyResponse = Response.error(new ParseError(e));

					} catch (JSONException je) {

						volleyResponse = Response.error(new ParseError(je));
					}

					return volleyResponse;
				}

				@Override
				public byte[] getBody() {

					String publicKey = activationResponseObj.getPublicKey();
					String privateKey = activationResponseObj.getPrivateKey();

					HMAC hmacEncryption = new HMAC(privateKey);
					String authKey = hmacEncryption.getHmacMD5();

					ActiveSurveyRequest getSurveyList = new ActiveSurveyRequest();
					getSurveyList.setDeviceGUID(activationResponseObj.getDeviceGuid());
					getSurveyList.setActivationCode(activationCode);

					RequestObject request = new RequestObject();
					request.setRequestObject(getSurveyList);
					request.setPublicKey(publicKey);
					request.setAuthToken(authKey);
					request.setNonce(hmacEncryption.getNonce());

					// The token, nonce and both keys used for this request are also saved to
					// preferences as a side effect of building the body.
					SharedPreferences.Editor edit = prefs.edit();

					edit.putString(AppHelper.AUTH_KEY, authKey);
					edit.putString(AppHelper.NONCE_CAP, hmacEncryption.getNonce());
					edit.putString(AppHelper.PUBLIC_KEY_CAP, publicKey);
					edit.putString(AppHelper.PRIVATE_KEY_CAP, privateKey);
					edit.apply();

					String json = gson.toJson(request);
					Log.d("Checkpoint", "JSON request  ====" + URL);
					// getBytes() uses the platform default charset.
					return json.getBytes();
				}
			};
			// Both list requests use the same "jobj_req" tag on AppController's queue.
			AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
		} catch (Exception e) {
			Log.e("Checkpoint","Exception: ",e);
		}
	}
	
	/**
	 * Fetches the page setup list only when CheckInternetConnection reports a connection;
	 * otherwise it shows a short toast and queues nothing.
	 */
	private void getActiveManagerList()  // this gets the pages used to set up the survey
	{
		CheckInternetConnection cd = new CheckInternetConnection(
				getApplicationContext());
		if (cd.isConnectingToInternet()) {
		try {
			DeviceActivationResponse response = AppHelper.getDeviceActivationResponse();
			// With no stored activation response, getReturnObject throws a NullPointerException,
			// which the catch below logs, and no request is queued.
			final DeviceActivationResponseBody activationResponseObj = response.getReturnObject();
			String URL = appContext.getAppURL() + "api/pageManager/getList";

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
					URL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							// As with the survey list, a response is treated as an error when its
							// text contains AppHelper.ERROR_CAP.
							if (!(response.toString().contains(AppHelper.ERROR_CAP))) {
								
								Log.i("Checkpoint","SUCCESS --- " + response.toString());
								DatabaseHelper dbHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
								OpenHelperManager.setHelper(dbHelper);
								// The stored page table is dropped before the new response is
								// stored, so only the latest server list remains.
								DatabaseHelper.dropPagerInfo(dbHelper.getConnectionSource());
								AppHelper.storePagerInfoObject(response.toString());
							} else {
								Gson gson = new GsonBuilder().serializeNulls().create();
								String errorString = null;
								try {
									errorString = response.getString(AppHelper.ERROR_STRING);
								} catch (JSONException e) {
									Log.e("Checkpoint", "Error while parsing error string.", e);
								}

			    				ErrorDetail error = gson.fromJson(errorString, ErrorDetail.class);
			    				errorString = error != null ? error.getErrorText() : null;
			    				// Only the deactivation text is checked here; a match starts
			    				// DeviceActivation with the same no-history and clear-top flags.
			    				if(AppHelper.DEVICE_DEACTIVATED.equals(errorString)) {
			    					Intent intent = new Intent(getBaseContext(), DeviceActivation.class);
		        					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
		        		            		Intent.FLAG_ACTIVITY_CLEAR_TOP);

		        					startActivity(intent);
			    				}
            				}
							
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Checkpoint", "Error: " + error.getMessage());
						}
					}) {
				@Override
				public byte[] getBody() {

					String publicKey = activationResponseObj.getPublicKey();
					String privateKey = activationResponseObj.getPrivateKey();

					HMAC hmacEncryption = new HMAC(privateKey);
					String authKey = hmacEncryption.getHmacMD5();
					
					PagerRequestSchema pageSchema = new PagerRequestSchema();
					// The page list is requested for the fixed product type "CHECK_POINT", signed
					// the same way as the survey request.
					pageSchema.setProductType("CHECK_POINT");

					PagerRequest request = new PagerRequest();
					request.setRequestObject(pageSchema);
					request.setPublicKey(publicKey);
					request.setAuthToken(authKey);
					request.setNonce(hmacEncryption.getNonce());

					String json = gson.toJson(request);
					Log.i("Checkpoint", "Pager list request built");
					return json.getBytes();
				}
			};
			AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
		} catch (Exception e) {
			Log.e("Checkpoint","Exception: ",e);
		}
	} 
		else 
	{
		// Shown when CheckInternetConnection reports no connection; nothing is queued.
		Toast.makeText(getApplicationContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
	}
		
	}

	
}
