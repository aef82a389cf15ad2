/*
 * Serves fragments and titles from pageItems. The constructor is protected and leaves that list
 * unset, so a subclass must fill it before the pager asks for the count.
 */
package com.solrodor.commonui.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 *  * fragment的Adapter
 */

public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	/** * 添加Fragment的列表 */
	protected List<FragmentPageItem> pageItems;

	protected FragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return pageItems.size() > 0 ? pageItems.size() : 0;
	}

	@Override
	public Fragment getItem(final int position) {
		return pageItems.get(position).getFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the end, and null items, give an empty title instead of throwing.
		if (position < pageItems.size()) {
			FragmentPageItem pageItem = pageItems.get(position);
			if (pageItem != null) {
				return pageItem.getTitle();
			}
		}
		return "";
	}

}
