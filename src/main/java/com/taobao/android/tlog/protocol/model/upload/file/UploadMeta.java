/*
 * Plain data holder for a key and value entry with optional size and count.
 */
package com.taobao.android.tlog.protocol.model.upload.file;

public class UploadMeta {
  public String key;
  public String value;
  public Long size;
  public Integer count;
}
