/*
 * Fills one month's grid with day tiles. Each cell's enable and selection flags decide the tile's
 * background, text colours, click handling and order-count label. Counts come from one static map
 * keyed by cell.getDate(), shared by every instance and set through setOrderCountMap. A missing or
 * empty entry hides the label. Taps on enabled tiles go to a single listener, which finds the cell
 * in the container's tag.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.commonui.CommonUiRes;
import com.solrodor.commonui.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义日历Adapter
 *
 */

public class SFCalendarDataAdapter extends BaseAdapter implements Serializable {
    private Context mContext;

    /**
     * setGroup copies the list, but the cell objects are the same ones SFCalendarAdapter caches
     * and re-marks.
     */
    private List<SFCalendarCell> mGroup = new ArrayList<SFCalendarCell>();
    private View.OnClickListener mOnClickListener;
    /**
     * Background drawable for a selected, enabled tile.
     */
    private int mHighLightResid,mDefaultResid;
    /**
     * Static, so one map serves every calendar grid. The keys are cell.getDate() strings and the
     * values are count text.
     */
    private static HashMap<String, String> orderCountMap;
    public SFCalendarDataAdapter(Context context) {
        super();
        this.mContext = context;
    }

    public void setHighLightResid(int highlightResid,int defaultResid) {
        this.mHighLightResid = highlightResid;
        this.mDefaultResid = defaultResid;
    }
    public void setOnItemClickListener(View.OnClickListener listener){
        mOnClickListener = listener;
    }

    /**
     * A null or empty group leaves the grid empty. Either way, the grid is told to redraw.
     */
    public void setGroup(List<SFCalendarCell> group) {
        mGroup.clear();
        if (group != null && group.size() > 0) {
            mGroup.addAll(group);
        }
        notifyDataSetChanged();
    }

    public void setGroup(SFCalendarCell[] group) {
        if (group != null) {
            setGroup(Arrays.asList(group));
        } else {
            // The cast selects the List overload for a null array.
            setGroup((List<SFCalendarCell>) null);
        }
    }

    @Override
    public int getCount() {
        return mGroup.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null, which getView treats as nothing to bind.
        if (0 <= position && position < mGroup.size()) {
            return mGroup.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled view and its holder when one is passed in. Otherwise it inflates the
     * tile and forces its container to 45dp square. The container's layout params must be
     * FrameLayout params for the cast to work.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = View.inflate(mContext, CommonUiRes.LayoutRes.calendar_cell_item, null);
            viewHolder.container = (LinearLayout) contentView.findViewById(CommonUiRes.IdRes.cell_container);
            viewHolder.dayText = (TextView) contentView.findViewById(CommonUiRes.IdRes.cell_day_text);
            viewHolder.orderText = (TextView) contentView.findViewById(CommonUiRes.IdRes.cell_order_text);
            FrameLayout.LayoutParams containerLplayoutParams = (FrameLayout.LayoutParams) viewHolder.container.getLayoutParams();
            containerLplayoutParams.height = DensityUtil.dip2px(mContext ,45.0F);
            containerLplayoutParams.width = DensityUtil.dip2px(mContext ,45.0F);
            viewHolder.container.setLayoutParams(containerLplayoutParams);
            contentView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)contentView.getTag();
        }
        SFCalendarCell cell = (SFCalendarCell) getItem(position);
        if (cell != null) {
            // SFCalendarPageView's click listener reads the cell back from this tag.
            viewHolder.container.setTag(cell);
            // Visibility is reset on every bind, because a recycled tile may still be GONE from
            // its previous cell.
            viewHolder.orderText.setVisibility(View.VISIBLE);
            viewHolder.dayText.setText(cell.day+"");
            // SFCalendarAdapter always marks spill-over cells as not enabled, so they also pass
            // through the disabled branch below.
            if (cell.witchMonth != MonthOffset.CURRENT) {
                viewHolder.dayText.setText("");
                viewHolder.orderText.setText("");
                viewHolder.container.setOnClickListener(null);
            }
            if (cell.isEnable) {
                if (cell.isSelected) {
                    viewHolder.container.setBackgroundResource(mHighLightResid);
                    viewHolder.dayText.setTextColor(mContext.getResources().getColor(CommonUiRes.ColorRes.cell_background));
                    // The label shows only when the map holds a non-empty value for this date. A
                    // value of "0" prints as 0单.
                    if (orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.orderText.setText("0单");
                        } else {
                            viewHolder.orderText.setText(orderCountMap.get(cell.getDate()) + "单");
                        }
                    } else {
                        viewHolder.orderText.setVisibility(View.GONE);
                    }
                    viewHolder.container.setOnClickListener(mOnClickListener);
                    viewHolder.orderText.setTextColor(mContext.getResources().getColor(CommonUiRes.ColorRes.cell_background));
                } else {
                    // The drawable set at the end of this branch replaces this colour.
                    viewHolder.container.setBackgroundColor(mContext.getResources().getColor(CommonUiRes.ColorRes.cell_background));
                    viewHolder.dayText.setTextColor(Color.parseColor("#333333"));
                    viewHolder.container.setOnClickListener(mOnClickListener);
                    if (orderCountMap != null && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.orderText.setText("0单");
                            viewHolder.orderText.setTextColor(mContext.getResources().getColor(CommonUiRes.ColorRes.zero_order_text));
                        } else {
                            viewHolder.orderText.setText(orderCountMap.get(cell.getDate()) + "单");
                            viewHolder.orderText.setTextColor(mContext.getResources().getColor(CommonUiRes.ColorRes.order_count_text));
                        }
                    } else {
                        viewHolder.orderText.setVisibility(View.GONE);
                    }
                    viewHolder.container.setBackgroundResource(CommonUiRes.DrawableRes.cell_normal_bg);
                }
            } else {
                // Disabled tiles get grey text, no click listener and an empty but still visible
                // label.
                viewHolder.container.setBackgroundResource(CommonUiRes.ColorRes.cell_background);
                viewHolder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
                viewHolder.container.setOnClickListener(null);
                viewHolder.orderText.setText("");
            }
        }

        return contentView;
    }

    /**
     * Keeps the looked-up child views in the root's tag, so binding avoids repeated findViewById.
     */
    private class ViewHolder {
        LinearLayout container;
        TextView dayText;
        TextView orderText;
    }

    /**
     * Replaces the map for every adapter. The new counts appear on each tile's next bind.
     */
    public static void setOrderCountMap(HashMap<String, String> orderCountMap) {
        SFCalendarDataAdapter.orderCountMap = orderCountMap;
    }
}
