/*
 * Uses TitlePagerAdapter's page list and returns each page item's title, or an empty string past
 * the end.
 */
package com.solrodor.commonui.viewpager;

public class IconPagerAdapter extends TitlePagerAdapter {

	@Override
	public CharSequence getPageTitle(int position) {
		if (position < pageItems.size()) {
			ViewPageItem pageView = pageItems.get(position);
			if (pageView != null) {
				return pageView.getTitle();
			}
		}
		return "";
	}
}
