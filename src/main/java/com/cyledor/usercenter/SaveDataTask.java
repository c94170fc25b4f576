/*
 * Saves one key, version and data entry to cloud storage for the current login token off the main
 * thread, then reports one message to the manager's handler.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 云存储接口
 * 
 */
public final class SaveDataTask extends AsyncTask {
	private UserCenterManager manager;

	public SaveDataTask(UserCenterManager manager) {
		super();
		this.manager = manager;
	}

	protected final Object doInBackground(Object... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", (String) args[0]);
		params.put("version", (String) args[1]);
		params.put("data", (String) args[2]);
		params.put("login_token", manager.loginToken);
		
		UserCenterManager.addDeviceParams(params);
		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "storage", "save",
				UserCenterUtil.toJson(params), manager.urlTo, manager.timeDifference,manager.general);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		
		Message msg = new Message();
		// When handleSwitchOff returns true, no message is sent here. Otherwise what defaults to
		// SAVE_DATA_FAILED and the finally block always sends the message.
		if(!UserCenterUtil.handleSwitchOff(ret, msg, manager.handler)){
			msg.what = ResultFlag.SAVE_DATA_FAILED;
			
			try {
				JSONObject data = new JSONObject(ret);
				if(UserCenterUtil.checkStatus(data)){
					// what is set before data is read, so a success reply without a data field
					// still goes out as SAVE_DATA_SUCESS with a null obj.
					msg.what = ResultFlag.SAVE_DATA_SUCESS;
				}
				msg.obj = data.get("data");
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				manager.handler.sendMessage(msg);
			}
		}
	}
}
