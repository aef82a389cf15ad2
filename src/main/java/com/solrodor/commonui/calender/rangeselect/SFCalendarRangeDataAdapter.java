/*
 * Renders one month's list of SFCalendarRangeCell as square day cells, each one seventh of the
 * screen width wide. setGroup copies the cells in and triggers a redraw. getView chooses
 * background, text colours, click listener and an order-count label from each cell's enabled flag
 * and range mark. Order counts come from a static map shared by every instance and keyed by the
 * cell's getDate() value. Clicks on enabled cells go to the single listener set by
 * setOnItemClickListener, which can read the cell from the clicked view's tag.
 */
package com.solrodor.commonui.calender.rangeselect;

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
import com.solrodor.commonui.CommonUiRes.ColorRes;
import com.solrodor.commonui.CommonUiRes.DrawableRes;
import com.solrodor.commonui.DensityUtil;
import com.solrodor.commonui.calender.MonthOffset;
import com.solrodor.commonui.calender.rangeselect.SFCalendarRangeCell.InRangeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SFCalendarRangeDataAdapter extends BaseAdapter implements
        Serializable {
    /**
     * The background used for SINGLE, HEAD, TAIL and IN cells.
     */
    private int mHighLightResid;
    private int mDefaultResid;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    /**
     * The adapter's own copy of the cells; setGroup replaces its contents rather than the list
     * itself.
     */
    private List<SFCalendarRangeCell> mGroup = new ArrayList<SFCalendarRangeCell>();
    /**
     * Static, so one call to setOrderCountMap affects every adapter instance; a null map hides
     * every count label.
     */
    private static HashMap<String, String> orderCountMap;

    public SFCalendarRangeDataAdapter(Context _context) {
        this.mContext = _context;
    }

    /**
     * @param _highLightResid 选中日期的背景
     * @param _defaultResid 正常日期的背景
     */
    public void setHighLightResid(int _highLightResid, int _defaultResid) {
        this.mHighLightResid = _highLightResid;
        this.mDefaultResid = _defaultResid;
    }

    /**
     * @param _listener
     *            设置选择日期的监听器
     */
    public void setOnItemClickListener(View.OnClickListener _listener) {
        this.mOnClickListener = _listener;
    }

    /**
     * @param _group
     *            日期的数据
     */
    public void setGroup(List<SFCalendarRangeCell> _group) {
        // Clearing first means a null or empty input leaves an empty grid instead of the old
        // cells.
        this.mGroup.clear();
        if (null != _group && _group.size() > 0) {
            this.mGroup.addAll(_group);
        }
        this.notifyDataSetChanged();
    }

    /**
     * @param _group
     *            日期的数据
     */
    public void setGroup(SFCalendarRangeCell[] _group) {
        if (null != _group) {
            // Arrays.asList only wraps the array; the list overload then copies it into mGroup.
            List<SFCalendarRangeCell> list = Arrays.asList(_group);
            this.setGroup(list);
        } else {
            this.setGroup((List<SFCalendarRangeCell>) null);
        }
    }

    /**
     * List Adapter Method
     */
    @Override
    public int getCount() {
        return mGroup.size();
    }

    /**
     * List Adapter Method
     */
    @Override
    public Object getItem(int _position) {
        // An out-of-range position yields null, and getView then skips binding.
        if (_position >= 0 && _position < this.mGroup.size()) {
            return this.mGroup.get(_position);
        }
        return null;
    }

    @Override
    public long getItemId(int _position) {
        return _position;
    }

    /**
     * List Adapter Method
     */
    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {


        ViewHolder viewHolder;
        View view = null;

        // On first use the cell is inflated and sized; a recycled view reuses the holder stored in
        // its tag.
        if (null == _convertView) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, CommonUiRes.LayoutRes.calendar_range_cell, null);
            viewHolder.cellLayout = (LinearLayout) view.findViewById(CommonUiRes.IdRes.cell_layout);
            viewHolder.dayText = (TextView) view.findViewById(CommonUiRes.IdRes.day_text);
            viewHolder.countText = (TextView) view.findViewById(CommonUiRes.IdRes.count_text);

            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) viewHolder.cellLayout
                    .getLayoutParams();
            // Makes the cells square, with seven columns filling the screen width. Example: a 1080
            // px wide screen gives 154 px cells.
            params1.height = DensityUtil.getScreenWidth(mContext) / 7;
            params1.width = DensityUtil.getScreenWidth(mContext) / 7;
            viewHolder.cellLayout.setLayoutParams(params1);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) _convertView.getTag();
            view = _convertView;
        }

        SFCalendarRangeCell cell = (SFCalendarRangeCell) this.getItem(_position);
        if (null != cell) {

            // Lets the click listener recover the cell from the clicked layout.
            viewHolder.cellLayout.setTag(cell);
            // Reset because a recycled view may have had its count hidden.
            viewHolder.countText.setVisibility(View.VISIBLE);

            viewHolder.dayText.setText(cell.day + "");
            //上个月和下个月的格子只显示空的色块，不显示数字
            if (cell.witchMonth != MonthOffset.CURRENT) {
                viewHolder.dayText.setText("");
                viewHolder.countText.setText("");
                viewHolder.cellLayout.setOnClickListener(null);
            }
            // Enabled cells get a click listener and a look that depends on their mark; disabled
            // cells fall to the last branch.
            if (cell.isEnable) {
                // SINGLE, HEAD, TAIL and IN share one look: the highlight background with
                // highlight colours for both day and count text.
                if (cell.inRangeType == InRangeType.SINGLE) {
                    viewHolder.cellLayout.setBackgroundResource(mHighLightResid);
                    viewHolder.cellLayout.setOnClickListener(mOnClickListener);
                    viewHolder.dayText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                    // The count label appears only when the map has a non-empty value for this
                    // date, and a value of 0 is shown as 0 with the same suffix.
                    if (null != orderCountMap && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.countText.setText("0" + "单");
                        } else {
                            viewHolder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                        }
                    } else {
                        viewHolder.countText.setVisibility(View.GONE);
                    }
                    viewHolder.countText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                } else if (cell.inRangeType == InRangeType.HEAD) {
                    viewHolder.cellLayout.setBackgroundResource(mHighLightResid);
                    viewHolder.cellLayout.setOnClickListener(mOnClickListener);
                    viewHolder.dayText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                    if (null != orderCountMap && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.countText.setText("0" + "单");
                        } else {
                            viewHolder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                        }

                    } else {
                        viewHolder.countText.setVisibility(View.GONE);
                    }
                    viewHolder.countText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                } else if (cell.inRangeType == InRangeType.TAIL) {
                    viewHolder.cellLayout.setBackgroundResource(mHighLightResid);
                    viewHolder.cellLayout.setOnClickListener(mOnClickListener);
                    viewHolder.dayText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                    if (null != orderCountMap && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.countText.setText("0" + "单");
                        } else {
                            viewHolder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                        }
                    } else {
                        viewHolder.countText.setVisibility(View.GONE);
                    }
                    viewHolder.countText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                } else if (cell.inRangeType == InRangeType.IN) {
                    viewHolder.cellLayout.setBackgroundResource(mHighLightResid);
                    viewHolder.cellLayout.setOnClickListener(mOnClickListener);
                    viewHolder.dayText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                    if (null != orderCountMap && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.countText.setText("0" + "单");
                        } else {
                            viewHolder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                        }
                    } else {
                        viewHolder.countText.setVisibility(View.GONE);
                    }
                    viewHolder.countText.setTextColor(mContext.getResources().getColor(ColorRes.highlight_text));
                } else if (cell.inRangeType == InRangeType.NOT) {
                    viewHolder.cellLayout.setBackgroundColor(mContext.getResources().getColor(ColorRes.highlight_text));
                    viewHolder.cellLayout.setOnClickListener(mOnClickListener);
                    viewHolder.cellLayout.setBackgroundResource(DrawableRes.cell_default_bg);
                    viewHolder.dayText.setTextColor(Color.parseColor("#333333"));
                    if (null != orderCountMap && !TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                        if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
                            viewHolder.countText.setText("0" + "单");
                            viewHolder.countText.setTextColor(mContext.getResources().getColor(ColorRes.zero_count_text));
                        } else {
                            viewHolder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
                            viewHolder.countText.setTextColor(mContext.getResources().getColor(ColorRes.order_count_text));
                        }
                    } else {
                        viewHolder.countText.setVisibility(View.GONE);
                    }
                }
            } else {
                // Disabled cells get pale day text, no listener and an empty count label.
                viewHolder.cellLayout.setBackgroundResource(ColorRes.highlight_text);
                viewHolder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
                viewHolder.cellLayout.setOnClickListener(null);
                viewHolder.countText.setText("");
            }
        }
        return view;
    }

    /**
     * Replaces the shared map for all instances; views show the new counts only when they are next
     * bound.
     */
    public static void setOrderCountMap(HashMap<String, String> orderCountMap) {
        SFCalendarRangeDataAdapter.orderCountMap = orderCountMap;
    }

    /**
     * Holds the three looked-up views so that recycled cells skip findViewById.
     */
    private class ViewHolder {
        TextView dayText;
        TextView countText;
        LinearLayout cellLayout;
    }
}
