/*
 * Asks the order cancelOrder endpoint to cancel manager.orderId, with the device parameters
 * attached. It then reports RQF_PAY_CANCLE to the manager's handler whatever the server answered,
 * unless handleSwitchOff handled the reply.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

/**
 * 取消订单 
 */
final class CancelOrderTask extends AsyncTask {
    
    private UserCenterManager manager;
    
    CancelOrderTask(UserCenterManager manager) {
        this.manager = manager;
    }
    
    @SuppressWarnings("unchecked")
	protected String doInBackground(Object... params) {
        // The execute arguments are ignored. The order id is read from the manager, so it must be
        // set before the task runs.
        HashMap post_data = new HashMap();
        
        post_data.put("order_id", manager.orderId);
        
        UserCenterManager.addDeviceParams(post_data);
        
        /* json string */
        String data_json = UserCenterUtil.toJson(post_data);
        
        /* send a request */
        String json = UserCenterUtil.postRequest(UserCenterManager.appKey,
                UserCenterManager.secretKey, "order", "cancelOrder", data_json, manager.urlTo,
                manager.timeDifference, manager.general);
        
        return json;
    }
    
    protected void onPostExecute(Object result) {
        String json = (String) result;
        super.onPostExecute(json);
        Message msg = new Message();
        if (!UserCenterUtil.handleSwitchOff(json, msg, manager.handler)) {
            msg.what = ResultFlag.RQF_PAY_CANCLE;
            
            // A missing id is reported as the literal no_order_id, so the receiver always gets a
            // String in obj.
            if (manager.orderId != null) {
                msg.obj = manager.orderId;
            } else {
                msg.obj = "no_order_id";
            }
            
            manager.handler.sendMessage(msg);
        }
        
    }
}
