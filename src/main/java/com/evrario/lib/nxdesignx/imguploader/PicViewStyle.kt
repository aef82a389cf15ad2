/*
 * Describes the dp sizes, corner radius and delete-icon drawable for one picture view, as a
 * serializable sealed type with two variants. Normal makes view and picture the same size, 70x70
 * by default. Unusual makes the view larger than the picture by iconDeleteOffsetDp on each axis,
 * 56x56 plus 4 by default. Callers read only the abstract properties, so either variant works
 * wherever a style is expected.
 */
package com.evrario.lib.nxdesignx.imguploader

import com.evrario.uploader.R
import java.io.Serializable

sealed class PicViewStyle:Serializable{
    abstract val viewWidthDp: Int// View真实大小
    abstract val viewHeightDp: Int

    abstract val picWidthDp: Int // Pic大小
    abstract val picHeightDp: Int

    abstract val picRadiusDp: Float
    abstract val deleteIconResource: Int

    override fun toString(): String {
        // Values come out as view width, picture width, view height, picture height; a default
        // Normal gives "70,70,70, 70".
        return "$viewWidthDp,$picWidthDp,$viewHeightDp, $picHeightDp"
    }

    /**
     *  常规样式：按(70，70)的图片大小设计，图片与View大小一致
     *  Default参数为默认的style所需的尺寸
     */
    class Normal(val widthDp:Int = 70,val heightDp:Int = 70,val radiusDp:Float = 0f,val delIconResource: Int = R.drawable.icon_delete_normal):PicViewStyle(){
        override val viewWidthDp: Int
            get() = widthDp
        override val viewHeightDp: Int
            get() = heightDp

        override val picWidthDp: Int
            get() = widthDp

        override val picHeightDp: Int
            get() = heightDp

        override val picRadiusDp: Float
            get() = radiusDp

        override val deleteIconResource: Int
            get() = delIconResource
    }

    /**
     *  非常规样式视图：图片与View大小不一致,图片大小不确定
     *  Default参数为默认的style所需的尺寸，按(56,56)设计，且iconDeleteOffsetDp = 4
     */
    class Unusual(val picwidthDp:Int = 56,
                  val picheightDp:Int = 56,
                  val radiusDp:Float = 0f,
                  val delIconResource:Int = R.drawable.icon_delete_unusual) : PicViewStyle(){

        /**
         * A var, so changing it after construction also changes viewWidthDp and viewHeightDp,
         * which are recomputed on each read.
         */
        var iconDeleteOffsetDp = 4//删除图标偏移量

        /**
         * With defaults this is 56 + 4 = 60 dp, and the same for height.
         */
        override val viewWidthDp: Int//随图片大小决定
            get() = picwidthDp + iconDeleteOffsetDp
        override val viewHeightDp: Int
            get() = picheightDp + iconDeleteOffsetDp

        override val picWidthDp: Int
            get() = picwidthDp
        override val picHeightDp: Int
            get() = picheightDp

        override val picRadiusDp: Float
            get() = radiusDp

        override val deleteIconResource: Int
            get() = delIconResource
    }
}
