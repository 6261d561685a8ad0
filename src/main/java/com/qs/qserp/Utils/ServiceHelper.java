/*
 * Wraps calls to the bound AppServiceConnection: it builds Messages whose what is the
 * ServiceMessengerType ordinal, logs in and out, and sends RPC messages. Every RPC overload ends
 * in the String form. A Map payload is first turned into JSON, and the key is passed through as
 * null or "exh". On a successful send the callback is scheduled on the application handler as a
 * 40-second timeout. Remote failures are printed and reported as false.
 */
package com.qs.qserp.Utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.qs.aidl.AppServiceConnection;
import com.qs.qserp.AppApplication;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.ServiceMessengerType;

import java.util.Map;

public class ServiceHelper {
  public static Message getMessage(ServiceMessengerType type, String datas){
    return getMessage(type, datas, null);
  }
  /**
   * Null or empty data and id are left out of the bundle rather than stored as empty strings, so
   * receivers must treat a missing "data" or "id" key as absent.
   */
  public static Message getMessage(ServiceMessengerType type, String datas, String id){    
    Bundle bundle = new Bundle();
    if(datas != null && datas.length() > 0) bundle.putString("data", datas);
    if(id != null && id.length() > 0) bundle.putString("id", id);
    return getMessage(type, bundle);
  }
  public static Message getMessage(ServiceMessengerType type, Bundle datas){
    Message m = new Message();
    // The ordinal is the code the receiver sees, so reordering the ServiceMessengerType constants
    // changes the meaning of messages.
    m.what = type.ordinal();
    m.setData(datas);
    return m;
  }
  
  public static boolean loginServer(AppServiceConnection service, String un, String pw){
    if(service != null) {
      try {
        return service.loginSmack(un, pw);
      } catch (RemoteException e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }
  
  public static boolean logoutServer(AppServiceConnection service){
    if(service != null) {
      try {
        return service.logoutSmack();
      } catch (RemoteException e) {
        e.printStackTrace();
        return false;
      }
    }
    // With no service there is nothing to log out of, so this reports success, while loginServer
    // reports false in the same case.
    return true;
  }
  public static boolean sendRpcMessage(AppServiceConnection mService, String method, Map datas, SmackRPCCallback cb){
    return sendRpcMessage(mService, null, method, datas, cb);
  }
  public static boolean sendRpcMessageExh(AppServiceConnection mService, String method, Map datas, SmackRPCCallback cb){
    return sendRpcMessage(mService, "exh", method, datas, cb);
  }
  public static boolean sendRpcMessage(AppServiceConnection mService, String key, String method, Map datas, SmackRPCCallback cb){
    if(mService == null) return false;
    String paramjson;
    // A null or empty map sends an empty string rather than an empty JSON object.
    if(datas == null || datas.size() < 1){
      paramjson = "";
    }else {
      paramjson = Utils.objToJson(datas);
    }
    return sendRpcMessage(mService, key, method, paramjson, cb);
  }
  public static boolean sendRpcMessageExh(AppServiceConnection mService, String method, String datas, SmackRPCCallback cb){
    return sendRpcMessage(mService, "exh", method, datas, cb);
  }
  public static boolean sendRpcMessage(AppServiceConnection mService, String method, String datas, SmackRPCCallback cb){
    return sendRpcMessage(mService, null, method, datas, cb) ;
  }
  public static boolean sendRpcMessage(AppServiceConnection mService, String key, String method, String datas, SmackRPCCallback cb){
    if(mService == null) return false;
    boolean r = false;
    try {
      // Only when the service accepts the message is the callback also posted, as a Runnable, to
      // the application handler to run 40000 ms later as the timeout check; a false return posts
      // nothing.
      if(mService.sendRPCMessageWithKey(new Binder(), key, method, datas, cb)) {
        //检查超时;
        AppApplication.getAppHandler().postDelayed(cb, 40000L);   //40秒超时;
        r = true;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
      // A remote failure hands a null reply to the callback at once and returns false, with no
      // timeout posted.
      cb.receiveRPCMessage(null);
    }
    return r;
  }
}
