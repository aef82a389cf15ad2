/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package com.evrario.res;

public final class Resources2 {

  public static final class Ids {
    public static final int resId = 2131165405;
  }
}
