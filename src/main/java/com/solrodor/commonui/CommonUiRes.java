/*
 * Collects the common calendar and toast controls' resource ids under short names, in nested
 * classes by resource kind. The controls refer to names such as CommonUiRes.IdRes.today_text
 * instead of reading the app module's R directly.
 */
package com.solrodor.commonui;

import com.evrario.sffood.user.R;

/**
 * The common UI controls' resource ids, under the names the controls read; each points at R.
 */
public final class CommonUiRes {

    /**
     * The class only holds constants and is never instantiated.
     */
    private CommonUiRes() {
    }

    /**
     * Layouts carry the commonui_ prefix in R and drop it here. The range calendar's page and view
     * use camelCase names, while the other layouts use underscores.
     */
    public static final class LayoutRes {
        public static final int calendar_view = R.layout.commonui_calendar_view;
        public static final int calendar_page = R.layout.commonui_calendar_page;
        public static final int calendar_cell_item = R.layout.commonui_calendar_cell_item;
        public static final int calendar_range_cell = R.layout.commonui_calendar_range_cell;
        public static final int calendarRangePage = R.layout.commonui_calendar_range_page;
        public static final int calendarRangeView = R.layout.commonui_calendar_range_view;
        public static final int toast_layout = R.layout.commonui_toast_layout;
    }

    /**
     * View ids keep the same name as in R, with no prefix, unlike the other groups. Both naming
     * styles appear, so a lookup must use the exact name; calendar_grid and calendarGrid are
     * distinct ids.
     */
    public static final class IdRes {
        public static final int clear_container = R.id.clear_container;
        public static final int clear_text = R.id.clear_text;
        public static final int calendar_pager = R.id.calendar_pager;
        public static final int today_text = R.id.today_text;
        public static final int prev_arrow = R.id.prev_arrow;
        public static final int year_container = R.id.year_container;
        public static final int week_text = R.id.week_text;
        public static final int next_arrow = R.id.next_arrow;
        public static final int month_container = R.id.month_container;
        public static final int month_title = R.id.month_title;
        public static final int calendar_grid = R.id.calendar_grid;
        public static final int cell_container = R.id.cell_container;
        public static final int cell_day_text = R.id.cell_day_text;
        public static final int cell_order_text = R.id.cell_order_text;
        public static final int cell_layout = R.id.cell_layout;
        public static final int day_text = R.id.day_text;
        public static final int count_text = R.id.count_text;
        public static final int calendarGrid = R.id.calendarGrid;
        public static final int calendarViewPager = R.id.calendarViewPager;
        public static final int prevMonthText = R.id.prevMonthText;
        public static final int prevMonthButton = R.id.prevMonthButton;
        public static final int nextMonthText = R.id.nextMonthText;
        public static final int nextMonthButton = R.id.nextMonthButton;
        public static final int titleText = R.id.titleText;
        public static final int confirmButton = R.id.confirmButton;
        public static final int toast_text = R.id.toast_text;
    }

    /**
     * Cell and range backgrounds, each mapped to its commonui_-prefixed drawable; rangeHighlight
     * and rangeBackground are the camelCase ones.
     */
    public static final class DrawableRes {
        public static final int cell_selected_bg = R.drawable.commonui_cell_selected_bg;
        public static final int cell_default_bg = R.drawable.commonui_cell_default_bg;
        public static final int cell_normal_bg = R.drawable.commonui_cell_normal_bg;
        public static final int rangeHighlight = R.drawable.commonui_range_highlight;
        public static final int rangeBackground = R.drawable.commonui_range_background;
    }

    /**
     * Colors for cell backgrounds and for order and count texts, with separate entries for zero
     * counts and for highlighted text.
     */
    public static final class ColorRes {
        public static final int cell_background = R.color.commonui_cell_background;
        public static final int zero_order_text = R.color.commonui_zero_order_text;
        public static final int order_count_text = R.color.commonui_order_count_text;
        public static final int highlight_text = R.color.commonui_highlight_text;
        public static final int zero_count_text = R.color.commonui_zero_count_text;
    }
}
