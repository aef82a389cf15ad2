package com.aliyun.emas.apm.hprof.dump;

/**
 * Convenience class that makes the resource ids available in the library available to developers.
 */
public final class R {
  private R() {}
}
