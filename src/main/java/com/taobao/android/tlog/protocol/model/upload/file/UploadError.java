/*
 * Plain data holder pairing a numeric error code with its message.
 */
package com.taobao.android.tlog.protocol.model.upload.file;

public class UploadError {
  public int errorCode;
  public String errorMessage;
}
