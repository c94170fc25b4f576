/*
 * Asks UserCenterManager for the screen-recording upload URL after a network check, passing the
 * caller's handler along.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.os.Handler;

public class RecordHelper {
	static UserCenterManager nMan;
	private Context mContext;
	
	public RecordHelper(Context context) {
		nMan = new UserCenterManager(context);
		mContext= context;
	}
	
	/**
	 * 获取录屏上传地址
	 */
	public void getRecordUrl(Handler handler) {
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			nMan.getRecordUrl(handler);
		}
	}
}
