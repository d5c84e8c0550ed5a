package net.pelsarix.lrs.Checkpoint.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class CheckInternetConnection {

	private Context context;

	public CheckInternetConnection(Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected or connecting.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no network at all, hence the check. A connecting network
		// counts as online, so a later call may still fail.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
	}
}
