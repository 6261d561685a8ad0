/*
 * Declares a binder callback through which a service hands notification data back to an app as an
 * Intent. On the receiving side, Stub decodes each incoming transaction in onTransact and calls
 * receiveServiceNotify on the subclass. On the calling side, asInterface wraps a remote binder in
 * Proxy, which marshals the call. The Intent travels only outward: the caller sends just the
 * interface token, the receiver fills a fresh Intent and writes it into the reply, and Proxy
 * copies that reply into the caller's Intent. A process-wide default implementation, which can be
 * set once, takes calls that the remote side does not handle.
 */
package com.qs.aidl.callback;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 服务端通知回调，定义服务返回给应用的信息
 *
 */
public interface AppServiceNotifyCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements AppServiceNotifyCallback {
        /**
         * Written before each call and checked on receipt; both ends must use the same string or
         * enforceInterface rejects the transaction.
         */
        private static final String DESCRIPTOR = "com.qs.aidl.callback.AppServiceNotifyCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qs.aidl.callback.AppServiceNotifyCallback interface,
         * generating a proxy if needed.
         */
        public static AppServiceNotifyCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder owned by this process yields its local object, so same-process calls skip
            // parceling; any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AppServiceNotifyCallback))) {
                return ((AppServiceNotifyCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final int TRANSACTION_receiveServiceNotify = (IBinder.FIRST_CALL_TRANSACTION + 0);


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_receiveServiceNotify: {
                    // Fails the call if the token the sender wrote does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // No argument is read from data; the implementation fills this empty Intent,
                    // which is then sent back in the reply.
                    Intent intent = new Intent();
                    this.receiveServiceNotify(intent);
                    reply.writeNoException();
                    // The 1 marks a non-null Intent; Proxy reads the Intent only when this int is
                    // non-zero.
                    reply.writeInt(1);
                    intent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements AppServiceNotifyCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void receiveServiceNotify(Intent intent) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side does not handle the code; in
                    // that case, if a default implementation is set, the call goes to it and the
                    // reply is ignored.
                    boolean status = mRemote.transact(Stub.TRANSACTION_receiveServiceNotify, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().receiveServiceNotify(intent);
                        return;
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        // Overwrites the caller's Intent with the one the remote implementation
                        // filled, so the argument acts as an output.
                        intent.readFromParcel(reply);
                    }
                } finally {
                    // Both parcels are recycled whether the call returns, throws or falls back.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static AppServiceNotifyCallback sDefaultImpl;
        }

        /**
         * Succeeds at most once per process: a second call while one is set throws, and a null
         * argument sets nothing and returns false.
         */
        public static boolean setDefaultImpl(AppServiceNotifyCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AppServiceNotifyCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * 服务端通知信息，数据字段使用Intent定义
     */

    public void receiveServiceNotify(Intent intent) throws android.os.RemoteException;

    /**
     * Ignores every notification and reports no binder.
     */
    public static class Default implements com.qs.aidl.callback.AppServiceNotifyCallback {
        @Override
        public void receiveServiceNotify(Intent intent) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
