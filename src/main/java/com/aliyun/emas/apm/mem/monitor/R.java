package com.aliyun.emas.apm.mem.monitor;

/**
 * Convenience class that makes the resource ids available in the library available to developers.
 */
public final class R {

  private R() {}

  public static final class id {
    public static final int apm_over_bitmap_image_url = 0x7f080074;

    private id() {}
  }
}
