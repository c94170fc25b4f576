/*
 * Posts a user registration off the main thread with the same ten fields as login, then hands the
 * raw response to manager.handleResponse.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 注册接口
 * 
 */
final class RegisterTask extends AsyncTask {
	private UserCenterManager manager;
	
	RegisterTask(UserCenterManager manager) {
		super();
		this.manager = manager;
	}

	protected final Object doInBackground(Object... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_name", (String) args[0]);
		// The password is sent as an MD5 hash. args must follow the order user name, password,
		// platform, email, nickname, phone, from id, gender, age, avatar.
		params.put("password", UserCenterUtil.md5((String) args[1]));
		params.put("platform", (String) args[2]);
		params.put("email", (String) args[3]);
		params.put("nickname", (String) args[4]);
		params.put("phone", (String) args[5]);
		params.put("from_id", (String) args[6]);
		params.put("gender", (String) args[7]);
		params.put("age", (String) args[8]);
		params.put("avatar", (String) args[9]);

		// Device fields are merged in and null is passed as the url, as in LoginTask.
		params = UserCenterManager.addDeviceParams(params);
		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "user", "register",
				UserCenterUtil.toJson(params), null, manager.timeDifference,manager.general);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		manager.handleResponse(ret, manager.handler);
	}
}
