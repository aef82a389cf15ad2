/*
 * Plain data holder for an upload outcome: code, message, URL and request id.
 */
package com.taobao.android.tlog.protocol.model.upload.file;

public class UploadResult {
  public String code;
  public String message;

  public String url;

  public String requestId;
}
