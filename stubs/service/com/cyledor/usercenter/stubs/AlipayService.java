/*
 * Stand-in for Alipay's payment service, a billing service that can't be had here. It answers
 * every payment unpaid, the payer having cancelled it. Only a test's own call to answerPaid makes
 * it answer the next payment paid, with the order that it was given as the result.
 */
package com.cyledor.usercenter.stubs;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import java.util.ArrayList;
import java.util.List;

public final class AlipayService extends IAlixPay.Stub {
    private final List<String> orders = new ArrayList<>();
    private boolean answerPaid;

    /** Answers the next payment paid. */
    public synchronized void answerPaid() {
        answerPaid = true;
    }

    /** The orders that Alipay was asked to pay. */
    public synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    @Override
    public synchronized String Pay(String orderInfo) {
        // The order's sign is never checked here, while Alipay rejects an order whose RSA sign
        // fails against the merchant's key.
        orders.add(orderInfo);
        if (answerPaid) {
            answerPaid = false;
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={payer cancelled};result={}";
    }

    @Override
    public void registerCallback(IRemoteServiceCallback callback) {
    }

    @Override
    public void unregisterCallback(IRemoteServiceCallback callback) {
    }
}
