package com.alibaba.sdk.android.upload;

/**
 * 上传结果
 */
public class UploadResult {
    /**
     * 上传结果代码，0表示上传成功，其余表示上传失败
     */
    int code = -1;
    /**
     * 上传用时，单位毫秒
     */
    long elapsedMillis = 0;
    /**
     * 返回消息
     */
    public String response;

    /**
     * 判断返回的结果是否是成功
     *
     * @return true 表示上传数据包成功，false 表示失败
     */
    public boolean isSuccess() {
        // Any code other than 0 counts as failure, including the default -1 kept when no reply is
        // parsed.
        return code == 0;
    }
}
