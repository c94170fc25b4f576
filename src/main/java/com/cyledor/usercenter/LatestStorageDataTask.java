/*
 * Fetches the latest stored data for a key and reports it through the manager's handler. The
 * background step posts the key and login token to storage/getLastestData. The UI-thread step
 * sends GET_LASTESTDATA_SUCESS when the status check passes and GET_LASTESTDATA_FAILED otherwise,
 * with "data" as the payload.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

public final class LatestStorageDataTask extends AsyncTask<String, Void, Object> {
	private UserCenterManager userCenter;

	public LatestStorageDataTask(UserCenterManager userCenter) {
		super();
		this.userCenter = userCenter;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		super.onPostExecute(resultStr);
		Message msg = new Message();
		
		if(!UserCenterUtil.handleSwitchOff(resultStr, msg, userCenter.handler)){
			msg.what = ResultFlag.GET_LASTESTDATA_FAILED;
			try {
				JSONObject response = new JSONObject(resultStr);
				// Read before the status check, so a failed status still forwards the server's
				// "data". If "data" is missing, the message keeps the failure code and a null obj.
				msg.obj = response.get("data");
				if (UserCenterUtil.checkStatus(response)) {
					msg.what = ResultFlag.GET_LASTESTDATA_SUCESS;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// The finally block sends exactly one message whenever handleSwitchOff returned
				// false, even after a parse error.
				userCenter.handler.sendMessage(msg);
			}
		}	
	}

	@Override
	protected final Object doInBackground(String... params) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("key", params[0]);
		paramsMap.put("login_token", userCenter.loginToken);
		// The return value is ignored, so device params reach the request only if this map is
		// changed in place.
		UserCenterManager.addDeviceParams(paramsMap);

		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "storage", "getLastestData",
				UserCenterUtil.toJson(paramsMap), userCenter.urlTo,
				userCenter.timeDifference, userCenter.general);
	}
}
