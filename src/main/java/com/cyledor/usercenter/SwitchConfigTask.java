/*
 * Fetches the general, heartbeat and storage switches off the main thread and saves them in the
 * CYLEDOR_SDK preferences that DataHelper reads. It then reports INIT_SUCCESS or INIT_FAILED to
 * the manager's handler.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

/**
 * 获取锁开关状态
 * 
 */
public final class SwitchConfigTask extends AsyncTask {
	private UserCenterManager manager;
	
	public SwitchConfigTask(UserCenterManager manager) {
		super();
		this.manager = manager;
	}

	protected final Object doInBackground(Object... args) {
		Log.d("test", Long.valueOf((String) args[0]) + "");
		// args[0] is a numeric string used as the time difference. The request carries no body and
		// no url, and general is fixed at "2".
		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "unit", "switchConfig", null,
				null, Long.valueOf((String) args[0]), "2");
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		
		Message msg = new Message();
		msg.what = ResultFlag.INIT_FAILED;
		
		try {
			JSONObject data = new JSONObject(ret);
			if(UserCenterUtil.checkStatus(data)){
				Object obj = data.get("data");
				JSONObject datamsg = new JSONObject(obj.toString());
				
				// All three values are read before any is written, so a missing key throws and
				// leaves the stored switches unchanged; each commit is synchronous.
				String general = datamsg.getString("general");
				String heartbeat = datamsg.getString("heartbeat");
				String storage = datamsg.getString("storage");
				
				SharedPreferences preferences = UserCenterManager.appContext.getSharedPreferences("CYLEDOR_SDK",
						Context.MODE_PRIVATE);
				preferences.edit().putString("general", general).commit();
				preferences.edit().putString("heartbeat", heartbeat).commit();
				preferences.edit().putString("storage", storage).commit();
				
				msg.what = ResultFlag.INIT_SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			manager.handler.sendMessage(msg);
		}
	}
}
