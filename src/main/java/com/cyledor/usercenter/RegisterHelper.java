/*
 * Forwards a registration request with the caller's UserInfo and handler to UserCenterManager,
 * only when the network check passes.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.os.Handler;

public class RegisterHelper {
	static UserCenterManager nMan;
	private Context mContext;
	
	public RegisterHelper(Context context) {
		nMan = new UserCenterManager(context);
		mContext = context;
	}
	
	/**
	 * 注册
	 */	
	public void register(UserInfo userInfo,Handler handler) {
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			nMan.register(userInfo,handler);
		}
	}
}
