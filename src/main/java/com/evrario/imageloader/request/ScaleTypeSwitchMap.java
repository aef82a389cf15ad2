/*
 * Lookup table filled once at class load, so a scale type's ordinal indexes to 1, 2 or 3 for the
 * three listed types.
 */
package com.evrario.imageloader.request;

import com.evrario.imageloader.model.ImgLoaderScaleType;

import kotlin.Metadata;

// Maps ImgLoaderScaleType ordinals to the case indices used by switch statements
@Metadata
public final class ScaleTypeSwitchMap {

    /**
     * Sized to every enum constant so any ordinal is in range; constants not assigned below read
     * as 0.
     */
    public static final int[] $SwitchMap$com$sfic$imageloader$model$ImgLoaderScaleType = new int[ImgLoaderScaleType.values().length];

    static {
        $SwitchMap$com$sfic$imageloader$model$ImgLoaderScaleType[ImgLoaderScaleType.CENTER_CROP.ordinal()] = 1;
        $SwitchMap$com$sfic$imageloader$model$ImgLoaderScaleType[ImgLoaderScaleType.FIT_CENTER.ordinal()] = 2;
        $SwitchMap$com$sfic$imageloader$model$ImgLoaderScaleType[ImgLoaderScaleType.CENTER_INSIDE.ordinal()] = 3;
    }
}
