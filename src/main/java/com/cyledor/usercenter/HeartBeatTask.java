package com.cyledor.usercenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * 心跳
 * 应用在前台且屏幕点亮时发送心跳包 */
final class HeartBeatTask extends TimerTask {
    
    private String userId;
    private String userName;
    private String loginTime;
    private UserCenterManager manager;
    private String url;
    
    HeartBeatTask(UserCenterManager manager, String userId, String userName, String loginTime, String url) {
        this.manager = manager;
        this.userId = userId;
        this.userName = userName;
        this.loginTime = loginTime;
        this.url = url;
    }
    
    @SuppressWarnings("deprecation")
    public void run() {
        /* 判断应用是否在前台运行 */
        ActivityManager mActivityManager = (ActivityManager) UserCenterManager.appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = UserCenterManager.appContext.getPackageName();
        boolean isForeground = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                    break;
                }
            }
        }
        if (isForeground) {
            PowerManager mPowerManager = (PowerManager) UserCenterManager.appContext
                    .getSystemService(Context.POWER_SERVICE);
            if (mPowerManager.isScreenOn()) {
                /* 发送心跳包 */
                new HeartbeatTask(this.manager).execute(new String[]{userId, userName, loginTime, url});
            }
        }
    }
}

/**
 * Sends a fire-and-forget heartbeat; the constructor argument is unused and no result is
 * delivered.
 */
final class HeartbeatTask extends AsyncTask<String, Void, Object> {
	HeartbeatTask(UserCenterManager userCenter) {
	}

	@Override
	protected final Object doInBackground(String... params) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Needs three params: user id, user name and login time.
		paramsMap.put("user_id", params[0]);
		paramsMap.put("user_name", params[1]);
		paramsMap.put("login_time", params[2]);
		paramsMap = UserCenterManager.addDeviceParams(paramsMap);
		Log.d("timer", "-----------------Timer---------------------");
		UserCenterUtil.sendGetRequest("user", "heartbeat", paramsMap);
		return null;
	}
}
