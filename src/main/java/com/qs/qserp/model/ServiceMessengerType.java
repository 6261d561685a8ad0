/*
 * Lists seven message kinds, covering RPC calls and timeouts, login, broadcast, notify and logout.
 */
package com.qs.qserp.model;

public enum ServiceMessengerType {
	typeRpcTimeout,
	typeRpc,
	typeLogin,
	typeIslogin, 
	typeSendBroadcast, 
	typeNotify, typeLogout,
}
