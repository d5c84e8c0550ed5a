/*
 * Handles connectivity broadcasts to upload survey responses saved while offline. When a network
 * is active and no run is flagged, it clears the stored transmitter table if the Wi-Fi SSID has
 * changed, makes sure offline survey images are cached when surveys exist, sets the running flag
 * and starts the offline upload unless one has already begun. When the network disappears while
 * the flag is set, it clears the flag, shows a toast and saves the transmitter as disconnected
 * with the current time. The static IS_RUNNING flag is the only state kept between calls.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.pelsarix.lrs.Checkpoint.data.DatabaseHelper;
import net.pelsarix.lrs.Checkpoint.data.Survey;
import net.pelsarix.lrs.Checkpoint.data.Transmitter;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;
import net.pelsarix.lrs.Checkpoint.util.SendOfflineSurveyResponse;
import net.pelsarix.lrs.Checkpoint.util.SurveyAdaptor;

/** 
 * This Class is a Broadcast Receiver Class for sending the offline survey responses when the internet is connected.
 */
public class SurveySendBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so its value carries over between onReceive calls whatever receiver instance handles
	 * them. It is set when a connection is handled and cleared only when a disconnect is handled.
	 */
	private static boolean IS_RUNNING = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// The two branches depend on the flag in opposite ways. Connect logic runs only while the
		// flag is clear and disconnect logic only while it is set, so repeated broadcasts of the
		// same state do nothing.
		if (activeNetInfo != null && !IS_RUNNING) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String wifi_SSID_new=info.getSSID();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String wifi_SSID_old=prefs.getString(AppHelper.WIFI_SSID, null);
			Log.d("Checkpoint", wifi_SSID_new+"===="+wifi_SSID_old);
			// A different SSID than the stored one drops the transmitter table and stores the new
			// SSID, so the reset happens once per network change. getSSID() is null when no Wi-Fi
			// is connected.
			if(!TextUtils.equals(wifi_SSID_new, wifi_SSID_old)){
				// The database helper is created from the receiver's context when none exists yet,
				// because the transmitter drop below needs its connection source.
				if(AppHelper.getDatabaseHelper()==null){
					AppHelper.createHelperManager(context);
				}
				DatabaseHelper.dropTransmitter(AppHelper.getDatabaseHelper().getConnectionSource());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(AppHelper.WIFI_SSID, info.getSSID());
				editor.apply();
			}
			ArrayList<Survey> surveyList=SurveyAdaptor.getInstance().getSurveyList();
			// The image map file is checked only when at least one survey is held, and images are
			// fetched only when that file is missing from the cache folder.
			if(surveyList.size()>0){
				File mapFile = new File(AppController.getInstance()
						.getApplicationContext().getCacheDir()
						.getAbsolutePath()
						+ File.separator + AppHelper.SURVEY_FOLDER_NAME,
						AppHelper.IMAGE_MAP_FILE_NAME);
				if (!mapFile.exists()) {
					AppHelper.getImagesForOffline();
				}
			}
			// Set even when OFFLINE_STARTED skips creating a new upload task, so later connect
			// broadcasts are ignored until a disconnect is seen.
			IS_RUNNING=true;
			if(!AppHelper.OFFLINE_STARTED){
				SendOfflineSurveyResponse sendResponse=new SendOfflineSurveyResponse(context);
				sendResponse.execute();
			}
		}
		else if(activeNetInfo == null && IS_RUNNING){
			IS_RUNNING=false;
			Toast.makeText(context, "Internet is not Connected", Toast.LENGTH_LONG).show();
			try {
				if(AppHelper.getDatabaseHelper()==null){
					AppHelper.createHelperManager(context);
				}
				Transmitter transmitter=AppHelper.getTransmitterCode();
				Dao<Transmitter, Integer> transmitterDao= AppHelper.getDatabaseHelper().getTransmitterDao();
				// A fixed Locale.US keeps the stored last-connected string independent of the
				// device's language settings.
				SimpleDateFormat sdfDateTime = new SimpleDateFormat(AppHelper.LAST_CONNECTED_DATE_FORMAT, Locale.US);
				String nowAsString = sdfDateTime.format(new Date(System.currentTimeMillis()));

				// With no stored transmitter a new one is built, so createOrUpdate inserts a row
				// instead of updating one.
				if(transmitter==null){
					transmitter=new Transmitter();
				}
				transmitter.setConnected(false);
				transmitter.setLastConnected(nowAsString);
				transmitterDao.createOrUpdate(transmitter);

			} catch (SQLException e) {
				// A database failure is only logged. The flag has already been cleared and the
				// toast shown.
				Log.e("Checkpoint", "Error while creating a Transmitter table.", e);
			}
		}
	}
}
