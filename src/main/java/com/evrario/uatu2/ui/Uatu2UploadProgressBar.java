/*
 * Draws an upload progress bar: a rounded background in one color, with a rounded bar in the theme
 * color laid over it. The bar's width is progress out of maxProgress of the view's width.
 * updateProgress stores the new value, capped at maxProgress, and calls invalidate so that onDraw
 * repaints. onDraw reads only these fields and the current size.
 */
package com.evrario.uatu2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrario.lib.common.resources.ResourceHelperKtKt;

import com.evrario.uatu2.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Uatu2UploadProgressBar extends View {
    private int progress;
    /**
     * Corner radius used for both the clip outline and the bar's ends. The three-argument
     * constructor sets it to 15, and every other constructor reaches that one.
     */
    private float progressRadiusDP;
    private int maxProgress = 100;
    private int progressColorRes = R.color.lib_uatu2_color_theme;
    private int progressBackgroundColorRes = R.color.lib_uatu2_color_progress_background;

    public Uatu2UploadProgressBar(Context context) {
        this(context, null, 0, 6, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public Uatu2UploadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public Uatu2UploadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.progressRadiusDP = 15.0f;
    }

    /**
     * Fills in defaults by bit mask: bit 2 replaces attrs with null and bit 4 sets defStyleAttr to
     * 0. The one-argument constructor passes mask 6, so both defaults apply.
     */
    public Uatu2UploadProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    @SuppressLint({"DrawAllocation", "ResourceType"})
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The multiply and divide happen in int before the result widens to float, so the fraction
        // is truncated: width 300 and progress 37 give 11100 / 100 = 111.
        float progressWidth = (getWidth() * this.progress) / this.maxProgress;
        float radius = this.progressRadiusDP;
        // The filled part is never narrower than its two rounded ends
        int barWidth = progressWidth < radius * 2f ? (int) (radius * 2f) : (getWidth() * this.progress) / this.maxProgress;
        float barRadius = this.progressRadiusDP;
        RectF rectF = new RectF(0.0f, 0.0f, width, height);
        Path path = new Path();
        float clipRadius = this.progressRadiusDP;
        // Clipping to this rounded outline trims the corners of the square background drawn next.
        path.addRoundRect(rectF, clipRadius, clipRadius, Path.Direction.CCW);
        if (canvas != null) {
            canvas.clipPath(path);
        }
        Paint paint = new Paint(1);
        paint.setColor(ResourceHelperKtKt.getColor(this.progressBackgroundColorRes));
        Rect rect = new Rect(0, 0, width, height);
        if (canvas != null) {
            canvas.drawRect(rect, paint);
        }
        paint.setColor(ResourceHelperKtKt.getColor(this.progressColorRes));
        Path barPath = new Path();
        barPath.addRoundRect(new RectF(0.0f, 0.0f, barWidth, height), barRadius, barRadius, Path.Direction.CCW);
        if (canvas != null) {
            canvas.drawPath(barPath, paint);
        }
    }

    public final void updateProgress(int newProgress) {
        if (this.progress == newProgress) {
            return;
        }
        // Values above maxProgress are capped, so 150 becomes 100. The early return above skips
        // invalidate when the value is unchanged.
        this.progress = newProgress > this.maxProgress ? this.maxProgress : newProgress;
        invalidate();
    }
}
