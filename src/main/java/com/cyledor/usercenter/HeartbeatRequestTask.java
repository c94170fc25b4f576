/*
 * Background task that sends one heartbeat GET carrying the user id, user name, login time and
 * device parameters, and ignores any reply.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

/**
 * Sends a fire-and-forget heartbeat; the constructor argument is unused and no result is
 * delivered.
 */
final class HeartbeatRequestTask extends AsyncTask<String, Void, Object> {
	HeartbeatRequestTask(UserCenterManager userCenter) {
	}

	@Override
	protected final Object doInBackground(String... params) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Needs three params: user id, user name and login time.
		paramsMap.put("user_id", params[0]);
		paramsMap.put("user_name", params[1]);
		paramsMap.put("login_time", params[2]);
		// addDeviceParams returns the map to use, so the result is reassigned.
		paramsMap = UserCenterManager.addDeviceParams(paramsMap);
		Log.d("timer", "-----------------Timer---------------------");
		// sendGetRequest sends synchronously over the network, which is why this runs in
		// doInBackground and not on the main thread.
		UserCenterUtil.sendGetRequest("user", "heartbeat", paramsMap);
		return null;
	}
}
