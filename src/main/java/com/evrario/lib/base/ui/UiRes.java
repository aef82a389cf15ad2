/*
 * Groups integer resource identifiers by kind (color, dimension, drawable, layout) as compile-time
 * constants in nested classes; nothing here holds state that can change.
 */
package com.evrario.lib.base.ui;

public final class UiRes {

  public static final class ColorIds {
    public static final int resId = 2131034315;
  }

  public static final class DimenIds {
    public static final int resId = 2131165392;
  }

  public static final class DrawableIds {
    public static final int resId = 2131231168;

    public static final int resId2 = 2131231284;

    public static final int resId3 = 2131231485;
  }

  public static final class LayoutIds {
    public static final int resId = 2131427441;

    public static final int resId2 = 2131427442;
  }
}
