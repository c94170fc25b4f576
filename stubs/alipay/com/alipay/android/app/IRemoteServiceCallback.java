/*
 * Stand-in for the callback interface of Alipay's payment service, which can't be had here:
 * the SDK registers one with the service and calls none of its members.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteServiceCallback extends IInterface {

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface and no onTransact.
     */
    abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
