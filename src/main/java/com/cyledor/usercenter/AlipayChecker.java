/*
 * Checks for the Alipay secure-payment package. When the package is missing, it copies the plugin
 * APK bundled in assets into the cache directory and shows an install prompt. The confirm button
 * passes the copied path to ApkInstallListener, and the cancel button uses NoOpClickListener.
 * isInstalled returns false in that case, so the caller stops the payment.
 */
package com.cyledor.usercenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 检测支付宝安全支付插件
 * 未安装时把游戏assets中的插件apk复制出来，并提示安装
 */
final class AlipayChecker {
    
    /** 支付宝安全支付插件的包名 */
    static final String ALIPAY_PACKAGE = "com.alipay.android.app";
    
    /** 游戏assets中的插件apk */
    static final String PLUGIN_ASSET = "alipay_plugin.apk";
    
    private Context context;
    
    AlipayChecker(Context context) {
        this.context = context;
    }
    
    /**
     * 插件已安装时返回true；未安装时提示安装并返回false
     */
    boolean isInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so any normal
            // return means installed.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        
        // The target path is fixed, so each call overwrites the previous copy.
        String apkPath = new File(context.getCacheDir(), PLUGIN_ASSET).getPath();
        try {
            InputStream is = context.getAssets().open(PLUGIN_ASSET);
            FileOutputStream fos = new FileOutputStream(apkPath);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the copy loop.
            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            // A copy failure is only logged; the dialog is still shown with the same apkPath.
            e.printStackTrace();
        }
        
        new AlertDialog.Builder(context).setTitle("安装提示")
                .setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。")
                .setPositiveButton("确定", new ApkInstallListener(this, apkPath, context))
                .setNegativeButton("取消", new NoOpClickListener(this)).show();
        // Returns as soon as the dialog is shown, so the result never reflects the user's choice
        // in it.
        return false;
    }
}
