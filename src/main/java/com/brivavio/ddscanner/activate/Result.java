/*
 * Serializable holder for a top-level server reply: a code, a message, an encrypted flag and a
 * nested DetailData. It only stores values through getters and setters; nothing in it interprets
 * them.
 */
package com.brivavio.ddscanner.activate;

import java.io.Serializable;

public class Result implements Serializable {

	private static final long serialVersionUID = 7493608579353462910L;
	
	private DetailData Data;
	private int Code;
	private String Message;
	private boolean Encrypted;
	
	public DetailData getData() {
		return Data;
	}
	public void setData(DetailData data) {
		Data = data;
	}
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public boolean isEncrypted() {
		return Encrypted;
	}
	public void setEncrypted(boolean encrypted) {
		Encrypted = encrypted;
	}
	

}
