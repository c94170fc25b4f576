/*
 * Alipay payment without login: it reuses AliPayHelper's flow but requests the order straight from
 * nMan and reports through a static PayResultHandler.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.os.Handler;

/**
 * 单机游戏支付宝支付
 * 与AliPayHelper相同，但不需要登录：订单由requestOrder获取，支付结果交给PayResultHandler
 */
public class SingleGamePay extends AliPayHelper {
	static String mOrder_Id = null;
	
	static Handler payResultHandler = new PayResultHandler();

	public SingleGamePay(Context context) {
		super(context);
	}
	
	@Override
	void requestOrder(ProductInfo pi, Handler handler) {
		nMan.requestOrder(pi, handler);
	}
	
	/*
	 * 支付宝安全支付.
	 */
	public static void pay(String order_id, ProductInfo pi) {
		// Stored before paying so results can be matched to this order; each payment overwrites
		// it.
		mOrder_Id = order_id;
		pay(order_id, pi, payResultHandler);
	}
}
