/*
 * A PagerAdapter over a list of ready-made views. Each page's key object is the view itself, which
 * isViewFromObject compares by identity.
 */
package com.solrodor.commonui.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitlePagerAdapter extends PagerAdapter {

	protected List<ViewPageItem> pageItems = new ArrayList<ViewPageItem>();

	@Override
	public int getCount() {
		return pageItems.size() > 0 ? pageItems.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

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

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds the item's view to the container and also returns it as the page key. An item
		// without a view gives null.
		if (pageItems.size() > 0 && pageItems.get(position).getView() != null) {
			container.addView(pageItems.get(position).getView());
			return pageItems.get(position).getView();
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the view up again by position and removes the same view that instantiateItem
		// added.
		if (pageItems.size() > 0 && pageItems.get(position).getView() != null) {
			container.removeView(pageItems.get(position).getView());
		}
	}

}
