/*
 * Runs one payment at a time through a remote IAlixPay service. pay marks the payer busy, binds
 * the service if no binder is held yet, and hands the order to a PayRunnable on a new thread. The
 * package-visible fields are shared state: PayServiceConnection stores the binder into payService,
 * and PayRunnable reads it.
 */
package com.cyledor.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付宝
 * 调用支付宝接口进行支付 
 */
public final class AlipayPayer {
    
    static String TAG="MobileSecurePayer";
    
    /**
     * Monitor for the wait/notify handoff of payService from the binding callback to the pay
     * thread.
     */
    Integer lock = 0;
    IAlixPay payService = null;
    ServiceConnection serviceConnection;
    boolean busy = false;
    Activity activity = null;
    
    IRemoteServiceCallback serviceCallback;
    
    /**
     * 创建服务连接和回调
     */
    public AlipayPayer() {
        serviceConnection = new PayServiceConnection(this);
        serviceCallback = new PayServiceCallback(this);
    }
    
    /**
     * 发起支付，结果通过callback返回
     * @param strOrderInfo 支付订单
     * @param callback 接收支付结果的Handler
     * @param myWhat 未使用，结果消息的what固定为1
     * @param activity 该activity
     * @return false 正忙中
     */
    public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat,
            Activity activity) {
        if (busy) {
            return false;
        }
        
        busy = true;
        this.activity = activity;
        
        /**
         * 判断是否连接上服务
         */
        if (null == payService) {
            // Binding goes through the application context, so the connection is not tied to the
            // activity's lifecycle. The service is looked up by the IAlixPay interface name,
            // restricted to AlipayChecker.ALIPAY_PACKAGE.
            this.activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName())
                    .setPackage(AlipayChecker.ALIPAY_PACKAGE),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // The thread may start before binding finishes. It then blocks on lock until
        // PayServiceConnection stores the service.
        Thread payThread = new Thread(new PayRunnable(this, strOrderInfo, 1, callback));
        payThread.start();
        
        return true;
    }
}
