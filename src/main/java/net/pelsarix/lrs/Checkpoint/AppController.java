/*
 * Holds app-wide state for the process: onCreate stores the single Application instance in a
 * static field and reads the server base URL, the Wi-Fi MAC address, the Android ID and two dialog
 * dimensions. A Volley request queue is created on first use and shared by every caller. Requests
 * are tagged when added, so cancelPendingRequests can cancel them by that tag.
 */
package net.pelsarix.lrs.Checkpoint;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.pelsarix.lrs.Checkpoint.util.AppHelper;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private RequestQueue mRequestQueue;

	private static AppController mInstance;

	private String macAddress;

	private boolean isActive = false;

	private String appURL;

	private String deviceGUID;
	
	private int dialogueSize, resetDialogueSize;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		mInstance = this;
		appURL = getString(R.string.connect_url);
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		macAddress = wInfo.getMacAddress();
		setDeviceGUID();
		
		// getDimension gives a float pixel value; the cast drops the fraction.
		dialogueSize = (int) getApplicationContext().getResources().getDimension(R.dimen.dialog_size);
		resetDialogueSize = (int) getApplicationContext().getResources().getDimension(R.dimen.reset_dialog_size);
		
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}
	
	public String getDeviceGUID(){
		return deviceGUID;
	}

	private void setDeviceGUID() {
		deviceGUID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getAppURL() {
		// The slash is appended on every call, so a URL passed to setAppURL that already ends in
		// one comes back with two.
		return appURL + AppHelper.FORWARD_SLASH;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Sets a 30000 ms timeout and 0 retries, so each request is sent once.
		req.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);

	}

	/**
	 * No retry policy is set here, so the request keeps whichever policy it already had.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// If the queue was never created, nothing can be pending, so there is nothing to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getDialgueSize(){
		return dialogueSize;
	}
	
	public int getResetDialogueSize(){
		return resetDialogueSize;
	}
}
