/*
 * Forwards each Alipay pay result to SingleGamePay's payResultHandler, first copying the order id
 * from AliPayHelper.nMan into SingleGamePay.mOrder_Id.
 */
package com.cyledor.usercenter;

import android.os.Handler;
import android.os.Message;

/**
 * AliPayHelper的支付结果处理
 * SingleGamePay与AliPayHelper共用context、handler和manager，
 * 所以取出AliPayOrderTask保存的订单号后交给PayResultHandler处理
 */
final class AliPayResultHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		// Copied before forwarding so the result handler reads this order's id, not an earlier
		// one.
		SingleGamePay.mOrder_Id = AliPayHelper.nMan.orderId;
		SingleGamePay.payResultHandler.handleMessage(msg);
	}
}
