/*
 * Splash screen that saves the current Wi-Fi SSID to preferences. When no active survey GUID is
 * stored, it waits three seconds, then opens SurveyLaunchScreen if a device activation response
 * exists and DeviceActivation otherwise. On each resume it walks the incomplete-survey cache
 * folder. With internet access each file is handed to SendSurveyResponse; without it, each file is
 * moved into a "responseJson" cache folder. When an active survey GUID is stored, this activity
 * only logs it and launches nothing.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

import net.pelsarix.lrs.Checkpoint.data.DeviceActivationResponse;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.CheckInternetConnection;
import net.pelsarix.lrs.Checkpoint.util.SendSurveyResponse;

public class SplashScreenActivity extends MainActivity {
	// Splash screen timer
	private static final long SPLASH_TIME_OUT = 3000;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_splash_screen);
		AppHelper.createHelperManager(getApplicationContext());
		EasyTracker.getInstance(this).activityStart(this);

		WifiManager wifiManager = (WifiManager) AppController.getInstance().getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
        // Overwritten on every launch with whatever network the device is on at that moment.
        editor.putString(AppHelper.WIFI_SSID, info.getSSID());
        editor.apply();
		String activeSurveyGUID = prefs.getString(AppHelper.ACTIVE_SURVEY_GUID, null);
		if (activeSurveyGUID == null) {
			Log.d("Checkpoint","activeSurveyGUID is null.");
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder
			    .createEvent("SplashScreen Show",     // Event category (required)
			                 "SplashScreen",  // Event action (required)
			                 "Splash screen launch",   // Event label
			                 null)            // Event value
			    .build()
			    );
			/* New Handler to start the Menu-Activity */
			// and close this Splash-Screen after some seconds.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					/*
					 * Create an intent that will start the Menu-Activity.
					 */
					boolean activeDevice = getDeviceActivationStatus();
					// The device counts as activated only when AppHelper holds a non-null
					// activation response.
					Class<?> classForLaunch = activeDevice?SurveyLaunchScreen.class:DeviceActivation.class;
					Log.d("Checkpoint",classForLaunch.getCanonicalName());
					Intent i = new Intent(SplashScreenActivity.this, classForLaunch);
					startActivity(i);

					// close this activity
					finish();
				}
			}, SPLASH_TIME_OUT);
		} else {
			Log.d("Checkpoint","activeSurveyGUID is " + activeSurveyGUID);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.pelsarix.lrs.Checkpoint.MainActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		File mediaStorageDir = new File(AppController.getInstance()
		.getApplicationContext().getCacheDir().getAbsolutePath(),
		AppHelper.INCOMPLETE_SURVEY_FOLDER_NAME);
		File responseData = new File(AppController.getInstance()
		.getApplicationContext().getCacheDir().getAbsolutePath(), "responseJson");
		
		CheckInternetConnection connection = new CheckInternetConnection(getApplicationContext());
		// Get the reference of the directory from where data is being
		// retrieved.
		
		if (mediaStorageDir.isDirectory() && mediaStorageDir.list().length > 0) {
			String[] children = mediaStorageDir.list();

			for (String element : children) {
				File file = new File(mediaStorageDir.getAbsolutePath()
						+ File.separator + element);
				// Connectivity is checked again for each file, so one pass may send some files and
				// move others.
				if (connection.isConnectingToInternet()) {
					SendSurveyResponse sendResponse = new SendSurveyResponse(file.getAbsolutePath(),getApplicationContext());
					sendResponse.execute();
				} else {
					try {
						// The target folder is created on demand. A failed mkdirs is only logged,
						// so the rename that follows fails and logs its own error.
						if (!responseData.exists()) {
							if (!responseData.mkdirs()) {
								Log.d("Checkpoint","Oops! Failed create "
										+ "checkpoint directory");
							}
						}
						// renameTo moves the file under the same name into responseJson and
						// returns false rather than throwing on failure.
						if (file.exists()
								&& file.renameTo(new File(
										responseData
										.getAbsolutePath()
										+ File.separator
										+ element))) {
							File fileNew = new File(
									mediaStorageDir
									.getAbsolutePath()
									+ File.separator
									+ element);
							// If the original path still exists after a successful rename, that
							// copy is deleted.
							if (fileNew.exists()) {
								file.delete();
							}
						} else {
							Log.e("Checkpoint",
									"File is failed to move!");
						}
					} catch (Exception e) {
						Log.e("Checkpoint",
								"Error moving file from Incomplete response to Response folder.",
								e);
					}
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	private boolean getDeviceActivationStatus() {
		boolean isSurveyActive = false;
		DeviceActivationResponse deviceActivationResponse = AppHelper.getDeviceActivationResponse();
		isSurveyActive = deviceActivationResponse != null;
		return isSurveyActive;
	}
}
