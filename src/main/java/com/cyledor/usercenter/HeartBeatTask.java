/*
 * Timer job that, on each tick, sends a heartbeat request only when this app's process is in the
 * foreground and the screen is on; otherwise the tick does nothing. It keeps the user id, name,
 * login time and url captured when it was created. Each time it sends, it passes them in that
 * order to a fresh HeartbeatRequestTask.
 */
package com.cyledor.usercenter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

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
        // A null list counts as not in the foreground, so no heartbeat is sent for that tick.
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
                new HeartbeatRequestTask(this.manager).execute(new String[]{userId, userName, loginTime, url});
            }
        }
    }
}
