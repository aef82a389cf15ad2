/*
 * Plain data holder with a name and three int fields, without logic.
 */
package com.alibaba.ha.adapter.service.model;

public class ServiceInfo {
	
    public String name;
    public int count;
    public int max;
    public int min;
	public ServiceInfo() {
		super();
	}
	
	

}
