/*
 * Shared constants for activation: a client identifier, the endpoint that receives activation
 * posts, and result codes where 0 means success and negative values mark general failure, server
 * trouble or no network.
 */
package com.brivavio.ddscanner.activate;

public class Constant {

    /**
     * client_id
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * 分发代码post地址
     */
    public static final String ACTIVATE_CODE_POST = "http://activate.example:80/doAct";


    /**
     * 分发失败
     */
    public static final int ACTIVATE_FAILED = -1;

    /**
     * 分发成功
     */
    public static final int ACTIVATE_SUCCESS = 0;

    /**
     * 服务器错误
     */
    public static final int SERVER_PROBLEM = -2;

    /**
     * 没有网络连接
     */
    public static final int NO_NETWORK_CONNECTED = -3;

}
