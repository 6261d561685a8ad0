package com.lorlalin.domain.base;

/**
 * Reply envelope of every RPC call: {"result":int,"message":String,"data":...}. A result below 0
 * is a failure, and message then says why.
 */
public class RPCMessage {

	private int result;
	private String message;
	private Object data;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMessage() {
		return message == null ? "" : message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
}
