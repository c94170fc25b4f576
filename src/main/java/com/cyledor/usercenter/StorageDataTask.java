/*
 * Loads a stored value for a key and version, then reports it through the manager's handler. The
 * background step posts key, version and login token to storage/getdata. The UI-thread step sends
 * GET_DATA_SUCESS or GET_DATA_FAILED, depending on the status check.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

public final class StorageDataTask extends AsyncTask<String, Void, Object> {
	private UserCenterManager userCenter;

	public StorageDataTask(UserCenterManager userCenter) {
		super();
		this.userCenter = userCenter;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		super.onPostExecute(resultStr);
		Message msg = new Message();
		
		if(!UserCenterUtil.handleSwitchOff(resultStr, msg, userCenter.handler)){
			msg.what = ResultFlag.GET_DATA_FAILED;
			try {
				JSONObject response = new JSONObject(resultStr);
				// Unlike the other storage tasks, this one turns "data" into a String before
				// handing it on. It is read before the status check, so a failure still carries
				// the server's data, and a missing "data" leaves obj null.
				msg.obj = response.get("data").toString();
				if (UserCenterUtil.checkStatus(response)) {
					msg.what = ResultFlag.GET_DATA_SUCESS;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Exactly one message is sent whenever handleSwitchOff returned false, even after
				// an exception.
				userCenter.handler.sendMessage(msg);
			}
		}	
	}

	@Override
	protected final Object doInBackground(String... params) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("key", params[0]);
		// execute needs two strings: key then version.
		paramsMap.put("version", params[1]);
		paramsMap.put("login_token", userCenter.loginToken);
		// The return value is ignored, so device params reach the request only if this map is
		// changed in place.
		UserCenterManager.addDeviceParams(paramsMap);

		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "storage", "getdata",
				UserCenterUtil.toJson(paramsMap), userCenter.urlTo,
				userCenter.timeDifference, userCenter.general);
	}
}
