/*
 * Receives the binding callbacks for AlipayPayer's service. On connect it stores the binder as
 * payService under lock and wakes the thread waiting in PayRunnable. On disconnect it clears
 * payService, so the next pay call binds again.
 */
package com.cyledor.usercenter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 支付宝服务连接
 * handle支付宝service的连接
 */
final class PayServiceConnection implements ServiceConnection {
    
    private AlipayPayer payer;
    
    PayServiceConnection(AlipayPayer payer) {
        this.payer = payer;
    }
    
   
	public void onServiceConnected(ComponentName className, IBinder service) {	
        synchronized (payer.lock) {
			payer.payService = IAlixPay.Stub.asInterface(service);
			payer.lock.notify();
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		payer.payService = null;
	}
};
