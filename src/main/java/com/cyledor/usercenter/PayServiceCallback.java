/*
 * Binder callback stub handed to the Alipay service; it adds nothing to
 * IRemoteServiceCallback.Stub and keeps no reference to the payer.
 */
package com.cyledor.usercenter;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付宝服务回调
 * AlipayPayer在支付时向支付宝service注册的回调
 */
final class PayServiceCallback extends IRemoteServiceCallback.Stub {
    
    PayServiceCallback(AlipayPayer payer) {
    }
}
