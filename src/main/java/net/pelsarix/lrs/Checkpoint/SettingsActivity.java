/*
 * Runs the device settings screen: it shows the space and device name, the version and
 * last-connected text, and the survey list held by SurveyAdaptor. From here the user can pick the
 * active survey, refresh the list from the server, set or change a four-digit PIN, and deactivate
 * the device. initialize must run after setContentView, because every listener wired in onCreate
 * uses the views and preferences it fills in. A refresh posts a signed request, stores the
 * returned survey JSON, re-marks the active survey and saves the auth token, nonce and public key
 * in shared preferences, where deactivateDevice later reads them back for its own request body.
 * The static AppHelper.diaglogShown flag is shared by the deactivation and PIN dialogs as an
 * open-dialog marker, and each closing path clears it.
 */
package net.pelsarix.lrs.Checkpoint;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponse;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponseBody;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;
import net.pelsarix.lrs.Checkpoint.data.Pin;
import net.pelsarix.lrs.Checkpoint.data.Space;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.requests.ActiveSurveyRequest;
import net.pelsarix.lrs.Checkpoint.requests.DeviceActivationRequest;
import net.pelsarix.lrs.Checkpoint.requests.RequestObject;
import net.pelsarix.lrs.Checkpoint.services.HMAC;
import net.pelsarix.lrs.Checkpoint.util.AnswersHelper;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.CheckInternetConnection;
import net.pelsarix.lrs.Checkpoint.util.SendSurveyResponseAsyncTask;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends MainActivity {

	private TextView deviceName;
	private ImageButton refreshButton;
	private ImageButton backButton;
	private ListView surveyListView;
	private SharedPreferences prefs;
	private View surveyHeader;

	private ToggleButton toggleRequirePin;
	private Button changePin;

	private Button deactivateButton;

	private ProgressDialog progress;
	private AppController appContext;
	/**
	 * Pending answers passed in the launching intent. When this is non-null, picking a survey
	 * sends them in the background with SendSurveyResponseAsyncTask.
	 */
	private AnswersHelper answerHelper;
	/**
	 * Becomes true only after a successful refresh while answerHelper is set. The back button then
	 * opens the launch screen instead of simply finishing.
	 */
	private boolean startActiveSurvey;

	private RelativeLayout transmitter;

	private static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * Server URL for get surveys by space
	 */
	private static final String GET_ACTIVE_SURVEYS_FOR_SPACE_API_1 = "api/v3/spaces/";
	/**
	 * The two parts are joined around the space GUID, giving api/v3/spaces/{guid}/surveys relative
	 * to the app URL.
	 */
	private static final String GET_ACTIVE_SURVEYS_FOR_SPACE_API_2 = "/surveys";

	/**
	 * Server URL for deactivate or reset device
	 */
	private static final String DEVICE_DEACTIVATION_API = "api/product/deactivate";

	/**
	 * Serializer that writes null fields too. The refresh request body is built with this
	 * instance.
	 */
	Gson gson = new GsonBuilder().serializeNulls().create();
	/**
	 * After initialize runs, this points at the last-connected view rather than the version view,
	 * which is why refresh writes its timestamp text through it.
	 */
	private TextView versionT;

	/**
	 * Taken from the SurveyAdaptor singleton and replaced after each successful refresh.
	 */
	private List<Survey> surveyList;

	private static final String GET_ACTIVE_SURVEY_LIST = "api/v1/survey/getList";

	/**
	 * This method initialize all the objects and believes that they will be
	 * used in the class.
	 */
	void initialize() {
		// Resets per-screen state, so that no refresh counts as done yet and no dialog is marked
		// as open.
		startActiveSurvey = false;
		AppHelper.diaglogShown = false;
		surveyHeader = findViewById(R.id.list_header);
		transmitter = (RelativeLayout) findViewById(R.id.transmitterLayout);
		appContext = (AppController) getApplicationContext();
		refreshButton = (ImageButton) findViewById(R.id.refresh_button);
		changePin = (Button) findViewById(R.id.btn_change_pin);
		backButton = (ImageButton) findViewById(R.id.backButton);
		surveyListView = (ListView) findViewById(R.id.survey_list);
		progress = new ProgressDialog(this);
		progress.setMessage(appContext.getString(R.string.get_survey_list));
		surveyList = SurveyAdaptor.getInstance().getSurveyList();
		deviceName = (TextView) findViewById(R.id.deviceName);
		progress.setCancelable(false);
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		Intent intent = getIntent();
		// The extra may be absent, leaving answerHelper null; the item click, refresh and back
		// handlers all branch on that.
		answerHelper = (AnswersHelper) intent
				.getSerializableExtra(appContext.getString(R.string.answer_helper_string));
		surveyListView.setAdapter(null);
		
		SurveyListAdapter surveyListAdapter = new SurveyListAdapter(appContext, surveyList);
		surveyListView.setAdapter(surveyListAdapter);
		// Hides the column header when there are no surveys to show.
		if (surveyListAdapter.getCount() == 0) {
			surveyHeader.setVisibility(View.GONE);
		} else {
			surveyHeader.setVisibility(View.VISIBLE);
		}
		// Beyond five rows the list gets a fixed height from dimens, so it scrolls instead of
		// growing. With five or fewer rows the inflated height is left as it is.
		if (surveyListAdapter.getCount() > 5) {
			ViewGroup.LayoutParams lp = surveyListView.getLayoutParams();
			lp.height = (int) getApplicationContext().getResources()
					.getDimension(R.dimen.surveylist_height);
			surveyListView.setLayoutParams(lp);
		}

		toggleRequirePin = (ToggleButton) findViewById(R.id.toggle_require_pin);
		deactivateButton = (Button) findViewById(R.id.btn_deactivate);
		Log.e("Checkpoint", "allSurveySaved: "
				+ AppHelper.allSurveySaved);

		
		
		// Fills the replace_version placeholder with the package versionName and the replace_year
		// placeholder with the current calendar year.
		try {
			versionT = (TextView) findViewById(R.id.tv_version_copyright);
			String version = SettingsActivity.this.getPackageManager()
					.getPackageInfo(SettingsActivity.this.getPackageName(), 0).versionName;
			String versionString = getString(R.string.version_copyright);
			versionString = versionString.replace("replace_version", version);
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			versionString = versionString.replace("replace_year", year + "");
			versionT.setText(versionString);
			// The version view is reused for the last-connected text. If no timestamp has been
			// saved yet, the current time, formatted with LAST_CONNECTED_DATE_FORMAT, is shown in
			// its place.
			versionT = (TextView) findViewById(R.id.tv_last_connected);
			String lastConnectedString = getString(R.string.last_connected);
			lastConnectedString = lastConnectedString
					.replace(
							"last_connected",
							prefs.getString(
									AppHelper.LAST_CONNECTED_STRING,
									DateFormat
											.format(AppHelper.LAST_CONNECTED_DATE_FORMAT,
													new java.util.Date())
											.toString()));
			versionT.setText(lastConnectedString);
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Checkpoint", "Package name not found.", e1);
		}

		String locationName = prefs.getString(
				AppHelper.LOCATION_NAME_STRING, null);
		String device = prefs.getString(AppHelper.DEVICE_NAME_STRING,
				null);

		// Saved names take priority. Only when both are missing does the label fall back to the
		// space and device name in the stored activation response, and a null anywhere along that
		// chain leaves the label unchanged.
		if (locationName == null && device == null) {

			DeviceActivationResponse response = AppHelper
					.getDeviceActivationResponse();

			if (response != null) {
				DeviceActivationResponseBody activationResponseObj = response
						.getReturnObject();

				if (activationResponseObj != null) {
					Space spaceObj = activationResponseObj.getSpace();
					if (spaceObj != null) {
						deviceName.setText(spaceObj.getName() + "   "
								+ activationResponseObj.getName());
					}
				}
			}
		} else {
			deviceName.setText(locationName + "   " + device);
		}

	}

	/**
	 * Method handles all the onCreate Functionality method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initialize looks up views, or every findViewById would
		// return null.
		setContentView(R.layout.activity_settings);
		initialize();
		// Starts the analytics session for this screen; it is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("Setting Show", "Setting",
				"Setting Show", null).build());

		transmitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						TransmitterActivity.class);
				startActivity(intent);
			}
		});

		surveyListView.setOnItemClickListener(new OnItemClickListener() {
			private SendSurveyResponseAsyncTask sendServerResponse;

			// Makes the tapped survey the only active one, remembers it in preferences, flushes
			// any pending answers, and opens the launch screen for it.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(SettingsActivity.this,
						SurveyLaunchScreen.class);
				// CLEAR_TOP removes this settings screen and anything above an existing launch
				// screen from the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				
				//Deactivating all the surveys first
				SurveyAdaptor.deactivateAllSurveys();

				// position indexes the adaptor's current list, which is the same list the adapter
				// was built from in initialize or in the last refresh.
				Survey surveyObj = SurveyAdaptor.getInstance().getSurveyList().get(position);

				//Now setting just the new one
				SurveyAdaptor.setStatusOnDevice(position, true);

				// Both preference keys receive the survey's server ID, not its list position.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(AppHelper.SURVEY_INDEX_STRING, surveyObj.getSurveyID());
				editor.putInt(AppHelper.ACTIVE_SURVEY_ID_STRING, surveyObj.getSurveyID());
				intent.putExtra("surveyObject", surveyObj);
				editor.apply();
				
				// Answers carried in from the answering flow are sent on the thread pool, so the
				// upload does not block the launch of the next screen.
				if (answerHelper != null) {
					sendServerResponse = new SendSurveyResponseAsyncTask(
							getApplicationContext(), answerHelper);

					sendServerResponse
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				startActivity(intent);
			}
		});

		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When offline, only a toast is shown and no request is made.
				CheckInternetConnection connectionCheck = new CheckInternetConnection(getApplicationContext());

				if (connectionCheck.isConnectingToInternet()) {
					try {
						progress.setMessage("Getting Survey list..");
						progress.show();
						
						// If no activation response or space is stored, the resulting null
						// dereference here or when the URL is built is caught by the outer catch,
						// which hides the progress dialog.
						DeviceActivationResponse response = AppHelper.getDeviceActivationResponse();
						final DeviceActivationResponseBody activationResponseObj = response.getReturnObject();

						final String activationCode = prefs.getString(
								AppHelper.ACTIVATION_CODE_STRING,
								AppHelper.EMPTY_STRING);

						String surveysBySpaceUrl = "";
						

						surveysBySpaceUrl = GET_ACTIVE_SURVEYS_FOR_SPACE_API_1 + 
								AppHelper.getSpace().getGuid() + GET_ACTIVE_SURVEYS_FOR_SPACE_API_2;
						
						String URL = appContext.getAppURL() + surveysBySpaceUrl;

						// The request is sent as a POST with no JSONObject body; the getBody
						// override below supplies the signed payload instead.
						JsonObjectRequest jsonObjReq = new JsonObjectRequest(
								Request.Method.POST, URL, null,
								new Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										Log.e("Checkpoint", "response: " + response.toString());

										// Success is decided by the raw response text not
										// containing AppHelper.ERROR_CAP anywhere in it.
										if (!response.toString().contains(AppHelper.ERROR_CAP)) {

											if(answerHelper != null){
												//Setting true if answerHelper is Not NULL,
												//means that user has come here through answering 
												//questions.
												startActiveSurvey = true;
											}
											
											Gson gson = new GsonBuilder()
													.setPrettyPrinting()
													.create();

											JsonParser jp = new JsonParser();
											JsonElement je = jp.parse(response.toString());
											gson.toJson(je);
											// newtime is shown right away and put in the editor,
											// but the editor is only applied after the survey list
											// has been rebuilt further down.
											String newtime = DateFormat
													.format(AppHelper.LAST_CONNECTED_DATE_FORMAT,
															new java.util.Date())
													.toString();
											String version = "Last connected: "
													+ newtime;
											versionT.setText(version);
											SharedPreferences.Editor editor = prefs
													.edit();
											editor.putString(
													AppHelper.LAST_CONNECTED_STRING,
													newtime);

											Log.e("Checkpoint",
													"Version: " + version);
											
											// The current active survey is taken before the new
											// response is stored and the list is reloaded, so it
											// can be matched against the new batch below.
											Survey activeSurvey = AppHelper
													.getActiveSurveyOnDeviceFromJSON();
											
											//Removing old files the, cache dir
											File mediaStorageDir = new File(AppController
													.getInstance().getApplicationContext()
													.getCacheDir().getAbsolutePath(),
													AppHelper.SURVEY_FOLDER_NAME);
											
											// Deletes only plain files directly inside the survey
											// cache folder. Subfolders are kept, and a missing
											// folder is skipped.
											if (mediaStorageDir.isDirectory()) {
												String[] children = mediaStorageDir
														.list();
												for (String element : children) {
													File file = new File(
															mediaStorageDir
																	+ File.separator
																	+ element);
													if (file.exists()
															&& file.isFile()) {
														file.delete();
													}
												}
											}
											
											//Now Storing the new JSON
											AppHelper
													.storeSurveyObject(response
															.toString());

											// Registers a fresh ORMLite helper for this context
											// before the adaptor reloads its list.
											OpenHelperManager
													.setHelper(OpenHelperManager
															.getHelper(getApplicationContext(),
																	DatabaseHelper.class));

											surveyListView.setAdapter(null);
											surveyList = SurveyAdaptor
													.getInstance().getSurveyList();

											// Records whether the previous active survey was found
											// in the new batch.
											boolean isMarkActive = false;
											
											if (activeSurvey != null) {
												//If DB has already an Active survey, then match it with current batch.
												for (int i = 0; i < surveyList
														.size(); i++) {
													// The match is done by GUID because the batch is a
													// newly built list. Here the list index, not the
													// server ID, is saved under ACTIVE_SURVEY_ID_STRING.
													if (surveyList.get(i)
															.getGuid()
															.equals(activeSurvey
																	.getGuid())) {
														SurveyAdaptor
																.setStatusOnDevice(
																		i,
																		true);
														editor.putInt(
																AppHelper.ACTIVE_SURVEY_ID_STRING,
																i);
														isMarkActive = true;
													}
												}
											}
											
											//If Active survey is null or no matching survey in current batch,
											//then set the first one as an active survey
											if(!isMarkActive && surveyList.size() > 0){
												// With no match, or no previous active survey, index
												// 0 is flagged. For example, three new surveys and
												// an old GUID absent from all of them leave survey 0
												// active.
												editor.putInt(AppHelper.ACTIVE_SURVEY_ID_STRING, 0);
												SurveyAdaptor
												.setStatusOnDevice(
														0,
														true);
											}
											
											// The JSON file and offline images are fetched only
											// when the new batch has at least one survey.
											if (surveyList.size() > 0) {
												new DownloadJsonFile(
														response.toString())
														.execute();
												AppHelper.getImagesForOffline();
											}

											progress.dismiss();

											// The label and the saved names come from the first
											// survey, so the next initialize shows them without
											// needing the activation response.
											if (surveyList.size() > 0) {
												deviceName
														.setText(surveyList
																.get(0)
																.getSpaceName()
																+ "   "
																+ surveyList
																		.get(0)
																		.getDeviceName());
												editor.putString(
														AppHelper.LOCATION_NAME_STRING,
														surveyList
																.get(0)
																.getSpaceName());
												editor.putString(
														AppHelper.DEVICE_NAME_STRING,
														surveyList
																.get(0)
																.getDeviceName());
											}
											// Commits the timestamp, the active index and the
											// names from this response together.
											editor.apply();

											SurveyListAdapter surveyListAdapter = new SurveyListAdapter(
													appContext,
													surveyList);
											surveyListView
													.setAdapter(surveyListAdapter);
											if (surveyListAdapter.getCount() == 0) {
												surveyHeader
														.setVisibility(View.GONE);
											} else {
												surveyHeader
														.setVisibility(View.VISIBLE);
											}
											// Unlike initialize, this also resets short lists to
											// WRAP_CONTENT, so a list that shrank to five rows or
											// fewer loses the fixed height.
											ViewGroup.LayoutParams lp = surveyListView
													.getLayoutParams();
											if (surveyListAdapter.getCount() > 5) {
												lp.height = (int) getApplicationContext()
														.getResources()
														.getDimension(
																R.dimen.surveylist_height);
											} else {
												lp.height = LayoutParams.WRAP_CONTENT;
											}
											surveyListView.setLayoutParams(lp);
										} else {

											Gson gson = new GsonBuilder()
													.serializeNulls().create();

											String errorString = null;

											try {
												// If the error key is missing, the exception is only
												// logged and errorString stays null. Gson turns that
												// null into a null ErrorDetail, which is handled
												// next.
												errorString = response
														.getString(AppHelper.ERROR_STRING);
												progress.dismiss();
											} catch (JSONException e1) {
												Log.e("Checkpoint",
														"Error while parsing Error JSON.",
														e1);
											}
											
											ErrorDetail error = gson
													.fromJson(errorString,
															ErrorDetail.class);

											if (error == null) {
												progress.dismiss();
												return;
											}
											errorString = error.getErrorText();

											// A server-side deactivation, recognised by its text
											// or by code 1012, clears the local activation and
											// sends the user to DeviceActivation in a new task,
											// with the old back stack cleared.
											if (AppHelper.DEVICE_DEACTIVATED
													.equals(errorString)
													|| error.getCode() == 1012) {

												AppHelper.setDeactivate();

												Intent deactivate = new Intent(SettingsActivity.this.getBaseContext(), DeviceActivation.class);
												deactivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(deactivate);
											}
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										// Transport and parse failures only log and hide the
										// progress dialog; the list on screen stays as it was.
										Log.e("Checkpoint", "Error: " + error.getMessage());
										progress.dismiss();
									}
								}) {

							@Override
							protected Response<JSONObject> parseNetworkResponse(
									NetworkResponse response) {
								// Decodes the body with AppHelper's charset constant. Encoding or
								// JSON failures become a ParseError, which Volley delivers to the
								// error listener above.
								try {
									String jsonString = new String(
											response.data,
											AppHelper.UTF_EIGHT_STRING);

									return Response.success(new JSONObject(
											jsonString), HttpHeaderParser
											.parseCacheHeaders(response));

								} catch (UnsupportedEncodingException e) {
									return Response.error(new ParseError(e));

								} catch (JSONException je) {
									return Response.error(new ParseError(je));
								}
							}

							/**
							 * Builds the signed JSON request body
							 * */
							@Override
							public byte[] getBody() {
								// Builds the signed request body from the stored activation
								// response and activation code.
								String publicKey = activationResponseObj
										.getPublicKey();
								String privateKey = activationResponseObj
										.getPrivateKey();
								// The HMAC is keyed with the private key and yields the auth token
								// and nonce. Both are read from the same instance, so the token
								// and nonce belong together.
								HMAC hmacEncryption = new HMAC(privateKey);
								String authKey = hmacEncryption.getHmacMD5();

								ActiveSurveyRequest getSurveyList = new ActiveSurveyRequest();
								getSurveyList
										.setDeviceGUID(activationResponseObj
												.getDeviceGuid());
								getSurveyList.setActivationCode(activationCode);

								RequestObject request = new RequestObject();
								request.setRequestObject(getSurveyList);
								request.setPublicKey(publicKey);
								request.setAuthToken(authKey);
								request.setNonce(hmacEncryption.getNonce());

								// These values are saved so that deactivateDevice can send the
								// same public key, nonce and auth token in its own body.
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString(AppHelper.AUTH_KEY, authKey);
								editor.putString(AppHelper.NONCE_CAP,
										hmacEncryption.getNonce());
								editor.putString(AppHelper.PUBLIC_KEY_CAP,
										publicKey);
								editor.putString(AppHelper.PRIVATE_KEY_CAP,
										privateKey);
								editor.apply();
								String json = gson.toJson(request);
								Log.i("Checkpoint", "======" + appContext.getAppURL());
								return json.getBytes();
							}
						};

						// Adding request to request queue
						AppController.getInstance().addToRequestQueue(
								jsonObjReq, "jobj_req");
					} catch (Exception e) {
						// Any exception while building or queueing the request is logged, and the
						// progress dialog is hidden.
						Log.e("Checkpoint", "Exception: ", e);
						progress.dismiss();
					}
				} else {
					Toast.makeText(
									getApplicationContext(),
									"You don't have internet connection.",
									Toast.LENGTH_SHORT).show();
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//If activity launched through Answer SignIn activity and then Launched broad activity
				if(answerHelper != null && !startActiveSurvey){
					// Finishing returns to the activity underneath, which happens when the screen
					// was opened from the answering flow and no refresh has succeeded since.
					finish();
				}else{
					Intent intent = new Intent(SettingsActivity.this, SurveyLaunchScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					ArrayList<Survey> surveyList = SurveyAdaptor.getInstance()
							.getSurveyList();
					// Picks the first survey flagged as active on the device, defaulting to index
					// 0 when none is flagged.
					int index = 0;
					if (surveyList.size() > 0) {
						for (int i = 0; i < surveyList.size(); i++) {
							if (surveyList.get(i).isStatusOnDevice()) {
								index = i;
								break;
							}
						}
					}

					// An empty list passes a null survey extra to the launch screen.
					Survey obj = null;
					if (surveyList.size() > 0) {
						obj = surveyList.get(index);
					}
					
					intent.putExtra("surveyObject", obj);
					startActivity(intent);
				}
			}
		});

		changePin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled for one second so that a quick double tap cannot open two
				// PIN dialogs.
				changePin.setEnabled(false);
				addPin(true);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						changePin.setEnabled(true);
					}
				}, 1000);

			}
		});

		// The toggle is set before its listener is attached below, so this initial state does not
		// trigger any PIN dialog or database write.
		Pin pinCode = AppHelper.getPinCode();

		if (pinCode != null && pinCode.isSet()) {
			toggleRequirePin.setChecked(true);
		} else {
			toggleRequirePin.setChecked(false);
		}

		if (toggleRequirePin.isChecked()) {
			changePin.setVisibility(View.VISIBLE);
		} else {
			changePin.setVisibility(View.GONE);
		}

		toggleRequirePin.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The toggle is disabled for one second to slow repeated toggling while the
				// database write or dialog is in progress.
				toggleRequirePin.setEnabled(false);
				Pin pinCode = AppHelper.getPinCode();

				if (isChecked) {
					changePin.setVisibility(View.VISIBLE);
					if (pinCode == null) {
						// With no stored PIN, turning the toggle on asks for a new one; storePin
						// saves it once it is confirmed.
						addPin(false);
					} else {
						try {
							// An existing PIN is re-enabled as it is, without asking for it again.
							pinCode.setSet(true);
							Dao<Pin, Integer> dao = AppHelper.getDatabaseHelper().getPinDao();
							dao.createOrUpdate(pinCode);
						} catch (SQLException e) {
							Log.e("Checkpoint", "Error while creating a Pin table.",e);
						}
					}
				} else {
					changePin.setVisibility(View.GONE);
					if (pinCode != null) {
						try {
							// Turning the toggle off keeps the stored PIN value and only clears
							// its set flag.
							pinCode.setSet(false);
							Dao<Pin, Integer> dao = AppHelper.getDatabaseHelper().getPinDao();
							dao.createOrUpdate(pinCode);
						} catch (SQLException e) {
							Log.e("Checkpoint", "Error while creating a Pin table.",e);
						}
					}
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						toggleRequirePin.setEnabled(true);
					}
				}, 1000);
			}
		});

		deactivateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progress.setMessage("Device is deactivating.");
				// The progress message is replaced before the confirm dialog, so the later
				// progress.show in deactivateDevice displays it.
				performClickOnDeactivae();
			}
		});
	}

	@Override
	public void onBackPressed() {
		//Disabling system' back button.
	}

	private void performClickOnDeactivae() {
		// Opens the confirmation dialog only when no dialog is marked open. Cancel clears the
		// marker, and the deactivateDevice error paths clear it again.
		if (!AppHelper.diaglogShown) {
			AppHelper.diaglogShown = true;
			final Dialog dialogView = new Dialog(this);
			dialogView.requestWindowFeature(dialogView.getWindow().FEATURE_NO_TITLE);
			dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogView.setContentView(R.layout.deactivation_dialog);
			dialogView.setCancelable(false);

			Button confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
			Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);

			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogView.cancel();
					AppHelper.diaglogShown = false;
				}
			});

			confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deactivateDevice();

				}
			});
			dialogView.show();

			// The window size is set after show, using the dialog width from AppController,
			// centred on screen.
			Window window = dialogView.getWindow();
			window.setLayout(AppController.getInstance().getDialgueSize(), LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
	}

	@Override
    protected void onResume() {
		// A missing activation code means the device is no longer activated, so local activation
		// state is cleared on every resume.
		super.onResume();
		final String activationCode = prefs.getString(AppHelper.ACTIVATION_CODE_STRING, null);
		if(activationCode==null){
			AppHelper.setDeactivate();
		}
    }
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session started in onCreate.
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Posts a deactivation request when online. On success it clears local activation and moves to
	 * DeviceActivation; certain failures also deactivate locally.
	 */
	private void deactivateDevice() {

		CheckInternetConnection connectionCheck = new CheckInternetConnection(
				getApplicationContext());

		if (connectionCheck.isConnectingToInternet()) {
			progress.show();

			try {
				String URL = appContext.getAppURL() + DEVICE_DEACTIVATION_API;

				JsonObjectRequest jsonObjReq = new JsonObjectRequest(
						Request.Method.POST, URL, null,
						new Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.i("Checkpoint",
										"SUCCESS --- " + response.toString());
								// As with the refresh, success means the response text does not
								// contain ERROR_CAP.
								if (!response.toString().contains(AppHelper.ERROR_CAP)) {
									AppHelper.setDeactivate();
									Toast.makeText(
											appContext
													.getApplicationContext(),
											"Device Deactivated",
											Toast.LENGTH_SHORT).show();
									// Removes the activation code and status from preferences, so
									// that onResume and the refresh flow see the device as
									// unactivated.
									SharedPreferences.Editor editor = prefs.edit();
									editor.remove(AppHelper.ACTIVATION_CODE_STRING).apply();
									editor.remove(AppHelper.STATUS_ID_STRING).apply();
									editor.apply();

									Intent deactivate = new Intent(
											SettingsActivity.this.getBaseContext(),
											DeviceActivation.class);
									progress.dismiss();
									deactivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
									startActivity(deactivate);
									// Finishes this screen so it does not stay under the new task.
									finish();

								} else {
									Gson gson = new GsonBuilder().serializeNulls().create();
									String errorString = null;
									try {
										// On a readable error, the progress dialog is hidden and
										// the dialog marker is cleared, so that deactivation can
										// be tried again.
										errorString = response.getString(AppHelper.ERROR_STRING);
										progress.dismiss();
										AppHelper.diaglogShown = false;
									} catch (JSONException e) {
										Log.e("Checkpoint", "Error while parsing Error JSON.",e);
									}
									ErrorDetail error = gson.fromJson(errorString, ErrorDetail.class);
									if (error == null) {
										progress.dismiss();
										return;
									}
									errorString = error.getErrorText();

									// An error reporting that the device is already deactivated,
									// by its text or by code 1012, is treated like a success for
									// local state.
									if (AppHelper.DEVICE_DEACTIVATED.equals(errorString) || error.getCode() == 1012) {
										AppHelper.setDeactivate();
										Intent deactivate = new Intent(SettingsActivity.this.getBaseContext(),DeviceActivation.class);
										deactivate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
										startActivity(deactivate);
										AppHelper.diaglogShown = false;
									}
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Every transport failure shows an error toast first.
								Toast.makeText(
										appContext
												.getApplicationContext(),
										appContext
												.getString(R.string.error_message_deactivation),
										Toast.LENGTH_SHORT).show();
								progress.dismiss();
								// Only a failure whose message mentions UnknownHostException keeps
								// the device active. Any other failure, including one with a null
								// message, deactivates locally and opens DeviceActivation.
								if(error.getMessage() == null || !error.getMessage().contains("java.net.UnknownHostException")){
									AppHelper.setDeactivate();
									Toast.makeText(
											appContext
													.getApplicationContext(),
											"Device Deactivated",
											Toast.LENGTH_SHORT).show();
	
									Intent deactivate = new Intent(
											SettingsActivity.this.getBaseContext(),
											DeviceActivation.class);
									progress.dismiss();
									// This path uses NO_HISTORY and CLEAR_TOP instead of starting
									// a cleared new task.
									deactivate.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(deactivate);
								}

							}
						}) {

					/**
					 * Builds the deactivation JSON request body
					 * */
					@Override
					public byte[] getBody() {
						// Reuses the public key, nonce and auth token saved by the last refresh.
						// Each missing value falls back to AppHelper.EMPTY_STRING.
						DeviceActivationRequest activationRequest = new DeviceActivationRequest();
						String deviceGUID = appContext.getDeviceGUID();
						activationRequest.setDeviceGUID(deviceGUID);
						activationRequest.setActivationCode(prefs.getString(
								AppHelper.ACTIVATION_CODE_STRING,
								AppHelper.EMPTY_STRING));
						RequestObject request = new RequestObject();
						request.setRequestObject(activationRequest);
						request.setPublicKey(prefs.getString(
								AppHelper.PUBLIC_KEY_CAP,
								AppHelper.EMPTY_STRING));
						request.setNonce(prefs.getString(AppHelper.NONCE_CAP,
								AppHelper.EMPTY_STRING));
						request.setAuthToken(prefs.getString(
								AppHelper.AUTH_KEY, AppHelper.EMPTY_STRING));
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.serializeNulls().create();
						String json = gson.toJson(request);
						return json.getBytes();
					}
				};

				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
			} catch (Exception e) {
				Log.e("Checkpoint", "Exception: ", e);
			}
		} else {
			Toast.makeText(getApplicationContext(), "You don't have internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the PIN entry dialog, where the PIN must be typed twice and both entries must match;
	 * resetFlag only changes the title to Change Pin.
	 */
	private void addPin(final boolean resetFlag) {

		// The dialog also opens when another dialog is marked open, as long as the toggle is
		// already checked.
		if (!AppHelper.diaglogShown || toggleRequirePin.isChecked()) {
			AppHelper.diaglogShown = true;
			final Dialog pinDialog = new Dialog(SettingsActivity.this);
			// Checks the toggle up front. If the dialog is cancelled while no PIN is stored, the
			// cancel handler unchecks it again.
			toggleRequirePin.setChecked(true);
			pinDialog.requestWindowFeature(pinDialog.getWindow().FEATURE_NO_TITLE);
			pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pinDialog.setContentView(R.layout.pin_dialog);
			pinDialog.setCancelable(false);

			final RelativeLayout enterPinLayout = (RelativeLayout) pinDialog
					.findViewById(R.id.layout);
			final ImageButton buttonDelete = (ImageButton) pinDialog.findViewById(R.id.buttonDeleteBack);
			enterPinLayout.setBackgroundColor(Color.DKGRAY);
			TextView title = (TextView) pinDialog.findViewById(R.id.title);

			if (resetFlag) {
				title.setText("Change Pin");
			}

			Button reset = (Button) pinDialog.findViewById(R.id.reset);

			// Clears the whole entry; the stage of the handler, first or second entry, is kept.
			reset.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
					pinBox.setText(AppHelper.EMPTY_STRING);
				}
			});

			buttonDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);
					String userEntered = pinBox.getText().toString();
					// Removes the last digit; an empty box is left unchanged.
					if(userEntered!=null && userEntered.length()>0){
						userEntered = userEntered.substring(0, userEntered.length() - 1);
						pinBox.setText(userEntered);
					}
				}
			});

			ImageButton btn_cancel = (ImageButton) pinDialog
					.findViewById(R.id.btn_cancel);

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Pin pin = AppHelper.getPinCode();

					// If no PIN has ever been stored, cancelling turns the requirement off again.
					if (pin == null) {
						toggleRequirePin.setChecked(false);
					}
					pinDialog.cancel();
					AppHelper.diaglogShown = false;
				}
			});

			// A single handler instance is shared by all ten digit buttons, so userEntered and
			// both PIN fields keep their values across presses. A value of -1 means not yet
			// entered.
			OnClickListener pinButtonHandler = new OnClickListener() {
				String userEntered = AppHelper.EMPTY_STRING;
				int oldInnerPin = -1;
				int newInnerPin = -1;
				TextView statusView = null;

				@Override
				public void onClick(View v) {
					/**
					 * this will try to find the digit that was pressed
					 */
					Button pressedButton = (Button) v;

					final TextView pinBox = (TextView) pinDialog.findViewById(R.id.pinBox);

					statusView = (TextView) pinDialog.findViewById(R.id.status_message);

					userEntered = pinBox.getText().toString();

					// Appends the pressed digit only while the box holds four characters or fewer.
					if (userEntered != null && userEntered.length() <= 4) {
						enterPinLayout.setBackgroundColor(Color.DKGRAY);
						statusView.setBackgroundColor(Color.TRANSPARENT);

						// The prompt is reset to the first-entry text only while no first PIN has
						// been captured.
						if(oldInnerPin == -1){
							statusView.setText("Enter PIN:");
						}
						
						userEntered += pressedButton.getText();
						pinBox.setText(String.valueOf(userEntered));

						Log.v("Checkpoint", "User entered=" + userEntered);

						// At four digits the entry is checked after a 100 ms delay, so the fourth
						// digit is visible first.
						if (userEntered.length() == 4) {
							pinBox.setText(userEntered);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// The first complete entry is stored as oldInnerPin and the
									// box is cleared for the repeat. The second complete entry
									// becomes newInnerPin.
									if (oldInnerPin == -1) {
										oldInnerPin = Integer
												.parseInt(userEntered);
										statusView.setText("Re-enter PIN:");
										userEntered = AppHelper.EMPTY_STRING;
										pinBox.setText(userEntered);
									} else {
										newInnerPin = Integer
												.parseInt(userEntered);
									}

									// For example, 1234 then 1234 matches, turns the layout to the
									// pin_correct colour, and stores the PIN after 200 ms.
									if (oldInnerPin != -1
											&& newInnerPin != -1
											&& oldInnerPin == newInnerPin) {
										pinBox.setTextColor(Color.WHITE);
										enterPinLayout
												.setBackgroundResource(R.color.pin_correct);
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												storePin(oldInnerPin);
												pinDialog.dismiss();
											}
										}, 200);
										// The dialog marker is cleared at once, even though the
										// dismiss is still pending on the 200 ms timer.
										AppHelper.diaglogShown = false;
									} else {
										// A mismatch, such as 1234 then 1243, resets both stages
										// and shows the red Wrong PIN message, so the next input
										// starts a new first entry.
										if (oldInnerPin != -1
												&& newInnerPin != -1) {
											oldInnerPin = -1;
											newInnerPin = -1;
											statusView.setText("Wrong PIN. Try Again.");
											enterPinLayout.setBackgroundColor(Color.RED);
										}

										userEntered = AppHelper.EMPTY_STRING;
										pinBox.setText(userEntered);

										// Calling show on the already open dialog re-applies its
										// size and gravity.
										pinDialog.show();
										Window window = pinDialog.getWindow();
										window.setLayout(AppController.getInstance().getDialgueSize(),LayoutParams.WRAP_CONTENT);
										window.setGravity(Gravity.CENTER);
									}
								}
							}, 100);

						}
					}
				}
			};

			// Every digit button routes to the same handler, and the handler reads the digit from
			// the button's own text.
			Button button0 = (Button) pinDialog.findViewById(R.id.button0);
			button0.setOnClickListener(pinButtonHandler);
			Button button1 = (Button) pinDialog.findViewById(R.id.button1);
			button1.setOnClickListener(pinButtonHandler);
			Button button2 = (Button) pinDialog.findViewById(R.id.button2);
			button2.setOnClickListener(pinButtonHandler);
			Button button3 = (Button) pinDialog.findViewById(R.id.button3);
			button3.setOnClickListener(pinButtonHandler);
			Button button4 = (Button) pinDialog.findViewById(R.id.button4);
			button4.setOnClickListener(pinButtonHandler);
			Button button5 = (Button) pinDialog.findViewById(R.id.button5);
			button5.setOnClickListener(pinButtonHandler);
			Button button6 = (Button) pinDialog.findViewById(R.id.button6);
			button6.setOnClickListener(pinButtonHandler);
			Button button7 = (Button) pinDialog.findViewById(R.id.button7);
			button7.setOnClickListener(pinButtonHandler);
			Button button8 = (Button) pinDialog.findViewById(R.id.button8);
			button8.setOnClickListener(pinButtonHandler);
			Button button9 = (Button) pinDialog.findViewById(R.id.button9);
			button9.setOnClickListener(pinButtonHandler);

			pinDialog.show();

			Window window = pinDialog.getWindow();
			window.setLayout(AppController.getInstance().getDialgueSize(), LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

		}
	}

	/**
	 * Saves the confirmed PIN, creating a Pin row if none exists yet, and marks it as set. The
	 * value is stored as an int, so leading zeros are not kept; 0042 is stored as 42. Database
	 * errors are only logged.
	 */
	private void storePin(int oldInnerPin) {
		Pin pinCode = AppHelper.getPinCode();

		try {
			if (pinCode == null) {
				pinCode = new Pin();
			}

			pinCode.setPin(oldInnerPin);
			pinCode.setSet(true);

			Dao<Pin, Integer> dao = AppHelper.getDatabaseHelper().getPinDao();
			dao.createOrUpdate(pinCode);

		} catch (SQLException e) {
			Log.e("Checkpoint", "Error while creating a Pin table.", e);
		}
	}



}
