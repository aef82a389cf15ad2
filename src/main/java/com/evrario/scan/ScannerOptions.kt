/*
 * Holds scanner configuration: mask view, SDK mode, barcode formats, frame geometry, laser and
 * corner styling, hint text and menu settings. Instances come only from Builder.build, because the
 * constructor is private. build writes the chosen values and also stores the object in the
 * companion instance, so other code can read the last built options. Setters are private, so any
 * property that build does not assign keeps its declared default.
 */
package com.evrario.scan

import android.graphics.Color
import android.graphics.Rect
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.evrario.scan.common.CommonFormats
import com.evrario.scan.limited.LimitedFormats
import com.evrario.scan.util.ScanUtils

class ScannerOptions private constructor() {

    /**
     * 扫描视图
     */
    var maskView: MaskView? = null
        private set

    /**
     * 限次扫描
     */
    var maxResults: Int? = null
        private set

    var maskLayoutId: Int? = null
        private set

    /**
     * sdk
     */
    var sdk: ScanSdk = ScanSdk.CommonMode()

    /**
     * 扫描框位置
     */
    var frameRect: Rect? = null
        private set

    /**
     * 扫描框上边距
     */
    var cameraId: Int? = null
        private set

    var topMargin = 0f
        private set

    var bottomMargin = 0f
        private set

    /**
     * 扫描框中相机顺时针旋转度数
     */
    var rotation: Int = 0
        private set

    /**
     * 是否横竖屏扫描
     */
    var autoRotate: Boolean = false
        private set

    /**
     * 放大
     */
    var zoomRatio: Double = 0.0
        private set

    /**
     * 线条颜色Color
     */
    var lineColor: Int =  ScanUtils.Colors.lineColor()
        private set

    /**
     * 扫描线资源id
     */
    var laserResId = ScannerResources.Drawable.btspResId
        private set

    /**
     * 线条高度,默认1dp
     */
    var laserHeight: Float =  1F
        private set

    /**
     * 动画速度，每帧移动的像素个数
     */
    var scanStep: Int = 9
        private set

    /**
     * 线条样式，默认显示网格
     */
    var laserStyle: LaserStyle? = LaserStyle.RES_GRID
        private set

    var showCorners: Boolean = true
        private set
    /**
     * Copied from lineColor at construction; build replaces it only when a non-null cornerColor
     * argument is passed.
     */
    var cornerColor: Int = lineColor
        private set
    var cornerLength: Float = 60.0f
        private set
    var cornerWidth: Float = 7f
        private set

    var frameTopOffset: Float = 131.0f
        private set

    var textColor: Int = Color.WHITE
        private set

    /**
     * 用户提示文字
     */
    var hintText: String = ""
        private set
    var hintSize: Float = 23f
        private set


    /**
     * Default lookup for "COMMON_MODE"; build always replaces it according to the chosen SDK.
     */
    var formats: Collection<*>? = CommonFormats.getFormats("COMMON_MODE")
        private set
    var albumText: String = "相册"
        private set
    var title: String = ""
        private set
    var manualInputText: String = "请自定义文案"
        private set
    var flashLightText: String = "请自定义文案"
        private set
    var menuTypes = arrayListOf(MenuTypeEnum.MANUAL_INPUT, MenuTypeEnum.FLASH_LIGHT)
        private set

    /**
     * 连续扫描的延迟时间
     */
    var delayMillis: Long = 300L
        private set

    /**
     * 是否显示菜单
     */
    var showMenu = true
        private set

    enum class LaserStyle {
        /**
         * 颜色线条
         */
        COLOR_LINE,

        /**
         * 资源线条
         */
        RES_LINE,

        /**
         * 资源网格线条
         */
        RES_GRID
    }

    sealed class ScanSdk {
        class CommonMode : ScanSdk()

        /**
         * [maxResults] 限制的扫描结果数量
         */
        class LimitedMode(val maxResults: Int? = 1) : ScanSdk()
    }

    class Builder {

        /**
         * Each Builder owns one options object, so calling build twice on the same Builder mutates
         * and returns that same instance.
         */
        private val options: ScannerOptions = ScannerOptions()
        fun build(
            view: MaskView? = null,
            scanSdk: ScanSdk = ScanSdk.CommonMode(),
            formats: String = "COMMON_MODE",
            frameRect: Rect? = null,
            @DrawableRes laserResId: Int? = null,
            @ColorInt cornerColor: Int? = null,
            delayMillis: Long = 300L,
            showMenu: Boolean = true
        ):ScannerOptions{
            options.apply {
                maskView = view
                this.sdk = scanSdk
                // Limited mode forwards its own limit, which may be null; every other SDK gets 1.
                maxResults = if (scanSdk is ScanSdk.LimitedMode) {
                    scanSdk.maxResults
                } else {
                    1
                }
                // The formats key is resolved by the table that matches the SDK, e.g.
                // "COMMON_MODE" goes to CommonFormats unless the SDK is LimitedMode.
                this.formats = if (this.sdk is ScanSdk.LimitedMode) {
                    LimitedFormats.getFormats(formats)
                } else {
                    CommonFormats.getFormats(formats)
                }
                this.delayMillis = delayMillis
                this.frameRect = frameRect
                // A custom laser drawable also forces the RES_GRID style; passing null leaves both
                // laserResId and laserStyle at their defaults.
                laserResId?.also {
                    laserStyle = LaserStyle.RES_GRID
                    this.laserResId = it
                }
                cornerColor?.also {
                    this.cornerColor = it
                }
                this.showMenu = showMenu
                // Each build overwrites the shared reference with this object.
                instance = this
            }

            return options
        }

    }

    companion object {
        /**
         * Process-wide reference to the most recently built options; it stays null until build
         * first runs.
         */
        var instance: ScannerOptions? = null
    }
}
