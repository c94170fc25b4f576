/*
 * Worker thread that waits until the payer holds a bound payment service. It then calls Pay with
 * the order string while the payer's callback is registered, unbinds, and posts the outcome to
 * resultHandler. The message's what is always payType; obj is either the result string or the
 * exception text.
 */
package com.cyledor.usercenter;

import android.os.Handler;
import android.os.Message;

/**
 * 支付宝任务 
 */
final class PayRunnable implements Runnable {
    
    private AlipayPayer payer;
    
    private final String orderInfo;
    private final int payType;
    private final Handler resultHandler;
    
    PayRunnable(AlipayPayer payer, String orderInfo, int payType, Handler resultHandler) {
        this.payer = payer;
        this.orderInfo = orderInfo;
        this.payType = payType;
        this.resultHandler = resultHandler;
    }
    
    public void run() {
        String result = null;
        try {
            synchronized (payer.lock) {
                // The wait is skipped when the connection is already up. Otherwise notify from
                // PayServiceConnection wakes this thread once the binder is stored.
                if (payer.payService == null) {
                    payer.lock.wait();
                }
            }
            payer.payService.registerCallback(payer.serviceCallback);
            result = payer.payService.Pay(orderInfo);

            payer.busy = false;
            payer.payService.unregisterCallback(payer.serviceCallback);

            /**
             * 解绑远端service
             */
            payer.activity.getApplicationContext().unbindService(payer.serviceConnection);

            Message msg = new Message();
            msg.what = payType;
            msg.obj = result; // pay result
            resultHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();

            Message msg = new Message();
            msg.what = payType;
            msg.obj = e.toString();
            resultHandler.sendMessage(msg);
        }

    }
}
