/*
 * Holds license state read from or written to the sd file: a first-run time, a status and an
 * expiry. Utility keeps ExpireTime in whole days and converts it to and from stored milliseconds.
 */
package com.brivavio.ddscanner.activate;

import java.io.Serializable;

public class StatusResult implements Serializable {
	
    private int ExpireTime; // 剩余时间
    private int Status;     // 状态
    private long FirstRunTime; 

    public int getExpireTime() {
		return ExpireTime;
	}
	
	public void setExpireTime(int expireTime) {
		ExpireTime = expireTime;
	}
	
	public int getStatus() {
		return Status;
	}
	
	public void setStatus(int status) {
		Status = status;
	}


    public long getFirstRunTime() {
        return FirstRunTime;
    }

    public void setFirstRunTime(long firstRunTime) {
        FirstRunTime = firstRunTime;
    }
}
