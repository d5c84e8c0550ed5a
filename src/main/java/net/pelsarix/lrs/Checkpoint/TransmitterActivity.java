/*
 * Shows the stored transmitter's IP and connection state, lists the locally stored active pagers,
 * and offers a cyclic status-number wheel whose position is saved to shared preferences in
 * onDestroy and restored in initialize. The refresh button, when online, posts a signed request to
 * the app server's pager-list endpoint. A reply without the error marker replaces the stored pager
 * table and rebuilds the list from storage. An error reply whose text equals the deactivation
 * marker, or whose code is 1012, marks the device deactivated and restarts at the activation
 * screen. initialize looks up views, so it must run after setContentView.
 */
package net.pelsarix.lrs.Checkpoint;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponse;
import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponseBody;
import net.pelsarix.lrs.Checkpoint.data.ErrorDetail;
import net.pelsarix.lrs.Checkpoint.data.PagerInfo;
import net.pelsarix.lrs.Checkpoint.data.Transmitter;
import net.pelsarix.lrs.Checkpoint.requests.PagerRequest;
import net.pelsarix.lrs.Checkpoint.requests.PagerRequestSchema;
import net.pelsarix.lrs.Checkpoint.services.HMAC;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.CheckInternetConnection;
import net.pelsarix.lrs.Checkpoint.util.carousel.AbstractWheel;
import net.pelsarix.lrs.Checkpoint.util.carousel.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmitterActivity extends MainActivity {

	/**
	 * Holds AppController's simple class name; the log calls in this class pass the literal tag
	 * "Checkpoint" instead.
	 */
	public static final String TAG = AppController.class.getSimpleName();

	private ImageButton backButton;
	private AbstractWheel statusIdWheel;
	private List<PagerInfo> pagerInfoList;
	private SharedPreferences prefs;
	private ProgressDialog progress;
	private ListView pagerInfoListView;
	private View refreshButton;
	/**
	 * Writes null fields as JSON nulls; getBody uses this field to serialize the pager request.
	 */
	Gson gson = new GsonBuilder().serializeNulls().create();
	private AppController appContext;

	/**
	 * When getActivePagerList returns null, the list keeps the null adapter set just before and
	 * shows nothing.
	 */
	void initialize() {
		backButton = (ImageButton) findViewById(R.id.backButton);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		appContext = (AppController) getApplicationContext();
		pagerInfoListView = (ListView) findViewById(R.id.pager_list);
		refreshButton = findViewById(R.id.refresh_button);
		progress = new ProgressDialog(this);
		progress.setMessage("Getting Pager list..");
		progress.setCancelable(false);
		pagerInfoListView.setAdapter(null);
		pagerInfoList = AppHelper.getActivePagerList();
		if (pagerInfoList != null) {
			PagerInfoListAdapter pagerInfoListAdapter = new PagerInfoListAdapter(
					appContext, pagerInfoList);
			pagerInfoListView.setAdapter(pagerInfoListAdapter);
		}
		statusIdWheel = (AbstractWheel) findViewById(R.id.status_id);
		statusIdWheel.setCyclic(true);
		statusIdWheel.setVisibleItems(5);

		// Wheel range is 0 to 200 with a centered item layout; together with setCyclic it wraps
		// from the last value back to the first.
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 200);
		minAdapter.setItemResource(R.layout.wheel_text_centered_dark_back);
		minAdapter.setItemTextResource(R.id.text);
		statusIdWheel.setViewAdapter(minAdapter);
		// With nothing saved yet, the wheel starts at item 0.
		int item = prefs.getInt(AppHelper.STATUS_ID_STRING, 0);
		statusIdWheel.setCurrentItem(item);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saved here so the next time the screen opens, initialize restores the same wheel
		// position.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(AppHelper.STATUS_ID_STRING,
				statusIdWheel.getCurrentItem());
		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empty body turns the hardware back key into a no-op; only backButton closes the screen.
	 */
	@Override
	public void onBackPressed() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmitter_screen);
		initialize();
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Transmitter transmitter = AppHelper.getTransmitterCode();
		// The transmitter panel is shown only when a transmitter with a non-null IP is stored;
		// otherwise the panel stays hidden.
		if (transmitter != null && transmitter.getIp() != null) {
			View empty_screen = findViewById(R.id.transmitter_screen_1);
			empty_screen.setVisibility(View.INVISIBLE);
			View transmitter_screen = findViewById(R.id.transmitter_screen);
			transmitter_screen.setVisibility(View.VISIBLE);
			TextView ipstring = (TextView) findViewById(R.id.ipstring);
			TextView connected = (TextView) findViewById(R.id.connected);
			ImageView wifiimage = (ImageView) findViewById(R.id.wifiimage);

			ipstring.setText(transmitter.getIp());
			if (transmitter.isConnected()) {
				connected.setVisibility(View.INVISIBLE);
				wifiimage.setVisibility(View.VISIBLE);
			} else {
				// When not connected, the wifi icon is hidden and the last-connected value follows
				// "Last seen:".
				connected.setText("Last seen:"
						+ transmitter.getLastConnected());
				wifiimage.setVisibility(View.INVISIBLE);
			}
		} else {
			View transmitter_screen = findViewById(R.id.transmitter_screen);
			transmitter_screen.setVisibility(View.INVISIBLE);

		}
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckInternetConnection connection = new CheckInternetConnection(
						getApplicationContext());

				if (connection.isConnectingToInternet()) {
					// Any exception while reading the stored activation data or building the
					// request lands in the catch below, which dismisses the dialog again.
					try {
						progress.show();
						DeviceActivationResponse response = AppHelper
								.getDeviceActivationResponse();
						final DeviceActivationResponseBody activationResponseObj = response
								.getReturnObject();
						String URL = appContext.getAppURL()
								+ "api/pageManager/getList";
						JsonObjectRequest jsonObjReq = new JsonObjectRequest(
								Request.Method.POST, URL, null,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// Success is decided by substring: any reply whose JSON
										// text contains ERROR_CAP anywhere goes to the error
										// branch.
										if (!response.toString().contains(
												AppHelper.ERROR_CAP)) {
											Log.i("Checkpoint", "SUCCESS --- "
													+ response.toString());
											DatabaseHelper helper = OpenHelperManager
													.getHelper(
															getApplicationContext(),
															DatabaseHelper.class);
											OpenHelperManager.setHelper(helper);
											// Old pager rows are dropped before the reply is
											// stored, so the list rebuilt below holds only the
											// fresh set read back from storage, not the raw reply.
											DatabaseHelper
													.dropPagerInfo(helper
															.getConnectionSource());

											AppHelper
													.storePagerInfoObject(response
															.toString());

											progress.dismiss();

											pagerInfoListView.setAdapter(null);
											pagerInfoList = AppHelper
													.getActivePagerList();
											PagerInfoListAdapter pagerInfoListAdapter = new PagerInfoListAdapter(
													appContext, pagerInfoList);
											pagerInfoListView
													.setAdapter(pagerInfoListAdapter);

										} else {
											Gson gson = new GsonBuilder()
													.serializeNulls().create();
											String errorString = null;
											try {

												errorString = response
														.getString(AppHelper.ERROR_STRING);
												// If parsing fails, errorString stays null, the
												// fromJson call below gets null, and the dialog is
												// dismissed there.
												progress.dismiss();
												AppHelper.diaglogShown = false;
											} catch (JSONException e) {
												Log.e("Checkpoint",
														"Error while parsing Error JSON.",
														e);
											}

											// Gson returns null for a null input string, so a
											// failed getString ends at the return below with the
											// dialog dismissed.
											ErrorDetail error = gson.fromJson(
													errorString,
													ErrorDetail.class);

											if (error == null) {
												progress.dismiss();
												return;
											}
											errorString = error.getErrorText();
											// Only these two conditions trigger deactivation; any
											// other error just leaves the dialog dismissed and the
											// old list in place.
											if (AppHelper.DEVICE_DEACTIVATED
													.equals(errorString)
													|| error.getCode() == 1012) {
												AppHelper
														.setDeactivate();
												Intent deactivate = new Intent(
														getBaseContext(),
														DeviceActivation.class);
												// NEW_TASK with CLEAR_TASK discards the current back
												// stack, so the user cannot navigate back into this
												// screen after deactivation.
												deactivate
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_CLEAR_TASK
																| Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(deactivate);
												AppHelper.diaglogShown = false;
											}
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										// Network or HTTP failures are only logged; the list keeps
										// its previous content.
										progress.dismiss();
										Log.e("Checkpoint",
												"Error: " + error.getMessage());
									}
								}) {

							@Override
							public byte[] getBody() {
								String publicKey = activationResponseObj
										.getPublicKey();
								String privateKey = activationResponseObj
										.getPrivateKey();
								HMAC hmacEncryption = new HMAC(privateKey);
								String authKey = hmacEncryption.getHmacMD5();

								PagerRequestSchema pageSchema = new PagerRequestSchema();
								pageSchema.setProductType("CHECK_POINT");
								PagerRequest request = new PagerRequest();
								request.setRequestObject(pageSchema);
								request.setPublicKey(publicKey);
								request.setAuthToken(authKey);
								request.setNonce(hmacEncryption.getNonce());

								String json = gson.toJson(request);
								Log.i("Checkpoint", "json:" + json);
								// String.getBytes() uses the platform default charset, which is
								// UTF-8 on Android.
								return json.getBytes();

							};
						};
						// The request is queued under the tag "jobj_req".
						AppController.getInstance().addToRequestQueue(
								jsonObjReq, "jobj_req");
					} catch (Exception e) {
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
		// Sends one analytics event for every creation of this screen.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder
				.createEvent("Transmitter Screen Show", // Event category (required)
						"Transmitter", // Event action (required)
						"Transmitter Show", // Event label
						null) // Event value
				.build());
	}
}
