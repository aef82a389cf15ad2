/*
 * Plain data holder for an upload response: error, status, host, signature, etag and location.
 */
package com.taobao.android.tlog.protocol.model.upload.file;

public class UploadResponse {
  public UploadError error;
  public String status;
  public String host;
  public String signature;
  public String etag;
  public String location;
}
