/*
 * Gets an order id for a product without a login token, then starts the payment through
 * SingleGamePay. The background step posts the first ProductInfo's coin count and money plus
 * device params to order/getOrderId. The UI-thread step closes the progress display, stores the id
 * in the shared UserCenterManager and pays. Any failure goes to the manager's handler as
 * RQF_PAY_FAILED.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

public final class SingleGameOrderTask extends AsyncTask<ProductInfo, Void, Object> {
	private UserCenterManager userCenter;

	public SingleGameOrderTask(UserCenterManager userCenter) {
		super();
		this.userCenter = userCenter;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String resultStr = (String) result;
		SingleGamePay.closeProgress();
		Message msg = new Message();
		
		// When handleSwitchOff returns true, the reply is not parsed and no message is sent from
		// this method.
		if(!UserCenterUtil.handleSwitchOff(resultStr, msg, userCenter.handler)){
			// Set first, so the sends in both the non-success branch and the catch carry the
			// failure code.
			msg.what = ResultFlag.RQF_PAY_FAILED;
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				// If "data" or the order id is missing, the catch sends 90001.
				Object jsonObjectData = jsonObject.get("data");
				if (UserCenterUtil.checkStatus(jsonObject)) {
					JSONObject response = new JSONObject(jsonObjectData.toString());
					userCenter.orderId = response.get("order_id").toString();
					// Pays with the manager's productInfo, not the one passed to execute. Success
					// sends no handler message here.
					SingleGamePay.pay(userCenter.orderId, userCenter.productInfo);
				} else {
					// On a non-success status, the server's "data" goes back as msg.obj.
					msg.obj = jsonObjectData;
					userCenter.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				userCenter.handler.sendMessage(msg);
			}
		}	
	}

	@Override
	protected final Object doInBackground(ProductInfo... params) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("coin_num", params[0].getCoin_num());
		paramsMap.put("money", params[0].getMoney());
		paramsMap.put("order_type", "");
		paramsMap.put("coin_type_id", "");
		// The map returned by addDeviceParams replaces the local one.
		paramsMap = UserCenterManager.addDeviceParams(paramsMap);
		return UserCenterUtil.postRequest(UserCenterManager.appKey,
				UserCenterManager.secretKey, "order", "getOrderId",
				UserCenterUtil.toJson(paramsMap), userCenter.urlTo,
				userCenter.timeDifference, userCenter.general);
	}
}
