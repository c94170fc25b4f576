/*
 * Measures the offset between server and device clocks and starts the next init step. The
 * background step saves the app key and secret passed as params[0] and params[1] to preferences,
 * then asks unit/serverTime for the server's time. On success the offset is stored under
 * "timeDifference" in the CYLEDOR_SDK preferences and handed to a new SwitchConfigTask. A bad
 * status or an unreadable reply sends INIT_FAILED to the handler.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public final class ServerTimeTask extends AsyncTask<String, Void, Object> {
	private UserCenterManager userCenter;

	public ServerTimeTask(UserCenterManager userCenter) {
		super();
		this.userCenter = userCenter;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		Message msg = new Message();
		msg.what = ResultFlag.INIT_FAILED;
		try {
			JSONObject response = new JSONObject(resultStr);
			if (UserCenterUtil.checkStatus(response)) {
				String serverTime = response.get("data").toString();
				long curTime = System.currentTimeMillis() / 1000L;
				// Both values are in seconds: a server time of 1000 against a device time of 990
				// gives 10. The result is negative when the device clock runs ahead, and a
				// non-numeric "data" throws into the catch.
				long timeDifference = Long.parseLong(serverTime) - curTime;
				Log.d("test", "timeDifference+" + timeDifference);
				SharedPreferences preferences = UserCenterManager.appContext
						.getSharedPreferences("CYLEDOR_SDK",
								Context.MODE_PRIVATE);
				preferences.edit().putLong("timeDifference", timeDifference)
						.commit();
				// The success path sends no handler message here; SwitchConfigTask receives the
				// offset as a string.
				new SwitchConfigTask(userCenter).execute(String.valueOf(timeDifference));
			} else {
				userCenter.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// a failed or malformed reply is an init failure too
			userCenter.handler.sendMessage(msg);
		}
	}

	@Override
	protected final Object doInBackground(String... params) {
		// execute needs at least two strings. The request below uses the static UserCenterManager
		// keys, not these stored values.
		userCenter.preferences.edit().putString("app_key", params[0]).commit();
		userCenter.preferences.edit().putString("secret_key", params[1])
				.commit();
		// A zero offset is passed, since this reply is what computes the offset.
		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "unit", "serverTime", null, null,
				0L, "2");
	}
}
