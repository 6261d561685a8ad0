package com.qs.aidl.callback;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares a binder callback that delivers one string message from a service to its client. Stub
 * decodes incoming transactions and calls receiveRPCMessage on the subclass. asInterface gives
 * same-process callers the local object and wraps other binders in Proxy, which writes the token
 * and the string and then waits for the reply. The call is not one-way, so the caller blocks until
 * the receiver returns, and an exception reported by the receiver comes back through the reply. A
 * default implementation, which can be set once, takes calls that the remote side does not handle.
 */
public interface ISmackRPCCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.qs.aidl.callback.ISmackRPCCallback {
        /**
         * Token that both ends write and check; a mismatch makes enforceInterface reject the call.
         */
        private static final String DESCRIPTOR = "com.qs.aidl.callback.ISmackRPCCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qs.aidl.callback.ISmackRPCCallback interface,
         * generating a proxy if needed.
         */
        public static com.qs.aidl.callback.ISmackRPCCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local binder returns the object itself, with no parceling; a remote one gets a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.qs.aidl.callback.ISmackRPCCallback))) {
                return ((com.qs.aidl.callback.ISmackRPCCallback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * With only one method, its code is the first user transaction code.
         */
        static final int TRANSACTION_receiveRPCMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_receiveRPCMessage:
                    // Reads must follow Proxy's write order, token first and then the message; a
                    // null string written by Proxy arrives as null.
                    data.enforceInterface(DESCRIPTOR);
                    String msg = data.readString();
                    this.receiveRPCMessage(msg);
                    // The reply holds only the no-exception marker, because the method returns
                    // nothing.
                    reply.writeNoException();
                    return true;
            }
            // Codes other than the two above, including unknown ones, are left to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISmackRPCCallback {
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
            public void receiveRPCMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    // A false result means the remote side did not handle the code; a default
                    // implementation, if set, then receives the same message.
                    boolean status = mRemote.transact(Stub.TRANSACTION_receiveRPCMessage, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().receiveRPCMessage(msg);
                        return;
                    }
                    // Rethrows an exception the receiver reported in the reply, if there is one.
                    reply.readException();
                } finally {
                    // Parcels are recycled on every path, including the fallback return.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface; null until setDefaultImpl succeeds.
             */
            public static com.qs.aidl.callback.ISmackRPCCallback sDefaultImpl;
        }

        /**
         * A second call while one is set throws; a null argument leaves nothing set and returns
         * false.
         */
        public static boolean setDefaultImpl(com.qs.aidl.callback.ISmackRPCCallback impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.qs.aidl.callback.ISmackRPCCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * 服务端通知信息
     * @param msg 消息内容
     */
    public void receiveRPCMessage(String msg) throws android.os.RemoteException;

    /**
     * Does nothing with messages and has no binder.
     */
    public static class Default implements ISmackRPCCallback {
        @Override
        public void receiveRPCMessage(String msg) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
