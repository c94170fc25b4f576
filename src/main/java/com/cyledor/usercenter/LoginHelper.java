/*
 * Forwards login and logout to a UserCenterManager after a network check; the manager is static,
 * so the most recently built LoginHelper's manager serves all instances.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.os.Handler;

public class LoginHelper {
	static UserCenterManager nMan;
	private Context mContext;

	public LoginHelper(Context context) {
		nMan = new UserCenterManager(context);
		mContext= context;
	}
	
	/**
	 * 登录
	 */
	public void login(UserInfo userInfo,Handler handler) {
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			nMan.login(userInfo,handler);
		}
	}
	
	
	/**
	 * 登出
	 */
	public void logout(Handler handler) {
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			nMan.logout(handler);
		}
	}
}
