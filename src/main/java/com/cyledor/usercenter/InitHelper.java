/*
 * Starts SDK initialisation by passing the app key, secret key and handler to UserCenterManager,
 * but only when the network check passes.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.os.Handler;

public class InitHelper {
	static UserCenterManager nMan;
	Context mContext;
	
	public InitHelper(Context context) {		
		nMan = new UserCenterManager(context);
		mContext = context;
	}
	
	public void initSDK(String appKey, String secretKey,Handler handler) {
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			nMan.init(handler,appKey,secretKey);
		}
	}
}
