/*
 * Pairs a fragment with its page title for FragmentPagerAdapter, and only getters are provided.
 */
package com.solrodor.commonui.viewpager;

import androidx.fragment.app.Fragment;

/**
 * 功能：加载fragment item类
 */
public class FragmentPageItem {
	/**
	 * 加载的fragment
	 */
	private Fragment fragment;
	/**
	 * fragment标题
	 */
	private String title;

	public Fragment getFragment() {
		return fragment;
	}

	public String getTitle() {
		return title;
	}

}
