/*
 * Asks the order checkOrderStatus endpoint for the state of manager.orderId and maps the reply
 * onto a pay result message for the manager's handler. Unlike the archive and cancel tasks, it
 * sends no device parameters. On a good status the data text decides the flag: 1 maps to
 * RQF_PAY_SUCCEED, 0 to RQF_PAY_KEEP and 2 to RQF_PAY_FAILED.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  订单验证 */
public final class CheckOrderTask extends AsyncTask {
    
    private UserCenterManager manager;
    
    public CheckOrderTask(UserCenterManager manager) {
        this.manager = manager;
    }
    
    @SuppressWarnings("unchecked")
    protected String doInBackground(Object... params) {
        
        HashMap post_data = new HashMap();
        // The execute arguments are ignored; only the order id stored on the manager is sent.
        post_data.put("order_id", manager.orderId);
        
        /* json string */
        String data_json = UserCenterUtil.toJson(post_data);
        
        /* send a request */
        String json = UserCenterUtil.postRequest(UserCenterManager.appKey,
                UserCenterManager.secretKey, "order", "checkOrderStatus", data_json, manager.urlTo,
                manager.timeDifference, manager.general);
        Log.d("test", "sendPost-----------" + json);
        return json;
    }
    
    protected void onPostExecute(Object result) {
        String json = (String) result;
        
        Message msg = new Message();
        if (!UserCenterUtil.handleSwitchOff(json, msg, manager.handler)) {
            // RQF_PAY_FAILED carrying the order id is the default. Parse errors, a missing data
            // field and any other data value, such as 3, all report that.
            msg.what = ResultFlag.RQF_PAY_FAILED;
            msg.obj = manager.orderId;
            
            try {
                JSONObject jsonObj = new JSONObject(json);
                String data = jsonObj.get("data").toString();
                Log.d("test", "data----------" + data);
                // The progress dialog is closed only on a good status. On a bad status the dialog
                // is left open, and obj carries the server's data text instead of the order id.
                if (UserCenterUtil.checkStatus(jsonObj)) {
                	/* 关闭进度框 */
                	AliPayHelper.closeProgress();
                    if ("1".equals(data)) {
                        msg.what = ResultFlag.RQF_PAY_SUCCEED;
                    } else if ("0".equals(data)) {
                        msg.what = ResultFlag.RQF_PAY_KEEP;
                    } else if ("2".equals(data)) {
                        msg.what = ResultFlag.RQF_PAY_FAILED;
                    }
                } else {
                    msg.obj = data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                manager.handler.sendMessage(msg);
            }
        }
    }
}
