/*
 * A spinner view that draws one bitmap, turned a further 8 degrees on each frame. It keeps
 * animating by invalidating itself from onDraw while show is true. The bitmap comes from the
 * view's drawable attribute or, without one, from a fixed resource, and the clockwise attribute
 * picks the direction. The view measures itself to the bitmap size plus padding, and setShow
 * starts or stops the loop.
 */
package com.evrario.lib_ui_view_loadingprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading等待页面
 *
 */
public class LoadingProgressView extends View {
    private int bitmapWidth;
    private int bitmapHeight;
    private Paint paint;
    Matrix matrix;
    private float density;
    Bitmap bitmap;
    Drawable drawable;
    /**
     * Rotation in degrees, kept between -360 and 360 by the resets in onDraw.
     */
    private float angle = 0;
    private boolean clockwise = true;
    private boolean show = true;

    /**
     * 构造方法传递参数context，attrs，defStyle
     *
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 样式
     */
    public LoadingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.loadingProgressViewAttrs, defStyle, 0);
            this.drawable = attributes.getDrawable(ResourceIds.StyleableIds.drawableIndex);
            this.clockwise = attributes.getBoolean(ResourceIds.StyleableIds.clockwiseIndex, true);
            if (this.drawable != null) {
                // The attribute must be a BitmapDrawable, since this cast fails for any other
                // drawable type.
                this.bitmap = ((BitmapDrawable) this.drawable).getBitmap();
            } else {
                this.bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.loadingIcon);
            }
            attributes.recycle();
        } else {
            this.bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.loadingIcon);
        }
        // Must follow the bitmap assignment, because initialize reads the bitmap's width and
        // height.
        initialize();
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化view
     */
    private void initialize() {
        matrix = new Matrix();
        this.density = getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
    }

    /**
     * 重写ondraw方法
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (show) {
            if (clockwise) {
                // Clockwise frames run 8, 16 and so on up to 352 and 360, then reset to 0 and add
                // 8 again. The first frame after setShow(true) is therefore at 8 degrees.
                if (angle >= 360)
                    angle = 0;
                angle += 8;
            } else {
                if (angle <= -360)
                    angle = 0;
                angle -= 8;
            }
            // Rotates about the bitmap center, then shifts by the padding the measured size holds.
            matrix.setRotate(angle, bitmapWidth / 2, bitmapHeight / 2);
            matrix.postTranslate(getPaddingLeft(), getPaddingTop());
            canvas.drawBitmap(bitmap, matrix, paint);
            // Requests the next frame at once, which drives the animation; when show is false
            // nothing is drawn and the loop stops.
            invalidate();

        }
    }

    /**
     * 测量view
     *
     * @param widthMeasureSpec  可测量的宽度
     * @param heightMeasureSpec 可测量的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so a 48 by 48 bitmap with 8 padding on every side measures
        // 64 by 64.
        setMeasuredDimension(getPaddingLeft() + getPaddingRight() + bitmapWidth,
                getPaddingTop() + getPaddingBottom() + bitmapHeight);
    }

    public void setShow(boolean flag) {
        show = flag;
        // Showing restarts from angle 0. Invalidating in either case makes a hidden view redraw
        // without the bitmap and a shown one restart the loop.
        if (flag) {
            angle = 0;
        }
        invalidate();
    }
}
