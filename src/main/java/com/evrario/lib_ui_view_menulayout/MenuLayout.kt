/*
 * Lays out its children as a grid of numberPerLine columns, with every cell sized by the first
 * child and fixed horizontal and vertical gaps set by XML attributes or setters. onMeasure
 * measures each child at one exact column width and, for wrap_content height, adds up the rows.
 * onLayout then places child i at row i / numberPerLine and column i % numberPerLine. In normal
 * mode the columns fill the width between the paddings; in compact mode they take the first
 * child's width and the whole block is centered. Each setter stores its value and calls
 * requestLayout so both passes run again.
 */
package com.evrario.lib_ui_view_menulayout

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

/**
 * 菜单内容 布局
 * 支持压缩（[setIsCompact]设置为true]） 类型的布局
 * 四个按钮均匀展开 左对齐 （如：nav bottom）
 * 5个按钮均匀展开，应用内间距恒定（如：徽章展示墙）
 */

class MenuLayout@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * 每行的数量
     */
    private var numberPerLine: Int = 3

    /**
     * 水平间距
     */
    private var deviderHorizontal: Float = 0F

    /**
     * 垂直间距
     */
    private var deviderVertical: Float = 0F

    /**
     * 是否压缩内容边距
     */
    private var isCompact: Boolean = false


    /**
     * Cell size is worked out at the start of onLayout from the first child and reused for every
     * child in the loop; onMeasure works with its own local width instead.
     */
    private var childWidth: Int = 0
    private var childHeight: Int = 0


    /**
     * Reads the styleable attributes with defaults of 3 per line, zero gaps and non-compact, then
     * recycles the TypedArray, which must not be read afterwards.
     */
    init {
        val typed = context.obtainStyledAttributes(attrs, R.styleable.MenuLayout)
        numberPerLine = typed.getInt(R.styleable.MenuLayout_numberPerLine, 3)
        deviderHorizontal = typed.getDimension(R.styleable.MenuLayout_deviderHorizontal, 0F)
        deviderVertical = typed.getDimension(R.styleable.MenuLayout_deviderVertical, 0F)
        isCompact = typed.getBoolean(R.styleable.MenuLayout_isCompact, false)
        typed.recycle()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val child = if (isCompact) {
            if (childCount > 0) {
                getChildAt(0)
            } else {
                null
            }
        } else null

        // Column width is the first child's fixed layout width in compact mode; otherwise it is
        // the inner width minus the gaps, split evenly. For example, width 1000, paddings of 20
        // each, 3 per line and a gap of 10 give (1000 - 40 - 20) / 3 = 313.
        val childWidth = if (child != null && child.layoutParams.width >= 0) {
            child.layoutParams.width
        } else {
            ((widthSize - paddingLeft - paddingRight - (numberPerLine - 1) * deviderHorizontal) / numberPerLine).toInt()
        }
        // Every child gets this width as an exact spec, so the measureChild override below
        // resolves match_parent to it, while the child's height follows the parent's height spec.
        measureChildren(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightMeasureSpec)

        if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
            if (childCount > 0) {
                // Ceiling division: 7 children at 3 per line give (7 + 2) / 3 = 3 rows.
                val rowCount = (childCount + numberPerLine -1)/numberPerLine
                // Row height is the first child's measured height, as onLayout uses.
                val mHeight = ((rowCount - 1) * deviderVertical
                        + getChildAt(0).measuredHeight * rowCount + paddingTop + paddingBottom).toInt()
                setMeasuredDimension(widthSize, mHeight)
            } else {
                setMeasuredDimension(widthSize, paddingTop + paddingBottom)
            }
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        Log.e("menulayout", "measurechild")
        val layoutParams = child.layoutParams
        child.measure(
            ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, 0, layoutParams.width),
            ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, 0, layoutParams.height)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Log.e("menulayout", "onlayout")
        if (childCount > 0) {
            childWidth = if (isCompact) {
                getChildAt(0).measuredWidth
            } else {
                ((measuredWidth - paddingLeft - paddingRight - (numberPerLine - 1) * deviderHorizontal)
                        / numberPerLine).toInt()
            }
            childHeight = getChildAt(0).measuredHeight
        }

        for (i in 0 until childCount) {
            val vTop = (i / numberPerLine * (childHeight + deviderVertical) + paddingTop).toInt()
            // Compact mode ignores padding and centers the block. Width 1000, three cells of 200
            // and a gap of 10 leave (1000 - 600 - 20) / 2 = 190, so the columns start at 190, 400
            // and 610.
            val hLeft = if (isCompact) {
                (((measuredWidth - (numberPerLine * childWidth) - (numberPerLine - 1) * deviderHorizontal) / 2)
                        + (i % numberPerLine) * (childWidth + deviderHorizontal)).toInt()
            } else {
                (paddingLeft + (i % numberPerLine) * (childWidth + deviderHorizontal)).toInt()
            }

            val child = getChildAt(i)
            // Each child is forced into the first child's cell size, whatever its own measured
            // size is.
            child.layout(hLeft, vTop, childWidth + hLeft, childHeight + vTop)
        }

    }

    fun setNumberPerLine(number: Int) {
        Log.e("menulayout", "setNumberPerLine")
        // At least one per line: measure and layout divide by it.
        numberPerLine = number.coerceAtLeast(1)
        requestLayout()
    }

    fun setDeviderHorizontal(divider: Float) {
        deviderHorizontal = divider
        requestLayout()
    }

    fun setDeviderVertical(divider: Float) {
        deviderVertical = divider
        requestLayout()
    }

    fun setIsCompact(compact: Boolean) {
        isCompact = compact
        requestLayout()
    }


}
