/*
 * A ScrollView whose height is its first child's measured height, capped at 130 dp, so short text
 * sizes to fit and longer text scrolls.
 */
package com.solrodor.commonui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

/**
 * 文字内容自适应
 */

public class CommonDialogScrollview extends ScrollView {

    private Context context;

    public CommonDialogScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View sv = getChildAt(0);
        sv.measure(widthSpec, heightSpec);

        int maxHeight = 130;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts dp to px with rounding: at density 2.75, 130*2.75+0.5 is 358.0, giving 358px.
        maxHeight = (int) ((maxHeight * dm.density) + 0.5f);

        int measuredHeight = Math.min(sv.getMeasuredHeight(), maxHeight);

        setMeasuredDimension(widthSpec, measuredHeight);
    }
}
