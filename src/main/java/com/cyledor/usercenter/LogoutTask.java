/*
 * Posts a logout for the manager's current login token off the main thread and passes the response
 * to UserCenterManager.handleLogoutResult.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * 注销接口
 * 
 */
final class LogoutTask extends AsyncTask {
	private UserCenterManager manager;

	LogoutTask(UserCenterManager manager) {
		super();
		this.manager = manager;
	}

	/**
	 * No execute arguments are read; the token, url, time difference and general value all come
	 * from the manager.
	 */
	protected final Object doInBackground(Object... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("login_token", manager.loginToken);
		
		UserCenterManager.addDeviceParams(params);
		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "user", "logout",
				UserCenterUtil.toJson(params), manager.urlTo, manager.timeDifference,manager.general);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		UserCenterManager.handleLogoutResult(manager, ret, manager.handler);
	}
}
