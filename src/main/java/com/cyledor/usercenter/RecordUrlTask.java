/*
 * Requests the screen-recording upload URL for a login token off the main thread and posts one
 * message to the manager's handler.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取录屏上传接口(异步方式调用)
 * 
 */
public final class RecordUrlTask extends AsyncTask {
	private UserCenterManager manager;
	
	public RecordUrlTask(UserCenterManager manager) {
		super();
		this.manager = manager;
	}

	protected final Object doInBackground(Object... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		// args[0] is the login token; unlike the login, logout and save tasks, no device fields
		// are added here.
		params.put("login_token", (String) args[0]);

		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "order", "record",
				UserCenterUtil.toJson(params), manager.urlTo, manager.timeDifference,manager.general);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		
		Message msg = new Message();
		
		// When handleSwitchOff returns true, this task sends nothing itself. Otherwise the message
		// starts as GET_RECORDURL_FAILED; success puts data.url in obj and failure puts data.data
		// there. The finally block sends the message even when parsing throws.
		if(!UserCenterUtil.handleSwitchOff(ret, msg, manager.handler)){
			msg.what = ResultFlag.GET_RECORDURL_FAILED;
			
			try {
				JSONObject data = new JSONObject(ret);
				if(UserCenterUtil.checkStatus(data)){
					JSONObject datamsg = new JSONObject(data.get("data").toString());
					msg.obj = datamsg.get("url");
					
					msg.what = ResultFlag.GET_RECORDURL_SUCCESS;
				}else{
					msg.obj = data.get("data");
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				manager.handler.sendMessage(msg);
			}
		}
	}
}
