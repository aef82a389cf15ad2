/*
 * Serializable holder for a nested reply carrying a numeric code, a message and a success flag,
 * exposed through plain getters and setters that check nothing.
 */
package com.brivavio.ddscanner.activate;

import java.io.Serializable;

public class DetailData implements Serializable {

	private static final long serialVersionUID = -7234727369542806002L;
	
	private int Code;
	private String Msg;
	private boolean IsSuccess;
	
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public boolean isSuccess() {
		return IsSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}

}
