/*
 * Binder interface through which an app drives a service that owns a Smack chat connection:
 * connection state, login and logout, RPC commands with callbacks, event notification callbacks,
 * file upload, chat messages and group rooms. Stub is the service side: onTransact reads a
 * transaction code and its arguments from a Parcel, calls the abstract method and writes the
 * result back. Proxy is the client side: each method writes the interface token and arguments in
 * the exact order Stub reads them, calls transact synchronously and decodes the reply. A static
 * fallback, installed once, takes over when the remote does not handle a code, and Default is a
 * do-nothing implementation.
 */
package com.qs.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qs.aidl.callback.AppServiceNotifyCallback;
import com.qs.aidl.callback.ISmackRPCCallback;

/**
 * 应用服务接口，定义应用调用服务的方法
 */
public interface AppServiceConnection extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements AppServiceConnection {
        /**
         * Interface token shared by both sides: every Proxy call writes it first and every Stub
         * case checks it with enforceInterface, which throws if the caller wrote a different
         * token, so the string must be identical in client and service.
         */
        private static final String DESCRIPTOR = "com.qs.aidl.AppServiceConnection";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself, which is what lets asInterface hand the stub back directly to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qs.aidl.AppServiceConnection interface,
         * generating a proxy if needed.
         */
        public static AppServiceConnection asInterface(IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process; then
            // calls go straight to the implementation with no Parcel copying, so arguments are
            // shared rather than marshalled.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AppServiceConnection))) {
                return ((AppServiceConnection) iin);
            }
            // Any other binder belongs to another process and is wrapped in a new Proxy on every
            // call; the Proxy is not cached here.
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the service side the stub object is itself the binder handed to clients.
            return this;
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in method order, e.g.
         * loginSmack is FIRST_CALL_TRANSACTION + 1; client and service must use the same
         * numbering, so inserting a method in the middle shifts every later code.
         */
        static final int TRANSACTION_getConnectionState = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_loginSmack = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_logoutSmack = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sendRPCMessage = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_sendRPCMessageWithKey = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_registSmackNotifyCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_unregistSmackNotifyCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_uploadFile = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_createOrJoinGroupChatRoom = (IBinder.FIRST_CALL_TRANSACTION + 9);

