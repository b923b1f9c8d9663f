/*
 * Pages through a list of views given up front, using the View-container overloads of
 * PagerAdapter. Each page view is added at index 0 of the ViewPager and returned as its own key.
 * Pages are matched by identity and removed by position when destroyed.
 */
package com.belrovia.media.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class WelViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public WelViewPagerAdapter(ArrayList<View> views) {
		super();
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
