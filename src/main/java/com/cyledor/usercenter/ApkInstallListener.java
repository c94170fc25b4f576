/*
 * Dialog button handler that makes a downloaded APK file readable by other apps with chmod, then
 * asks the system package installer to open it from its file path.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * 安装APK的监听器
 */
final class ApkInstallListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String apkPath;
    
    ApkInstallListener(AlipayChecker checker, String apkPath, Context context) {
        this.apkPath = apkPath;
        this.context = context;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        
        /* 修改文件权限 */
        try {
            // 644 lets other apps, such as the installer, read the file. If exec fails, the error
            // is only printed and the install intent is still sent.
            String[] command = new String[]{"chmod", "644", apkPath};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the stored context may not be an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}
