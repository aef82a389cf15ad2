/*
 * Plain data holder for upload settings: key pair, bucket, path, endpoint, region and a token info
 * object.
 */
package com.taobao.android.tlog.protocol.model.upload.file;

import com.taobao.android.tlog.protocol.model.reply.base.UploadTokenInfo;

public class UploadConfig {
  public String accessKey;
  public String secretKey;
  public String bucket;
  public String path;

  public String endpoint;

  public String region;

  public UploadTokenInfo tokenInfo;
}
