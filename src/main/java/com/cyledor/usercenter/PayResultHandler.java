/*
 * Handles payment result messages with what equal to 1. It closes the progress dialog, verifies
 * the result with PayResult and reports through the static fields of SingleGamePay.
 */
package com.cyledor.usercenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PayResultHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		String ret = (String)msg.obj;
		
		switch (msg.what) {
			case 1:{
				AliPayHelper.closeProgress();
				String memoKey = "memo={";
				try {
					// The memo text lies between memo={ and };result=. If either marker is
					// missing, substring throws and the catch cancels the order.
					String memo = ret.substring(ret.indexOf("memo={")+memoKey.length()
							,ret.indexOf("};result="));
					
					String tradeNoKey = "out_trade_no=\"";
					String tradeNo = ret.substring(ret.indexOf(tradeNoKey)+tradeNoKey.length()
							,ret.indexOf("\"&subject="));
					
					Log.d("test","--"+ret+"--");
					PayResult payResult = new PayResult(ret);
					
					int status = payResult.checkSign();
					
					Message msgResult = new Message ();
					msgResult.what = ResultFlag.RQF_PAY_FAILED;
					// Only a failed signature sends RQF_PAY_FAILED with the order id. Status 0
					// just shows the memo and sends nothing, and status 2 goes on to
					// checkOrderStatus or cancelOrder.
					if (status == 1) {// 如果验签失败,则被非法篡改
						UserCenterUtil.showAlertDialog((Activity) SingleGamePay.mContext, "抱歉",
								"订单被非法篡改，支付失败。",
								android.R.drawable.ic_dialog_alert);
						
						msgResult.obj = SingleGamePay.mOrder_Id;
						SingleGamePay.mHandler.sendMessage(msgResult);
					} else if (status == 2) {
						if (payResult.isPaySuccess()) {// 如果交易成功
							SingleGamePay.nMan.checkOrderStatus(SingleGamePay.mOrder_Id,SingleGamePay.mHandler);
						} else {								
							SingleGamePay.nMan.cancelOrder(SingleGamePay.mHandler);
						}
					} else {
						UserCenterUtil.showAlertDialog((Activity) SingleGamePay.mContext, "提示", memo,
								android.R.drawable.ic_dialog_alert);
					}
				} catch (Exception e) {
					SingleGamePay.nMan.cancelOrder(SingleGamePay.mHandler);
				}
				break;
			}
			default:
				break;
		}
	}
}
