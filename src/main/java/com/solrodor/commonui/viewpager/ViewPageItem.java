/*
 * Pairs a prebuilt page view with its title for TitlePagerAdapter, and only getters are provided.
 */
package com.solrodor.commonui.viewpager;

import android.view.View;

/**
 * 功能：加载View item类
 */
public class ViewPageItem {
	/**
	 * 加载的View
	 */
	private View view;
	/**
	 * 标题
	 */
	private String title;

	public View getView() {
		return view;
	}

	public String getTitle() {
		return title;
	}

}
