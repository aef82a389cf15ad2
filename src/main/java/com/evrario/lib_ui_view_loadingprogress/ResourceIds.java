/*
 * Fixed integer ids for the spinner's fallback drawable and its styleable attributes;
 * clockwiseIndex and drawableIndex are positions in loadingProgressViewAttrs.
 */
package com.evrario.lib_ui_view_loadingprogress;

public final class ResourceIds {
    public static final class DrawableIds {
        public static final int loadingIcon = 2131165519;
    }

    public static final class StyleableIds {
        public static final int clockwiseIndex = 0;
        public static final int drawableIndex = 1;
        public static final int[] loadingProgressViewAttrs = new int[]{2130903207, 2130903339};
    }
}