        /**
         * Dispatches one incoming call: each case checks the interface token, reads the arguments
         * in the order the Proxy wrote them, calls the implementation, then writes the
         * no-exception marker followed by any result; returning true tells Binder the code was
         * handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the Binder descriptor query by writing DESCRIPTOR; this case skips
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConnectionState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.getConnectionState();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy turns any
                    // non-zero value back into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_loginSmack: {
                    data.enforceInterface(DESCRIPTOR);
                    // username is read before pwd, matching the order the Proxy's loginSmack
                    // writes them; swapping either side would silently swap the two values.
                    String username = data.readString();
                    String pwd = data.readString();
                    boolean result = this.loginSmack(username, pwd);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_logoutSmack: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.logoutSmack();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendRPCMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first argument is the client's own binder, read before cmdname and
                    // params, and the callback binder comes last; this order must match the
                    // Proxy's sendRPCMessage.
                    IBinder binder = data.readStrongBinder();
                    String cmdname = data.readString();
                    String params = data.readString();
                    // The callback's binder is wrapped back into an ISmackRPCCallback so the
                    // service can call the client back.
                    ISmackRPCCallback callback = ISmackRPCCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.sendRPCMessage(binder, cmdname, params, callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendRPCMessageWithKey: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    // rpcKey sits between the client binder and cmdname, the only layout
                    // difference from the sendRPCMessage case above.
                    String rpcKey = data.readString();
                    String cmdname = data.readString();
                    String params = data.readString();
                    ISmackRPCCallback callback = ISmackRPCCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.sendRPCMessageWithKey(binder, rpcKey, cmdname, params, callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registSmackNotifyCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventName = data.readString();
                    AppServiceNotifyCallback callback = AppServiceNotifyCallback.Stub.asInterface(data.readStrongBinder());
                    this.registSmackNotifyCallback(eventName, callback);
                    // Void method: only the no-exception marker is written, and the Proxy reads
                    // nothing more.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregistSmackNotifyCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventName = data.readString();
                    AppServiceNotifyCallback callback = AppServiceNotifyCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregistSmackNotifyCallback(eventName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadFile: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle uploadInfoBundle = null;
                    // A leading int flags whether a Bundle follows: 0 leaves uploadInfoBundle
                    // null, any other value means the Bundle's contents come next in the Parcel,
                    // as written by the Proxy's uploadFile.
                    if ((0 != data.readInt())) {
                        uploadInfoBundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean result = this.uploadFile(uploadInfoBundle);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle messageBundle = null;
                    // Same presence flag as uploadFile: a zero means the caller passed a null
                    // message Bundle.
                    if ((0 != data.readInt())) {
                        messageBundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean result = this.sendMessage(messageBundle);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_createOrJoinGroupChatRoom: {
                    data.enforceInterface(DESCRIPTOR);
                    // Four strings in fixed order: room id, creator, room password, nickname.
                    String chatRoomId = data.readString();
                    String creator = data.readString();
                    String chatRoomPwd = data.readString();
                    String nickName = data.readString();
                    boolean result = this.createOrJoinGroupChatRoom(chatRoomId, creator, chatRoomPwd, nickName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default: {
                    // Codes not listed here are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements AppServiceConnection {
            /**
             * Binder of the remote service; every call goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same token the Stub checks, without a round trip to the service.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean getConnectionState() throws RemoteException {
                // Both Parcels come from the shared pool and go back to it in the finally block,
                // whether the call returns, falls back to the default or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    // The token must be written first; the Stub's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous call: the thread waits until the service
                    // has filled the reply. A false status means the remote did not handle this
                    // code.
                    boolean status = mRemote.transact(Stub.TRANSACTION_getConnectionState, data, reply, 0);
                    // Only when the remote reports the code unhandled and a fallback is installed
                    // does the call go to that fallback; otherwise the reply is read as usual.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getConnectionState();
                    }
                    // Rethrows an exception the service wrote in place of writeNoException; it has
                    // to come before readInt because the marker precedes the result.
                    reply.readException();
                    // Any non-zero int reads as true, mirroring the Stub's 1 or 0.
                    result = (0 != reply.readInt());
                } finally {
                    // Recycling in finally returns the Parcels even if readException throws;
                    // neither Parcel may be touched after this.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean loginSmack(String username, String pwd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // username then pwd, the order the Stub reads them.
                    data.writeString(username);
                    data.writeString(pwd);
                    boolean status = mRemote.transact(Stub.TRANSACTION_loginSmack, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().loginSmack(username, pwd);
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean logoutSmack() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(Stub.TRANSACTION_logoutSmack, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().logoutSmack();
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean sendRPCMessage(IBinder binder, String cmdname, String params, ISmackRPCCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The caller's binder goes first, then cmdname, params and the callback,
                    // mirroring the Stub's sendRPCMessage case.
                    data.writeStrongBinder(binder);
                    data.writeString(cmdname);
                    data.writeString(params);
                    // A null callback is sent as a null binder instead of calling asBinder on
                    // null.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean status = mRemote.transact(Stub.TRANSACTION_sendRPCMessage, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendRPCMessage(binder, cmdname, params, callback);
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean sendRPCMessageWithKey(IBinder binder, String rpcKey, String cmdname, String params, ISmackRPCCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    // rpcKey follows the caller binder and precedes cmdname, as the Stub's
                    // sendRPCMessageWithKey case expects.
                    data.writeString(rpcKey);
                    data.writeString(cmdname);
                    data.writeString(params);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean status = mRemote.transact(Stub.TRANSACTION_sendRPCMessageWithKey, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendRPCMessageWithKey(binder, rpcKey, cmdname, params, callback);
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void registSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    // A null callback is sent as a null binder; otherwise its binder lets the
                    // service call back into this process.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean status = mRemote.transact(Stub.TRANSACTION_registSmackNotifyCallback, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        // The fallback handles the call and the method returns at once, so the
                        // reply is never read.
                        getDefaultImpl().registSmackNotifyCallback(eventName, callback);
                        return;
                    }
                    // Void call: the reply holds only the exception marker, so there is no result
                    // to read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregistSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean status = mRemote.transact(Stub.TRANSACTION_unregistSmackNotifyCallback, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        // Same fallback path as registSmackNotifyCallback.
                        getDefaultImpl().unregistSmackNotifyCallback(eventName, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean uploadFile(Bundle uploadInfoBundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag before the Bundle: 1 followed by the Bundle's
                    // contents, or just 0 for null, which the Stub maps back to a null argument.
                    if ((uploadInfoBundle != null)) {
                        data.writeInt(1);
                        uploadInfoBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(Stub.TRANSACTION_uploadFile, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().uploadFile(uploadInfoBundle);
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean sendMessage(Bundle messageBundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1-or-0 presence flag as uploadFile, so a null message reaches the
                    // service as null.
                    if ((messageBundle != null)) {
                        data.writeInt(1);
                        messageBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().sendMessage(messageBundle);
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean createOrJoinGroupChatRoom(String chatRoomId, String creator, String chatRoomPwd, String nickName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The four strings go in the order the Stub reads them: room id, creator,
                    // password, nickname.
                    data.writeString(chatRoomId);
                    data.writeString(creator);
                    data.writeString(chatRoomPwd);
                    data.writeString(nickName);
                    boolean status = mRemote.transact(Stub.TRANSACTION_createOrJoinGroupChatRoom, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().createOrJoinGroupChatRoom(chatRoomId, creator, chatRoomPwd, nickName);
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * One fallback shared by every Proxy in the process, null until setDefaultImpl
             * installs it.
             */
            public static AppServiceConnection sDefaultImpl;
        }

        /**
         * Installs the fallback once: a call after a successful one throws IllegalStateException,
         * while passing null returns false and leaves the slot free, e.g. setDefaultImpl(null)
         * then setDefaultImpl(new Default()) returns false, then true.
         */
        public static boolean setDefaultImpl(AppServiceConnection impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds; Proxy methods consult it only when transact
         * returns false.
         */
        public static AppServiceConnection getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * 查询smack连接状态，状态通过ACTION_SMACK_STATE广播返回
     */
    public boolean getConnectionState() throws android.os.RemoteException;

    /**
     * 登录smack服务器
     */
    public boolean loginSmack(String username, String pwd) throws android.os.RemoteException;

    /**
     * 退出smack服务器
     */
    public boolean logoutSmack() throws android.os.RemoteException;

    /**
     * 发送RPC消息到默认服务
     */
    public boolean sendRPCMessage(IBinder binder, String cmdname, String params, ISmackRPCCallback callback) throws android.os.RemoteException;

    /**
     * 发送RPC消息到rpcKey指定的服务
     */
    public boolean sendRPCMessageWithKey(IBinder binder, String rpcKey, String cmdname, String params, ISmackRPCCallback callback) throws android.os.RemoteException;

    /**
     * 注册服务通知回调
     */
    public void registSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws android.os.RemoteException;

    /**
     * 取消服务通知回调
     */
    public void unregistSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws android.os.RemoteException;

    /**
     * 上传文件，上传信息在BUNDLE_UPLOADINFO中
     */
    public boolean uploadFile(Bundle uploadInfoBundle) throws android.os.RemoteException;

    /**
     * 发送聊天消息，消息在BUNDLE_MESSAGE中
     */
    public boolean sendMessage(Bundle messageBundle) throws android.os.RemoteException;

    /**
     * 创建或加入群聊
     */
    public boolean createOrJoinGroupChatRoom(String chatRoomId, String creator, String chatRoomPwd, String nickName) throws android.os.RemoteException;

    /**
     * No-op implementation: every boolean method returns false, the two callback methods do
     * nothing and no call reaches another process, so it can serve as the fallback passed to
     * setDefaultImpl.
     */
    public static class Default implements AppServiceConnection {
        @Override
        public boolean getConnectionState() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean loginSmack(String username, String pwd) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean logoutSmack() throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean sendRPCMessage(IBinder binder, String cmdname, String params, ISmackRPCCallback callback) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean sendRPCMessageWithKey(IBinder binder, String rpcKey, String cmdname, String params, ISmackRPCCallback callback) throws android.os.RemoteException {
            return false;
        }

        @Override
        public void registSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void unregistSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws android.os.RemoteException {
        }

        @Override
        public boolean uploadFile(Bundle uploadInfoBundle) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean sendMessage(Bundle messageBundle) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean createOrJoinGroupChatRoom(String chatRoomId, String creator, String chatRoomPwd, String nickName) throws android.os.RemoteException {
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            // Null because this implementation has no binder; it cannot be handed to another
            // process.
            return null;
        }
    }
}
