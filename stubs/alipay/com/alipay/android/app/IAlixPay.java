/*
 * Stand-in for Alipay's payment service interface, which can't be had here: the members that
 * the SDK calls, and a Stub that finds a local binder by its descriptor.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

    /** Pays the order and returns the result text. */
    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAlixPay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process gives null in this stub, whereas an AIDL-generated
            // Stub wraps it in a Proxy.
            return (IAlixPay) binder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
