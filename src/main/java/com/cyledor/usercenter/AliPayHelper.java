/*
 * Runs an Alipay payment in two stages. startPay checks the network and that the Alipay plug-in is
 * installed, shows a progress dialog and asks the shared UserCenterManager for an order. pay then
 * builds the order string, signs it with RSA and hands it to AlipayPayer together with a result
 * handler. The context, manager, handler and progress dialog are static, so every instance and the
 * static pay methods share the last values set by a constructor or by startPay.
 */
package com.cyledor.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

public class AliPayHelper {
	static Context mContext;
	
	static UserCenterManager nMan;
	static Handler mHandler = null;
	private static ProgressDialog mProgress = null;
		

	public AliPayHelper(Context context) {
		this.mContext = context;
		nMan = new UserCenterManager(mContext);
	}
	
	/*********************************支付接口开始********************************* */

	/*
	 * 支付宝安全支付.
	 */
	public void startPay(ProductInfo pi,Handler handler) {
		// 首先先检测网络.
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			mHandler = handler;

			AlipayChecker check = new AlipayChecker(mContext);
			boolean installed = check.isInstalled();
			// Without the plug-in no order is requested; the caller gets RQF_PAY_CANCLE with a
			// text reason instead.
			if (!installed) {
				closeProgress();
				
				Message msgFailed = new Message();
				msgFailed.what = ResultFlag.RQF_PAY_CANCLE;
				msgFailed.obj = "Install Alipay Plug-in";
				mHandler.sendMessage(msgFailed);

				return;
			}
			

			mProgress = UserCenterUtil.showProgressDialog(mContext, "请稍等", "正在获取订单信息…", false);
			
			requestOrder(pi,handler);
		}

	}
	
	/*
	 * 获取订单，成功后由订单任务调用pay.
	 */
	void requestOrder(ProductInfo pi, Handler handler) {
		nMan.requestPayment(pi, handler);
	}
	
	/*
	 * 支付宝安全支付.
	 */
	public static void pay(String order_id ,ProductInfo pi) {
		// Results go to checkSignHandler unless the three-argument overload is called directly.
		pay(order_id, pi, checkSignHandler);
	}
	
	static void pay(String order_id, ProductInfo pi, Handler resultHandler) {
		/*************************** 把构造的订单信息传给支付宝 Start *************************/
		String order = UserCenterUtil.buildPayOrderInfo(order_id,pi);
		
		// 对订单做RSA 签名
		String sign = UserCenterUtil.rsaSign(order,
				"YOUR_RSA_PRIVATE_KEY");
		String mSign = URLEncoder.encode(sign);
		
		// 仅需对sign 做URL编码
		String payInfo = order + "&sign=\"" + mSign
				+ "\"&" + "sign_type=\"" + "RSA" + "\"";
		
		paySign(payInfo, resultHandler);

	}
	/**************************** 把构造的订单信息传给支付宝 End **************************/
	
	private static void paySign(String payInfo, Handler resultHandler) {
		AlipayPayer pay = new AlipayPayer();
		// The cast requires the context given to the constructor to be an Activity.
		pay.pay(payInfo, resultHandler, 1,(Activity) mContext);
	}
		
		/**
		 * 关闭Progress.
		 */
		public static void closeProgress() {
			try {
				// The null check and the reset after dismiss make repeated calls no-ops once the
				// dialog is gone.
				if (mProgress == null) {
					return;
				}
				mProgress.dismiss();
				mProgress = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/*******************************校验验签结果************************************ */

	public static Handler checkSignHandler = new AliPayResultHandler();
	
	/*******************************支付接口结束********************************* */
}
