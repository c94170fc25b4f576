/*
 * Posts a key, version and data record to the storage archive endpoint, together with the current
 * login token and the device parameters. It then reports the outcome to the manager's handler on
 * the UI thread. doInBackground returns the raw response text. onPostExecute turns it into
 * ARCHIVE_SUCESS or ARCHIVE_FAILED, unless handleSwitchOff already handled the reply.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

/* 存储任务 */
public final class ArchiveTask extends AsyncTask {
    
    private UserCenterManager manager;
    
    public ArchiveTask(UserCenterManager manager) {
        this.manager = manager;
    }
    
    protected String doInBackground(Object... params) {
        // params must hold three strings in the order key, version, data, as
        // UserCenterManager.archive passes them; fewer entries throw.
        String key = (String) params[0];
        String version = (String) params[1];
        String data = (String) params[2];
        
        HashMap post_data = new HashMap();
        
        post_data.put("key", key);
        
        post_data.put("version", version);
        
        post_data.put("data", data);
        
        post_data.put("login_token", manager.loginToken);
        
        UserCenterManager.addDeviceParams(post_data);
        
        /*json string*/
        String data_json = UserCenterUtil.toJson(post_data);
        
        /*send a request*/
        String resp = UserCenterUtil.postRequest(UserCenterManager.appKey,
                UserCenterManager.secretKey, "storage", "archive", data_json,
                manager.urlTo, manager.timeDifference, manager.general);
        
        return resp;
    }
    
    protected void onPostExecute(Object result) {
        String json = (String) result;
        super.onPostExecute(json);
        
        Message msg = new Message();
        if (!UserCenterUtil.handleSwitchOff(json, msg, manager.handler)) {
            // Failure is the default, so a parse error or a bad status still sends ARCHIVE_FAILED.
            // msg.obj stays null if the data field is missing, because finally sends the message
            // anyway.
            msg.what = ResultFlag.ARCHIVE_FAILED;
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (UserCenterUtil.checkStatus(jsonObj)) {
                    msg.what = ResultFlag.ARCHIVE_SUCESS;
                }
                msg.obj = jsonObj.get("data");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                manager.handler.sendMessage(msg);
            }
        }
    }
}
