/*
 * Deletes a stored value for a key and version, then reports the outcome through the manager's
 * handler. The background step posts key, version and login token to storage/delete. The UI-thread
 * step sends DELETE_DATA_SUCESS or DELETE_DATA_FAILED with the server's "data" attached.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

public final class StorageDeleteTask extends AsyncTask<String, Void, Object> {
	private UserCenterManager userCenter;

	public StorageDeleteTask(UserCenterManager userCenter) {
		super();
		this.userCenter = userCenter;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		super.onPostExecute(resultStr);
		Message msg = new Message();
		
		if(!UserCenterUtil.handleSwitchOff(resultStr, msg, userCenter.handler)){
			msg.what = ResultFlag.DELETE_DATA_FAILED;
			try {
				JSONObject response = new JSONObject(resultStr);
				// The status is checked before "data" is read. If a success reply lacks "data",
				// the message goes out with the success code and a null obj.
				if (UserCenterUtil.checkStatus(response)) {
					msg.what = ResultFlag.DELETE_DATA_SUCESS;
				}
				msg.obj = response.get("data");
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Exactly one message is sent whenever handleSwitchOff returned false, even after
				// a parse error.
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
				UserCenterManager.secretKey, "storage", "delete",
				UserCenterUtil.toJson(paramsMap), userCenter.urlTo,
				userCenter.timeDifference, userCenter.general);
	}
}
