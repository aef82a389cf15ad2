/*
 * Plain data holder for one file's path, name, length, content type, encoding, MD5 and
 * modification time.
 */
package com.taobao.android.tlog.protocol.model.upload.file;

import java.util.Date;

public class FileInfo {
  public String absolutePath;
  public String fileName;
  public Long contentLength;
  public String contentType;
  public String contentEncoding;
  public String contentMD5;
  public Date lastModified;
}
